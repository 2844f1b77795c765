/*
 * Exercises the nearby shops tab: the rows for a fix at 天河城 under each sort, distance and channel;
 * what the tab shows before any fix; paging through 22 shops near a second fix; and how one row
 * renders its distance. Paging is driven by calling the list's scroll listener directly with
 * chosen positions instead of scrolling. firstPageInFoshan prepares the three paging tests. sort
 * and select each end with host.follow so the reloaded list is in host.last().
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdemex.DeviceLocation;
import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.logic.adapter.PeripheryShopAdapter;
import com.galdemex.stub.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The nearby shops tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocation.Places.class)
public class PeripheryShopActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		host = new AppHost();
		host.open(new Intent(app, ChooseCityActivity.class));
		host.follow();
		host.tap("choosecity_city_listview#0");
		host.follow();
	}

	/**
	 * Opens the sort dialog, taps the choice by its view id and presses the dialog's positive
	 * button to apply it.
	 */
	private void sort(String choice) throws Exception {
		host.tap("periphery_sort_type_btn");
		host.tap(choice);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.follow();
	}


	private void select(int spinner, int position) throws Exception {
		((Spinner) host.top().findViewById(spinner)).setSelection(position);
		host.follow();
	}

	@Test
	public void locatedShopsFollowSortDistanceAndChannelAndOpenTheShop() throws Exception {
		DeviceLocation.set(DeviceLocation.TIANHE);
		host.open(new Intent(app, PeripheryShopActivity.class));
		host.follow();
		host.tap("periphery_refresh_mylocation_btn");
		DeviceLocation.waitForFix();
		host.follow();
		// 1001, 1006, 1005, 1007, 1003 lie within 5 km of 天河城, nearest first.
		assertTrue(host.last(), host.last().contains("| 广州市天河区天河路 |"));
		assertTrue(host.last(), host.last().contains("| 排序 | 搜索 | [7 items] | 小肥羊(天河城店) | 人均：85 | 火锅,羊肉 | 天河路208号天河城5楼 | 0m | 天河城百货 |"));

		// ascaverage puts the lowest 人均 first and descaverage the highest spend; defaultsort is
		// chosen again so the filter checks see the nearest shop first.
		sort("ascaverage");
		assertTrue(host.last(), host.last().contains("| [7 items] | 点都德(珠江新城店) | 人均：70 |"));
		sort("descaverage");
		assertTrue(host.last(), host.last().contains("| [7 items] | 天河城百货 | 消费：300 |"));
		sort("defaultsort");
		select(R.id.periphery_search_distance_spinner1, 4);
		assertTrue(host.last(), host.last().contains("| 附近500米 | [5 items] | 全部频道 | 排序 | 搜索 | [5 items] | 小肥羊(天河城店) |"));
		// Channel position 2 is 休闲娱乐; within 500 m only 钱柜KTV(天河店) remains, shown with 消费 rather
		// than 人均.
		select(R.id.periphery_search_type_spinner1, 2);
		assertTrue(host.last(), host.last().contains("| 休闲娱乐 | 排序 | 搜索 | [3 items] | 钱柜KTV(天河店) | 消费：120 |"));

		// Row 1 is the KTV, and its id 1005 goes to ShopInfoActivity2 as the "id" extra.
		host.tap("nearby_shop_listview#1");
		Intent shop = shadowOf(app).getNextStartedActivity();
		assertEquals(ShopInfoActivity2.class.getName(), shop.getComponent().getClassName());
		assertEquals("1005", shop.getStringExtra("id"));
	}

	@Test
	public void withoutFixTheServerErrorIsShownAndTheCouponTabsFixReloadsTheShops() throws Exception {
		// The location is set, but the refresh button is never tapped, so the tab loads without a
		// position and the server's message 缺少参数lat appears as a toast.
		DeviceLocation.set(DeviceLocation.TIANHE);
		host.open(new Intent(app, PeripheryShopActivity.class));
		host.follow();
		assertEquals("缺少参数lat", ShadowToast.getTextOfLatestToast());
		assertTrue(host.last(), host.last().endsWith("| 排序 | 搜索 | [2 items]"));
		// The list is held from the shop tab so it can still be checked after another tab takes
		// the top.
		ListView shops = (ListView) host.top().findViewById(R.id.nearby_shop_listview);

		// A fix taken on the coupon tab reloads the shop tab's list too: the held list grows from
		// 2 to 7 rows.
		host.open(new Intent(app, PeripheryCouponActivity.class));
		host.tap("periphery_refresh_mylocation_btn");
		DeviceLocation.waitForFix();
		host.follow();
		assertEquals(7, shops.getCount());
	}

	@Test
	public void reachingTheEndLoadsTheNextPageThenTellsItWasTheLast() throws Exception {
		ListView shops = firstPageInFoshan();
		// First visible 12 plus 10 visible reaches the total of 22, the end of the list; the idle
		// state 0 (SCROLL_STATE_IDLE) is then sent, after which the second page is present.
		shadowOf(shops).getOnScrollListener().onScroll(shops, 12, 10, 22);
		shadowOf(shops).getOnScrollListener().onScrollStateChanged(shops, 0);
		host.follow();
		// The 20 rows of the first page plus 2 from the second make all 22 shops.
		assertEquals(22, shops.getAdapter().getCount() - shops.getHeaderViewsCount() - shops.getFooterViewsCount());
		// At 14 + 10 = 24 the end of the longer list is reached again, and with no further page
		// the tab toasts IS_LAST_PAGE.
		shadowOf(shops).getOnScrollListener().onScroll(shops, 14, 10, 24);
		assertEquals(app.getString(R.string.IS_LAST_PAGE), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShopAboutTwoKilometresAwayShowsItsDistanceToTheTenthOfAKilometre() throws Exception {
		host.open(new Intent(app, PeripheryShopActivity.class));
		// The adapter is expected to measure distances from these two fields, which are set here
		// without taking a fix.
		Variable.myLatitude = DeviceLocation.TIANHE[0];
		Variable.myLongitude = DeviceLocation.TIANHE[1];
		// The row map holds only lat and lng, both as strings, so any other field is absent when
		// the view is built.
		Map<String, Object> shop = new HashMap<String, Object>();
		shop.put("lat", String.valueOf(DeviceLocation.TIANHE[0] + 0.01616)); // 1800 m north
		shop.put("lng", String.valueOf(DeviceLocation.TIANHE[1]));
		ArrayList<Map<String, Object>> shops = new ArrayList<Map<String, Object>>();
		shops.add(shop);
		View row = new PeripheryShopAdapter(host.top(), shops, null, null).getView(0, null, null);
		// 1800 m is shown as 1.8km, one decimal place of a kilometre.
		assertEquals("1.8km", ((TextView) row.findViewById(R.id.shop_item_distance_textview)).getText().toString());
	}

	/** The first page of 佛山祖庙's 22 shops within 5 km, 20 of them. */
	private ListView firstPageInFoshan() throws Exception {
		// A fix whose 5 km range holds 22 shops, more than the first page of 20.
		DeviceLocation.set(new double[] { 23.0225, 113.1224 });
		host.open(new Intent(app, PeripheryShopActivity.class));
		host.tap("periphery_refresh_mylocation_btn");
		DeviceLocation.waitForFix();
		host.follow();
		ListView shops = (ListView) host.top().findViewById(R.id.nearby_shop_listview);
		// A full first page is 20 shops, counted after the header and footer rows are subtracted
		// from the adapter's count.
		assertEquals(20, shops.getAdapter().getCount() - shops.getHeaderViewsCount() - shops.getFooterViewsCount());
		return shops;
	}

	@Test
	public void aFailedNextPageKeepsTheShopsShown() throws Exception {
		ListView shops = firstPageInFoshan();
		// The base URL in the app's meta-data is pointed at a path under /down so the next-page
		// request fails.
		Bundle meta = ChooseCityActivityTest.metaData();
		String url = meta.getString("DEVELOP_URL");
		meta.putString("DEVELOP_URL", url + "/down");
		try {
			shadowOf(shops).getOnScrollListener().onScroll(shops, 12, 10, 22);
			shadowOf(shops).getOnScrollListener().onScrollStateChanged(shops, 0);
			host.follow();
		} finally {
			// Restored in finally, so the URL is put back even if a step throws.
			meta.putString("DEVELOP_URL", url);
		}
		// The failed page leaves the first 20 shops in place.
		assertEquals(20, shops.getAdapter().getCount() - shops.getHeaderViewsCount() - shops.getFooterViewsCount());
	}

	@Test
	public void aSortChosenWhileTheNextPageLoadsGivesTheFirstSortedPage() throws Exception {
		ListView shops = firstPageInFoshan();
		// From here on, AsyncTask work runs inline on the calling thread, which fixes the order of
		// the sort's reload and the page load.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		host.tap("periphery_sort_type_btn");
		host.tap("ascaverage");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The next page has come back but is not yet handled when the sort's reload starts.
		shadowOf(shops).getOnScrollListener().onScroll(shops, 12, 10, 22);
		shadowOf(shops).getOnScrollListener().onScrollStateChanged(shops, 0);
		host.follow();
		// Only the 20 rows of the sorted first page remain; the late next page is not appended to
		// them.
		assertEquals(20, shops.getAdapter().getCount() - shops.getHeaderViewsCount() - shops.getFooterViewsCount());
	}
}
