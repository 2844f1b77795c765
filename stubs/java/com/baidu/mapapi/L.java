// Stand-in for an internal class of the Baidu map SDK (com.baidu.mapapi): L, the base of the SDK's
// request workers, as h.java extends it. A list handed to c.a(list) goes through a(list)
// (the answer known without the network) or else a(list, proxy), and the answer is given to a(Object).
package com.baidu.mapapi;

import android.content.Context;

import java.net.Proxy;
import java.util.ArrayList;

abstract class L {

	protected final Pipeline c = new Pipeline();

	/**
	 * The stand-in needs neither the engine nor the context.
	 */
	L(d engine, Context context) {
	}

	protected abstract int c();

	abstract void e();

	abstract void d();

	/**
	 * Shuts the worker down; the stand-in holds nothing to release.
	 */
	void b_() {
	}

	protected abstract Object a(ArrayList arrayList, Proxy proxy);

	protected abstract Object a(ArrayList arrayList);

	protected abstract void a(Object obj);

	final class Pipeline {
		void a(ArrayList arrayList) {
			Object result = L.this.a(arrayList);
			if (result == null) {
				result = L.this.a(arrayList, Proxy.NO_PROXY);
			}
			L.this.a(result);
		}
	}
}
