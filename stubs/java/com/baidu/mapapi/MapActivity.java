// Stand-in for the Baidu map SDK (com.baidu.mapapi): MapActivity, the Activity a MapView lives in.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
