/*
 * Exercises DiscountDetailActivity against the served backend. It covers collecting and
 * uncollecting, sending the coupon by SMS to a phone, sharing to a bound account, opening the
 * branch list, the login prompt for a visitor, the phone format check, and a contact pick that
 * finds no rows. Tests that need a token log in through Accounts first. bindKaixin reads the token
 * from Variable.userInfo, so it must run after the login. The NoContacts provider stands in for
 * the contacts app, so the pick result can be served without any real contact data.
 */
package com.galdemex.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galdemex.Accounts;
import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.stub.AppHost;
import com.galdemex.util.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A coupon's detail; collect, send to a phone, share, and the shops that take it. */
@RunWith(RobolectricTestRunner.class)
public class DiscountDetailActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		host = new AppHost();
		// As in a fresh process (each test class has one; this class's tests share it): nobody logged in.
		Variable.userInfo = null;
		Variable.lastVisitor = -1;
	}


	/** As the coupon lists open it: extra "id". */
	private void openCoupon(String id, boolean fromShopInfo) throws Exception {
		// The coupon lists open the detail screen with the coupon id as the "id" extra, which this
		// intent copies.
		Intent intent = new Intent(app, DiscountDetailActivity.class);
		intent.putExtra("id", id);
		// With the flag set, the screen leaves out the 商家信息 section, as the second test's text
		// shows.
		if (fromShopInfo) intent.putExtra("EXTRA_IS_FROM_SHOP_INFO", true);
		host.open(intent);
		host.follow();
	}

	/** Binds 开心网 to the logged-in account on the server (the sign-in steps SyncActivity goes through). */
	private static void bindKaixin() throws Exception {
		// The authorize reply carries code=..., which is then exchanged for an access token; \w+
		// stops at the first character that is not a word character.
		Matcher code = Pattern.compile("code=(\\w+)").matcher(Accounts.get("/oauth/kaixin/authorize"));
		assertTrue(code.find());
		String token = JSON.parseObject(Accounts.get("/oauth/kaixin/access_token?code=" + code.group(1))).getString("access_token");
		HttpURLConnection bind = (HttpURLConnection) new URL("http://127.0.0.1:18080/sync/operate/bind?type=kaixin001&oauth_token="
				+ URLEncoder.encode(token, "UTF-8")).openConnection();
		bind.setRequestProperty("Pragma-Token", Variable.userInfo.getAccess_token());
		InputStream in = bind.getInputStream();
		// The \A delimiter makes Scanner return the whole stream as a single token.
		String reply = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// On failure, the message shows the server's full reply.
		assertTrue(reply, reply.contains("\"state\":\"true\""));
	}

	@Test
	public void loggedInUserCollectsSendsSharesAndSeesTheShops() throws Exception {
		// logIn returns the account's phone number, which the send dialog later shows.
		String phone = Accounts.logIn(host);
		bindKaixin();
		openCoupon("2001", false);
		assertTrue(host.last(), host.last().startsWith("DiscountDetailActivity: | 优惠券详情 | 商家信息 | 优惠内容 | 凭券消费满100元立减20元，每桌限用一张。"
				+ " | 使用说明 | 酒水除外，不与其他优惠同享。 | 有效期至：2030-12-31"));

		// The first tap collects the coupon.
		host.tap("collect_discount_coupon_btn");
		host.follow();
		assertTrue(host.last(), host.last().endsWith("[toast] 收藏成功"));
		// Collected on the server: the second tap removes it there.
		host.tap("collect_discount_coupon_btn");
		host.follow();
		assertTrue(host.last(), host.last().endsWith("[toast] 已取消收藏"));

		host.tap("download_discount_coupon_btn");
		host.follow();
		assertTrue(host.last(), host.last().contains("[dialog] | 发送优惠券到手机 | " + phone + " | 取消 | 确定"));
		// The name=value form enters 13800138000 into the dialog's phone field.
		host.tap("tel_phone_edittext=13800138000");
		// The sent SMS shows only as a line on standard output, so System.out is captured around
		// the confirm tap and restored in finally so that later output is not lost.
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			// android:id/button1 is the dialog's positive button, here 确定.
			host.tap("android:id/button1");
			host.follow();
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("[SMS to 13800138000] 小肥羊满100减20"));
		assertTrue(host.last(), host.last().endsWith("[toast] 优惠券已发送到手机"));

		host.tap("retweet_discount_coupon_btn");
		host.follow();
		assertTrue(host.last(), host.last().contains("[dialog] | 分享优惠券 | 取消 | 发送"));
		host.tap("android:id/button1");
		host.follow();
		assertTrue(host.last(), host.last().endsWith("[toast] 分享成功"));

		// The top bar's right button opens the list of other branches.
		host.tap("top_bar_right_btn");
		host.follow();
		assertTrue(host.top() instanceof SubShopListActivity);
		// Five branches are listed under 其他分店, with the 天河城 branch first.
		assertTrue(host.last(), host.last().startsWith("SubShopListActivity: | 其他分店 | [5 items] | 小肥羊(天河城店) | 天河路208号天河城5楼"));
		assertTrue(host.last(), host.last().contains("小肥羊(北京路店)") && host.last().contains("小肥羊(华强北店)"));
	}

	@Test
	public void withoutLoginTheLoginPromptAndServerErrorsAreShown() throws Exception {
		// Opened from a shop's page: no way back to the shops.
		openCoupon("2003", true);
		assertTrue(host.last(), host.last().startsWith("DiscountDetailActivity: | 优惠券详情 | 优惠内容 | 12:00-18:00包房费5折。"));

		host.tap("collect_discount_coupon_btn");
		host.follow();
		// With nobody logged in, collecting asks the user to log in instead.
		assertTrue(host.last(), host.last().endsWith("[dialog] | 提示 | 是否登录 | 取消 | 确定"));
		host.tap("android:id/button1");
		host.follow();
		assertTrue(host.top() instanceof LoginActivity);

		// register returns a fresh phone number to use as the account.
		host.tap("login_account_edit=" + Accounts.register());
		host.tap("login_password_edit=" + Accounts.PASSWORD);
		host.tap("login_btn");
		host.follow();
		// After login the app comes back to the coupon screen.
		assertTrue(host.top() instanceof DiscountDetailActivity);
		host.tap("download_discount_coupon_btn");
		host.follow();
		// A five-digit number fails the phone format check and shows a toast.
		host.tap("tel_phone_edittext=12345");
		host.tap("android:id/button1");
		host.follow();
		assertTrue(host.last(), host.last().endsWith("[toast] 手机号码格式不正确"));
		// No account bound: the server refuses to share.
		host.tap("retweet_discount_coupon_btn");
		host.follow();
		host.tap("android:id/button1");
		host.follow();
		assertTrue(host.last(), host.last().endsWith("[toast] 请选择要分享到的平台"));
		assertFalse(host.last().contains("分享成功"));
		// The coupon id in the intent survives the round trip through login.
		assertEquals("2003", host.top().getIntent().getStringExtra("id"));
	}

	/** The contacts app, asked for a picked entry that has no rows (the contact was removed meanwhile). */
	public static class NoContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return new MatrixCursor(new String[] { "number" });
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void aPickedContactWithoutRowsLeavesTheSendDialogUp() throws Exception {
		// Registered under the contacts authority, so the activity's lookup of the picked URI
		// reaches NoContacts.
		Robolectric.buildContentProvider(NoContacts.class).create(ContactsContract.AUTHORITY);
		Accounts.logIn(host);
		openCoupon("2001", false);
		host.tap("download_discount_coupon_btn");
		host.follow();
		host.tap("tel_book_button");
		// Gives the activity a result as if the contacts picker had returned entry 99, without
		// launching the picker.
		shadowOf(host.top()).receiveResult(Intents.getContactsIntent(), Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "99")));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// With no rows, the phone field stays empty and the dialog stays up.
		assertEquals("", ((TextView) dialog.findViewById(R.id.tel_phone_edittext)).getText().toString());
	}
}
