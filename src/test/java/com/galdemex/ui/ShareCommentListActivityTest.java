/*
 * Drives a shop's comment list through an AppHost: reaching it from shop 1012's page, logging in
 * when its right button asks, writing a comment and finding it listed, then closing the photo
 * intro back to the shop page. A second test removes the active network before the list opens and
 * restores it before the retry button is tapped. Both tests call AppHost.serve() before building a
 * host, and both reuse the openShop and tap helpers of ShopInfoActivity2Test.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdemex.Accounts;
import com.galdemex.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.galdemex.ui.ShopInfoActivity2Test.dialogButton;
import static com.galdemex.ui.ShopInfoActivity2Test.openShop;
import static com.galdemex.ui.ShopInfoActivity2Test.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shop's comment list, the comments written from it, and the photo intro's close button. */
@RunWith(RobolectricTestRunner.class)
public class ShareCommentListActivityTest {

	@Test
	public void commentWrittenFromTheListAppearsInItAfterTheLoginPrompt() throws Exception {
		AppHost.serve();
		String phone = Accounts.register();
		AppHost host = new AppHost();
		openShop(host, "1012");
		tap(host, "user_comment_layout");
		// The list must already hold the comment carrying that author text, so the later check can
		// show the new comment is added beside it.
		assertTrue(host.last(), host.last().startsWith("ShareCommentListActivity: | 用户点评 | 评论 |") && host.last().contains("| 海鲜达人 |"));
		tap(host, "top_bar_right_btn");
		assertTrue(host.last(), host.last().endsWith("[dialog] | 提示 | 是否登录 | 取消 | 确定"));
		// The positive button leads to the login page, and the instanceof check after logging in
		// shows the app returns to the comment list, not the shop page.
		dialogButton(host, AlertDialog.BUTTON_POSITIVE);
		host.tap("login_account_edit=" + phone);
		host.tap("login_password_edit=" + Accounts.PASSWORD);
		tap(host, "login_btn");
		assertTrue(host.top() instanceof ShareCommentListActivity);

		// Now logged in, the same right button opens the photo intro first, and cancelling it
		// continues to the comment editor.
		tap(host, "top_bar_right_btn");
		tap(host, "my_more_info_photograph_cancel_btn"); // skip the photos
		assertTrue(host.top() instanceof ShareCommentActivity);
		host.tap("comment_edittext=濑尿虾名不虚传");
		tap(host, "top_bar_right_btn");
		// After posting, the list has four items, and the newest comment's author label is u
		// followed by the registered phone number.
		assertTrue(host.last(), host.last().startsWith("ShareCommentListActivity: | 用户点评 | 评论 | [4 items] | u" + phone + " |"));
		assertTrue(host.last(), host.last().contains("| 濑尿虾名不虚传 | 海鲜达人 |"));

		// the intro's close button goes back to the shop page, dropping the comment page
		tap(host, "top_bar_right_btn");
		tap(host, "my_more_info_photograph_close_btn");
		assertTrue(host.top() instanceof ShopInfoActivity2);
		assertEquals("1012", host.top().getIntent().getStringExtra("id"));
		// Masking with FLAG_ACTIVITY_CLEAR_TOP tests that one flag alone, so other flags on the
		// intent do not change the result.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, host.top().getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void withoutNetworkTheListOffersRetry() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		openShop(host, "1012");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current NetworkInfo is kept so it can be put back after the offline check.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(host, "user_comment_layout");
		// Offline, the list holds only its two fixed items and the retry text, with no comments.
		assertEquals("ShareCommentListActivity: | 用户点评 | 评论 | [2 items] | 重试", host.last());
		shadowOf(cm).setActiveNetworkInfo(network);
		tap(host, "try_again_btn");
		// After the retry, comments are shown and the retry text is gone.
		assertTrue(host.last(), host.last().contains("| 海鲜达人 |") && !host.last().contains("重试"));
	}
}
