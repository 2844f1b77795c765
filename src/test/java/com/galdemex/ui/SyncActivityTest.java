/*
 * Binds and unbinds the sharing accounts of a new user through SyncActivity, which is reached from
 * MoreActivity, and checks both the checkboxes and what /sync/index on the server reports. Binding
 * opens a sign-in page in a WebView, and signIn follows that page's redirect by hand and hands the
 * target to the WebView client, as a browser would. A second test leaves the sign-in page without
 * signing in and expects nothing bound. The coupon share dialog is checked too, by reading back
 * the resource names of its icons' drawables.
 */
package com.galdemex.ui;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.galdemex.Accounts;
import com.galdemex.R;
import com.galdemex.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.galdemex.ui.NewMyPageTest.call;
import static com.galdemex.ui.NewMyPageTest.freshStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
	static AppHost syncScreenOfNewUser() throws Exception {
		// A fresh start and then a login, followed by the sync row of the More screen.
		AppHost host = freshStart();
		Accounts.logIn(host);
		host.open(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
		host.tap("more_sync_linearLayout");
		host.follow();
		return host;
	}

	/** The boxes sina, qq, kaixin, renren as 1 (checked) or 0. */
	static String boxes(AppHost host) {
		// One character per box, in the order of the ids, so 1001 means the first and last boxes
		// are checked.
		String s = "";
		for (int id : new int[] { R.id.sync_sina_checkbox, R.id.sync_qq_checkbox, R.id.sync_kaixin_checkbox, R.id.sync_renren_checkbox })
			s += ((CheckBox) host.top().findViewById(id)).isChecked() ? "1" : "0";
		return s;
	}

	/** What the phone's browser does on the sign-in page: it goes where the page redirects, and the app catches that. */
	static void signIn(AppHost host) throws Exception {
		WebView web = (WebView) host.top().findViewById(R.id.authorizationView);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the Location header of the first reply is read, not the
		// page it points to.
		c.setInstanceFollowRedirects(false);
		String next = c.getHeaderField("Location");
		c.disconnect();
		// The app's WebViewClient receives the redirect target, which is how it learns the sign-in
		// ended.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		host.follow();
	}

	static String bound() throws Exception {
		// The greedy pattern drops everything up to the last "data": in the reply, leaving the
		// bound-accounts JSON followed by the reply's closing brace.
		return call("/sync/index").replaceAll(".*\"data\":", "");
	}

	@Test
	public void bindsThroughSignInShowsAndUnbindsAccounts() throws Exception {
		AppHost host = syncScreenOfNewUser();
		assertEquals("0000", boxes(host));
		host.tap("sync_sina_checkbox");
		host.follow();
		assertTrue(host.last(), host.last().startsWith("AuthorizationAct:"));
		signIn(host);
		host.tap("sync_renren_checkbox");
		host.follow();
		signIn(host);
		assertEquals("1001", boxes(host));
		// The server may not show the second binding right away, so the test polls up to 50 times,
		// 100 ms apart, until the fourth account reads true.
		for (int i = 0; i < 50 && !bound().contains("\"renren\":true"); i++) Thread.sleep(100);
		assertEquals("{\"tsina\":true,\"tqq\":false,\"kaixin001\":false,\"renren\":true}}", bound());

		host.tap("back");
		host.follow();
		host.tap("more_sync_linearLayout");
		host.follow();
		assertEquals("1001", boxes(host));
		host.tap("sync_sina_checkbox");
		// Unchecking needs no sign-in: right after the tap, without a follow, the boxes read 0001
		// and the server reports the first account as unbound.
		assertEquals("0001", boxes(host));
		assertEquals("{\"tsina\":false,\"tqq\":false,\"kaixin001\":false,\"renren\":true}}", bound());

		// the share dialog's SyncWidget shows the bound account in colour and sends to binding for the others
		host.open(new Intent(RuntimeEnvironment.getApplication(), DiscountDetailActivity.class).putExtra("id", "2001"));
		host.follow();
		host.tap("retweet_discount_coupon_btn");
		host.follow();
		// Only the fourth account is bound, so only its icon has color, and the other three show
		// their _gray drawables.
		assertEquals("sina_gray qq_gray kaixin_gray renren", icons(host));
		host.tap("sync_qq_imageview");
		host.follow();
		assertTrue(host.last(), host.last().startsWith("SyncActivity:"));
	}

	/** The share dialog's icons, by the name of the picture each shows. */
	static String icons(AppHost host) {
		String s = "";
		java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		for (int id : new int[] { R.id.sync_sina_imageview, R.id.sync_qq_imageview, R.id.sync_kaixin_imageview, R.id.sync_renren_imageview }) {
			ImageView icon = null;
			// Shown dialogs are searched from the newest back to the first that contains the icon,
			// so the share dialog is found even if other dialogs came before it.
			for (int i = shown.size() - 1; icon == null; i--) icon = (ImageView) shown.get(i).findViewById(id);
			// getCreatedFromResId gives the drawable's resource id, which is turned into its entry
			// name, such as a name ending in _gray.
			s += (s.length() > 0 ? " " : "") + host.top().getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		return s;
	}

	@Test
	public void leavingTheSignInPageBindsNothing() throws Exception {
		AppHost host = syncScreenOfNewUser();
		host.tap("sync_qq_checkbox");
		host.follow();
		assertTrue(host.last(), host.last().startsWith("AuthorizationAct:"));
		host.tap("back");
		host.follow();
		assertTrue(host.last(), host.last().startsWith("SyncActivity:"));
		// Leaving the sign-in page returns to SyncActivity with every box still unchecked and
		// nothing bound on the server.
		assertEquals("0000", boxes(host));
		assertEquals("{\"tsina\":false,\"tqq\":false,\"kaixin001\":false,\"renren\":false}}", bound());
	}
}
