package com.galdemex.droidfu.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * One shared HTTP client for the whole app. The requests it hands out ({@link HttpGet},
 * {@link HttpPost}) carry the app's Pragma headers; gzip or deflate bodies are inflated before
 * they are read.
 */
public class BetterHttp {

	/**
	 * The same 4 caps connections per route and in total, so a single host can take the whole
	 * pool.
	 */
	private static final int DEFAULT_MAX_CONNECTIONS = 4;
	/**
	 * 30000 ms, used below as the wait for a pooled connection, the connect timeout and the read
	 * timeout.
	 */
	private static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;

	private static HashMap<String, String> defaultHeaders = new HashMap<String, String>();
	private static AbstractHttpClient httpClient;
	private static Context appContext;

	/**
	 * Must run before get, post or updateProxySettings, which use httpClient without a null check.
	 * A later call replaces the client; requests built earlier keep the old one.
	 */
	public static void setupHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();

		ConnManagerParams.setTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
				new ConnPerRouteBean(DEFAULT_MAX_CONNECTIONS));
		ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
		HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
		// Turns off Nagle's algorithm so small requests go out without delay.
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		httpClient = new DefaultHttpClient(cm, httpParams);
		// Every request asks for "gzip, deflate", so the body is inflated according to its
		// Content-Encoding before anyone reads it.
		httpClient.addResponseInterceptor(new ResponseContentEncoding());
	}

	/**
	 * Keeps the application context for {@link #updateProxySettings()}.
	 */
	public static void setContext(Context context) {
		// The application context is kept rather than the given one, so this static field holds no
		// Activity.
		appContext = context.getApplicationContext();
	}

	/**
	 * On a mobile network the carrier's proxy (if any) is used; on any other network none is.
	 */
	public static void updateProxySettings() {
		if (appContext == null) {
			return;
		}
		HttpParams httpParams = httpClient.getParams();
		ConnectivityManager connectivity = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwInfo = connectivity.getActiveNetworkInfo();
		// With no active network, the previous proxy setting stays in place.
		if (nwInfo == null) {
			return;
		}
		if (nwInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			String proxyHost = Proxy.getHost(appContext);
			int proxyPort = Proxy.getPort(appContext);
			// Proxy.getPort returns -1 when no proxy port is set.
			if (proxyHost != null && proxyPort > -1) {
				httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
			} else {
				// A null DEFAULT_PROXY means direct connections.
				httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
			}
		} else {
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
		}
	}

	/**
	 * No response cache is kept, so every request goes to the server whatever cached says.
	 */
	public static BetterHttpRequest get(String url, boolean cached) {
		return new HttpGet(httpClient, url, defaultHeaders);
	}

	public static BetterHttpRequest post(String url, HttpEntity payload) {
		return new HttpPost(httpClient, url, payload, defaultHeaders);
	}

}
