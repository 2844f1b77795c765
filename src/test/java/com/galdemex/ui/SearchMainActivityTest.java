/*
 * Follows the search tabs from their first-level lists of categories or areas into
 * SearchMainSecondActivity, where spinners and a sort narrow and order the coupons or shops, and
 * then on to a coupon or shop page. Position 0 of a first-level list leads instead to a hot list
 * on PeripherySearchResultActivity. A row tap moves a list to its next level, where a 返回上一级 row at
 * position 0 goes back, so the taps below are traced by position. The last test drives
 * SearchMainSecondListView on its own, fetching the top coupons of one city id.
 */
package com.galdemex.ui;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.galdemex.R;
import com.galdemex.logic.model.PageInfo;
import com.galdemex.logic.model.SearchParams;
import com.galdemex.task.TaskUrl;
import com.galdemex.ui.view.SearchMainSecondListView;
import com.galdemex.stub.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search tabs browse the saved categories and areas into filtered, sorted lists; the hot lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchMainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		host = new AppHost();
		// 广州市 chosen as a user does; the home screen (whose receiver switches the search sub-tab) stays below.
		host.open(new Intent(app, ChooseCityActivity.class));
		host.follow();
		host.tap("choosecity_city_listview#0");
		host.follow();
		host.open(new Intent(app, HomeActivity.class));
		host.follow();
	}


	/** The tab's content as HomeActivity gives it. */
	private void openTab(Class<?> tab) throws Exception {
		// Opens the tab activity by itself, with HomeActivity left below it.
		host.open(new Intent(app, tab));
		host.follow();
	}

	/** A choice made in a spinner's drop-down. */
	private void choose(int spinnerId, int position) throws Exception {
		((Spinner) host.top().findViewById(spinnerId)).setSelection(position);
		host.follow();
	}

	@Test
	public void couponTabCategoryGivesFilteredListThatAreaAndSortChange() throws Exception {
		openTab(SearchMainCouponActivity.class);
		assertTrue(host.last(), host.last().contains("| [5 items] | 热门优惠劵 | 餐饮美食 | 休闲娱乐 | 购物逛街 | 时尚丽人"));
		// Position 1 is 餐饮美食; its sub-level starts with 返回上一级 at 0 and 全部 at 1.
		host.tap("search_shop_category_listview#1");
		host.follow();
		assertTrue(host.last(), host.last().contains("| [5 items] | 返回上一级 | 全部 | 火锅 | 粤菜 | 西餐"));
		host.tap("search_shop_category_listview#0");
		host.follow();
		assertTrue(host.last(), host.last().contains("| [5 items] | 热门优惠劵 | 餐饮美食"));
		// Two taps on position 1 select 餐饮美食 and then 全部 on its sub-level, which opens the
		// filtered list.
		host.tap("search_shop_category_listview#1");
		host.tap("search_shop_category_listview#1");
		host.follow();

		// 全部 of 餐饮美食 in 广州市: 2001, 2002, 2004 (the KTV and the mall's coupons left out).
		assertTrue(host.top() instanceof SearchMainSecondActivity);
		assertEquals("searchcoupon", host.top().getIntent().getStringExtra("type"));
		assertTrue(host.last(), host.last().startsWith("SearchMainSecondActivity: | 搜索优惠劵 | [5 items] | 餐饮美食 | [3 items] | 广州市 | 排序 | [5 items] | 小肥羊满100减20"));
		assertTrue(host.last(), host.last().contains("| 点都德早茶8折 | 早茶时段点心8折 | 2030-06-30 | 王品牛排(珠江新城店)"));

		// 越秀区 (北京路): 2001 and 2002; sorted by the lowest cost per head: 点都德 (65) before 小肥羊 (80).
		choose(R.id.search_second_area_spinner1, 2);
		assertTrue(host.last(), host.last().contains("| 越秀区 | 排序 | [4 items] | 小肥羊满100减20 | 全单满100元立减20元 | 2030-12-31 | 点都德早茶8折"));
		// Opens the sort dialog, chooses ascaverage and confirms with android:id/button1, the
		// positive button.
		host.tap("search_second_sort_type_btn");
		host.follow();
		host.tap("ascaverage");
		host.tap("android:id/button1");
		host.follow();
		assertTrue(host.last(), host.last().contains("| 越秀区 | 排序 | [4 items] | 点都德早茶8折 | 早茶时段点心8折 | 2030-06-30 | 小肥羊满100减20"));

		// With 点都德 now first, position 2 opens coupon 2001, passed as the "id" extra.
		host.tap("search_second_listview#2");
		host.follow();
		assertTrue(host.top() instanceof DiscountDetailActivity);
		assertEquals("2001", host.top().getIntent().getStringExtra("id"));

		// The hot entry (the tab still shows 餐饮美食's level): 广州市's coupons, hottest first.
		host.tap("back");
		host.follow();
		// The two backs go from the coupon to the filtered list and then to the tab; there,
		// position 0 first goes back a level, and position 0 again is 热门优惠劵.
		host.tap("back");
		host.follow();
		host.tap("search_shop_category_listview#0");
		host.tap("search_shop_category_listview#0");
		host.follow();
		assertTrue(host.last(), host.last().startsWith("PeripherySearchResultActivity: | 热门优惠劵 | [7 items] | 点都德早茶8折"));
	}

	@Test
	public void shopTabAreaGivesShopsOfTheAreaAndTheHotShops() throws Exception {
		openTab(SearchMainCouponActivity.class);
		// Switches the search sub-tab from coupons to shops before the shop tab is opened.
		host.tap("top_bar_choose_shop");
		host.follow();
		openTab(SearchMainActivity.class);
		assertTrue(host.last(), host.last().contains("| [5 items] | 热门商户 | 餐饮美食"));

		// layout2 shows the area list; later, layout1 shows the category list again.
		host.tap("layout2");
		host.follow();
		assertTrue(host.last(), host.last().contains("| [2 items] | 天河区 | 越秀区"));
		// Position 0 is 天河区, whose level lists 返回上一级, 全部, 天河城 and 珠江新城, so 0 and then 2 below
		// reach 天河城.
		host.tap("search_shop_circle_listview#0");
		host.follow();
		assertTrue(host.last(), host.last().contains("| [4 items] | 返回上一级 | 全部 | 天河城 | 珠江新城"));
		host.tap("search_shop_circle_listview#0");
		host.follow();
		assertTrue(host.last(), host.last().contains("| [2 items] | 天河区 | 越秀区"));
		host.tap("search_shop_circle_listview#0");
		host.tap("search_shop_circle_listview#2");
		host.follow();

		// 天河城: 小肥羊(天河城店), 钱柜KTV(天河店), 天河城百货 (below the screen's edge).
		assertEquals("searchshop", host.top().getIntent().getStringExtra("type"));
		// The chosen area reaches the list as the "areaId" extra.
		assertEquals("44010601", host.top().getIntent().getStringExtra("areaId"));
		assertTrue(host.last(), host.last().startsWith("SearchMainSecondActivity: | 搜索商户 | [5 items] | 全部频道 | [4 items] |   天河城 | 排序 | [5 items] | 小肥羊(天河城店)"));
		assertTrue(host.last(), host.last().contains("天河路208号天河城5楼 | 钱柜KTV(天河店)"));
		// 休闲娱乐 there: the KTV only.
		choose(R.id.search_second_type_spinner, 2);
		assertTrue(host.last(), host.last().contains("| 排序 | [3 items] | 钱柜KTV(天河店)"));

		// Position 1 is the KTV; its id 1005 goes to ShopInfoActivity2, read from the next started
		// activity.
		host.tap("search_second_listview#1");
		Intent shop = shadowOf(app).getNextStartedActivity();
		assertEquals(ShopInfoActivity2.class.getName(), shop.getComponent().getClassName());
		assertEquals("1005", shop.getStringExtra("id"));

		// Back leaves the filtered list; on the tab's category level, 热门商户 is at position 0.
		host.tap("back");
		host.follow();
		host.tap("layout1");
		host.tap("search_shop_category_listview#0");
		host.follow();
		assertTrue(host.last(), host.last().startsWith("PeripherySearchResultActivity: | 热门商户 | [9 items]"));
	}

	@Test
	public void secondLevelCouponListShowsItsCouponsAndARefreshKeepsThem() throws Exception {
		// Only cityId is set on the params, and the request URL is built from it.
		final SearchParams params = new SearchParams();
		params.cityId = "440100";
		ListView list = new ListView(host.top());
		// getRequestUrl is pointed at the top coupons and doRetrieveMore at doRetrieve, so a
		// further fetch goes the same way as a refresh.
		SearchMainSecondListView coupons = new SearchMainSecondListView(list, host.top()) {
			@Override
			protected String getRequestUrl(PageInfo pageInfo) {
				return TaskUrl.getTopCouponsListUrl(params, pageInfo);
			}

			@Override
			public void doRetrieveMore() {
				doRetrieve();
			}
		};
		// forceRefresh starts the first fetch, and follow lets it finish before the counts are
		// read.
		coupons.forceRefresh();
		host.follow();
		int loaded = coupons.getDiscountList().size();
		// All coupons fit in one page: some were loaded and no next page is left.
		assertTrue(loaded > 0 && !coupons.hasNextPage());
		assertEquals(loaded, rows(list));
		coupons.doRetrieve(); // no next page: a refresh
		host.follow();
		// The row count is unchanged after the second fetch, so the refresh replaced the rows
		// rather than adding to them.
		assertEquals(loaded, rows(list));
	}

	/** The rows the list's adapter gives, without the header and footer bars. */
	private static int rows(ListView list) {
		// Before any adapter is set, the count is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
