package com.galdemex.ui;

import android.content.Intent;

import com.galdemex.Accounts;
import com.galdemex.stub.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CouponExploreTest {
	@Test
	public void explore() throws Exception {
		AppHost.serve();
		AppHost host = new AppHost();
		host.run("guide_visitor_btn,choosecity_city_listview#0,coverflow#1");
		host.tap("collect_discount_coupon_btn"); host.follow();
		host.tap("top_bar_right_btn"); host.follow();
		host.tap("back"); host.follow();
		Accounts.logIn(host);
		System.out.println("TOP " + host.top());
		host.tap("collect_discount_coupon_btn"); host.follow();
		host.tap("collect_discount_coupon_btn"); host.follow();
		host.tap("download_discount_coupon_btn"); host.follow();
		host.tap("tel_phone_edittext=13800138000");
		host.tap("android:id/button1"); host.follow();
		host.tap("retweet_discount_coupon_btn"); host.follow();
		host.tap("sync_sina_imageview"); host.follow();
		host.tap("back"); host.follow();
		host.open(new Intent(RuntimeEnvironment.getApplication(), SearchMainActivity.class)); host.follow();
		host.tap("search_shop_category_listview#1"); host.follow();
		host.tap("search_shop_category_listview#2"); host.follow();
		host.tap("back"); host.follow();
		host.tap("search_shop_category_listview#0"); host.follow();
		host.tap("search_shop_category_listview#0"); host.follow();
		host.tap("back"); host.follow();
		host.tap("layout2"); host.follow();
		host.tap("search_shop_circle_listview#0"); host.follow();
		host.tap("search_shop_circle_listview#2"); host.follow();
		host.tap("search_second_sort_type_btn"); host.follow();
		host.tap("stars"); host.tap("android:id/button1"); host.follow();
		host.tap("back"); host.follow();
		host.tap("search_edit_img"); host.follow();
		host.tap("periphery_search_top_btn"); host.follow();
		host.tap("periphery_search_edit=天河"); host.tap("periphery_search_top_btn"); host.follow();
		host.tap("back"); host.follow();
		host.tap("search_edit_img"); host.follow();
		for (String s : host.screens) System.out.println("SCREEN " + s);
	}
}
