// Stand-in for an internal class of the Baidu map SDK (com.baidu.mapapi): d, the location engine, with
// just the members h.java and i.java use.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

final class d {

	static final Settings e_3 = new Settings();

	/** The context the engine runs in; null once it is shut down. */
	Context a;
	/** The engine's location source. */
	h d_3;

	/**
	 * The engine's timer: the runnable d_3 is posted on c every 3 s, and a counts the ticks.
	 */
	static final class a {
		d this$0;
		Handler c;
		Runnable d_3;
		int a;
	}

	/**
	 * What the SDK was set up with, and the updaters run once a minute.
	 */
	static final class Settings {
		Context context;
		String key;
		final List<U> f = new ArrayList<U>();

		Context c() {
			return context;
		}

		String b() {
			return key;
		}
	}
}
