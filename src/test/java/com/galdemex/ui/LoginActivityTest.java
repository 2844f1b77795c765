/*
 * Logs in through the guide page and LoginActivity against the served backend. It checks the saved
 * user, the stored credentials and the lastVisitor flag, and that later requests through
 * BetterHttp carry the token. It also checks the tips for empty fields and a wrong password, and
 * that logout in MoreActivity clears all of it. countInfo serves as the probe for login state: its
 * reply holds state true while logged in and asks the user to log in after logout.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galdemex.Accounts;
import com.galdemex.Requests;
import com.galdemex.common.fusion.Variable;
import com.galdemex.droidfu.http.BetterHttp;
import com.galdemex.stub.AppHost;
import com.galdemex.task.TaskUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in from the guide page, the token on later requests, the checked mistakes, and logout on MoreActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		Variable.userInfo = null;
		Variable.lastVisitor = -1;
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(AbstractActivity.SETTING_INFO, 0);
	}

	/** A request through the app's own HTTP client to a path that needs the user's token. */
	private static String countInfo() throws Exception {
		// Goes through the app's own client, so the server sees exactly what that client attaches.
		return BetterHttp.get(TaskUrl.getCountInfoUrl(), false).send().getResponseBodyAsString();
	}

	private static String lastTip() {
		// Tips are AlertDialogs; the newest one holds the latest message.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void guideLoginOpensHomeAndTokenRidesOnLaterRequests() throws Exception {
		String phone = Accounts.register();
		AppHost host = new AppHost();
		// A single script: the guide's login button, then both fields, then the login button.
		host.run("guide_login_btn,login_account_edit=" + phone + ",login_password_edit=" + Accounts.PASSWORD + ",login_btn");
		int home = 0;
		while (!host.screens.get(home).startsWith("HomeActivity:")) home++;
		assertTrue(host.screens.toString(), host.screens.get(home - 1).startsWith("LoginActivity:"));
		assertTrue(Variable.guideActivity.isFinishing());
		assertEquals(phone, Variable.userInfo.getPhone());
		// The server names a new account "u" followed by its phone.
		assertEquals("u" + phone, Variable.userInfo.getName());
		assertEquals(phone, prefs().getString("username", null));
		assertEquals(Accounts.PASSWORD, prefs().getString("userpassword", null));
		// Saved as "0" after login, unlike the "1" the visitor choice saves.
		assertEquals("0", prefs().getString("lastVisitor", null));
		assertTrue(countInfo(), countInfo().contains("\"state\":\"true\""));
	}

	@Test
	public void loginPostsThePasswordInTheBody() throws Exception {
		Requests requests = Requests.record();
		String phone = Accounts.logIn(new AppHost());
		String login = requests.to("/user/index/login").toString();
		// The text recorded for the login path must show a POST and must not show the password.
		assertTrue(login, login.contains("POST /user/index/login") && !login.contains(Accounts.PASSWORD));
		assertEquals(phone, Variable.userInfo.getPhone());
	}

	@Test
	public void emptyFieldsAndWrongPasswordShowTheirTips() throws Exception {
		String phone = Accounts.register();
		AppHost host = new AppHost();
		host.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		// Each missing field is checked before any request, so no follow is needed to see its tip.
		host.tap("login_btn");
		assertEquals("请输入账号!", lastTip());
		host.tap("login_account_edit=" + phone);
		host.tap("login_btn");
		assertEquals("请输入密码!", lastTip());
		host.tap("login_password_edit=wrong99");
		host.tap("login_btn");
		// Only the wrong password reaches the server, so follow waits for its reply.
		host.follow();
		assertEquals("用户名或密码错误", lastTip());
		assertTrue(host.top() instanceof LoginActivity);
		assertNull(Variable.userInfo);
	}

	@Test
	public void moreLogoutForgetsTheAccount() throws Exception {
		Accounts.logIn(new AppHost());
		AppHost host = new AppHost();
		host.open(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
		// The account row raises the logout confirmation.
		host.tap("more_account_linearLayout");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("注销后需要重新登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.follow();
		assertTrue(host.screens.toString(), host.screens.get(host.screens.size() - 1).contains("未登录"));
		assertNull(Variable.userInfo);
		// Logout leaves these keys as empty strings rather than removing them.
		assertEquals("", prefs().getString("username", null));
		assertEquals("", prefs().getString("userpassword", null));
		// After logout the server refuses the same request and asks for a login.
		assertTrue(countInfo(), countInfo().contains("请先登录"));
	}
}
