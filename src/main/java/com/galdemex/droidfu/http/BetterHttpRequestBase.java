package com.galdemex.droidfu.http;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;

/**
 * Sends the request built by a subclass on the shared client and reads the whole response before
 * the connection goes back to the pool.
 */
public abstract class BetterHttpRequestBase implements BetterHttpRequest,
		ResponseHandler<BetterHttpResponse> {

	private static final int DEFAULT_RETRIES = 3;

	protected AbstractHttpClient httpClient;

	protected HttpUriRequest request;

	/**
	 * Counts retries after the first try, so 3 allows up to 4 executions of the request.
	 */
	private int retries = DEFAULT_RETRIES;

	private List<Integer> expectedStatusCodes = new ArrayList<Integer>();

	BetterHttpRequestBase(AbstractHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * Takes effect at the next send(), where the retry handler is built.
	 */
	public BetterHttpRequest retries(int retries) {
		this.retries = retries;
		return this;
	}

	/**
	 * Any other status then fails the request; with none given, every status is accepted.
	 */
	public BetterHttpRequest expecting(Integer... httpResponseCodes) {
		expectedStatusCodes = Arrays.asList(httpResponseCodes);
		return this;
	}

	public BetterHttpRequest withTimeout(int timeout) {
		// Set on the request's own parameters, so it overrides the client's 30000 ms read timeout
		// for this request only.
		HttpConnectionParams.setSoTimeout(request.getParams(), timeout);
		return this;
	}

	public String getRequestUrl() {
		return request.getURI().toString();
	}

	/**
	 * Retries only where HttpClient's own handler finds it safe (not after a POST was sent, not on
	 * a refused connection or a timeout). Every failure comes out as a ConnectException whose cause
	 * is the real one.
	 */
	public BetterHttpResponse send() throws ConnectException {
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(retries, false));
		try {
			// With a ResponseHandler, the client releases the connection once handleResponse
			// returns or throws.
			return httpClient.execute(request, this);
		} catch (IOException e) {
			ConnectException ex = new ConnectException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	public HttpUriRequest unwrap() {
		return request;
	}

	public BetterHttpResponse handleResponse(HttpResponse response) throws IOException {
		int status = response.getStatusLine().getStatusCode();
		if (!expectedStatusCodes.isEmpty() && !expectedStatusCodes.contains(status)) {
			// HttpResponseException is an IOException, so send() reports it as a ConnectException
			// as well.
			throw new HttpResponseException(status, "Unexpected status code: " + status);
		}
		return new BetterHttpResponse(response);
	}

}
