package com.galdemex.droidfu.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * The body is buffered when the response arrives, so it can be read after the connection is
 * released.
 */
public class BetterHttpResponse {

	private HttpEntity entity;

	BetterHttpResponse(HttpResponse response) throws IOException {
		// BufferedHttpEntity reads a streaming body fully into memory here; a repeatable one is
		// used as it is.
		entity = new BufferedHttpEntity(response.getEntity());
	}

	/**
	 * Decoded with the charset the server names, UTF-8 when it names none.
	 */
	public String getResponseBodyAsString() throws IOException {
		return EntityUtils.toString(entity, "UTF-8");
	}

}
