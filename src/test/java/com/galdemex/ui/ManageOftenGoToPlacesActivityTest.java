package com.galdemex.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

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
import static org.robolectric.Shadows.shadowOf;

/** J11: often-go places, saved from the nearby tab's location bar and opened from the search tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocation.Places.class)
public class ManageOftenGoToPlacesActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		host = new AppHost();
		host.open(new Intent(app, ChooseCityActivity.class));
		host.follow();
		host.tap("choosecity_city_listview#0");
		host.follow();
	}

	private void ok() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.follow();
	}

	@Test
	public void explore() throws Exception {
		DeviceLocation.set(DeviceLocation.TIANHE);
		host.open(new Intent(app, PeripheryCouponActivity.class));
		host.follow();
		host.tap("periphery_refresh_mylocation_btn");
		DeviceLocation.waitForFix();
		host.follow();
		host.tap("periphery_save_mylocation_btn");
		host.follow();
		host.tap("add_places_name_edit=公司");
		ok();
		host.tap("manage_often_goto_places_add_btn");
		host.follow();
		ok();
		host.tap("back");
		host.follow();
		DeviceLocation.set(DeviceLocation.HUAQIANGBEI);
		host.tap("periphery_refresh_mylocation_btn");
		DeviceLocation.waitForFix();
		host.follow();
		host.tap("periphery_save_mylocation_btn");
		host.follow();
		host.tap("add_places_name_edit=家");
		ok();
		host.tap("often_goto_places_listview#0");
		host.follow();
		ok();
		host.tap("back");
		host.follow();
		host.open(new Intent(app, SearchMainCouponActivity.class));
		host.follow();
		host.tap("layout3");
		host.follow();
		host.tap("search_often_goto_places_listview#0");
		host.follow();
		for (String s : host.screens) System.out.println("SCREEN " + s);
	}
}
