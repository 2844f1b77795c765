/*
 * Reports whether the device has a connected active network, read through Android's
 * ConnectivityManager.
 */
package com.galdemex.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetwork {

	/**
	 * True when some network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// With no active network the manager gives null, which reads as unavailable rather than as
		// an error.
		return info != null && info.isConnected();
	}
}
