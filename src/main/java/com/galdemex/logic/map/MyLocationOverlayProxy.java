/*
 * Holds back work until the Baidu map overlay gets a location: runnables passed in before that are
 * queued, and each starts on its own new thread when onLocationChanged runs. After a location is
 * held, runnables start at once.
 */
package com.galdemex.logic.map;

import android.content.Context;
import android.location.Location;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;

import java.util.LinkedList;

public class MyLocationOverlayProxy extends MyLocationOverlay{
	private Location mLocation;
	private final LinkedList<Runnable> mRunOnFirstFix = new LinkedList<Runnable>();
	
	public MyLocationOverlayProxy(Context context, MapView mapView) {
		super(context, mapView);
	}
	
	@Override
	public boolean runOnFirstFix(Runnable runnable) {
		if (mLocation != null) {
			new Thread(runnable).start();
			return true;
		} else {
			mRunOnFirstFix.addLast(runnable);
			return false;
		}
	}
	
	@Override
	public void onLocationChanged(Location location){
		mLocation = location;
		
		for(Runnable runnable : mRunOnFirstFix){
			new Thread(runnable).start();
		}
		
		mRunOnFirstFix.clear();
		super.onLocationChanged(location);
	}
	
}
