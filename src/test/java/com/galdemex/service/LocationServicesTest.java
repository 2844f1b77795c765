/*
 * Exercises GetLocationNoStopService, GetLocationService, GetCategoryAndCircleService,
 * BestLocationListener and FixLocation under Robolectric. Fixes are fed through the
 * LocationManager shadow or handed straight to a listener, and CityGeocoder replaces the geocoder
 * so any fix resolves to one fixed address. Asynchronous work is waited for by sleeping and idling
 * the main looper in turns. Uploads are counted from log lines under the tag galdemex, and results
 * are read from the Variable and QApplication.savedValue statics.
 */
package com.galdemex.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.galdemex.QApplication;
import com.galdemex.common.fusion.Variable;
import com.galdemex.logic.model.CityInfo;
import com.galdemex.stub.AppHost;
import com.galdemex.util.locate.BestLocationListener;
import com.galdemex.util.locate.FixLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationServicesTest.CityGeocoder.class)
public class LocationServicesTest {

	/**
	 * Whatever the coordinates, this returns one address: admin area 广州市, sub-locality 天河区,
	 * feature 体育西路. The first test expects these three joined as the user's location.
	 */
	@Implements(android.location.Geocoder.class)
	public static class CityGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("广州市");
			a.setSubLocality("天河区");
			a.setFeatureName("体育西路");
			return Collections.singletonList(a);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	private static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * Waits about two seconds in all, idling the main looper after each 100 ms sleep so that work
	 * posted back to the main thread gets run.
	 */
	private static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Counts log lines under the tag galdemex that end in the upload-success message; each
	 * successful upload of a fix adds one.
	 */
	private static int uploads() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("galdemex")) {
			n += item.msg.endsWith("上传经纬度至服务器成功") ? 1 : 0;
		}
		return n;
	}

	/** Started by an intent, it uploads the first fix, names its place and broadcasts the city; later fixes are ignored. */
	@Test
	public void noStopServiceUploadsFirstFixAndBroadcastsCity() throws Exception {
		AppHost.serve();
		// startCommand(0, 1) delivers the intent once after create(), with start id 1.
		Robolectric.buildService(GetLocationNoStopService.class, new Intent(app, GetLocationNoStopService.class)).create().startCommand(0, 1);
		settle();
		// The shadow hands the fix to listeners registered with the LocationManager; the settle
		// before this lets any startup work finish first.
		shadowOf(lm).simulateLocation(fix(23.13, 113.32));
		settle();
		assertEquals(23.13, Variable.myLatitude, 1e-9);
		assertEquals(113.32, Variable.myLongitude, 1e-9);
		assertEquals("广州市天河区体育西路", Variable.myLocation);
		// Index 0 assumes the city broadcast is the first broadcast the application sent in this
		// test.
		Intent city = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.galdemex.devil", city.getAction());
		assertEquals("广州市", city.getStringExtra("data"));
		assertEquals(1, uploads());

		// A second fix in Shenzhen must change neither the stored latitude nor the upload count,
		// since only the first fix is handled.
		shadowOf(lm).simulateLocation(fix(22.54, 114.06));
		settle();
		assertEquals(23.13, Variable.myLatitude, 1e-9);
		assertEquals(1, uploads());
	}

	/** Started by an intent, it listens, uploads the first fix and then stops itself. */
	@Test
	public void locationServiceUploadsFixThenStops() throws Exception {
		AppHost.serve();
		ServiceController<GetLocationService> service = Robolectric.buildService(GetLocationService.class,
				new Intent(app, GetLocationService.class)).create().startCommand(0, 1);
		// A listener is already registered right after startCommand, so the service begins
		// listening at once.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		shadowOf(lm).simulateLocation(fix(22.54, 114.06));
		settle();
		assertEquals(22.54, Variable.myLatitude, 1e-9);
		assertEquals(1, uploads());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	/**
	 * Sends a level-2 city by id and name in the cityInfo extra, then waits about five seconds
	 * while idling the main looper, so the service's requests can finish.
	 */
	private static void startCityService(Application app, String id, String name) throws Exception {
		CityInfo city = new CityInfo();
		city.setId(id);
		city.setName(name);
		city.setLevel("2");
		Intent intent = new Intent(app, GetCategoryAndCircleService.class).putExtra("cityInfo", city);
		Robolectric.buildService(GetCategoryAndCircleService.class, intent).create().startCommand(0, 1);
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Started with a city, it saves that city's categories, then its circles and the city; an unknown city shows the server error. */
	@Test
	public void categoryAndCircleServiceSavesCity() throws Exception {
		AppHost.serve();
		startCityService(app, "440300", "深圳市");
		assertEquals("深圳市", QApplication.savedValue.getCityInfo().getName());
		assertFalse(QApplication.savedValue.getCategoryList().isEmpty());
		assertFalse(QApplication.savedValue.getCircleList().isEmpty());

		// Clearing the saved city first lets the assertion below show that the unknown city was
		// never saved.
		QApplication.savedValue.setCityInfo(null);
		startCityService(app, "999999", "火星市");
		assertNull(QApplication.savedValue.getCityInfo());
		assertEquals(app.getString(com.galdemex.R.string.ServerResponseException), ShadowToast.getTextOfLatestToast());
	}

	/** The first fix becomes the user's location and is uploaded; a later, older and coarser fix does not replace it. */
	@Test
	public void bestListenerKeepsTheBestFix() throws Exception {
		AppHost.serve();
		BestLocationListener listener = new BestLocationListener(app);
		Location good = fix(23.13, 113.32);
		good.setAccuracy(20);
		listener.onLocationChanged(good);
		settle();
		assertEquals(23.13, Variable.myLatitude, 1e-9);
		assertEquals(1, uploads());

		Location coarse = fix(22.54, 114.06);
		coarse.setAccuracy(500);
		// This fix is a minute older and 500 m accurate against the first fix's 20 m, so it must
		// lose.
		coarse.setTime(System.currentTimeMillis() - 60000);
		listener.onLocationChanged(coarse);
		settle();
		assertEquals(23.13, Variable.myLatitude, 1e-9);
		assertEquals(113.32, Variable.myLongitude, 1e-9);
	}

	/** A fix in Hangzhou is named and offset like the other listed cities. */
	@Test
	public void fixLocationKnowsHangzhou() {
		Location hangzhou = fix(30.25, 120.16);
		assertEquals("杭州市", FixLocation.getCityName(hangzhou));
		// Hangzhou's latitude is expected to shift by 0.002325, so 30.25 becomes 30.247675.
		assertEquals(30.25 - 0.002325, FixLocation.fixLocation(hangzhou).getLatitude(), 1e-9);
	}
}
