/*
 * Runs the launch screen through an AppHost against the stub server started by AppHost.serve, and
 * asserts where each startup path ends up. A saved account leads to the home screen, or to the
 * guide when its password is wrong. A version below the server's minimum keeps the splash open, no
 * network shows a toast and a retry button, and a newer version offers a download dialog. setUp
 * resets the static logged-in user and visitor marker before each test, and tearDown clears the
 * two version system properties, because System properties outlive a single test.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdemex.Accounts;
import com.galdemex.R;
import com.galdemex.Requests;
import com.galdemex.common.fusion.Variable;
import com.galdemex.droidfu.http.BetterHttp;
import com.galdemex.stub.AppHost;
import com.galdemex.task.TaskUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen's version check, auto-login and no-network retry. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Application context supplied by Robolectric, used for shared preferences, the connectivity
	 * service and string resources.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The stub server has to be up before any host runs, because every test here sends the
		// launch through it.
		AppHost.serve();
		Variable.userInfo = null;
		// Starts at -1 rather than 0, so the first test's assertion of 0 after auto-login shows
		// that the login itself set the value.
		Variable.lastVisitor = -1;
	}

	@After
	public void tearDown() {
		// Both version properties are cleared even when a test set only one; clearing an unset
		// property does nothing.
		System.clearProperty("apiserver.version.max");
		System.clearProperty("apiserver.version.min");
	}

	/**
	 * Mode 0 is MODE_PRIVATE. This is the settings file where the tests store "username" and
	 * "userpassword" for the launch screen to read.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences(AbstractActivity.SETTING_INFO, 0);
	}

	@Test
	public void savedAccountLogsInAtStartWrongOneGoesToGuide() throws Exception {
		String phone = Accounts.register();
		// commit() writes synchronously, so the credentials are stored before host.run starts the
		// splash.
		prefs().edit().putString("username", phone).putString("userpassword", Accounts.PASSWORD).commit();
		AppHost host = new AppHost();
		host.run("");
		// Entry 0 of screens is always the splash; entry 1 is whatever screen the launch moved on
		// to.
		assertTrue(host.screens.get(0).startsWith("Main:"));
		assertTrue(host.screens.get(1), host.screens.get(1).startsWith("HomeActivity:"));
		assertEquals(phone, Variable.userInfo.getPhone());
		assertEquals(0, Variable.lastVisitor);
		// A later count request is expected to answer state true, which shows that the session
		// opened by the auto-login works for other calls.
		String counts = BetterHttp.get(TaskUrl.getCountInfoUrl(), false).send().getResponseBodyAsString();
		assertTrue(counts, counts.contains("\"state\":\"true\""));

		// Only the password changes: the same registered phone with a wrong password must land on
		// the guide, not the home screen.
		prefs().edit().putString("userpassword", "wrong99").commit();
		host = new AppHost();
		host.run("");
		assertTrue(host.screens.get(1), host.screens.get(1).startsWith("GuidePage:"));
	}

	@Test
	public void autoLoginPostsTheSavedPasswordInTheBody() throws Exception {
		String phone = Accounts.register();
		prefs().edit().putString("username", phone).putString("userpassword", Accounts.PASSWORD).commit();
		// Starts recording requests before the launch so that the login call is captured.
		Requests requests = Requests.record();
		AppHost host = new AppHost();
		host.run("");
		String login = requests.to("/user/index/login").toString();
		// The recorded login must be a POST whose recorded text does not contain the password, so
		// the password is not sent in the URL.
		assertTrue(login, login.startsWith("[POST ") && !login.contains(Accounts.PASSWORD));
		assertTrue(host.screens.get(1), host.screens.get(1).startsWith("HomeActivity:"));
	}

	@Test
	public void unsupportedVersionStaysOnTheSplashWhileTheUpdateDownloads() throws Exception {
		// Minimum and maximum are both 1.1, above the 1.0 the about screen shows, so the running
		// version counts as unsupported.
		System.setProperty("apiserver.version.min", "1.1");
		System.setProperty("apiserver.version.max", "1.1");
		AppHost host = new AppHost();
		host.run("");
		assertTrue(host.screens.toString(), host.screens.toString().contains("[toast] 您的版本过旧,请下载最新版本！"));
		assertTrue(host.screens.toString(), host.top() instanceof Main);
		assertFalse(host.screens.toString(), host.screens.toString().contains("GuidePage:"));
	}

	@Test
	public void noNetworkShowsToastAndRetry() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the launch sees no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppHost host = new AppHost();
		host.run("");
		assertEquals("Main: | Galdemex | 重试 [toast] " + app.getString(R.string.NosignException), host.screens.get(0));

		// Wi-Fi is connected before the retry. With no saved account, the retry goes on to the
		// guide.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		host.tap("retry_button");
		host.follow();
		assertTrue(host.screens.toString(), host.top() instanceof GuidePage);
	}

	@Test
	public void newerVersionOffersDownloadThenGoesOn() throws Exception {
		// Only the maximum is raised, so the current version is still allowed: the download offer
		// can be declined and the launch continues.
		System.setProperty("apiserver.version.max", "1.1");
		AppHost host = new AppHost();
		host.run("");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.DIALOG_TITLE_NEW_VERSION_DOWNLOAD), shadowOf((AlertDialog) dialog).getTitle().toString());
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.follow();
		assertTrue(host.screens.toString(), host.top() instanceof GuidePage);
	}
}
