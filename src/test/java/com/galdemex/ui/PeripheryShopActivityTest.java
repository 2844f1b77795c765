package com.galdemex.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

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

/** J10: the nearby shops tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocation.Places.class)
public class PeripheryShopActivityTest {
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

	private void sort(String choice) throws Exception {
		host.tap("periphery_sort_type_btn");
		host.tap(choice);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.follow();
	}

	@Test
	public void explore() throws Exception {
		DeviceLocation.set(DeviceLocation.TIANHE);
		host.open(new Intent(app, PeripheryShopActivity.class));
		host.follow();
		host.tap("periphery_refresh_mylocation_btn");
		DeviceLocation.waitForFix();
		host.follow();
		sort("ascaverage");
		sort("descaverage");
		sort("stars");
		((Spinner) host.top().findViewById(R.id.periphery_search_distance_spinner1)).setSelection(4);
		host.follow();
		((Spinner) host.top().findViewById(R.id.periphery_search_type_spinner1)).setSelection(1);
		host.follow();
		host.tap("nearby_shop_listview#1");
		Intent next = shadowOf(app).getNextStartedActivity();
		System.out.println("NEXT " + next + " " + next.getExtras());
		for (String s : host.screens) System.out.println("SCREEN " + s);
	}
}
