// Stand-in for the Baidu map SDK (com.baidu.mapapi): Overlay, something drawn over a MapView.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * A tap at pixel (x, y) of the map; true when this overlay handled it.
	 */
	boolean tap(int x, int y, MapView mapView) {
		return false;
	}
}
