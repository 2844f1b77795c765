/*
 * Tests ChooseCityActivity with device positions set through DeviceLocation. It covers the label
 * for the located city, the list of open cities, what choosing a city saves in
 * QApplication.savedValue and broadcasts, a circle request that fails, and the city-list version
 * update. Every test opens the chooser through openLocated, which runs follow once after opening
 * and once after the location fix, so that the locate and load steps have settled before the
 * screen text is read. savedValue is static, so later steps in a test see what earlier steps
 * saved.
 */
package com.galdemex.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.galdemex.DeviceLocation;
import com.galdemex.QApplication;
import com.galdemex.logic.model.Circle;
import com.galdemex.logic.model.CityInfo;
import com.galdemex.stub.AppHost;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The city chooser, with the located city from the Baidu stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocation.Places.class)
public class ChooseCityActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced before each test, so screens recorded in one test never show up in another.
	 */
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		host = new AppHost();
	}


	/** Opens the chooser as HomeActivity does while no city is saved, and waits for the fix. */
	private void openLocated(double[] where) throws Exception {
		// Null leaves the DeviceLocation position unchanged; in the first test the earlier TIANHE
		// position stays in place.
		if (where != null) DeviceLocation.set(where);
		host.open(new Intent(app, ChooseCityActivity.class));
		host.follow();
		// Waits for the located-city step to finish; the second follow then renders its result.
		DeviceLocation.waitForFix();
		host.follow();
	}

	@Test
	public void locatedCityShownTappedCitySavedWithCategoriesAndCircles() throws Exception {
		openLocated(DeviceLocation.TIANHE);
		// The screen text lists the label, the located city, the adapter size and the two open
		// cities.
		assertEquals("ChooseCityActivity: | 当前位置： | 广州市 | [2 items] | 广州市 | 深圳市 | 目前开通了2个城市，其它城市正在开通中", host.last());

		Activity chooser = host.top();
		// "#1" taps the second row, 深圳市, whose id the next lines check.
		host.tap("choosecity_city_listview#1");
		host.follow();
		assertTrue(chooser.isFinishing());
		CityInfo city = QApplication.savedValue.getCityInfo();
		assertEquals("440300", city.getId());
		assertEquals("深圳市", city.getName());
		assertFalse(QApplication.savedValue.getCategoryList().isEmpty());
		List<Circle> circles = QApplication.savedValue.getCircleList();
		assertFalse(circles.isEmpty());
		// Every circle belongs to the chosen city: each id starts with 4403, the prefix of 440300.
		for (Circle circle : circles) assertTrue(circle.getId(), circle.getId().startsWith("4403"));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent chosen = null;
		// The last matching broadcast wins, so an earlier choice in the same test could not
		// satisfy the check.
		for (Intent i : sent) if (ChooseCityActivity.CHOOSE_CITY_ACTION.equals(i.getAction())) chosen = i;
		assertEquals("440300", ((CityInfo) chosen.getSerializableExtra("city_info")).getId());

		// The located city, tapped on the GPS label, is chosen in turn.
		openLocated(null);
		chooser = host.top();
		host.tap("choosecity_city_mycity_textview");
		host.follow();
		assertTrue(chooser.isFinishing());
		assertEquals("440100", QApplication.savedValue.getCityInfo().getId());
	}

	@Test
	public void noFixOrCityNotOpenedShowsTheCodesTextAndTheLabelChoosesNothing() throws Exception {
		openLocated(null);
		assertTrue(host.last(), host.last().contains("当前位置： | 定位失败,请手动选择城市 | [2 items]"));

		openLocated(DeviceLocation.BEIJING);
		assertTrue(host.last(), host.last().contains("当前位置： | 您所在的城市暂未开通 | [2 items]"));
		host.tap("choosecity_city_mycity_textview");
		host.follow();
		assertFalse(host.top().isFinishing());
		assertFalse(QApplication.savedValue.hasCityInfo());
	}

	/** The manifest's meta-data, whose DEVELOP_URL every request is built on. */
	static Bundle metaData() {
		Application app = RuntimeEnvironment.getApplication();
		// The mutable package info is edited in place, so changing a key here changes what the app
		// reads on its next request.
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	}

	@Test
	public void failedCircleStepKeepsTheSavedCitysCategories() throws Exception {
		openLocated(null);
		host.tap("choosecity_city_listview#0");
		host.follow();
		String categories = JSON.toJSONString(QApplication.savedValue.getCategoryList());

		// 深圳市's categories arrive; then the server fails the circle request.
		openLocated(null);
		Activity chooser = host.top();
		// With tasks run inline, the category request made on the tap reaches the server before
		// DEVELOP_URL is changed; only the later circle step sees the changed URL.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		host.tap("choosecity_city_listview#1");
		Bundle meta = metaData();
		String url = meta.getString("DEVELOP_URL");
		// Appending "/down" makes each request built on this base fail; the finally block restores
		// the base so later tests are not affected.
		meta.putString("DEVELOP_URL", url + "/down");
		try {
			host.follow();
		} finally {
			meta.putString("DEVELOP_URL", url);
		}
		assertFalse(chooser.isFinishing());
		assertEquals("440100", QApplication.savedValue.getCityInfo().getId());
		// Compared as JSON so the check does not depend on the model class defining equals.
		assertEquals(categories, JSON.toJSONString(QApplication.savedValue.getCategoryList()));
	}

	@Test
	public void aNewerCityListIsFetchedOnceAndItsVersionKept() throws Exception {
		// A latest version of 3 above the local 2 makes the chooser fetch the list, after which
		// the local version becomes 3.
		QApplication.savedValue.setLastestCityVersion("3");
		QApplication.savedValue.setLocalCityVersion("2");
		openLocated(null);
		assertTrue(host.last(), host.last().contains("[2 items] | 广州市 | 深圳市"));
		assertEquals("3", QApplication.savedValue.getLocalCityVersion());
	}
}
