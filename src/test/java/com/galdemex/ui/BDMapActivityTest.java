/*
 * Drives BDMapActivity under Robolectric and reads the rendered screen text, the marker count on
 * each page, the popup opened by a touch, and the my-location overlay fed by a simulated GPS fix.
 * The first test builds the shop list from the server's search reply and pages through it. The
 * second test shadows Geocoder so that it throws, and checks the toast shown when the address
 * lookup for the device's position fails. The helpers find the MapView by id on whichever activity
 * AppHost has on top, so they are only valid after host.open and host.follow.
 */
package com.galdemex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galdemex.Accounts;
import com.galdemex.R;
import com.galdemex.logic.map.MyLocationOverlayProxy;
import com.galdemex.stub.AppHost;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.galdemex.ui.ShopInfoActivity2Test.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map of the shops it is given, ten a page. */
@RunWith(RobolectricTestRunner.class)
public class BDMapActivityTest {

	/**
	 * Looked up again on each call rather than kept, so it always belongs to the activity
	 * currently on top of the host.
	 */
	static MapView map(AppHost host) {
		return (MapView) host.top().findViewById(R.id.bmapView);
	}

	/**
	 * The test reads overlay index 1 as the shop markers and index 0 as the my-location overlay;
	 * the size is the number of markers on the current page.
	 */
	static int markers(AppHost host) {
		return ((ItemizedOverlay<?>) map(host).getOverlays().get(1)).size();
	}

	/** A finger taps the map just above the point, on its marker. */
	static void tapAt(AppHost host, String lat, String lng) throws Exception {
		// Degrees are scaled to the integer microdegrees GeoPoint takes, e.g. "23.1330" becomes
		// 23133000, and then projected to screen pixels.
		Point p = map(host).getProjection().toPixels(new GeoPoint((int) (Double.valueOf(lat) * 1E6), (int) (Double.valueOf(lng) * 1E6)), null);
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_UP is sent, with equal down and event times; follow then lets the popup
		// raised by the tap reach host.last().
		map(host).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
		host.follow();
	}

	@Test
	public void markersTenAPageWithPopupAndMyLocation() throws Exception {
		AppHost.serve();
		// Twelve shops are asked for so that the second page holds exactly 12 - 10 = 2 markers.
		JSONArray shops = JSON.parseObject(Accounts.get("/shop/index/get_shop_list_from_search?pageSize=12")).getJSONArray("data");
		assertEquals(12, shops.size());
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < shops.size(); i++) { // as TopBarWidget.setRightBtnForLocation hands them over
			// Only these six keys are copied, as strings, into plain HashMaps, which are
			// Serializable and so can travel in the "list" extra.
			Map<String, Object> shop = new HashMap<String, Object>();
			for (String key : new String[] { "lat", "lng", "name", "level", "cost", "address" })
				shop.put(key, shops.getJSONObject(i).getString(key));
			list.add(shop);
		}
		AppHost host = new AppHost();
		host.open(new Intent(RuntimeEnvironment.getApplication(), BDMapActivity.class).putExtra("list", list));
		host.follow();
		// Before any tap, the screen text holds only the two page buttons.
		assertEquals("BDMapActivity: | 上一页 | 下一页", host.last());
		assertEquals(10, markers(host));

		JSONObject fourth = shops.getJSONObject(3);
		// The fourth shop, index 3, falls within the first page's indices 0 to 9, so its marker is
		// on screen.
		tapAt(host, fourth.getString("lat"), fourth.getString("lng"));
		assertEquals("BDMapActivity: | 上一页 | 下一页 | " + fourth.getString("name") + " | 人均:" + fourth.getString("cost") + " | "
				+ fourth.getString("address"), host.last());

		// Moving to the next page replaces the markers with shops 10 and 11 and shows a page label
		// between the buttons.
		tap(host, "map_right_btn");
		assertEquals("BDMapActivity: | 上一页 | 第2页商户 | 下一页", host.last()); // the popup is closed
		assertEquals(2, markers(host));
		JSONObject twelfth = shops.getJSONObject(11);
		tapAt(host, twelfth.getString("lat"), twelfth.getString("lng"));
		assertTrue(host.last(), host.last().endsWith("| 第2页商户 | 下一页 | " + twelfth.getString("name") + " | 人均:" + twelfth.getString("cost")
				+ " | " + twelfth.getString("address")));
		tap(host, "map_right_btn"); // the last page: nothing more
		assertEquals(2, markers(host));
		// Going back rebuilds the first page's ten markers and its label.
		tap(host, "map_left_btn");
		assertEquals("BDMapActivity: | 上一页 | 第1页商户 | 下一页", host.last());
		assertEquals(10, markers(host));

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.1330);
		here.setLongitude(113.3235);
		// The LocationManager shadow hands the fix to the listeners registered with it; follow
		// lets the overlay process it.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		host.follow();
		GeoPoint mine = ((MyLocationOverlayProxy) map(host).getOverlays().get(0)).getMyLocation();
		// 23.1330 * 1E6 = 23133000 and 113.3235 * 1E6 = 113323500: the overlay keeps the fix in
		// microdegrees.
		assertEquals(23133000, mine.getLatitudeE6());
		assertEquals(113323500, mine.getLongitudeE6());
	}

	/** No network: the address lookup fails. */
	@Implements(Geocoder.class)
	public static class Offline {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
			throw new IOException("network unavailable");
		}
	}

	@Test
	@Config(shadows = Offline.class)
	public void addressLookupWithoutNetworkShowsNoResultToast() throws Exception {
		AppHost.serve();
		// A shop with only coordinates is enough to open the map here.
		Map<String, Object> shop = new HashMap<String, Object>();
		shop.put("lat", "23.1330");
		shop.put("lng", "113.3235");
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(shop);
		AppHost host = new AppHost();
		host.open(new Intent(RuntimeEnvironment.getApplication(), BDMapActivity.class).putExtra("list", list));
		host.follow();
		((BDMapActivity) host.top()).enableMyLocation();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.1330);
		here.setLongitude(113.3235);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		host.follow();
		// The failed lookup ends in a toast rather than in an exception escaping the test.
		assertTrue(host.last(), host.last().endsWith("[toast] 没有相应的结果"));
	}
}
