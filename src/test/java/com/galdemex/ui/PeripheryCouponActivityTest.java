package com.galdemex.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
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

/** J9: the nearby coupons tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocation.Places.class)
public class PeripheryCouponActivityTest {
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

	private String last() {
		return host.screens.get(host.screens.size() - 1);
	}

	@Test
	public void explore() throws Exception {
		DeviceLocation.set(DeviceLocation.TIANHE);
		host.open(new Intent(app, PeripheryCouponActivity.class));
		host.follow();
		Spinner distance = (Spinner) host.top().findViewById(R.id.periphery_search_distance_spinner1);
		distance.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		host.follow();
		host.tap("periphery_refresh_mylocation_btn");
		DeviceLocation.waitForFix();
		host.follow();
		distance.setSelection(4);
		host.follow();
		((Spinner) host.top().findViewById(R.id.periphery_search_type_spinner1)).setSelection(1);
		host.follow();
		for (String s : host.screens) System.out.println("SCREEN " + s);
	}
}
