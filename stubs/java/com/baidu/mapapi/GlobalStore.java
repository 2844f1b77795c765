// Stand-in for an internal class of the Baidu map SDK (com.baidu.mapapi): GlobalStore, the SDK's
// global state, with just what t.java asks.
package com.baidu.mapapi;

final class GlobalStore {

	/** Whether the SDK runs; the stand-in runs as long as the process does. */
	static boolean issIsRuning() {
		return true;
	}
}
