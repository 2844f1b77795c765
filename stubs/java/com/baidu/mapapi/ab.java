// Stand-in for an internal class of the Baidu map SDK (com.baidu.mapapi): ab, the request that corrects
// a device coordinate into the map's coordinate system (used by h.java). The stand-in's map uses the
// device's coordinates, so the corrected point is the point itself.
package com.baidu.mapapi;

import android.content.Context;

import java.net.Proxy;

final class ab {

	private final GeoPoint.a point;

	ab(GeoPoint.a point, Proxy proxy, Context context, String key) {
		this.point = point;
	}

	Object i() {
		return point;
	}
}
