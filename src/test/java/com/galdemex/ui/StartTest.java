/*
 * Starts the app as a visitor who picks the first city, and checks the screens in the order they
 * were recorded: Main, GuidePage, HomeActivity, a screen listing the two cities, then the hot
 * coupons tab with five items. The chosen city's id is then read back from
 * QApplication.savedValue.
 */
package com.galdemex.ui;

import com.galdemex.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashThenGuideThenHomeTab() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		host.run("guide_visitor_btn,choosecity_city_listview#0");
		assertTrue(host.screens.get(0).startsWith("Main:"));
		assertTrue(host.screens.get(1).startsWith("GuidePage:"));
		assertTrue(host.screens.get(2).startsWith("HomeActivity:"));
		assertTrue(host.screens.get(3), host.screens.get(3).contains("广州市 | 深圳市"));
		assertTrue(host.screens.get(4), host.screens.get(4).startsWith("HotCouponsActivity: | [5 items]"));
		assertEquals("440100", com.galdemex.QApplication.savedValue.getCityInfo().getId());
	}
}
