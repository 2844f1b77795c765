/*
 * Checks the feed list in its two uses: opened from a shop page through shop_feeds_layout, and
 * opened directly with EXTRA_FROM_WHICH 2 to show the feeds of followed shops. The followed-feeds
 * test first sees the logged-out empty case, then logs in, follows two shops and reopens the list.
 * A third test calls doRetrieve on the loaded list view and expects the screen text unchanged.
 */
package com.galdemex.ui;

import android.content.Intent;

import com.galdemex.Accounts;
import com.galdemex.R;
import com.galdemex.stub.AppHost;
import com.galdemex.ui.view.ShopFeedsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.galdemex.ui.ShopInfoActivity2Test.openShop;
import static com.galdemex.ui.ShopInfoActivity2Test.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A shop's feeds, and the feeds of the shops a user follows (as NewMyPage opens them). */
@RunWith(RobolectricTestRunner.class)
public class ShopFeedsListActivityTest {

	static void openFollowedFeeds(AppHost host) throws Exception {
		// Opens the list with EXTRA_FROM_WHICH 2 and no shop id, then calls host.follow() so the
		// caller can read the finished screen.
		host.open(new Intent(RuntimeEnvironment.getApplication(), ShopFeedsListActivity.class).putExtra("EXTRA_FROM_WHICH", 2));
		host.follow();
	}

	@Test
	public void shopFeedsFromTheShopPageOpenTheirPhotos() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		openShop(host, "1003");
		tap(host, "shop_feeds_layout");
		// The two feeds of shop 1003 appear newest first, each as a time and then its text.
		assertEquals("ShopFeedsListActivity: | 商家广播 | [4 items] | 2012-05-04 09:00 | 本周推出榴莲酥。 | 2012-04-25 09:00 | 早茶时段延长至11点。", host.last());
		tap(host, "first_photo");
		assertTrue(host.last(), host.last().startsWith("ShopPhotoActivity2: | 广播图片 |"));
		// The viewer receives only the tapped feed's photo, at the 480x360 size.
		List<String> photos = host.top().getIntent().getStringArrayListExtra("EXTRA_PHOTO_URL_LIST");
		assertEquals(1, photos.size());
		assertTrue(photos.get(0), photos.get(0).contains("/img/480x360/feed-4002-1"));
	}

	@Test
	public void followedShopsFeedsOpenTheirShops() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		openFollowedFeeds(host); // logged out: the server refuses, the code shows its own text
		// The toast is looked up in host.screens rather than host.last(), because the screen that
		// carries it need not be the latest one recorded.
		assertTrue(host.screens.toString(), host.screens.contains("ShopFeedsListActivity: | 商家广播 | [2 items] [toast] 暂时没有广播"));

		Accounts.logIn(host);
		for (String shop : new String[] { "1003", "1001" }) {
			openShop(host, shop);
			tap(host, "user_follow_btn");
		}
		openFollowedFeeds(host);
		// With two shops followed, feeds from both are merged newest first, and each feed also
		// shows its shop's name.
		assertEquals("ShopFeedsListActivity: | 商家广播 | [5 items] | 小肥羊(天河城店) | 2012-05-05 10:00 | 五一新品：手切鲜羊肉上市。"
				+ " | 点都德(珠江新城店) | 2012-05-04 09:00 | 本周推出榴莲酥。 | 点都德(珠江新城店) | 2012-04-25 09:00 | 早茶时段延长至11点。", host.last());
		// Row 2 is tapped, and the check shows it opens the page of the shop named in that row's
		// feed.
		tap(host, "shop_feeds_listview#2");
		assertTrue(host.last(), host.last().startsWith("ShopInfoActivity2: | 点都德(珠江新城店) |"));
	}

	@Test
	public void aRefreshAfterTheLastPageShowsTheFirstPageAgain() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		openShop(host, "1003");
		tap(host, "shop_feeds_layout");
		String feeds = host.last();
		((ShopFeedsListView) host.top().findViewById(R.id.shop_feeds_listview)).doRetrieve();
		host.follow();
		assertEquals(feeds, host.last());
	}
}
