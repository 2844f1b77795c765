/*
 * Exercises the shop detail page and every screen it opens, and holds the helpers that the other
 * UI tests import: openShop, tap and dialogButton each perform one action and then call
 * host.follow() before any check. serverGone stops the API server through reflection, and a test
 * later calls AppHost.serve() to start it again. scrollToEnd feeds scroll callbacks straight into
 * a list's listener, and branches and shopsAround reach a loaded first page. The paging tests then
 * check how many rows a scroll to the end adds, that a failed page is not loaded again until the
 * user scrolls, and that a refresh keeps the first page.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galdemex.Accounts;
import com.galdemex.R;
import com.galdemex.logic.model.ListShopInfo;
import com.galdemex.service.adapter.DbAdapterFactory;
import com.galdemex.stub.ApiServer;
import com.galdemex.stub.AppHost;
import com.galdemex.ui.view.SearchShopAroundListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
import static org.robolectric.Shadows.shadowOf;

/** The shop's detail page and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class ShopInfoActivity2Test {


	static void openShop(AppHost host, String id) throws Exception {
		// The shop is chosen by its id string, passed as the id extra.
		host.open(new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity2.class).putExtra("id", id));
		host.follow();
	}

	static void tap(AppHost host, String tap) throws Exception {
		// The string goes to host.tap unchanged, whether it is a bare view name, a name with #row,
		// or a name=text entry.
		host.tap(tap);
		host.follow();
	}

	static void dialogButton(AppHost host, int which) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		host.follow();
	}

	/** The API server stand-in goes away, so the app's requests fail as on a lost connection; serve() brings it back. */
	static void serverGone() throws Exception {
		// The field is static, so get and set take null as the instance, and setAccessible lets
		// the test reach it whatever its access modifier.
		Field server = AppHost.class.getDeclaredField("server");
		server.setAccessible(true);
		((ApiServer) server.get(null)).stop();
		server.set(null, null);
	}

	/** The list is scrolled to its end; then its scroll state goes through the given states. */
	static void scrollToEnd(AbsListView list, int... states) {
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// The listener is told that the last ten rows are visible. With 22 rows the first visible
		// row is 12, and 12 plus 10 equals the total, which is the end of the list.
		scroll.onScroll(list, list.getCount() - 10, 10, list.getCount());
		// The states are delivered in order after the scroll, so a caller can replay a touch, a
		// fling and the stops between them.
		for (int state : states)
			scroll.onScrollStateChanged(list, state);
	}

	/** Shop 1101's branches (brand b20: 22), twenty a page. */
	static ListView branches(AppHost host) throws Exception {
		// Twenty branches give a count of 22, so the list holds two rows besides the branches. The
		// second page's two branches raise it to 24.
		openShop(host, "1101");
		tap(host, "other_shop_arrowsview");
		ListView branches = (ListView) host.top().findViewById(R.id.sub_shop_listview);
		assertEquals(22, branches.getCount());
		return branches;
	}

	/** The shops around 1101 of its own kind (22 within 3 km), ten a page. */
	static ListView shopsAround(AppHost host) throws Exception {
		host.run("guide_visitor_btn,choosecity_city_listview#0"); // the categories are saved
		openShop(host, "1101");
		tap(host, "shop_around_arrowsview");
		// Confirming without picking an item keeps the dialog's preselected choice, which the doc
		// comment calls the shop's own kind.
		dialogButton(host, AlertDialog.BUTTON_POSITIVE);
		ListView around = (ListView) host.top().findViewById(R.id.search_shop_around_listview);
		// There are 12 rows: the first page's ten shops plus the two other rows. The next ten of
		// the 22 shops raise the count to 22.
		assertEquals(12, around.getCount());
		return around;
	}

	@Test
	public void detailIsShownSavedAndOpensItsSections() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		host.run("guide_visitor_btn,choosecity_city_listview#0"); // a visitor in 广州市: the categories are saved
		openShop(host, "1001");
		String shop = host.last();
		assertTrue(shop, shop.startsWith("ShopInfoActivity2: | 小肥羊(天河城店) |"));
		// Each text only has to appear somewhere in the recorded page, and the order between them
		// is not checked.
		for (String text : new String[] { "张图片", "| 人均： | 85 | 口味： | 4 |  环境： | 4 |  服务： | 4 | 火锅 羊肉 |", "天河路208号天河城5楼",
				"020-38881001", "其他分店", "营业时间、停车、交通", "周边商家", "涮羊肉老字号", "招牌菜 | ( 4张 )", "小肥羊满100减20", "用户点评",
				"商家广播", "五一新品：手切鲜羊肉上市。" })
			assertTrue(text, shop.contains(text));
		// Opening the page writes the shop to the viewed-shops store, and the first entry read
		// back must carry this shop's id and name.
		List<ListShopInfo> viewed = DbAdapterFactory.getViewedShopDbAdapter().findViewedShopInfo();
		assertEquals("1001", viewed.get(0).getShopid());
		assertEquals("小肥羊(天河城店)", viewed.get(0).getName());

		tap(host, "shop_tel_linearLayout");
		// The dial intent is recorded as the screen before last, because following the tap adds
		// one more screen after it.
		assertTrue(host.screens.get(host.screens.size() - 2), host.screens.get(host.screens.size() - 2).startsWith("intent android.intent.action.DIAL tel:020"));

		tap(host, "shop_address_linearLayout");
		assertTrue(host.top() instanceof BDMapActivity);
		// The map receives a list with a single map for this shop, whose address key holds the
		// street address.
		List<?> onMap = (List<?>) host.top().getIntent().getSerializableExtra("list");
		assertEquals(1, onMap.size());
		assertEquals("天河路208号天河城5楼", ((Map<?, ?>) onMap.get(0)).get("address"));
		tap(host, "back");

		tap(host, "time_park_traffic_arrowsview");
		assertEquals("ShopTimeParkTrafficActivity: | 营业时间、停车、交通 | 营业时间： | 10:00-23:00 | 停车： | 有停车位 | 交通： | 地铁1号线体育西路站"
				+ " | 氛围： | 朋友聚餐 | 特色： | 免费WiFi", host.last());
		tap(host, "back");

		tap(host, "other_shop_arrowsview");
		// The pattern skips whatever lies between the named branches, and its bars, brackets and
		// parentheses are escaped.
		assertTrue(host.last(), host.last().matches("SubShopListActivity: \\| 其他分店 \\| \\[5 items\\] \\| 小肥羊\\(天河城店\\) .*小肥羊\\(北京路店\\) .*小肥羊\\(华强北店\\) .*"));
		tap(host, "back");

		tap(host, "discount_coupon_layout");
		assertTrue(host.last(), host.last().startsWith("DiscountDetailListActivity: | 优惠券 | [3 items] | 小肥羊满100减20"));
		tap(host, "back");

		// shops around: the dialog's second choice, other categories within 3 km
		tap(host, "shop_around_arrowsview");
		AlertDialog around = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(host.last(), host.last().endsWith("[dialog] | 搜索周边 | [2 items] | 周边商家 | 其他商家 | 取消 | 确定"));
		// Item 1 is the second choice, other categories. A click with a null view selects it
		// before the positive button confirms.
		around.getListView().performItemClick(null, 1, 1);
		dialogButton(host, AlertDialog.BUTTON_POSITIVE);
		String around1 = host.last();
		assertTrue(around1, around1.startsWith("SearchShopAroundActivity: | 周边商家 | [6 items] | 天河城百货 |"));
		// The results list other kinds of shop and leave out the shop itself.
		assertTrue(around1, around1.contains("钱柜KTV(天河店)") && !around1.contains("小肥羊"));
		tap(host, "search_shop_around_listview#2");
		assertTrue(host.last(), host.last().startsWith("ShopInfoActivity2: | 钱柜KTV(天河店) |"));
	}

	@Test
	public void loginPromptThenFollowUnfollowAndCheckIn() throws Exception {
		AppHost.serve();
		String phone = Accounts.register();
		AppHost host = new AppHost();
		openShop(host, "1003");
		// While logged out, the follow button only asks for a login.
		tap(host, "user_follow_btn");
		assertTrue(host.last(), host.last().endsWith("[dialog] | 提示 | 是否登录 | 取消 | 确定"));
		dialogButton(host, AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.top() instanceof LoginActivity);
		host.tap("login_account_edit=" + phone);
		host.tap("login_password_edit=" + Accounts.PASSWORD);
		tap(host, "login_btn");
		// After logging in, the app returns to the shop page, where the follow tap can be tried
		// again.
		assertTrue(host.top() instanceof ShopInfoActivity2);

		tap(host, "user_follow_btn");
		assertTrue(host.last(), host.last().endsWith("[toast] 关注成功"));
		tap(host, "user_follow_btn"); // the server takes un_care_shop only from a follower
		assertTrue(host.last(), host.last().endsWith("[toast] 已取消关注"));
		tap(host, "user_check_in_btn");
		assertTrue(host.last(), host.last().endsWith("[toast] 签到成功"));
		tap(host, "user_check_in_btn");
		// A second check-in the same day is refused with a different toast.
		assertTrue(host.last(), host.last().endsWith("[toast] 今天已经在这里签到过了"));
	}

	@Test
	public void aShopWithLessInformationShowsLess() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		openShop(host, "1010"); // no photos, menu, description, hours, comments or feeds
		String shop = host.last();
		assertTrue(shop, shop.startsWith("ShopInfoActivity2: | 永琪美发(海岸城店) |"));
		for (String text : new String[] { "张图片", "营业时间、停车、交通", "其他分店", "商家介绍", "招牌菜", "用户点评", "商家广播" })
			assertFalse(text, shop.contains(text));
		tap(host, "shop_photo_imageview");
		// A shop with no photos opens nothing from its photo, so the detail page stays on top.
		assertTrue(host.top() instanceof ShopInfoActivity2);

		openShop(host, "1002"); // hours and traffic, no parking, no atmosphere or feature
		tap(host, "time_park_traffic_arrowsview");
		assertEquals("ShopTimeParkTrafficActivity: | 营业时间、停车、交通 | 营业时间： | 10:00-22:30 | 停车： | 无停车位 | 交通： | 地铁2号线公园前站", host.last());
	}

	@Test
	public void branchMapShowsEveryLoadedPage() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		openShop(host, "1101"); // brand b20: 22 branches
		tap(host, "other_shop_arrowsview");
		ListView branches = (ListView) host.top().findViewById(R.id.sub_shop_listview);
		assertEquals(22, branches.getCount());
		// The scroll is fed by hand: rows 12 to 21 of 22 are visible, and then state 0, idle, asks
		// for the next page.
		shadowOf(branches).getOnScrollListener().onScroll(branches, 12, 10, 22);
		shadowOf(branches).getOnScrollListener().onScrollStateChanged(branches, 0);
		host.follow();
		// The count is 24, the first twenty branches, the second page's two and the two extra
		// rows.
		assertEquals(24, branches.getCount());
		tap(host, "top_bar_right_btn");
		// The map receives all 22 branches from both pages, not only the first twenty.
		assertEquals(22, ((List<?>) host.top().getIntent().getSerializableExtra("list")).size());
	}

	@Test
	public void aFlingToTheEndOfTheBranchesAndATouchWhileLoadingLoadTheNextPageOnce() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		ListView branches = branches(host);
		// Two idle stops arrive at the end, one after a fling and one after a touch during the
		// load, yet a count of 24 means the second page was added only once.
		scrollToEnd(branches, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING, SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_IDLE);
		host.follow();
		assertEquals(24, branches.getCount());
	}

	@Test
	public void aFailedNextPageOfBranchesWaitsForTheUsersNextScroll() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		ListView branches = branches(host);
		// With the server stopped, the next-page request made by the scroll fails.
		serverGone();
		scrollToEnd(branches, SCROLL_STATE_IDLE);
		host.follow();
		AppHost.serve();
		host.follow();
		// Even with the server back and a further follow, the list stays at 22, so a failed page
		// is not requested again on its own.
		assertEquals(22, branches.getCount());
		scrollToEnd(branches, SCROLL_STATE_IDLE);
		host.follow();
		// Only a new scroll by the user loads the page that failed.
		assertEquals(24, branches.getCount());
	}

	@Test
	public void aFlingToTheEndOfTheShopsAroundAndATouchWhileLoadingLoadTheNextPageOnce() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		ListView around = shopsAround(host);
		scrollToEnd(around, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING, SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_IDLE);
		host.follow();
		// The count is 22: the second page's ten shops joined the first ten and the two extra
		// rows.
		assertEquals(22, around.getCount());
	}

	@Test
	public void aFailedNextPageOfShopsAroundWaitsForTheUsersNextScroll() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		ListView around = shopsAround(host);
		serverGone();
		scrollToEnd(around, SCROLL_STATE_IDLE);
		host.follow();
		AppHost.serve();
		host.follow();
		// After the failure the list keeps its first 12 rows until the user scrolls again.
		assertEquals(12, around.getCount());
		scrollToEnd(around, SCROLL_STATE_IDLE);
		host.follow();
		assertEquals(22, around.getCount());
	}

	@Test
	public void shopsAroundRefreshedAfterTheLastPageStayTheFirstPage() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		host.run("guide_visitor_btn,choosecity_city_listview#0");
		openShop(host, "1001");
		tap(host, "shop_around_arrowsview");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		dialogButton(host, AlertDialog.BUTTON_POSITIVE);
		String around = host.last();
		assertTrue(around, around.startsWith("SearchShopAroundActivity: | 周边商家 | [6 items] | 天河城百货 |"));
		((SearchShopAroundListView) host.top().findViewById(R.id.search_shop_around_listview)).doRetrieve();
		host.follow();
		assertEquals(around, host.last());
	}
}
