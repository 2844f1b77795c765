/*
 * Tests smaller screens: top coupons, hot discounts, the report screen's phone row and several
 * test screens. visitorInGuangzhou serves the stub server, passes the guide as a visitor on city
 * row 0, and fetches that city's top coupons straight from the server, so the screens' order can
 * be compared with the server's. openedCouponId takes the next started activity from the
 * application shadow, asserts that it is the coupon detail screen and returns its id. Each call
 * consumes one started intent, so it must follow the click that opened a detail.
 */
package com.galdemex.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.galdemex.Accounts;
import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.dean.test.BaseTest;
import com.galdemex.logic.model.CityInfo;
import com.galdemex.stub.AppHost;
import com.galdemex.ui.widget.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A visitor who chose 广州市; returns the city's top coupons as the server lists them. */
	private static JSONArray visitorInGuangzhou(AppHost host) throws Exception {
		AppHost.serve();
		host.run("guide_visitor_btn,choosecity_city_listview#0");
		// The same list the screens load, read from the server's "data" array, gives the expected
		// ids in order.
		return JSON.parseObject(Accounts.get("/coupon/index/ext_favorite_coupon?cityId=440100")).getJSONArray("data");
	}

	private String openedCouponId() {
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(DiscountDetailActivity.class.getName(), detail.getComponent().getClassName());
		return detail.getStringExtra("id");
	}


	@Test
	public void topCouponsPageThroughCityCoupons() throws Exception {
		AppHost host = new AppHost();
		JSONArray top = visitorInGuangzhou(host);
		// At least two coupons are needed, because the swipe step expects a second one.
		assertTrue(top.size() > 1);
		host.open(new Intent(app, TopCouponActivity.class));
		host.follow();
		// No toast means the screen loaded coupons rather than an empty result.
		assertFalse(host.last(), host.last().contains("[toast]"));
		// The activity is kept because the swipe below is sent straight to its onTouchEvent.
		Activity screen = host.top();
		host.tap("topcoupon_view_contactimg_textview");
		assertEquals(top.getJSONObject(0).getString("id"), openedCouponId());

		// an upward swipe turns to the next coupon
		long t = SystemClock.uptimeMillis();
		// Down at y 400 and up at y 100, 100 ms apart: a 300 px upward swipe, which should turn to
		// coupon 1.
		screen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		screen.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
		host.tap("topcoupon_view_contactimg_textview");
		assertEquals(top.getJSONObject(1).getString("id"), openedCouponId());

		// a city the server does not know: no coupons
		CityInfo nowhere = new CityInfo();
		nowhere.setId("999999");
		nowhere.setName("火星市");
		// Stored as the current city, so the reopened screen asks the server about a city id it
		// has no coupons for.
		QApplication.savedValue.setCityInfo(nowhere);
		host.open(new Intent(app, TopCouponActivity.class));
		host.follow();
		assertTrue(host.screens.toString(), host.screens.toString().contains("TopCouponActivity: | Galdemex [toast] 没有相应的搜索结果"));
	}

	@Test
	public void hotDiscountsFlowThroughCityCoupons() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		// no city chosen yet: nothing is asked for
		host.open(new Intent(app, HotDiscountCouponActivity.class));
		host.follow();
		// The flow has no pages when no city has been chosen.
		assertEquals(0, ((ViewFlow) host.top().findViewById(R.id.hot_discount_view_flow)).getAdapter().getCount());

		JSONArray top = visitorInGuangzhou(host);
		host.open(new Intent(app, HotDiscountCouponActivity.class));
		host.follow();
		ViewFlow flow = (ViewFlow) host.top().findViewById(R.id.hot_discount_view_flow);
		assertEquals(top.size(), flow.getAdapter().getCount());
		flow.getSelectedView().performClick();
		assertEquals(top.getJSONObject(0).getString("id"), openedCouponId());
		// setSelection moves to page 1 directly, since the host draws no frames to finish a
		// scroll.
		flow.setSelection(1);
		flow.getSelectedView().performClick();
		assertEquals(top.getJSONObject(1).getString("id"), openedCouponId());
	}

	@Test
	public void checkErrorPhoneRowDialsReportNumber() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		host.open(new Intent(app, CheckErrorActivity.class));
		assertTrue(host.last(), host.last().startsWith("CheckErrorActivity: | 报错 | 提交"));
		host.tap("report_tel_linearLayout");
		host.follow();
		assertTrue(host.screens.toString(), host.screens.contains("intent android.intent.action.DIAL tel:4006000000"));
	}

	@Test
	public void testScreensShowWhatTheirCodeBuilds() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		host.open(new Intent(app, SecondActivity.class));
		host.tap("textbtn");
		// Tapping textbtn replaces the text view's content with this string.
		assertEquals("YYYYYYYY", ((TextView) host.top().findViewById(R.id.text)).getText().toString());
		LinearLayout dots = (LinearLayout) host.top().findViewById(R.id.pagination);
		assertEquals(10, dots.getChildCount());
		for (int i = 0; i < 10; i++) {
			// Ten dots, with only index 2 drawn as selected.
			int expected = i == 2 ? R.drawable.pageselect_new : R.drawable.pageunselect_new;
			assertEquals(expected, shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}

		host.open(new Intent(app, TestImg.class));
		assertEquals("TestImg: | [0 items]", host.last());

		host.open(new Intent(app, TestActivity.class));
		assertTrue(host.last(), host.last().startsWith("TestActivity: | 我的优惠券 | 我的商户"));

		host.open(new Intent(app, DiscountDetail2Activity.class));
		View scroll = host.top().findViewById(R.id.discount_detail_escrollview);
		// The detail scroll view starts exactly one animation when the screen opens.
		assertEquals(1, shadowOf(scroll).getAnimations().size());

		host.open(new Intent(app, BaseTest.class));
		((BaseTest) host.top()).getmBaseHandler().obtainMessage(0, "测试").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("测试", ShadowToast.getTextOfLatestToast());
	}
}
