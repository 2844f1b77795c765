package com.galdemex.util;

import com.galdemex.droidfu.http.BetterHttp;
import com.galdemex.droidfu.http.BetterHttpRequest;
import com.galdemex.task.AbsHttpTaskHandler.HttpHandlerException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the task layer's requests through {@link BetterHttp}, so each one carries the app's
 * headers (and the Pragma-Token of a logged-in user), and returns the response body. Any failure
 * is thrown as {@link HttpHandlerException}.
 */
public class HttpUtil {

	private static final String UTF8 = "UTF-8";

	/**
	 * Form field that carries the uploaded file.
	 */
	private static final String UPLOAD_FILE_FIELD = "photo";

	public static String httpGet(String url) {
		// Every failure leaves this class as HttpHandlerException. Since no method declares it, it
		// is an unchecked exception.
		return send(BetterHttp.get(url, false));
	}

	/**
	 * Sends the params as a UTF-8 url-encoded form.
	 */
	public static String httpPost(String url, Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Map order becomes the field order in the form body.
		for (Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		try {
			return httpPost(url, new UrlEncodedFormEntity(pairs, UTF8));
		} catch (UnsupportedEncodingException e) {
			// The checked exception is rethrown as HttpHandlerException, so callers catch only one
			// type.
			throw new HttpHandlerException(e.getMessage(), e);
		}
	}

	/**
	 * Sends the json text as an application/json body.
	 */
	public static String httpPost(String url, String json) {
		StringEntity entity = new StringEntity(json, UTF8);
		// Replaces the text/plain type that StringEntity sets by default.
		entity.setContentType("application/json; charset=UTF-8");
		return httpPost(url, entity);
	}

	public static String httpPost(String url, HttpEntity entity) {
		return send(BetterHttp.post(url, entity));
	}

	/**
	 * Uploads the file at filePath as the multipart field "photo", next to the params as UTF-8
	 * text fields.
	 */
	public static String httpPost(String url, String filePath, Map<String, String> params) {
		MultipartEntity entity = new MultipartEntity();
		// The file part comes before the text fields in the multipart body.
		entity.addPart(UPLOAD_FILE_FIELD, new FileBody(new File(filePath)));
		try {
			for (Entry<String, String> entry : params.entrySet()) {
				// Each text field is sent in UTF-8 so Chinese values arrive intact.
				entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName(UTF8)));
			}
		} catch (UnsupportedEncodingException e) {
			throw new HttpHandlerException(e.getMessage(), e);
		}
		return httpPost(url, entity);
	}

	private static String send(BetterHttpRequest request) {
		try {
			// Network and read errors both arrive as IOException and are rethrown as
			// HttpHandlerException with the cause kept.
			return request.send().getResponseBodyAsString();
		} catch (IOException e) {
			throw new HttpHandlerException(e.getMessage(), e);
		}
	}
}
