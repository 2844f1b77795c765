// Stand-in for the Umeng analytics SDK (old package com.mobclick.android): MobclickAgent. Nothing is sent
// anywhere; each call is written to the Android log under the tag "MobclickAgent".
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	/**
	 * The SDK reports the app's crashes from here on; the stand-in leaves them to Android.
	 */
	public static void onError(Context context) {
		Log.i(TAG, "onError " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent " + eventId + " " + label);
	}
}
