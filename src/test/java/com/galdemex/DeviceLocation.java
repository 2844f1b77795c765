package com.galdemex;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's position as the Baidu stand-in reads it: Android's last known location, set through the
 * LocationManager shadow, with an address from {@link Places} (use @Config(shadows = DeviceLocation.Places.class)).
 */
public final class DeviceLocation {
	/** 天河城, Guangzhou: shops 1001, 1005, 1006 within 500 m; 1003, 1007 within 5 km. */
	public static final double[] TIANHE = { 23.1330, 113.3235 };
	/** 华强北, Shenzhen: shops 1008, 1011. */
	public static final double[] HUAQIANGBEI = { 22.5440, 114.0855 };
	/** 北京, a city the server has not opened. */
	public static final double[] BEIJING = { 39.9087, 116.3975 };

	public static void set(double[] latLng) {
		// Time is set to now so the fix carries a current time stamp.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latLng[0]);
		location.setLongitude(latLng[1]);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Lets the Baidu stand-in answer: GetBaiduLocationTask asks it 3 s after it starts. */
	public static void waitForFix() {
		// Four seconds covers the task's 3 s delay with a second to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	/** Reverse geocoding for the few places above. */
	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder as present, so code that checks isPresent() goes on to reverse
			// geocoding.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			// The latitude bands pick the city: Beijing at 39.9 is above 30, Tianhe at 23.133 is
			// above 23, and Huaqiangbei at 22.544 falls through to Shenzhen. A new place must fit
			// one of these bands.
			if (lat > 30) {
				a.setLocality("北京市");
				a.setSubLocality("东城区");
				a.setThoroughfare("东长安街");
			} else if (lat > 23) {
				a.setLocality("广州市");
				a.setSubLocality("天河区");
				a.setThoroughfare("天河路");
			} else {
				a.setLocality("深圳市");
				a.setSubLocality("福田区");
				a.setThoroughfare("华强北路");
			}
			List<Address> list = new ArrayList<Address>();
			list.add(a);
			return list;
		}
	}
}
