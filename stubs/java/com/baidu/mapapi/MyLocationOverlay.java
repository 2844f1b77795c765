// Stand-in for the Baidu map SDK (com.baidu.mapapi): MyLocationOverlay, which follows the device's
// location (android.location.LocationManager) and draws it as a dot on the MapView.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.LinkedList;

public class MyLocationOverlay extends Overlay implements LocationListener {

	private static final float DOT_RADIUS = 8f;

	private final LocationManager mLocationManager;
	private final MapView mMapView;
	private final LinkedList<Runnable> mRunOnFirstFix = new LinkedList<Runnable>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location mLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mMapView = mapView;
		mPaint.setColor(Color.BLUE);
	}

	/**
	 * Listens to every enabled provider.
	 * 
	 * @return false when no provider is enabled
	 */
	public boolean enableMyLocation() {
		boolean result = false;
		for (String provider : mLocationManager.getProviders(true)) {
			mLocationManager.requestLocationUpdates(provider, 0L, 0f, this);
			result = true;
		}
		return result;
	}

	public void disableMyLocation() {
		mLocationManager.removeUpdates(this);
	}

	/**
	 * Runs the runnable on a new thread now when there is a fix, otherwise at the first fix.
	 * 
	 * @return true when it ran now
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		if (mLocation != null) {
			new Thread(runnable).start();
			return true;
		}
		mRunOnFirstFix.addLast(runnable);
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
		for (Runnable runnable : mRunOnFirstFix) {
			new Thread(runnable).start();
		}
		mRunOnFirstFix.clear();
		mMapView.invalidate();
	}

	/**
	 * @return the last fix, or null before the first one
	 */
	public GeoPoint getMyLocation() {
		if (mLocation == null) {
			return null;
		}
		return new GeoPoint((int) (mLocation.getLatitude() * 1E6), (int) (mLocation.getLongitude() * 1E6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint myLocation = getMyLocation();
		if (shadow || myLocation == null) {
			return;
		}
		Point point = mapView.getProjection().toPixels(myLocation, null);
		canvas.drawCircle(point.x, point.y, DOT_RADIUS, mPaint);
	}
}
