// Stand-in for an internal class of the Baidu map SDK (com.baidu.mapapi): aH, a work loop that the
// t.java runs every b ms on the handler c_3, with just the members t.java uses.
package com.baidu.mapapi;

import android.os.Handler;

abstract class aH {

	Handler c_3;
	/** The length of one cycle in ms. */
	long b;

	/** Before each cycle; the stand-in's loop has nothing to prepare. */
	static void access$600(aH loop) {
	}

	/** When the loop ends; the stand-in's loop has nothing to release. */
	static void access$900(aH loop) {
	}

	/** Whether the loop goes on. */
	abstract boolean g();

	/** Ends the loop. */
	abstract void d();

	/** The two steps of a cycle. */
	abstract void h();

	abstract void c();
}
