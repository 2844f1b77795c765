/*
 * Tests the personal page for a logged-in user and for a visitor. freshStart serves the stub
 * server and resets the static user state. userWithFollowsAndCoupons then logs in and uses call to
 * follow two shops and collect two coupons directly on the server, so the page has counts and
 * feeds to show. longPressAndConfirm deletes a row on the result list by calling its long-click
 * listener and accepting the dialog. Other test classes reuse freshStart as their starting point.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galdemex.Accounts;
import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewMyPageTest {
	/** The logged-in user's call to the server (what other screens of the app do for them). */
	static String call(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
		c.setRequestProperty("Pragma-Token", Variable.userInfo.getAccess_token());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop; each chunk of up to 4096
		// bytes is copied as it arrives.
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	/** A new user in Guangzhou who follows shops 1001 and 1003 and collected coupons 2001 and 2002. */
	static AppHost userWithFollowsAndCoupons() throws Exception {
		AppHost host = freshStart();
		host.run("guide_visitor_btn,choosecity_city_listview#0");
		Accounts.logIn(host);
		call("/follow/index/care_shop?cid=1001");
		call("/follow/index/care_shop?cid=1003");
		call("/coupon/operate/store_coupon?couponId=2001");
		call("/coupon/operate/store_coupon?couponId=2002");
		return host;
	}

	/** The app's state as a new process has it; the server is up. */
	static AppHost freshStart() throws Exception {
		AppHost.serve();
		Variable.userInfo = null;
		// Set to -1 to match MainTest's reset, so the next launch starts from the same marker.
		Variable.lastVisitor = -1;
		return new AppHost();
	}


	static void longPressAndConfirm(AppHost host, int position) throws Exception {
		ListView list = (ListView) host.top().findViewById(R.id.periphery_search_result_listview);
		// position is the list index; the view is null because the listener is called directly.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		host.follow();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.follow();
	}

	@Test
	public void myPageShowsActivityCountsNoticeAndFeeds() throws Exception {
		AppHost host = userWithFollowsAndCoupons();
		host.open(new Intent(RuntimeEnvironment.getApplication(), NewMyPage.class));
		host.follow();
		String page = host.last();
		// The counts are 2 coupons and 2 shops from the setup, and 3 feeds from the followed
		// shops.
		assertTrue(page, page.startsWith("NewMyPage: | u" + Variable.userInfo.getPhone() + " | 广州五月美食节：指定商户满100减20 | 我的优惠券 | 2 | 我的商户 | 2 | 商户广播 | 3 | 我的通知 |"));
		// With no system notices, the notice count view is hidden entirely rather than showing 0.
		assertEquals(View.GONE, host.top().findViewById(R.id.system_notice_count).getVisibility());

		host.tap("mypage_huodong");
		host.follow();
		assertTrue(host.screens.contains("intent android.intent.action.VIEW http://127.0.0.1:18080/ads/page/440100"));

		host.tap("my_messages");
		host.follow();
		assertTrue(host.last(), host.screens.contains("PeripherySearchResultActivity: | 我的通知 [toast] 暂时没有通知"));
		host.tap("back");
		host.follow();

		host.tap("my_store_information");
		host.follow();
		assertTrue(host.last(), host.last().startsWith("ShopFeedsListActivity: | 商家广播 | [5 items] | 小肥羊(天河城店) | 2012-05-05 10:00 | 五一新品：手切鲜羊肉上市。 | "
				+ "点都德(珠江新城店) | 2012-05-04 09:00 | 本周推出榴莲酥。 | 点都德(珠江新城店) | 2012-04-25 09:00 | 早茶时段延长至11点。"));
	}

	@Test
	public void myCouponsAndMyShopsDeleteByLongPress() throws Exception {
		AppHost host = userWithFollowsAndCoupons();
		host.open(new Intent(RuntimeEnvironment.getApplication(), NewMyPage.class));
		host.follow();
		host.tap("my_privilege");
		host.follow();
		String coupons = host.last();
		assertTrue(coupons, coupons.startsWith("PeripherySearchResultActivity: | 收藏的优惠劵 | [4 items] | 点都德早茶8折 |"));
		assertTrue(coupons, coupons.contains("| 小肥羊满100减20 |"));
		// The coupon is deleted on the server after the list has loaded, so the next long press
		// hits a coupon that is no longer collected.
		call("/coupon/operate/delete_coupon?couponId=2002"); // removed meanwhile on another phone
		longPressAndConfirm(host, 1);
		// Deleting the already removed coupon reports "not collected" and leaves the list at 4
		// items.
		assertTrue(host.last(), host.last().endsWith("[4 items] | 点都德早茶8折 | 早茶时段点心8折 | 2030-06-30 | 小肥羊满100减20 | 全单满100元立减20元 | 2030-12-31 [toast] 没有收藏该优惠券"));
		longPressAndConfirm(host, 2);
		// Position 2 is then removed, and the list drops to 3 items.
		assertTrue(host.last(), host.last().endsWith("[3 items] | 点都德早茶8折 | 早茶时段点心8折 | 2030-06-30 [toast] 取消收藏成功"));
		host.tap("back");
		host.follow();

		host.tap("my_store");
		host.follow();
		String shops = host.last();
		assertTrue(shops, shops.startsWith("PeripherySearchResultActivity: | 关注的商户 | [4 items] | 点都德(珠江新城店) |"));
		assertTrue(shops, shops.contains("| 小肥羊(天河城店) |"));
		longPressAndConfirm(host, 2);
		assertTrue(host.last(), host.last().endsWith("[3 items] | 点都德(珠江新城店) | 人均：70 | 早茶,点心 | 花城大道18号 [toast] 取消关注成功"));
		host.tap("back");
		host.follow();
		// Back on the page the coupon count is gone, the shops count is 1 and feeds are 2 after
		// one unfollow. The server's own counts are checked below.
		assertTrue(host.last(), host.last().contains("| 我的优惠券 | 我的商户 | 1 | 商户广播 | 2 | 我的通知 |"));
		assertEquals("{\"state\":\"true\",\"data\":{\"shop_follow_count\":1,\"coupon_care_count\":0,\"shop_feed_count\":2,\"system_notice_count\":0}}",
				call("/user/index/get_user_info_more"));
	}

	@Test
	public void visitorSeesActivityAndGetsLoginPrompt() throws Exception {
		AppHost host = freshStart();
		// City row 1 is 深圳, as the activity title on the page shows.
		host.run("guide_visitor_btn,choosecity_city_listview#1");
		host.open(new Intent(RuntimeEnvironment.getApplication(), NewMyPage.class));
		host.follow();
		assertTrue(host.last(), host.last().startsWith("NewMyPage: | 我的主页 | 深圳海岸城周末观影季 | 我的优惠券 | 我的商户 | 商户广播 | 我的通知 |"));
		host.tap("my_store");
		host.follow();
		// A visitor tapping 我的商户 is asked to log in, and accepting leads to LoginActivity.
		assertTrue(host.last(), host.last().endsWith("[dialog] | 提示 | 是否登录 | 取消 | 确定"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.follow();
		assertTrue(host.last(), host.last().startsWith("LoginActivity:"));
	}
}
