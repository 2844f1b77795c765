// Stand-in for the sydedex map SDK (com.sydedex.mapapi): MapActivity, the Activity a MapView lives in.
package com.sydedex.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
