package com.galdemex;

import android.os.Looper;

import com.galdemex.droidfu.http.BetterHttp;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The requests that the app's shared HTTP client sends from now on, as "METHOD uri", with " [main]" after
 * those sent on the main (UI) thread. Paths named in failing() fail as a dropped network would.
 */
public final class Requests implements HttpRequestInterceptor {
	/**
	 * Synchronized because requests are recorded from worker threads. to() locks the list while
	 * iterating, as a synchronized list requires.
	 */
	public final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * A plain list, so fill it before requests start; process() reads it from other threads.
	 */
	private final List<String> failing = new ArrayList<String>();

	public static Requests record() throws Exception {
		// httpClient is a private static field, hence reflection and get(null). Nothing here
		// removes the interceptor again.
		Field client = BetterHttp.class.getDeclaredField("httpClient");
		client.setAccessible(true);
		Requests requests = new Requests();
		((AbstractHttpClient) client.get(null)).addRequestInterceptor(requests);
		return requests;
	}

	public Requests failing(String path) {
		failing.add(path);
		return this;
	}

	/** The requests sent to the path. */
	public List<String> to(String path) {
		List<String> found = new ArrayList<String>();
		synchronized (sent) {
			for (String s : sent) if (s.contains(path)) found.add(s);
		}
		return found;
	}

	@Override
	public void process(HttpRequest request, HttpContext context) throws IOException {
		String line = request.getRequestLine().getMethod() + " " + request.getRequestLine().getUri();
		// Recorded before the failure check, so failed requests are listed too.
		sent.add(line + (Looper.getMainLooper().getThread() == Thread.currentThread() ? " [main]" : ""));
		for (String path : failing) {
			// An IOException thrown from an interceptor aborts the request before it leaves.
			if (line.contains(path)) throw new IOException("network down");
		}
	}
}
