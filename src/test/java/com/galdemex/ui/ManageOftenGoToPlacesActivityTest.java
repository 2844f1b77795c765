/*
 * Tests saving, listing, deleting and reopening often-go places, with the device position faked
 * through the DeviceLocation.Places shadow and DeviceLocation.set. setUp serves the stub server
 * and picks city row 0 before any screen is opened. The ok helper accepts the latest dialog, and
 * locateAndSave reads a position on the nearby coupons tab and then saves it. The main test saves
 * two places from two positions, deletes one, and checks that the remaining row on both search
 * tabs opens the nearby list at the place where it was saved, not at the phone's current position.
 */
package com.galdemex.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.galdemex.DeviceLocation;
import com.galdemex.R;
import com.galdemex.stub.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Often-go places, saved from the nearby tab's location bar and opened from the search tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocation.Places.class)
public class ManageOftenGoToPlacesActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		host = new AppHost();
		// A city is chosen first so that the coupon and shop screens have one to work with.
		host.open(new Intent(app, ChooseCityActivity.class));
		host.follow();
		host.tap("choosecity_city_listview#0");
		host.follow();
	}

	/**
	 * Presses the positive button of whatever dialog was shown last, then follows so the resulting
	 * screen is recorded.
	 */
	private void ok() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.follow();
	}


	/** Locates on the nearby coupons tab, then saves the place through its location bar. */
	private void locateAndSave(double[] where) throws Exception {
		// The position is set before the refresh tap, and waitForFix comes before follow, so the
		// located address is in place when the save button is tapped.
		DeviceLocation.set(where);
		host.tap("periphery_refresh_mylocation_btn");
		DeviceLocation.waitForFix();
		host.follow();
		host.tap("periphery_save_mylocation_btn");
		host.follow();
	}

	@Test
	public void placesSavedAtTwoFixesAreListedDeletedAndOpenTheNearbyListsFromTheSearchTabs() throws Exception {
		host.open(new Intent(app, PeripheryCouponActivity.class));
		locateAndSave(DeviceLocation.TIANHE);
		// With nothing saved yet, saving opens the empty manage list, a toast about having no
		// places, and the name dialog already filled with the located address.
		assertTrue(host.last(), host.last().endsWith("| 常去地点 | 添加 | [0 items] [dialog] | 编辑地点 | 广州市天河区天河路 | 取消 | 确定 [toast] 您还没有保存过常去地"));
		host.tap("add_places_name_edit=公司");
		ok();
		assertEquals("ManageOftenGoToPlacesActivity: | 常去地点 | 添加 | [1 items] | 公司 | 广州市天河区天河路", host.last());
		host.tap("back");
		host.follow();
		// The second position is in Shenzhen, so the two saved rows end up with addresses in
		// different cities.
		locateAndSave(DeviceLocation.HUAQIANGBEI);
		host.tap("add_places_name_edit=家");
		ok();
		assertEquals("ManageOftenGoToPlacesActivity: | 常去地点 | 添加 | [2 items] | 公司 | 广州市天河区天河路 | 家 | 深圳市福田区华强北路", host.last());
		// Tapping row 1 (家) asks for confirmation before deleting it.
		host.tap("often_goto_places_listview#1");
		host.follow();
		assertTrue(host.last(), host.last().endsWith("[dialog] | 提示 | 确定删除? | 取消 | 确定"));
		ok();
		assertEquals("ManageOftenGoToPlacesActivity: | 常去地点 | 添加 | [1 items] | 公司 | 广州市天河区天河路", host.last());
		host.tap("back");
		host.follow();

		// The phone is now in Shenzhen; the row opens the lists at 天河城, where 公司 was saved.
		host.open(new Intent(app, HomeActivity.class));
		host.open(new Intent(app, SearchMainCouponActivity.class));
		host.tap("layout3");
		host.tap("search_often_goto_places_listview#0");
		host.follow();
		// 小肥羊(天河城店) heads the list even though the phone was last placed at Huaqiangbei, which
		// shows the row used 公司's saved position.
		assertTrue(host.last(), host.last().startsWith("PeripheryCouponActivity: | 优惠劵 | [5 items] | 附近5000米 | [5 items] | 全部频道 | [7 items] | 小肥羊(天河城店) |"));
		host.tap("back");
		host.follow();
		// Switches to shops, so the same row on the shop search tab is expected to open the shop
		// nearby list at 天河城 too.
		host.tap("top_bar_choose_shop");
		host.follow();
		host.open(new Intent(app, SearchMainActivity.class));
		host.tap("layout3");
		host.tap("search_often_goto_places_listview#0");
		host.follow();
		assertTrue(host.last(), host.last().startsWith("PeripheryShopActivity: | 商户 | [5 items] | 附近5000米 | [5 items] | 全部频道 | 排序 | 搜索 | [7 items] | 小肥羊(天河城店) |"));
	}

	@Test
	public void addNeedsAFixAndAnEmptyNameShowsTheTipAndSavesNothing() throws Exception {
		host.open(new Intent(app, SearchMainCouponActivity.class));
		host.tap("search_often_goto_places_add");
		host.follow();
		// With no position read yet, the add button leaves the list at 0 items and opens no
		// dialog.
		host.tap("manage_often_goto_places_add_btn");
		host.follow();
		assertEquals("ManageOftenGoToPlacesActivity: | 常去地点 | 添加 | [0 items]", host.last());
		host.tap("back");
		host.follow();

		host.open(new Intent(app, PeripheryCouponActivity.class));
		locateAndSave(DeviceLocation.TIANHE);
		// Accepting with the name left empty brings up the tip dialog instead of saving.
		ok();
		assertTrue(host.last(), host.last().endsWith("| 常去地点 | 添加 | [0 items] [dialog] | 提示 | 请输入地点名称! | OK"));
		ok();
		// The count is read from the ListView itself, to confirm that nothing was stored behind
		// the tip.
		assertEquals(0, ((ListView) host.top().findViewById(R.id.often_goto_places_listview)).getCount());
	}
}
