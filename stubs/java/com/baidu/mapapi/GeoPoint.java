// Stand-in for the Baidu map SDK (com.baidu.mapapi): GeoPoint, a point in micro-degrees, and its
// internal coordinate pair GeoPoint.a used by the SDK's own location source (h.java).
package com.baidu.mapapi;

public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	/**
	 * Longitude a and latitude b in degrees.
	 */
	static class a {
		double a;
		double b;

		a(double lng, double lat) {
			this.a = lng;
			this.b = lat;
		}
	}
}
