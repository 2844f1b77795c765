// Stand-in for the Baidu map SDK (com.baidu.mapapi): Projection, from points to MapView pixels. It
// uses the Web Mercator projection with 256-pixel tiles, around the map's centre and zoom.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {

	private static final int TILE_SIZE = 256;
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * @param out the point to fill in; a new one when null
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double worldSize = (double) TILE_SIZE * (1 << mMapView.getZoomLevel());
		GeoPoint center = mMapView.getMapCenter();
		out.x = (int) Math.round((x(in) - x(center)) * worldSize) + mMapView.getWidth() / 2;
		out.y = (int) Math.round((y(in) - y(center)) * worldSize) + mMapView.getHeight() / 2;
		return out;
	}

	/** Longitude as a fraction of the world's width, from the left edge. */
	private static double x(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180) / 360;
	}

	/** Latitude as a fraction of the world's height, from the top edge. */
	private static double y(GeoPoint point) {
		double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
