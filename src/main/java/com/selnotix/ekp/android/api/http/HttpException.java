/*
 * Checked base exception for the HTTP layer, extended by ResponseException and HttpAuthException.
 */
package com.selnotix.ekp.android.api.http;

/**
 * HTTP请求或数据解析失败时抛出的异常
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	/**
	 * Used to keep the underlying IOException or JSONException as the cause.
	 */
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
