package com.galdemex.http;

/**
 * Thrown by {@link HttpUtil} when a request cannot be built or sent.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The cause is kept so getCause() gives the underlying failure.
	 */
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
