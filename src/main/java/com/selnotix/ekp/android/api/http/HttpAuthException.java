/*
 * Checked subtype of HttpException, so any handler catching HttpException also receives it.
 */
package com.selnotix.ekp.android.api.http;

/**
 * 登录验证失败，message为服务器返回的错误信息
 */
public class HttpAuthException extends HttpException {

	private static final long serialVersionUID = 1L;

	public HttpAuthException(String message) {
		super(message);
	}
}
