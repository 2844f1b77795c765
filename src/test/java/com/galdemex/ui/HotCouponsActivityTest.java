package com.galdemex.ui;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.galdemex.Requests;
import com.galdemex.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hot-coupons tab shows the saved city's hot coupons; a tap opens the coupon. */
@RunWith(RobolectricTestRunner.class)
public class HotCouponsActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();


	/** Picks a city as a user does when none is saved yet. */
	private void chooseCity(AppHost host, int position) throws Exception {
		host.open(new Intent(app, ChooseCityActivity.class));
		host.follow();
		host.tap("choosecity_city_listview#" + position);
		host.follow();
	}

	@Test
	public void savedCityHotCouponsTapOpensCouponAndANewCityReloads() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		chooseCity(host, 0);
		host.open(new Intent(app, HotCouponsActivity.class));
		host.follow();
		// 广州市: its five coupons, hottest first (2002, 2001, 2004, 2003, 2005).
		assertTrue(host.last(), host.last().startsWith("HotCouponsActivity: | [5 items]"));

		// #1 is the second coupon in hottest-first order, so 2002, 2001 gives 2001.
		host.tap("coverflow#1");
		host.follow();
		assertEquals("2001", host.top().getIntent().getStringExtra("id"));
		assertTrue(host.last(), host.last().startsWith("DiscountDetailActivity: | 优惠券详情 | 商家信息 | 优惠内容 | 凭券消费满100元立减20元"));

		// Back on the tab after choosing 深圳市, the list follows the new city: 2001, 2006, 2008, 2007.
		host.tap("back");
		host.follow();
		chooseCity(host, 1);
		host.follow(); // the tab, resumed, loads again
		assertTrue(host.top() instanceof HotCouponsActivity);
		assertTrue(host.last(), host.last().startsWith("HotCouponsActivity: | [4 items]"));
		// In 深圳市's order (2001, 2006, ...), #1 is 2006.
		host.tap("coverflow#1");
		host.follow();
		assertEquals("2006", host.top().getIntent().getStringExtra("id"));
		assertTrue(host.last(), host.last().contains("周二全天2D影片半价。"));
	}

	@Test
	public void topCouponsLoadOffTheMainThread() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		chooseCity(host, 0);
		Requests requests = Requests.record();
		host.open(new Intent(app, TopCouponActivity.class));
		host.follow();
		// A request that ends in "[main]" was sent on the main thread, and none of them may be.
		for (String sent : requests.sent) assertFalse(sent, sent.endsWith("[main]"));
		// A toast here would mean the load failed.
		assertFalse(host.last(), host.last().contains("[toast]"));
		// 广州市's five coupons: one page dot each, the hottest (2002) shown first
		ViewGroup layout = (ViewGroup) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
		// The second child holds one page dot per coupon: five for 广州市.
		assertEquals(5, ((ViewGroup) layout.getChildAt(1)).getChildCount());
		host.tap("topcoupon_view_contactimg_textview");
		// The contact tap opens the coupon currently shown, the hottest one, 2002.
		assertEquals("2002", shadowOf(app).getNextStartedActivity().getStringExtra("id"));
	}
}
