/*
 * Builds an Apache POST request with the same header set as the GET variant, either without a body
 * or with an entity whose content type becomes the Content-Type header. Caller-supplied default
 * headers are applied last and replace earlier headers of the same name.
 */
package com.galdemex.droidfu.http;

import com.galdemex.common.fusion.Variable;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.impl.client.AbstractHttpClient;

class HttpPost extends BetterHttpRequestBase {

	/**
	 * Body-less form that sets no Content-Type header.
	 */
	HttpPost(AbstractHttpClient httpClient, String uri,
			HashMap<String, String> defaultHeaders) {
		super(httpClient);
		request = new org.apache.http.client.methods.HttpPost(uri);
		request.setHeader("User-Agent", Variable.MAPI + " ("
				+ Variable.ClientsNum + "; " + Variable.Channel + "; "
				+ Variable.DeviceModel + "; " + Variable.OSModel + ")");

		request.setHeader("Pragma-Os", Variable.MAPI + " ("
				+ Variable.ClientsNum + "; " + Variable.Channel + "; "
				+ Variable.DeviceModel + "; " + Variable.OSModel + ")");
		request.setHeader("Pragma-Device", Variable.PragmaDevice);
		if (Variable.lastVisitor == 0) {
			request.setHeader("Pragma-Token", Variable.userInfo.getAccess_token());
		}
		request.setHeader("Accept-Language", "zh-CN");
		request.setHeader("Accept-Encoding", "gzip, deflate");
		request.setHeader("Connection", " Keep-Alive");

		for (String httpHeader : defaultHeaders.keySet()) {
			request.setHeader(httpHeader, defaultHeaders.get(httpHeader));
		}
	}

	/**
	 * data must be non-null and have a non-null content type, because both are dereferenced when
	 * setting Content-Type.
	 */
	HttpPost(AbstractHttpClient httpClient, String uri, HttpEntity data,
			HashMap<String, String> defaultHeaders) {
		super(httpClient);
		// The request is a fresh Apache HttpPost, which encloses an entity, so the cast on the
		// next line holds.
		request = new org.apache.http.client.methods.HttpPost(uri);
		((HttpEntityEnclosingRequest) request).setEntity(data);
		request.setHeader("User-Agent", Variable.MAPI + " ("
				+ Variable.ClientsNum + "; " + Variable.Channel + "; "
				+ Variable.DeviceModel + "; " + Variable.OSModel + ")");

		request.setHeader("Pragma-Os", Variable.MAPI + " ("
				+ Variable.ClientsNum + "; " + Variable.Channel + "; "
				+ Variable.DeviceModel + "; " + Variable.OSModel + ")");
		request.setHeader("Pragma-Device", Variable.PragmaDevice);
		// As in the body-less form, the token requires a non-null userInfo when lastVisitor is 0.
		if (Variable.lastVisitor == 0) {
			request.setHeader("Pragma-Token", Variable.userInfo.getAccess_token());
		}
		request.setHeader("Accept-Language", "zh-CN");
		request.setHeader("Accept-Encoding", "gzip, deflate");
		request.setHeader("Connection", " Keep-Alive");
		// Copied from the entity; a default header named Content-Type would still replace it in
		// the loop below.
		request.setHeader("Content-Type", data.getContentType().getValue());

		for (String httpHeader : defaultHeaders.keySet()) {
			request.setHeader(httpHeader, defaultHeaders.get(httpHeader));
		}
	}

}
