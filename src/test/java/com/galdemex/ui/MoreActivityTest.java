package com.galdemex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galdemex.QApplication;
import com.galdemex.R;
import com.galdemex.common.fusion.Variable;
import com.galdemex.stub.AppHost;
import com.galdemex.ui.widget.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	@Test
	public void explore() throws Exception {
		AppHost.serve();
		Variable.userInfo = null;
		AppHost host = new AppHost();
		host.run("guide_visitor_btn,choosecity_city_listview#0");
		for (String id : new String[] {"1001", "1003"}) {
			host.open(new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity2.class).putExtra("id", id));
			host.follow();
			host.tap("back");
			host.follow();
		}
		host.open(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
		host.tap("more_set_listimg_check");
		System.out.println("IMG " + QApplication.savedValue.isShowShopAvatarInShopList());
		host.tap("custom_tel_layout");
		host.follow();
		host.tap("more_opinion_linearLayout");
		host.follow();
		host.tap("sent_opinion");
		host.follow();
		host.tap("opinion_back=菜很好吃");
		host.tap("sent_opinion");
		host.follow();
		host.tap("more_about_linearLayout");
		host.follow();
		host.tap("back");
		host.follow();
		host.tap("more_help_linearLayout");
		host.follow();
		ViewFlow flow = (ViewFlow) host.top().findViewById(R.id.shop_photo_view_flow);
		System.out.println("FLOW w=" + flow.getWidth() + " children=" + flow.getChildCount() + " sel=" + flow.getSelectedItemPosition());
		for (int i = 0; i < 4; i++) {
			swipe(flow);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
			android.widget.ImageView img = (android.widget.ImageView) flow.getSelectedView().findViewById(R.id.help_imageview);
			System.out.println("FLOW page=" + org.robolectric.Shadows.shadowOf(img.getBackground()).getCreatedFromResId() + " help1=" + R.drawable.help_1 + " scroll=" + flow.getScrollX() + " finishing=" + host.top().isFinishing());
			host.follow();
		}
		host.tap("more_recent_linearLayout");
		host.follow();
		ListView list = (ListView) host.top().findViewById(R.id.recently_viewed_shop_listview);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		host.follow();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.follow();
		host.tap("recently_viewed_deleteall_btn");
		host.follow();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.follow();
	}

	static void swipe(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 205, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 210, 0));
	}
}
