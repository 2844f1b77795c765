package com.galdemex.droidfu.http;

import java.net.ConnectException;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Makes HTTP requests simple when using the {@link BetterHttp} API.
 */
public interface BetterHttpRequest {

    /**
     * Sets the number of retries.
     */
    public BetterHttpRequest retries(int retries);
    
    /**
     * Sets the formal expectation to the HTTP response code.
     */
    public BetterHttpRequest expecting(Integer... httpResponseCodes);

    /**
     * Sets the socket timeout for the connection in milliseconds.
     */
    public BetterHttpRequest withTimeout(int timeout);

    /**
     * Returns the URL of the request.
     */
    public String getRequestUrl();

    /**
     * Executes the request.
     */
    public BetterHttpResponse send() throws ConnectException;

    /**
     * Allows low-level access to the {@link HttpUriRequest}. Don't do it. 
     */
    public HttpUriRequest unwrap();

}
