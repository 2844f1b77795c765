package com.galdemex.http;

import org.apache.http.HttpResponse;

/**
 * What {@link HttpUtil#httpRequest} hands back: the server's response, body not yet read.
 */
public class Response {
	private HttpResponse response;

	/**
	 * Kept as given; nothing here reads or releases its entity.
	 */
	public Response(HttpResponse response) {
		this.response = response;
	}
}
