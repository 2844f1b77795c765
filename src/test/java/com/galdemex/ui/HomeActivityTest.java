/*
 * Opens HomeActivity with 深圳市 saved as the city and lastVisitor set to 1. It checks the activity
 * each tab starts, and that the SET_TAB_ACTION buttons switch a tab to its other page, which the
 * tab then keeps. It also checks the city title and its link to the chooser, and that back or the
 * Quit menu asks before exiting. current reads the content intent of the current tab spec and
 * starts it through AppHost, so each tab check compares the class that was actually started.
 * confirmExit checks both halves of an exit: the EXIT_APP_ACTION broadcast closes the running
 * HomeActivity, and the restart intent yields a HomeActivity that finishes during create.
 */
package com.galdemex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.logic.model.CityInfo;
import com.galdemex.stub.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab bar's activities, SET_TAB_ACTION sub-tabs, the city title, and exit by back or the Quit menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		Variable.userInfo = null;
		// 1 is the value GuidePageTest sees saved after the visitor choice.
		Variable.lastVisitor = 1;
		CityInfo city = new CityInfo();
		city.setId("440300");
		city.setName("深圳市");
		city.setLevel("2");
		// The title follows this city: 深圳市 shows as 享乐 - 深圳站.
		QApplication.savedValue.setCityInfo(city);
	}

	private HomeActivity openHome(AppHost host) throws Exception {
		host.open(new Intent(app, HomeActivity.class));
		// Read before follow, so this is the HomeActivity itself and not the tab activity that
		// follow brings on top.
		HomeActivity home = (HomeActivity) host.top();
		host.follow();
		return home;
	}

	/** Starts the current tab's intent as the TabHost does; returns the activity's class. */
	private static Class<?> current(AppHost host, HomeActivity home) throws Exception {
		// The first shadowOf gives the current tab spec; the second reads that spec's content
		// intent.
		host.open(shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		return host.top().getClass();
	}

	private static Class<?> tab(AppHost host, HomeActivity home, int radio) throws Exception {
		// performClick switches tabs as a user would, so the intent read afterwards belongs to the
		// new tab.
		home.findViewById(radio).performClick();
		return current(host, home);
	}

	/** Confirms the exit dialog; the old HomeActivity closes on EXIT_APP_ACTION, its CLEAR_TOP restart closes itself. */
	private void confirmExit(HomeActivity home) {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper delivers the broadcast and the finish before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(exitSent());
		assertTrue(home.isFinishing());
		assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
		// A new HomeActivity built from the restart intent finishes during create.
		assertTrue(Robolectric.buildActivity(HomeActivity.class, restart).create().get().isFinishing());
	}

	private static AlertDialog dialog() {
		// The most recent dialog is the one just raised, and it must be showing.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private boolean exitSent() {
		// Scans every broadcast this application has sent, so any EXIT_APP_ACTION counts.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (HomeActivity.EXIT_APP_ACTION.equals(i.getAction())) return true;
		return false;
	}

	@Test
	public void eachTabButtonShowsItsActivity() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = openHome(host);
		assertTrue(host.screens.toString(), host.top() instanceof HotCouponsActivity);
		assertEquals("享乐 - 深圳站", ((TextView) home.findViewById(R.id.home_top_textview)).getText().toString());
		assertEquals(PeripheryCouponActivity.class, tab(host, home, R.id.radio_button2));
		assertEquals(SearchMainCouponActivity.class, tab(host, home, R.id.radio_button1));
		assertEquals(NewMyPage.class, tab(host, home, R.id.radio_button0));
		assertEquals(MoreActivity.class, tab(host, home, R.id.radio_button4));
		// On the more tab the home title is hidden; back on hot coupons it shows again.
		assertEquals(View.GONE, home.findViewById(R.id.home_title).getVisibility());
		assertEquals(HotCouponsActivity.class, tab(host, home, R.id.radio_button3));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_title).getVisibility());

		home.findViewById(R.id.home_top_textview).performClick();
		host.follow();
		assertTrue(host.screens.toString(), host.top() instanceof ChooseCityActivity);
	}

	@Test
	public void setTabActionSwitchesAndRemembersSubTabs() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = openHome(host);
		assertEquals(SearchMainCouponActivity.class, tab(host, home, R.id.radio_button1));
		// This button switches the search tab to its shop page.
		host.tap("top_bar_choose_shop");
		host.follow();
		assertEquals(SearchMainActivity.class, current(host, home));
		assertEquals(PeripheryCouponActivity.class, tab(host, home, R.id.radio_button2));
		host.tap("top_choose_shop");
		host.follow();
		assertEquals(PeripheryShopActivity.class, current(host, home));
		assertEquals(HotCouponsActivity.class, tab(host, home, R.id.radio_button3));
		// Coming back to a tab brings back the sub-page chosen there, not its first page.
		assertEquals(SearchMainActivity.class, tab(host, home, R.id.radio_button1));
		assertEquals(PeripheryShopActivity.class, tab(host, home, R.id.radio_button2));
	}

	@Test
	public void backOnATabAsksThenExits() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = openHome(host);
		Activity hot = host.top();
		// Back on the hot-coupons tab raises the quit dialog instead of closing the tab.
		hot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出享乐?", shadowOf(dialog()).getMessage().toString());
		confirmExit(home);
		assertTrue(hot.isFinishing());
	}

	@Test
	public void quitMenuOnADetailScreenAsksThenExits() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = openHome(host);
		host.open(new Intent(app, DiscountDetailActivity.class).putExtra("id", "2001"));
		host.follow();
		// clickMenuItem(2) raises the quit dialog, as the title check below shows.
		shadowOf(host.top()).clickMenuItem(2);
		assertEquals(app.getString(R.string.DIALOG_TITLE_QUIT_APP), shadowOf(dialog()).getTitle().toString());
		confirmExit(home);
		// The detail screen on top also finishes on exit.
		assertTrue(host.top().isFinishing());
	}
}
