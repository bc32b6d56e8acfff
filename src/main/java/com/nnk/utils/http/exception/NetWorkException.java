package com.nnk.utils.http.exception;

/**
 * Thrown by every HttpClientUtils call when a request fails.
 */
public class NetWorkException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the message is kept, with no cause, so callers see just this text.
	 */
	public NetWorkException(String message) {
		super(message);
	}
}
