/*
 * Drives LogLocationService as the launch activity starts it, with the device fix set through
 * DeviceLocation. It then checks the location records the server kept and the broadcasts the app
 * sent. With a fix, one location is logged with its coordinates and the service stops itself. With
 * no fix, the service keeps running through three waits, then broadcasts failure and logs nothing.
 */
package com.galdemex.service;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.galdemex.DeviceLocation;
import com.galdemex.stub.ApiServer;
import com.galdemex.stub.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location upload: LogLocationService, as Main starts it, logs a fix to /system/index/log_location. */
@RunWith(RobolectricTestRunner.class)
public class LogLocationServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		AppHost.serve();
		host = new AppHost();
	}

	/** The service Main starts at launch. */
	private ServiceController<LogLocationService> startFromMain() throws Exception {
		host.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Intent started;
		while (!LogLocationService.class.getName().equals((started = shadowOf(app).getNextStartedService()).getComponent().getClassName()));
		return Robolectric.buildService(LogLocationService.class, started).create().startCommand(0, 1);
	}

	/** The locations the API server stand-in has logged. */
	@SuppressWarnings("unchecked")
	private static List<JSONObject> logged() throws Exception {
		// Reaches the server's records list by reflection through AppHost's static server field,
		// and keeps only entries whose kind is location.
		Field server = AppHost.class.getDeclaredField("server");
		server.setAccessible(true);
		Field records = ApiServer.class.getDeclaredField("records");
		records.setAccessible(true);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject r : (List<JSONObject>) records.get(server.get(null))) if ("location".equals(r.getString("kind"))) result.add(r);
		return result;
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
		return actions;
	}

	@Test
	public void fixIsLoggedWithItsCoordinatesThenTheServiceStops() throws Exception {
		DeviceLocation.set(DeviceLocation.TIANHE);
		ServiceController<LogLocationService> service = startFromMain();
		DeviceLocation.waitForFix();
		host.follow();
		List<JSONObject> logged = logged();
		assertEquals(1, logged.size());
		// TIANHE's 23.1330 is a double, so it reads back as the string 23.133.
		assertEquals("23.133", logged.get(0).getString("lat"));
		assertEquals("113.3235", logged.get(0).getString("lng"));
		assertTrue(broadcasts().contains(LogLocationService.GET_LOCATION_SUCCESS_ACTION));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void noFixIsRetriedThenFailureBroadcastAndNothingLogged() throws Exception {
		// Counting first lets the test ignore location records already present before this run.
		int before = logged().size();
		ServiceController<LogLocationService> service = startFromMain();
		// Each wait idles past the task's 3 s delay; the service must still be running before each
		// wait, because it retries.
		for (int i = 0; i < 3; i++) {
			assertTrue(!shadowOf(service.get()).isStoppedBySelf());
			DeviceLocation.waitForFix();
		}
		host.follow();
		assertTrue(broadcasts().contains(LogLocationService.GET_LOCATION_FAIL_ACTION));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(before, logged().size());
	}
}
