/*
 * Holds one process-wide record of a last known Location, plus a street-name flag and a location
 * name, built lazily by getInstance. The stored location comes from the private static
 * getGaldemexLocation(Context), both when the instance is created and when refreshGaldemexLocation
 * runs. The setters overwrite it directly.
 */
package com.galdemex.util.locate;

import android.content.Context;
import android.location.Location;

/**
 * 用于获取上次位置
 * 
 * @deprecated 废弃获取最后位置
 */
@Deprecated
public final class GetLastLocation {
	/**
	 * Singleton built on first getInstance call; the Context passed first is kept for the life
	 * of the process.
	 */
	private static GetLastLocation getLastLocation;

	private Location galdemexLocation;
	private Context mContext;
	
	/**
	 * isStreetName and locationName are only stored and returned; no other method here reads them.
	 */
	private boolean isStreetName = false;
	private String locationName;
	

	public boolean isStreetName() {
		return isStreetName;
	}

	public void setStreetName(boolean isStreetName) {
		this.isStreetName = isStreetName;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	private GetLastLocation(Location galdemexLocation, Context mContext) {
		this.galdemexLocation = galdemexLocation;
		this.mContext = mContext;
	}

	public static GetLastLocation getInstance(Context context) {
		// Only the first call builds the instance; later calls ignore their context argument and
		// return the same object.
		if (getLastLocation == null) {
			Location location = getGaldemexLocation(context);
			getLastLocation = new GetLastLocation(location, context);
		}
		return getLastLocation;
	}

	/**
	 * 获取最后一次有有效值的位置，如果没有则为空
	 * 
	 * @return
	 */
	public Location getGaldemexLocation() {
		return galdemexLocation;
	}

	public void setGaldemexLocation(Location lastlocation) {
		this.galdemexLocation = lastlocation;
	}

	/**
	 * 刷新获取当前最后位置
	 */
	public void refreshGaldemexLocation() {
		Location lastlocation = GetLastLocation.getGaldemexLocation(mContext);
		// A null lookup result leaves the previously stored location in place instead of clearing
		// it.
		if (lastlocation != null) {
			this.setGaldemexLocation(lastlocation);
		}
	}

	/**
	 * 取消注册和注册刷新地理位置
	 */
	public void clearAndregister(boolean hasserved) {
		// hasserved is only passed on to requestLocationUpdates, and the listener that method
		// returns is not kept.
		removeLocationUpdates(mContext);
		requestLocationUpdates(mContext, hasserved);
	}

	public String getCityName(Context context) {
		return null;
	}

	private static void removeLocationUpdates(Context context) {
	}

	private static BestLocationListener requestLocationUpdates(Context context,
			boolean hasserved) {
		return null;
	}

	private static Location getGaldemexLocation(Context context) {
		return null;
	}

	public boolean isHasLocation(Context context) {
		return false;
	}
}
