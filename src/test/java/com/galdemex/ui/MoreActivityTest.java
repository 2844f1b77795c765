/*
 * Tests the more tab: its settings rows, feedback sending, the help pager and the recently viewed
 * shops list. The static helpers do the setup steps. visitorInGuangzhou starts from
 * NewMyPageTest.freshStart and passes the guide as a visitor on city row 0. more opens the more
 * screen, and confirm accepts the latest dialog. recentlyViewed visits each given shop's detail
 * screen to build up history before opening 最近浏览. page and swipeLeft let the help test read and
 * turn ViewFlow pages without real scrolling.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.Requests;
import com.galdemex.logic.model.ListShopInfo;
import com.galdemex.service.adapter.DbAdapterFactory;
import com.galdemex.stub.AppHost;
import com.galdemex.ui.view.BaseShopDatabaseListView;
import com.galdemex.ui.widget.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Date;

import static com.galdemex.ui.NewMyPageTest.freshStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	/**
	 * run takes comma-separated tap targets, here the visitor button and then city row 0 (广州市).
	 */
	static AppHost visitorInGuangzhou() throws Exception {
		AppHost host = freshStart();
		host.run("guide_visitor_btn,choosecity_city_listview#0");
		return host;
	}

	static void more(AppHost host) throws Exception {
		host.open(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
		host.follow();
	}

	static void confirm(AppHost host) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.follow();
	}

	/** Opens each shop's detail screen and goes back, then opens 最近浏览 from the more tab. */
	static void recentlyViewed(AppHost host, String... ids) throws Exception {
		// Each shop's detail screen is opened and left with back, which is what puts the shop into
		// the viewed list that the tests then read.
		for (String id : ids) {
			host.open(new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity2.class).putExtra("id", id));
			host.follow();
			host.tap("back");
			host.follow();
		}
		more(host);
		host.tap("more_recent_linearLayout");
		host.follow();
	}

	@Test
	public void settingsRows() throws Exception {
		AppHost host = visitorInGuangzhou();
		more(host);
		assertTrue(host.last(), host.last().startsWith("MoreActivity: | 账户 | 未登录 | 城市 | 广州市 |"));
		assertTrue(((CheckBox) host.top().findViewById(R.id.more_set_listimg_check)).isChecked());
		// Unchecking saves at once to QApplication.savedValue, and the reopened screen must show
		// the box unchecked.
		host.tap("more_set_listimg_check");
		assertFalse(QApplication.savedValue.isShowShopAvatarInShopList());
		more(host);
		assertFalse(((CheckBox) host.top().findViewById(R.id.more_set_listimg_check)).isChecked());

		host.tap("custom_tel_layout");
		host.follow();
		// The phone row sends a DIAL intent, which the host records as a line in screens.
		assertTrue(host.screens.contains("intent android.intent.action.DIAL tel:4006000000"));

		host.tap("more_about_linearLayout");
		host.follow();
		assertTrue(host.last(), host.last().startsWith("More_aboutActivity: | Galdemex | 版本： | 1.0 |"));
		host.tap("back");
		host.follow();

		host.tap("more_city_linearLayout");
		host.follow();
		host.tap("choosecity_city_listview#1");
		host.follow();
		assertTrue(host.last(), host.last().startsWith("MoreActivity: | 账户 | 未登录 | 城市 | 深圳市 |"));

		// For a visitor, the sync row only asks whether to log in.
		host.tap("more_sync_linearLayout");
		host.follow();
		assertTrue(host.last(), host.last().startsWith("MoreActivity:") && host.last().endsWith("[dialog] | 提示 | 是否登录 | 取消 | 确定"));
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		AppHost host = visitorInGuangzhou();
		more(host);
		host.tap("more_opinion_linearLayout");
		host.follow();
		host.tap("sent_opinion");
		host.follow();
		// Sending empty feedback shows a refusal dialog and stays on the feedback screen.
		assertEquals("More_opinionActivity: | 意见反馈 | 发送 | 拨打客服电话 [dialog] | 提示 | 意见不能为空 | OK", host.last());
		confirm(host);

		host.tap("opinion_back=希望多些早茶优惠");
		// System.out is swapped for a UTF-8 buffer during the send so the server's "[suggestion]
		// …" line can be checked. The finally block restores it even if the tap throws; otherwise
		// every later test would print into this buffer.
		PrintStream stdout = System.out;
		ByteArrayOutputStream server = new ByteArrayOutputStream();
		System.setOut(new PrintStream(server, true, "UTF-8"));
		try {
			host.tap("sent_opinion");
			host.follow();
		} finally {
			System.setOut(stdout);
		}
		assertTrue(server.toString("UTF-8"), server.toString("UTF-8").contains("[suggestion] 希望多些早茶优惠"));
		assertTrue(host.last(), host.last().startsWith("MoreActivity:") && host.last().endsWith("[toast] 发送成功"));
	}

	@Test
	public void feedbackGoesOutOffTheMainThreadAndAFailedOneStays() throws Exception {
		AppHost host = visitorInGuangzhou();
		more(host);
		host.tap("more_opinion_linearLayout");
		host.follow();
		// Recording starts here, and failing makes the send_suggestion endpoint fail.
		Requests requests = Requests.record().failing("/message/index/send_suggestion");
		host.tap("opinion_back=希望多些早茶优惠");
		host.tap("sent_opinion");
		host.follow();
		String sent = requests.to("/message/index/send_suggestion").toString();
		// The request must be a GET whose record has no "[main]" tag, meaning it was not sent from
		// the main thread.
		assertTrue(sent, sent.startsWith("[GET ") && !sent.contains("[main]"));
		assertTrue(host.last(), host.last().startsWith("More_opinionActivity:") && !host.last().contains("发送成功"));
		// After the failure the screen stays open and keeps the typed text, so the user can send
		// it again.
		assertEquals("希望多些早茶优惠", ((TextView) host.top().findViewById(R.id.opinion_back)).getText().toString());
	}

	@Test
	public void helpShowsFourPagesAndASwipeOnTheLastClosesIt() throws Exception {
		AppHost host = visitorInGuangzhou();
		more(host);
		host.tap("more_help_linearLayout");
		host.follow();
		ViewFlow flow = (ViewFlow) host.top().findViewById(R.id.shop_photo_view_flow);
		assertEquals(4, flow.getAdapter().getCount());
		assertEquals(R.drawable.help_1, page(flow));
		swipeLeft(flow);
		// A swipe on the first page does not close help; only the swipe on the last page does.
		assertFalse(host.top().isFinishing());
		flow.setSelection(3); // where the swipes end: the host draws no frames to finish a scroll
		assertEquals(R.drawable.help_4, page(flow));
		// A left swipe on page 4 finishes the help screen and returns to MoreActivity.
		swipeLeft(flow);
		host.follow();
		assertTrue(host.last(), host.last().startsWith("MoreActivity:"));
	}

	/**
	 * Identifies the shown page by the drawable resource that the help image's background was
	 * created from, e.g. R.drawable.help_1 on the first page.
	 */
	static int page(ViewFlow flow) {
		return shadowOf(flow.getSelectedView().findViewById(R.id.help_imageview).getBackground()).getCreatedFromResId();
	}

	/**
	 * Sends down, move and up over 20 ms, from x 300 to x 60: 240 px to the left, with y drifting
	 * only 10 px, so the gesture reads as horizontal.
	 */
	static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 205, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 210, 0));
	}

	@Test
	public void recentlyViewedShopsListDeleteOneAndAll() throws Exception {
		AppHost host = visitorInGuangzhou();
		recentlyViewed(host, "1001", "1003", "1006");
		String list = host.last();
		// Shops visited as 1001, 1003, 1006 are listed newest first: 天河城百货 (1006), then 点都德
		// (1003), then 小肥羊 (1001), as the indexOf check confirms.
		assertTrue(list, list.startsWith("RecentlyViewedActivity: | 最近浏览 | 清空 | [3 items] | 天河城百货 |"));
		assertTrue(list, list.indexOf("点都德(珠江新城店)") < list.indexOf("小肥羊(天河城店)"));

		ListView shops = (ListView) host.top().findViewById(R.id.recently_viewed_shop_listview);
		// Calls the long-click listener directly with position 1 (点都德); the view argument is null
		// because no touch is involved.
		shops.getOnItemLongClickListener().onItemLongClick(shops, null, 1, 0);
		host.follow();
		assertTrue(host.last(), host.last().endsWith("[dialog] | 提示 | 确定删除? | 取消 | 确定"));
		confirm(host);
		assertTrue(host.last(), host.last().startsWith("RecentlyViewedActivity: | 最近浏览 | 清空 | [2 items] | 天河城百货 |"));
		assertFalse(host.last(), host.last().contains("点都德"));
		// The database is checked as well, so the deletion is known to be stored and not only
		// removed from the list.
		assertEquals(2, DbAdapterFactory.getViewedShopDbAdapter().findViewedShopInfo().size());

		host.tap("recently_viewed_deleteall_btn");
		host.follow();
		assertTrue(host.last(), host.last().endsWith("[dialog] | 提示 | 确定清空? | 取消 | 确定"));
		confirm(host);
		assertTrue(host.last(), host.last().startsWith("RecentlyViewedActivity: | 最近浏览 | 清空 | [0 items]"));
		assertEquals(0, DbAdapterFactory.getViewedShopDbAdapter().findViewedShopInfo().size());
	}

	@Test
	public void recentlyViewedShopWithoutCategoriesShowsNoCostOfTheRowBefore() throws Exception {
		AppHost host = visitorInGuangzhou();
		// Added straight to the database with Date(1000), so it sorts as the oldest entry. Its
		// category is an empty JSON array.
		ListShopInfo plain = new ListShopInfo(); // viewed earlier; its detail had no categories
		plain.setShopid("1099");
		plain.setName("无分类小店");
		plain.setCategory("[]");
		plain.setCost("30");
		plain.setLevel("3");
		plain.setHasCoupon("false");
		plain.setTime(new Date(1000));
		DbAdapterFactory.getViewedShopDbAdapter().addShopInfo(plain);
		recentlyViewed(host, "1001");
		assertTrue(host.last(), host.last().contains("| [2 items] | 小肥羊(天河城店) |"));

		ListView shops = (ListView) host.top().findViewById(R.id.recently_viewed_shop_listview);
		shops.getOnItemLongClickListener().onItemLongClick(shops, null, 0, 0);
		host.follow();
		confirm(host);
		// After the row above it is removed, the remaining row must end at its name, with no cost
		// left over from the row shown before.
		assertTrue(host.last(), host.last().endsWith("| [1 items] | 无分类小店"));
	}

	@Test
	public void recentlyViewedLongPressOnlyAsksToDeleteAndReloadsRepeatNoShop() throws Exception {
		AppHost host = visitorInGuangzhou();
		recentlyViewed(host, "1001", "1003");
		ListView shops = (ListView) host.top().findViewById(R.id.recently_viewed_shop_listview);
		View row = shops.getChildAt(0);
		// A real touch at the centre of the first row. Idling past the tap and long-press
		// timeouts, plus 100 ms, before the up event lets the long press fire.
		int x = row.getWidth() / 2, y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		shops.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		shops.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		host.follow();
		// The long press must only raise the delete dialog, with no detail screen opened on
		// release.
		assertTrue(host.last(), host.top() instanceof RecentlyViewedActivity);
		assertTrue(host.last(), host.last().endsWith("[dialog] | 提示 | 确定删除? | 取消 | 确定"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.follow();

		// The same list loaded again, and again after clear(): each shop once.
		ListView list = new ListView(host.top());
		BaseShopDatabaseListView viewed = new BaseShopDatabaseListView(list, host.top());
		viewed.doRetrieve();
		host.follow();
		viewed.doRetrieve();
		host.follow();
		// Two loads without a clear still give 2 rows, not 4.
		assertEquals(2, list.getAdapter().getCount());
		viewed.clear();
		viewed.doRetrieve();
		host.follow();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, viewed.getShopList().size());
	}
}
