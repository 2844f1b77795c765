package com.galdemex.util.locate;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.baidu.mapapi.LocationManagerProxy;

/**
 * Listens to the location manager's enabled providers for one listener and passes every callback on to
 * it, so the listener can be stopped in one call.
 */
public class LocationListenerProxy implements LocationListener {

	private final LocationManagerProxy mLocationManager;
	private LocationListener mListener = null;

	public LocationListenerProxy(LocationManagerProxy locationManager) {
		mLocationManager = locationManager;
	}

	/**
	 * @return false when no provider is enabled
	 */
	public boolean startListening(LocationListener listener, long updateTime, float updateDistance) {
		// Stays false when no provider is enabled, but the listener is still stored.
		boolean result = false;
		// Stored before registering, so the first callback already reaches it.
		mListener = listener;
		// Only enabled providers are registered. Each one registers this proxy, so the single
		// removeUpdates(this) in stopListening removes them all.
		for (String provider : mLocationManager.getProviders(true)) {
			mLocationManager.requestLocationUpdates(provider, updateTime, updateDistance, this);
			result = true;
		}
		return result;
	}

	public void stopListening() {
		// Cleared first, so the null checks below drop any callback that still arrives.
		mListener = null;
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (mListener != null) {
			mListener.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (mListener != null) {
			mListener.onStatusChanged(provider, status, extras);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (mListener != null) {
			mListener.onProviderEnabled(provider);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (mListener != null) {
			mListener.onProviderDisabled(provider);
		}
	}
}
