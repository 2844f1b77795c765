// Stand-in for the Baidu map SDK (com.baidu.mapapi): Geocoder. It hands the lookup on to Android's
// android.location.Geocoder; the SDK key is not needed for that.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.List;

public class Geocoder {

	private final android.location.Geocoder mGeocoder;

	public Geocoder(Context context, String key) {
		mGeocoder = new android.location.Geocoder(context);
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		return mGeocoder.getFromLocation(latitude, longitude, maxResults);
	}
}
