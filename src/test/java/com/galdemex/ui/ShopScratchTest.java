package com.galdemex.ui;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galdemex.Accounts;
import com.galdemex.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopScratchTest {
	static File photo;

	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { photo.getPath() });
			return c;
		}
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	void pick(AppHost host) throws Exception {
		ShadowActivity.IntentForResult r = shadowOf(host.top()).getNextStartedActivityForResult();
		System.out.println("-- pick for " + r.requestCode + " " + r.intent);
		shadowOf(host.top()).receiveResult(r.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		host.follow();
	}

	void t(AppHost host, String s) {
		try { host.tap(s); host.follow(); } catch (Throwable e) { e.printStackTrace(System.out); }
	}

	@Test
	public void explore() throws Exception {
		photo = File.createTempFile("pic", ".png");
		ImageIO.write(new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
		Robolectric.setupContentProvider(Gallery.class, "media");
		AppHost.serve();
		AppHost host = new AppHost();
		host.run("guide_visitor_btn,choosecity_city_listview#0");
		Accounts.logIn(host);
		host.open(new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity2.class).putExtra("id", "1001"));
		host.follow();
		t(host, "shop_around_arrowsview");
		System.out.println("DLG " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getShownDialogs());
		try {
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			System.out.println("DLG " + d.isShowing() + " " + d.getButton(AlertDialog.BUTTON_POSITIVE));
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			host.follow();
			t(host, "search_shop_around_listview#2");
			t(host, "back");
			t(host, "back");
		} catch (Throwable e) { e.printStackTrace(System.out); }
		t(host, "user_comment_btn");
		t(host, "my_more_info_photograph_album_btn");
		pick(host);
		t(host, "upload_photo_linearLayout");
		try {
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			d.getListView().performItemClick(null, 1, 1);
			host.follow();
			pick(host);
		} catch (Throwable e) { e.printStackTrace(System.out); }
		t(host, "top_bar_right_btn");
		t(host, "comment_edittext=味道不错，下次再来");
		t(host, "top_bar_right_btn");
		Thread.sleep(2000);
		host.follow();
		System.out.println(Accounts.get("/shop/index/get_shop_comment?cid=1001"));
		t(host, "user_comment_layout");
	}
}
