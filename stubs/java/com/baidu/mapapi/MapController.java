// Stand-in for the Baidu map SDK (com.baidu.mapapi): MapController, which moves and zooms a MapView.
package com.baidu.mapapi;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoomLevel) {
		mMapView.setZoomLevel(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		mMapView.setMapCenter(point);
	}

	/**
	 * Moves to the point at once; the stand-in does not animate.
	 */
	public void animateTo(GeoPoint point) {
		mMapView.setMapCenter(point);
	}
}
