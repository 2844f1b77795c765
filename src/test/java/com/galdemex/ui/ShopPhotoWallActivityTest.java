/*
 * Checks the photo wall, the hot menu grid and the two photo viewers, reached from shop pages or
 * opened directly with intents. shown and swipeLeft work on the ViewFlow viewer: the swipe is a
 * series of synthetic touch events, followed by main looper time and two draws so the flow can
 * settle on the next photo. secondPage loads shop 1009's wall and scrolls it to its end, and the
 * refresh test reuses the grid it returns. The last two tests build a GridThumbnailAdapter on a
 * TestImg activity for a caller's list of photo URLs.
 */
package com.galdemex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galdemex.R;
import com.galdemex.stub.AppHost;
import com.galdemex.ui.base.Refreshable;
import com.galdemex.ui.widget.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.galdemex.ui.ShopInfoActivity2Test.openShop;
import static com.galdemex.ui.ShopInfoActivity2Test.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop's photo wall, its hot menu grid and the photo viewers. */
@RunWith(RobolectricTestRunner.class)
public class ShopPhotoWallActivityTest {

	/** The URL of the photo the viewer shows now. */
	static Object shown(AppHost host) {
		ViewFlow flow = (ViewFlow) host.top().findViewById(R.id.shop_photo_view_flow);
		// The photo is read from the tag of the selected view's image, and the tests compare that
		// tag with the URLs passed to the viewer.
		return flow.getSelectedView().findViewById(R.id.photo_imageview).getTag();
	}

	/** A finger swipes from right to left; then the screen draws its next frames. */
	static void swipeLeft(AppHost host) {
		View flow = host.top().findViewById(R.id.shop_photo_view_flow);
		long t = SystemClock.uptimeMillis();
		// Four x positions, 300, 200, 100 and 20, all at y 200 and ten milliseconds apart: a down,
		// two moves and an up, dragging 280 pixels to the left.
		int[] xs = { 300, 200, 100, 20 };
		for (int i = 0; i < xs.length; i++)
			flow.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, xs[i], 200, 0));
		// Two seconds of main looper time let the flow's scroll finish before the frames are
		// drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		// The decor view is drawn twice into a 320x480 bitmap, so a shown call made afterwards
		// reads the page the swipe reached.
		host.top().getWindow().getDecorView().draw(frame);
		host.top().getWindow().getDecorView().draw(frame);
	}

	@Test
	public void photoWallOpensTheViewerThatPagesThroughThePhotos() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		openShop(host, "1003");
		tap(host, "shop_photo_imageview");
		assertEquals("ShopPhotoWallActivity: | 商家相册 | [5 items]", host.last());
		tap(host, "shop_photo_wall_grid#1");
		assertTrue(host.last(), host.last().startsWith("ShopPhotoActivity2: | 商家相册 |"));
		List<String> photos = host.top().getIntent().getStringArrayListExtra("EXTRA_PHOTO_URL_LIST");
		assertEquals(5, photos.size());
		// The viewer receives the 480x360 URLs and opens at the tapped index, 1.
		assertTrue(photos.get(1), photos.get(1).contains("/img/480x360/"));
		assertEquals(photos.get(1), shown(host));
		swipeLeft(host);
		// One swipe to the left moves the viewer from photo 1 to photo 2.
		assertEquals(photos.get(2), shown(host));
	}

	@Test
	public void theWallLoadsTwentyPhotosAPageAsTheUserReachesTheEnd() throws Exception {
		AppHost.serve();
		secondPage(new AppHost());
	}

	private static AbsListView secondPage(AppHost host) throws Exception {
		openShop(host, "1009");
		tap(host, "shop_photo_imageview");
		// Shop 1009's wall fills its first page with twenty photos.
		assertEquals("ShopPhotoWallActivity: | 商家相册 | [20 items]", host.last());
		AbsListView grid = (AbsListView) host.top().findViewById(R.id.shop_photo_wall_grid);
		// The grid is itself the scroll listener, so it is cast directly instead of being read
		// through a shadow.
		AbsListView.OnScrollListener scrolled = (AbsListView.OnScrollListener) grid;
		// Rows 8 to 19 of 20 are visible, and 8 plus 12 equals 20, the end of the grid. The idle
		// state then loads the next page, which adds three photos to make 23.
		scrolled.onScroll(grid, 8, 12, 20);
		scrolled.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.follow();
		assertEquals("ShopPhotoWallActivity: | 商家相册 | [23 items]", host.last());
		return grid;
	}

	@Test
	public void refreshingTheWallAfterItsSecondPageShowsTheFirstPageAgain() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		((Refreshable) secondPage(host)).doRetrieve();
		host.follow();
		assertEquals("ShopPhotoWallActivity: | 商家相册 | [20 items]", host.last());
	}

	@Test
	public void hotMenuGridOpensTheViewerAsHotMenu() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		openShop(host, "1003");
		tap(host, "hot_menu_layout");
		assertEquals("HotMenuGridActivity: | 招牌菜 | [6 items]", host.last());
		// Row 5 is the sixth dish, and the viewer opens on that same photo among the six.
		tap(host, "hot_menu_grid_view#5");
		assertTrue(host.last(), host.last().startsWith("ShopPhotoActivity2: | 招牌菜 |"));
		List<String> photos = host.top().getIntent().getStringArrayListExtra("EXTRA_PHOTO_URL_LIST");
		assertEquals(6, photos.size());
		assertEquals(photos.get(5), shown(host));
	}

	@Test
	public void withoutNetworkTheWallShowsTheCodesToast() throws Exception {
		AppHost.serve();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed before the host opens the wall, so the wall's very first load
		// runs offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppHost host = new AppHost();
		host.open(new Intent(RuntimeEnvironment.getApplication(), ShopPhotoWallActivity.class).putExtra("id", "1003"));
		host.follow();
		// The toast is found among all the recorded screens, while the last screen is the empty
		// wall without it.
		assertTrue(host.screens.toString(), host.screens.contains("ShopPhotoWallActivity: | 商家相册 | [0 items] [toast] 网络不可用，请检查网络设置"));
		assertEquals("ShopPhotoWallActivity: | 商家相册 | [0 items]", host.last());
	}

	@Test
	public void galleryViewerStartsAtTheGivenPhoto() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		ArrayList<String> photos = new ArrayList<String>();
		for (String name : new String[] { "a", "b", "c" })
			photos.add("http://127.0.0.1:18080/img/480x360/" + name + ".png");
		// EXTRA_PHOTO_INDEX 2 selects the third photo, and with EXTRA_PHOTO_TYPE 1 the viewer
		// shows the hot menu title, as the expected text confirms.
		host.open(new Intent(RuntimeEnvironment.getApplication(), ShopPhotoActivity.class).putStringArrayListExtra("EXTRA_PHOTO_URL_LIST", photos)
				.putExtra("EXTRA_PHOTO_INDEX", 2).putExtra("EXTRA_PHOTO_TYPE", 1));
		host.follow();
		assertEquals("ShopPhotoActivity: | 招牌菜 | [3 items]", host.last());
		Gallery gallery = (Gallery) host.top().findViewById(R.id.shop_photo_gallery);
		assertEquals(2, gallery.getSelectedItemPosition());
		// The Gallery's selected view carries its photo URL as its tag.
		assertEquals(photos.get(2), gallery.getSelectedView().getTag());
	}

	/** The thumbnail grid of TestImg, built for the caller's photos. */
	static GridThumbnailAdapter thumbnails(List<String> photos, Drawable loading, Drawable fail) throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		host.open(new Intent(RuntimeEnvironment.getApplication(), TestImg.class));
		// The host's top activity is the adapter's context, and the caller's loading and fail
		// drawables are passed straight in.
		return new GridThumbnailAdapter(host.top(), photos, R.drawable.icon, loading, fail);
	}

	@Test
	public void thumbnailGridShowsJustTheCallersPhotos() throws Exception {
		List<String> photos = new ArrayList<String>();
		photos.add("http://127.0.0.1:18080/photo/1.jpg");
		GridThumbnailAdapter grid = thumbnails(photos, new ColorDrawable(Color.GRAY), new ColorDrawable(Color.RED));
		assertEquals(1, grid.getCount());
		// The caller's list must still hold its one entry after the adapter is built.
		assertEquals(1, photos.size());
	}

	@Test
	public void thumbnailThatFailsToLoadShowsTheFailDrawable() throws Exception {
		List<String> photos = new ArrayList<String>();
		photos.add("http://127.0.0.1:18080/upload/missing.jpg");
		Drawable fail = new ColorDrawable(Color.RED);
		GridThumbnailAdapter grid = thumbnails(photos, new ColorDrawable(Color.GRAY), fail);
		ImageView image = (ImageView) grid.getView(0, null, null).findViewById(R.id.image);
		// The test waits in real time, up to 50 rounds of a 100 ms sleep and a main looper idle,
		// about five seconds in all, and stops early once the fail drawable is shown.
		for (int i = 0; i < 50 && image.getDrawable() != fail; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertSame(fail, image.getDrawable());
	}
}
