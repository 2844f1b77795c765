/*
 * Writes comments with photos from a shop page. One test picks three pictures through the album
 * chooser; the other takes a camera picture that comes back only as a thumbnail Bitmap. Album
 * answers every query with the same temporary PNG path, and pickFromAlbum returns an album content
 * Uri as the chooser's result. Both tests check the shop page after submitting, then poll the
 * server's comment list, up to 50 times 100 ms apart, until the uploaded photos are listed.
 */
package com.galdemex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdemex.Accounts;
import com.galdemex.R;
import com.galdemex.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import static com.galdemex.ui.ShopInfoActivity2Test.openShop;
import static com.galdemex.ui.ShopInfoActivity2Test.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A comment with photos, written from the shop page. */
@RunWith(RobolectricTestRunner.class)
public class ShareCommentActivityTest {

	/** The phone's photo album: every picture it hands out is the one file. */
	public static class Album extends ContentProvider {
		/**
		 * Set by setUpAlbum before the provider is queried; query returns its path.
		 */
		static File photo;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the Uri, projection, selection and order: each query returns one row whose DATA
		 * column holds the temp file's path.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { photo.getPath() });
			return cursor;
		}

		public String getType(Uri uri) {
			// Returns image/png, matching the file setUpAlbum writes.
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void setUpAlbum() throws Exception {
		Album.photo = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", Album.photo);
		Robolectric.setupContentProvider(Album.class, "media");
	}

	/** The person picks a picture in the album that the app's chooser opened. */
	static void pickFromAlbum(AppHost host) throws Exception {
		// The app has started a chooser for a result, and the test answers it with RESULT_OK and
		// an album Uri, as a picked picture would.
		ShadowActivity.IntentForResult chooser = shadowOf(host.top()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		shadowOf(host.top()).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		host.follow();
	}

	@Test
	public void commentWithThreePhotosIsUploadedAndShown() throws Exception {
		AppHost.serve();
		setUpAlbum();
		AppHost host = new AppHost();
		Accounts.logIn(host);
		openShop(host, "1007");
		tap(host, "user_comment_btn");
		// The intro screen offers 拍照 and 从相册选择; the album button leads through the chooser to
		// ShareCommentActivity.
		assertTrue(host.last(), host.last().startsWith("ShareCommentIntroActivity: | 关闭 | 给评论配上照片吧 | 拍照 | 从相册选择 | 跳过"));
		tap(host, "my_more_info_photograph_album_btn");
		pickFromAlbum(host);
		assertTrue(host.top() instanceof ShareCommentActivity);
		// Two more picks after the first give three photos.
		for (int i = 0; i < 2; i++) {
			tap(host, "upload_photo_linearLayout");
			assertTrue(host.last(), host.last().endsWith("[dialog] | 上传照片 | [2 items] | 拍照 | 从相册选择"));
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
			host.follow();
			pickFromAlbum(host);
		}
		assertNotNull(((ImageView) host.top().findViewById(R.id.third_photo)).getDrawable());
		// Once three photos are set, a fourth add is refused with a toast.
		tap(host, "upload_photo_linearLayout");
		assertTrue(host.last(), host.last().endsWith("[toast] 最多上传3张照片"));
		// Submitting with no comment text is refused with a toast.
		tap(host, "top_bar_right_btn");
		assertTrue(host.last(), host.last().endsWith("[toast] 评论内容不能为空"));

		host.tap("cost_edittext=260");
		host.tap("comment_edittext=牛排五分熟刚好");
		tap(host, "top_bar_right_btn");
		assertTrue(host.last(), host.last().startsWith("ShopInfoActivity2: | 王品牛排(珠江新城店) |") && host.last().endsWith("[toast] 评论成功"));
		assertTrue(host.last(), host.last().contains("| 人均： | 260 | 牛排五分熟刚好 |"));

		JSONObject comment = null;
		// Polls up to 50 times with 100 ms sleeps, about 5 seconds, until the first comment in
		// shop 1007's data lists three photo_big URLs.
		for (int i = 0; i < 50 && (comment == null || comment.getJSONArray("photo_big").size() < 3); i++, Thread.sleep(100))
			comment = JSON.parseObject(Accounts.get("/shop/index/get_shop_comment?cid=1007")).getJSONArray("data").getJSONObject(0);
		assertEquals("牛排五分熟刚好", comment.getString("content"));
		List<String> photos = comment.getJSONArray("photo_big").toJavaList(String.class);
		assertEquals(3, photos.size());
		// The third uploaded photo's bytes must equal the album file's, so the picture is sent
		// unchanged.
		assertArrayEquals(Files.readAllBytes(Album.photo.toPath()), new URL(photos.get(2)).openStream().readAllBytes());

		tap(host, "user_comment_layout");
		assertTrue(host.last(), host.last().contains("| 人均： | 260 | 牛排五分熟刚好"));
		// Tapping the third photo opens the photo screen with the full photo_big list as its URL
		// extra.
		tap(host, "third_photo");
		assertTrue(host.last(), host.last().startsWith("ShopPhotoActivity2: | 评论图片 |"));
		assertEquals(photos, host.top().getIntent().getStringArrayListExtra("EXTRA_PHOTO_URL_LIST"));
	}

	@Test
	public void cameraPhotoWithOnlyAThumbnailIsAddedAndUploaded() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		Accounts.logIn(host);
		openShop(host, "1001");
		tap(host, "user_comment_btn");
		tap(host, "my_more_info_photograph_nowphotograph_btn");
		// The camera button starts an image capture for a result.
		ShadowActivity.IntentForResult camera = shadowOf(host.top()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera hands back only its thumbnail, no Uri
		shadowOf(host.top()).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
		host.follow();
		assertTrue(host.top() instanceof ShareCommentActivity);
		// The thumbnail alone fills the first photo view, fist_photo.
		assertNotNull(((ImageView) host.top().findViewById(R.id.fist_photo)).getDrawable());

		host.tap("comment_edittext=拍了一张");
		tap(host, "top_bar_right_btn");
		assertTrue(host.last(), host.last().endsWith("[toast] 评论成功"));
		JSONObject comment = null;
		// Polls the same way as above, until at least one photo is listed for shop 1001.
		for (int i = 0; i < 50 && (comment == null || comment.getJSONArray("photo_big").size() < 1); i++, Thread.sleep(100))
			comment = JSON.parseObject(Accounts.get("/shop/index/get_shop_comment?cid=1001")).getJSONArray("data").getJSONObject(0);
		assertEquals("拍了一张", comment.getString("content"));
		// Exactly one photo, the thumbnail, was uploaded.
		assertEquals(1, comment.getJSONArray("photo_big").size());
	}
}
