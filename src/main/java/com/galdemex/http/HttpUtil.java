/*
 * Builds and sends HTTP requests over one process-wide Apache HttpClient kept in a static field.
 * getInstance creates that client on first use, with HTTP/1.1, 60-second connect and read
 * timeouts, and a thread-safe connection manager for http on port 80 and https on port 443.
 * Callers build one of three requests: a GET with a query string, a URL-encoded form POST, or a
 * multipart POST carrying a byte array or file plus string fields. They then pass it to
 * httpRequest, which executes it on the shared client and wraps the reply in Response. setProxy,
 * cancelProxy and cancel change that shared client, so they affect every instance at once.
 */
package com.galdemex.http;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtil {
	private final static String tag = "Https";
	public static final int RETRIED_TIME = 3;
	public static final String UTF8 = "UTF-8";
	/**
	 * Charset used for the string fields of multipart bodies; form and query encoding use the UTF8
	 * name instead.
	 */
	public static final Charset CHARSET_UTF8 = Charset.forName(UTF8);
	/**
	 * Read timeout; this and the connect timeout are applied only in createHttpParams, so they
	 * hold for every client this class creates.
	 */
	private static final int SOCKET_TIMEOUT_MS = 60 * 1000;
	private static final int CONNECTION_TIMEOUT_MS = 60 * 1000;

	/**
	 * Volatile because instance methods read it without the lock, and cancel can swap in a new
	 * client that other threads must see.
	 */
	private static volatile HttpClient mClient;

	public static final String DEFAULT_FILE_NAME = "ImgFile";

	/**
	 * Holds no state of its own; every instance works on mClient, so an instance must not be used
	 * before getInstance has created the client, or its requests throw NullPointerException.
	 */
	public HttpUtil() {
	}

	/**
	 * Creates the shared client lazily on first call; synchronized so two threads calling at once
	 * cannot each build a client. Each call returns a new wrapper over the same client.
	 */
	public static synchronized HttpUtil getInstance() {
		if (mClient == null) {
			mClient = createHttpClient();
		}
		return new HttpUtil();
	}

	/**
	 * Sets a default proxy on the shared client's parameters, so every later request from any
	 * instance is routed through it until cancelProxy or cancel.
	 */
	public void setProxy() {
		HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
		this.mClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
				proxy);
	}

	/**
	 * Setting the default proxy to null makes later requests connect directly again.
	 */
	public void cancelProxy() {
		this.mClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
				null);
	}

	/**
	 * Returns a new client on each call; only getInstance and cancel store the result in mClient.
	 */
	public final static HttpClient createHttpClient() {
		final HttpParams params = createHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		final ClientConnectionManager manager = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		// The client and its connection manager share the same params object, so the timeouts
		// apply to both.
		DefaultHttpClient client = new DefaultHttpClient(manager, params);
		Log.d(tag, "mclient=======>" + client.toString());
		return client;
	}

	private final static HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params,
				CONNECTION_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
		return params;
	}

	public HttpGet createHttpGet(String url) {
		// The null is passed as the whole varargs array, which selects the branch without a query
		// string.
		return createHttpGet(url, null);
	}

	public HttpGet createHttpGet(String url, NameValuePair... params) {
		HttpGet httpGet = null;
		if (params != null) {
			final String paramsString = URLEncodedUtils.format(
					stripNulls(params), UTF8);
			httpGet = new HttpGet(url + "?" + paramsString);
		} else {
			httpGet = new HttpGet(url);
		}
		Log.d(tag, "Created HttpGet for: " + httpGet.getURI());
		return httpGet;
	}

	/**
	 * Form POST with no extra headers; the encoding exception is rethrown as HttpException so
	 * callers handle one exception type.
	 */
	public HttpPost createHttpPost(String url, NameValuePair... params)
			throws HttpException {
		final HttpPost httpPost = prepareHttpPost(url, null);
		try {
			setUrlEncodedFormEntity(httpPost, params);
			return httpPost;
		} catch (UnsupportedEncodingException e) {
			throw new HttpException(e.getMessage(), e);
		}
	}

	public HttpPost createHttpPost(String url, Map<String, String> headers,
			NameValuePair... params) throws HttpException {
		final HttpPost httpPost = prepareHttpPost(url, headers);
		try {
			setUrlEncodedFormEntity(httpPost, params);
			return httpPost;
		} catch (UnsupportedEncodingException e) {
			throw new HttpException(e.getMessage(), e);
		}
	}

	/**
	 * The byte-array overloads all end at the five-argument version; this one and the one with a
	 * header map use DEFAULT_FILE_NAME as the part name.
	 */
	public HttpPost createHttpPost(String url, byte[] file,
			NameValuePair... params) throws HttpException {
		return createHttpPost(url, (Map<String, String>) null, file, params);
	}

	public HttpPost createHttpPost(String url, String fileName, byte[] file,
			NameValuePair... params) throws HttpException {
		return createHttpPost(url, (Map<String, String>) null, fileName, file,
				params);
	}

	public HttpPost createHttpPost(String url, Map<String, String> header,
			byte[] file, NameValuePair... params) throws HttpException {
		return createHttpPost(url, header, DEFAULT_FILE_NAME, file, params);
	}

	/**
	 * fileName here becomes the form field name of the part. The filename sent in the part header
	 * is always DEFAULT_FILE_NAME, set in setBytesMultipartEntity.
	 */
	public HttpPost createHttpPost(String url, Map<String, String> headers,
			String fileName, byte[] file, NameValuePair... params)
			throws HttpException {
		if (file == null) {
			throw new IllegalArgumentException("file不能为空");
		}
		if (fileName == null) {
			throw new IllegalArgumentException("fileName不能为空");
		}
		final HttpPost httpPost = prepareHttpPost(url, headers);
		try {
			setBytesMultipartEntity(httpPost, fileName, file, params);
			return httpPost;
		} catch (UnsupportedEncodingException e) {
			throw new HttpException(e.getMessage(), e);
		}
	}

	/**
	 * 为多部分的文件上传创建一个HttpPost对象。
	 *
	 * @param url
	 *            提交数据到的URL
	 * @param file
	 *            要上传的文件
	 * @param params
	 *            附加参数
	 * @return HttpPost对象
	 * @throws HttpException
	 */
	public HttpPost createHttpPost(String url, Map<String, String> headers,
			File file, String fileName, NameValuePair... params)
			throws HttpException {
		if (file == null) {
			throw new IllegalArgumentException("file不能为空");
		}
		if (fileName == null) {
			throw new IllegalArgumentException("fileName不能为空");
		}
		// Here too fileName is the field name; FileBody takes the sent filename from the File
		// itself.
		final HttpPost httpPost = prepareHttpPost(url, headers);
		try {
			setFileMultipartEntity(httpPost, fileName, file, params);
			return httpPost;
		} catch (IOException ioe) {
			throw new HttpException(ioe.getMessage(), ioe);
		}
	}

	/**
	 * Headers are added in the map's iteration order, and addHeader appends rather than replaces,
	 * so a name already present is sent twice. Expect-continue is turned off so the body goes out
	 * with the request instead of waiting for a 100 Continue reply.
	 */
	private HttpPost prepareHttpPost(String url, Map<String, String> headers) {
		final HttpPost httpPost = new HttpPost(url);
		if (headers != null) {
			for (Entry<String, String> entry : headers.entrySet()) {
				httpPost.addHeader(entry.getKey(), entry.getValue());
			}
		}
		httpPost.getParams().setBooleanParameter(
				CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		return httpPost;
	}

	/**
	 * Keeps, in their original order, only the pairs whose value is non-null, and logs each one;
	 * empty-string values are kept. A null array or null element throws NullPointerException.
	 */
	private List<NameValuePair> stripNulls(NameValuePair... nameValuePairs) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValuePairs.length; i++) {
			final NameValuePair param = nameValuePairs[i];
			if (param.getValue() != null) {
				Log.d(tag, "Param: " + param);
				params.add(param);
			}
		}
		return params;
	}

	/**
	 * The form body is encoded as UTF-8 after null-valued pairs are dropped.
	 */
	private void setUrlEncodedFormEntity(HttpPost httpPost,
			NameValuePair... params) throws UnsupportedEncodingException {
		final HttpEntity entity = new UrlEncodedFormEntity(stripNulls(params),
				UTF8);
		httpPost.setEntity(entity);
	}

	private void setBytesMultipartEntity(HttpPost httpPost, String fileName,
			byte[] file, NameValuePair... params)
			throws UnsupportedEncodingException {
		final MultipartEntity multipartContent = new MultipartEntity();
		final ByteArrayBody fileBody = new ByteArrayBody(file,DEFAULT_FILE_NAME);
		multipartContent.addPart(fileName, fileBody);
		addStringParameters(multipartContent, params);
		httpPost.setEntity(multipartContent);
	}

	private void setFileMultipartEntity(HttpPost httpPost, String fileName,
			File file, NameValuePair... params)
			throws UnsupportedEncodingException {
		final MultipartEntity multipartContent = new MultipartEntity();
		multipartContent.addPart(fileName, new FileBody(file));
		addStringParameters(multipartContent, params);
		httpPost.setEntity(multipartContent);
	}

	/**
	 * Unlike the form and query paths, these pairs are not passed through stripNulls, so each pair
	 * becomes a part as given.
	 */
	private void addStringParameters(MultipartEntity multipartContent,
			NameValuePair... params) throws UnsupportedEncodingException {
		for (final NameValuePair param : params) {
			multipartContent.addPart(param.getName(), new StringBody(param
					.getValue(), CHARSET_UTF8));
		}
	}

	/**
	 * 发送http请求
	 *
	 * @param httpMethod
	 * @return 服务器返回信息
	 * @throws HttpException
	 *             发送http请求的时候有异常的时候抛出，注意该异常并不是说http请求得到一个非200的结果
	 */
	public Response httpRequest(HttpRequestBase httpMethod)
			throws HttpException {
		HttpResponse response;
		Response res;
		try {
			response = mClient.execute(httpMethod);
			res = new Response(response);
		} catch (ClientProtocolException e) {
			// Aborting releases the connection leased from the shared manager before the failure
			// is rethrown as HttpException.
			httpMethod.abort();
			Log.e("ClientProtocolException", e.getMessage(), e);
			throw new HttpException(e.getMessage(), e);
		} catch (IOException ioe) {
			httpMethod.abort();
			Log.e("IOException", ioe.getMessage(), ioe);
			throw new HttpException(ioe.getMessage(), ioe);
		}

		// The status code is only logged; any status, including non-200, is returned to the caller
		// inside Response.
		if (response != null) {
			String resultCode = String.valueOf(response.getStatusLine()
					.getStatusCode());
			Log.d(tag, resultCode);
		} else {
			Log.e(tag, "response is null");
		}
		return res;
	}

	/**
	 * Shuts down the shared connection manager, which aborts the requests under way, and puts a
	 * new client in its place for every instance's later requests.
	 */
	public void cancel() {
		this.mClient.getConnectionManager().shutdown();
		// The new client is built by createHttpClient, so a proxy set earlier with setProxy does
		// not carry over.
		mClient = createHttpClient();
	}
}
