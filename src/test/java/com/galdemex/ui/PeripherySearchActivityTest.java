/*
 * Covers the keyword search screen, opened with a "type" extra, and the results screen it leads
 * to. It checks a city-wide coupon or shop search, the nearby shop search that uses the fix and a
 * distance, the history of past queries, and a retry after the network drops. setUp only serves
 * and creates the host, so each test saves a city itself, through chooseGuangzhou or by choosing
 * while a fix is set. The history outlives the screens: a query from one search is offered when
 * the next search opens.
 */
package com.galdemex.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keyword search with its history, and the results for each type of search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocation.Places.class)
public class PeripherySearchActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		host = new AppHost();
	}


	/** Picks 广州市 as a user does when no city is saved yet. */
	private void chooseGuangzhou() throws Exception {
		// Row 0 of the city list is 广州市; the later assertions on 广州市's shops rely on it.
		host.open(new Intent(app, ChooseCityActivity.class));
		host.follow();
		host.tap("choosecity_city_listview#0");
		host.follow();
	}

	/** As the search tabs (searchshop, searchcoupon) and the nearby shops tab (shop) open it. */
	private void openSearch(String type) throws Exception {
		// The type extra picks the kind of search, and the result screen keeps it, as the
		// searchshop check on host.top().getIntent() shows.
		Intent intent = new Intent(app, PeripherySearchActivity.class);
		intent.putExtra("type", type);
		host.open(intent);
		host.follow();
	}

	@Test
	public void queryIsSavedInHistoryAndSearchesTheCityForEachType() throws Exception {
		chooseGuangzhou();
		openSearch("searchcoupon");
		assertEquals("PeripherySearchActivity: | 搜索 | 清除搜索记录", host.last());
		host.tap("periphery_search_edit=小肥羊");
		host.tap("periphery_search_top_btn");
		host.follow();
		assertTrue(host.top() instanceof PeripherySearchResultActivity);
		assertTrue(host.last(), host.last().startsWith("PeripherySearchResultActivity: | 搜索优惠劵 | [3 items] | 小肥羊满100减20 | 全单满100元立减20元 | 2030-12-31"));

		// The shop search offers the saved query; a tap on it fills the box.
		openSearch("searchshop");
		assertEquals("PeripherySearchActivity: | 搜索 | [1 items] | 小肥羊 | 清除搜索记录", host.last());
		host.tap("periphery_search_info_listview#0");
		host.tap("periphery_search_top_btn");
		host.follow();
		// Only the saved city's shops: not 小肥羊(华强北店) in 深圳.
		assertTrue(host.last(), host.last().startsWith("PeripherySearchResultActivity: | 搜索商户 | [4 items] | 小肥羊(天河城店)"));
		assertTrue(host.last(), host.last().contains("小肥羊(北京路店)"));
		assertFalse(host.last(), host.last().contains("华强北"));
		assertEquals("searchshop", host.top().getIntent().getStringExtra("type"));

		// Offline the results offer a retry, which loads them once the network is back.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active NetworkInfo is kept so it can be put back before the retry; while null is
		// set, the app sees no active network.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		openSearch("searchcoupon");
		host.tap("periphery_search_edit=点都德");
		host.tap("periphery_search_top_btn");
		host.follow();
		// Offline, the result screen shows [2 items] and the 重试 button but no coupon.
		assertEquals("PeripherySearchResultActivity: | 搜索优惠劵 | [2 items] | 重试", host.last());
		// The network is restored before try_again_btn is tapped, and the same query then loads
		// 点都德早茶8折 on the same screen.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		host.tap("try_again_btn");
		host.follow();
		assertTrue(host.last(), host.last().startsWith("PeripherySearchResultActivity: | 搜索优惠劵 | [3 items] | 点都德早茶8折"));
	}

	@Test
	public void nearbySearchUsesTheFixEmptyQueryTipsAndHistoryClears() throws Exception {
		// The city is chosen while the fix is set, with waitForFix between opening the city list
		// and the tap, so the nearby search has a location.
		DeviceLocation.set(DeviceLocation.TIANHE);
		host.open(new Intent(app, ChooseCityActivity.class));
		host.follow();
		DeviceLocation.waitForFix();
		host.tap("choosecity_city_listview#0");
		host.follow();

		openSearch("shop");
		// With an empty box the search stays on PeripherySearchActivity and a 提示 dialog asks for
		// input; android:id/button1 is that dialog's positive OK button.
		host.tap("periphery_search_top_btn");
		host.follow();
		assertTrue(host.top() instanceof PeripherySearchActivity);
		assertTrue(host.last(), host.last().endsWith("[dialog] | 提示 | 请输入搜索信息 | OK"));
		host.tap("android:id/button1");

		// Within 5 km of 天河城: 天河城百货, not 茂业百货 in 深圳.
		host.tap("periphery_search_edit=百货");
		host.tap("periphery_search_top_btn");
		host.follow();
		assertTrue(host.last(), host.last().startsWith("PeripherySearchResultActivity: | 附近搜索商户 | [3 items] | 天河城百货"));

		// Reopening the shop search lists 百货 as its one saved query.
		openSearch("shop");
		assertTrue(host.last(), host.last().contains("[1 items] | 百货"));
		// Clearing empties the shown history at once, and it is still empty after going back and
		// reopening, so the clear lasts beyond the screen.
		host.tap("periphery_search_delete_layout");
		host.follow();
		assertEquals("PeripherySearchActivity: | 搜索 | 清除搜索记录", host.last());
		host.tap("back");
		host.follow();
		openSearch("shop");
		assertEquals("PeripherySearchActivity: | 搜索 | 清除搜索记录", host.last());
	}

	@Test
	public void nearbyShopsTabHandsItsRangeToTheSearch() throws Exception {
		// The range comes from the nearby shops tab rather than the search screen: distance
		// position 4 is 附近500米, and that tab's search button opens the search.
		DeviceLocation.set(DeviceLocation.TIANHE);
		chooseGuangzhou();
		host.open(new Intent(app, PeripheryShopActivity.class));
		host.tap("periphery_refresh_mylocation_btn");
		DeviceLocation.waitForFix();
		host.follow();
		((Spinner) host.top().findViewById(R.id.periphery_search_distance_spinner1)).setSelection(4); // 附近500米
		host.follow();
		host.tap("periphery_search_btn");
		host.follow();
		host.tap("periphery_search_edit=点都德"); // 点都德(珠江新城店) is 1.5 km away
		host.tap("periphery_search_top_btn");
		host.follow();
		// The results screen gets the range as an int "distance" extra in metres, 500 here, so 点都德
		// at 1.5 km is left out and no shop rows are listed.
		assertEquals(500, host.top().getIntent().getIntExtra("distance", 0));
		assertEquals("PeripherySearchResultActivity: | 附近搜索商户 | [2 items]", host.last());
	}
}
