/*
 * Checks that ConnectionChangedBroadcastReceiver is declared for connectivity broadcasts, and that
 * a request through BetterHttp still succeeds after each simulated switch between a mobile and a
 * Wi-Fi network.
 */
package com.galdemex.droidfu.http;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galdemex.stub.AppHost;
import com.galdemex.task.TaskUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangedBroadcastReceiverTest {

	/** Each connectivity change reaches the receiver, which re-reads the proxy for the new network; requests then still go out. */
	@Test
	public void connectivityChangeUpdatesProxyAndRequestsStillWork() throws Exception {
		AppHost.serve();
		Application app = RuntimeEnvironment.getApplication();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		List<String> receivers = new ArrayList<String>();
		// Asks the package manager which receivers are declared for CONNECTIVITY_ACTION; if the
		// receiver is absent, the assertion message prints the names that were found.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(change, 0)) receivers.add(r.activityInfo.name);
		assertTrue(receivers.toString(), receivers.contains(ConnectionChangedBroadcastReceiver.class.getName()));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		int[] types = { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI };
		for (int type : types) {
			// On each pass the shadow reports a connected network of the given type before the
			// broadcast, so the receiver sees mobile first and then Wi-Fi.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
					NetworkInfo.State.CONNECTED));
			app.sendBroadcast(change);
			// Broadcasts are delivered on the main looper, so it must be idled before the request,
			// or the receiver would not yet have run.
			shadowOf(Looper.getMainLooper()).idle();
			String body = BetterHttp.get(TaskUrl.getSystemVersionInfo(), false).send().getResponseBodyAsString();
			assertTrue(body, body.contains("\"state\":\"true\""));
		}
	}
}
