/*
 * Stand-in for the phone that runs the app, with Robolectric as the host: starts the API server
 * stand-in, creates the application and the launcher activity from the manifest, follows every
 * activity that the app starts (for a TabActivity, its current tab's intent) and prints each
 * screen's visible texts, toasts and dialogs. The taps a person makes are given in order as
 * -Dtaps=view_id,list_id#2,back (a view's id name, an item of a list, the back key).
 */
package com.galdemex.stub;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	/** The screens shown, in order, as "ClassName: text | text ...". */
	public final List<String> screens = new ArrayList<String>();
	private final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<ActivityController<? extends Activity>>();
	private final List<Activity> forResult = new ArrayList<Activity>();
	private String tabTag;
	private int toasts;

	private static ApiServer server;

	/** Starts the API server stand-in once, on the port that the manifest's DEVELOP_URL names. */
	public static synchronized void serve() throws Exception {
		if (server == null) server = ApiServer.start(18080);
	}

	@Test
	public void start() throws Exception {
		serve();
		run(System.getProperty("taps", "guide_visitor_btn,choosecity_city_listview#0"));
	}

	public void run(String taps) throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		open(launch);
		follow();
		for (String tap : taps.split(",")) {
			if (tap.trim().length() == 0) continue;
			tap(tap.trim());
			follow();
		}
	}

	/** The last screen shown. */
	public String last() {
		return screens.get(screens.size() - 1);
	}

	public Activity top() {
		return stack.getLast().get();
	}

	/** Lets the app work until it starts another activity or goes quiet, then follows it. */
	public void follow() throws Exception {
		while (true) {
			Intent next = null;
			// Waits at most about 3 seconds (30 idles, 100 ms apart) for the app to start an
			// activity. A phone sets no such limit, so slower work is taken as the app going
			// quiet.
			for (int i = 0; i < 30 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next == null) Thread.sleep(100);
			}
			boolean back = false;
			while (!stack.isEmpty() && top().isFinishing()) {
				back = true;
				Activity done = stack.removeLast().pause().stop().destroy().get();
				if (!stack.isEmpty() && forResult.remove(done)) // the result goes back to the caller, as on a phone
					shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
				if (!stack.isEmpty()) stack.getLast().restart().resume();
			}
			if (next == null && back && !stack.isEmpty()) continue; // lets the activity gone back to work, too
			if (next == null) break;
			if (next.getComponent() == null) {
				screens.add("intent " + next.getAction() + " " + next.getData());
				System.out.println("== " + last());
				continue;
			}
			open(next);
		}
		if (stack.isEmpty()) return;
		if (top() instanceof TabActivity) {
			TabHost host = ((TabActivity) top()).getTabHost();
			if (!host.getCurrentTabTag().equals(tabTag)) {
				tabTag = host.getCurrentTabTag();
				// The current tab's activity is pushed onto the stack as its own screen, not
				// hosted inside the TabHost as on a phone. tabTag keeps one tab from being opened
				// twice.
				open(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
				follow();
				return;
			}
		}
		show();
	}

	public void open(Intent intent) throws Exception {
		boolean asked = false;
		if (!stack.isEmpty()) {
			for (ShadowActivity.IntentForResult r; (r = shadowOf(top()).getNextStartedActivityForResult()) != null;)
				asked |= r.intent.filterEquals(intent);
			stack.getLast().pause().stop();
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		if (asked) forResult.add(top());
		show();
	}

	private void show() {
		StringBuilder texts = new StringBuilder(top().getClass().getSimpleName() + ":");
		texts(top().getWindow().getDecorView(), texts);
		Dialog dialog = dialog();
		if (dialog != null && dialog.isShowing()) {
			texts.append(" [dialog]");
			texts(dialog.getWindow().getDecorView(), texts);
		}
		List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) texts.append(" [toast] ").append(ShadowToast.getTextOfLatestToast());
		if (!screens.isEmpty() && last().equals(texts.toString())) return;
		screens.add(texts.toString());
		System.out.println("== " + texts);
	}

	/** The dialog on top: the latest one still showing (a progress dialog may have come and gone after it). */
	private static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing()) return shown.get(i);
		return ShadowDialog.getLatestDialog();
	}

	private static void texts(View view, StringBuilder out) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(" | ").append(((TextView) view).getText());
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) out.append(" | [").append(((AdapterView<?>) view).getCount()).append(" items]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
	}

	/** A view's id name taps it; "list#n" taps a list's n-th item; "edit=text" types; "back" presses back. */
	public void tap(String tap) {
		System.out.println("-- tap " + tap);
		if (tap.equals("back")) {
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			return;
		}
		String[] parts = tap.split("[#=]", 2);
		int id = top().getResources().getIdentifier(parts[0], "id", top().getPackageName());
		if (id == 0) id = top().getResources().getIdentifier(parts[0], "id", "android");
		Dialog dialog = dialog();
		View view = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog.findViewById(id) : top().findViewById(id);
		if (parts.length == 1) {
			view.performClick();
		} else if (tap.contains("=")) {
			((TextView) view).setText(parts[1]);
		} else {
			AdapterView<?> list = (AdapterView<?>) view;
			int position = Integer.parseInt(parts[1]);
			list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		}
	}
}
