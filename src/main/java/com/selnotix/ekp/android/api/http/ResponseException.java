/*
 * Thrown by HttpClient.httpRequest with the message "HTTP <code>:<body text>".
 */
package com.selnotix.ekp.android.api.http;

/**
 * 服务器返回错误状态码(>=400)
 */
public class ResponseException extends HttpException {

	private static final long serialVersionUID = 1L;

	public ResponseException(String message) {
		super(message);
	}
}
