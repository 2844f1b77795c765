/*
 * Drives the nearby coupons tab after setUp has saved the first listed city, 广州市. One test takes a
 * fix at 天河城, narrows the coupons by distance and channel, moves the fix to 华强北 and opens a
 * coupon. The other test never gets a fix. Assertions match fragments of host.last(), the latest
 * screen text the host recorded, and pass that text as the failure message so a mismatch shows
 * what was on screen.
 */
package com.galdemex.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.galdemex.DeviceLocation;
import com.galdemex.R;
import com.galdemex.stub.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The nearby coupons tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocation.Places.class)
public class PeripheryCouponActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;

	/**
	 * Runs before each test so every test starts with 广州市 saved; tapping row 0 of the city list is
	 * how a user picks it.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		host = new AppHost();
		host.open(new Intent(app, ChooseCityActivity.class));
		host.follow();
		host.tap("choosecity_city_listview#0");
		host.follow();
	}


	/** Touches a view as a finger would; the tab's no-fix check listens to touches. */
	private boolean touch(int id) {
		// Sends ACTION_DOWN at (0, 0) with down and event times of 0; dispatchTouchEvent returns
		// true only when the event was consumed, which the callers assert.
		return host.top().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/**
	 * Sets the spinner's position directly rather than through its drop-down, then follows, so the
	 * list reloaded by the selection is in host.last().
	 */
	private void select(int spinner, int position) throws Exception {
		((Spinner) host.top().findViewById(spinner)).setSelection(position);
		host.follow();
	}

	@Test
	public void locatedCouponsFollowDistanceChannelAndRefreshAndOpenTheCoupon() throws Exception {
		DeviceLocation.set(DeviceLocation.TIANHE);
		host.open(new Intent(app, PeripheryCouponActivity.class));
		host.follow();
		host.tap("periphery_refresh_mylocation_btn");
		DeviceLocation.waitForFix();
		host.follow();
		// 2001-2005 have a shop within 5 km of 天河城; the list has a loading header and a more footer.
		assertTrue(host.last(), host.last().contains("| 广州市天河区天河路 | 保存 | 刷新 |"));
		assertTrue(host.last(), host.last().contains("| 附近5000米 | [5 items] | 全部频道 | [7 items] | 小肥羊(天河城店) | 全单满100元立减20元 | 2030-12-31 |"));

		// Position 4 of the distance spinner is 附近500米; the channel stays 全部频道 and the list drops
		// from 7 to 5 rows.
		select(R.id.periphery_search_distance_spinner1, 4);
		assertTrue(host.last(), host.last().contains("| 附近500米 | [5 items] | 全部频道 | [5 items] |"));
		// Position 1 of the channel spinner is 餐饮美食, which leaves 3 rows within 500 m.
		select(R.id.periphery_search_type_spinner1, 1);
		assertTrue(host.last(), host.last().contains("| 附近500米 | [5 items] | 餐饮美食 | [3 items] | 小肥羊(天河城店) |"));

		// Moving the fix to 深圳 refetches around 华强北 while the chosen channel 餐饮美食 stays selected.
		DeviceLocation.set(DeviceLocation.HUAQIANGBEI);
		host.tap("periphery_refresh_mylocation_btn");
		DeviceLocation.waitForFix();
		host.follow();
		assertTrue(host.last(), host.last().contains("| 深圳市福田区华强北路 |"));
		assertTrue(host.last(), host.last().contains("| 餐饮美食 | [3 items] | 小肥羊(华强北店) | 全单满100元立减20元 |"));

		// Row 1 opens coupon 2001, read from the next started activity's "id" extra rather than
		// from host.top().
		host.tap("nearby_discount_coupon_listview#1");
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(DiscountDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2001", detail.getStringExtra("id"));
	}

	@Test
	public void withoutFixTouchesShowTheLocatingDialogAndRefreshShowsLocatingFailed() throws Exception {
		// DeviceLocation.set is not called in this test, so the tab opens with no fix.
		host.open(new Intent(app, PeripheryCouponActivity.class));
		host.follow();
		// Both touches must be consumed; after the second one, the latest dialog is the locating
		// one.
		assertTrue(touch(R.id.top_choose_shop));
		assertTrue(touch(R.id.periphery_search_type_spinner1));
		host.follow();
		Dialog locating = ShadowDialog.getLatestDialog();
		assertTrue(locating.isShowing());
		assertTrue(host.last(), host.last().endsWith("[dialog] | 正在定位，请稍候…"));

		// The refresh still yields no fix: the dialog closes, the address reads 定位失败 and the list
		// holds only two rows, with no coupons.
		host.tap("periphery_refresh_mylocation_btn");
		DeviceLocation.waitForFix();
		host.follow();
		assertTrue(!locating.isShowing());
		assertTrue(host.last(), host.last().contains("| 定位失败 | 保存 | 刷新 |"));
		assertTrue(host.last(), host.last().contains("| 全部频道 | [2 items]"));
	}
}
