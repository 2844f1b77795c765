// Stand-in for the Baidu map SDK (com.baidu.mapapi): LocationManagerProxy. It hands each call on to
// Android's android.location.LocationManager; the SDK key is not needed for that.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

public class LocationManagerProxy {

	private final LocationManager mLocationManager;

	public LocationManagerProxy(Context context, String key) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public List<String> getProviders(boolean enabledOnly) {
		return mLocationManager.getProviders(enabledOnly);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		mLocationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		mLocationManager.removeUpdates(listener);
	}

	public boolean isProviderEnabled(String provider) {
		return mLocationManager.isProviderEnabled(provider);
	}

	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return mLocationManager.getBestProvider(criteria, enabledOnly);
	}

	public GpsStatus getGpsStatus(GpsStatus status) {
		return mLocationManager.getGpsStatus(status);
	}

	public boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return mLocationManager.addGpsStatusListener(listener);
	}

	public void removeGpsStatusListener(GpsStatus.Listener listener) {
		mLocationManager.removeGpsStatusListener(listener);
	}

	/**
	 * The SDK reports GPS use to its own servers; the stand-in has none to report to.
	 */
	public void startGpsReport() {
	}

	public void stopGpsReport() {
	}
}
