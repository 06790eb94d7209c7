/*
 * Captures the status code, raw body bytes and charset from an Apache HttpResponse, so the body
 * can be read as text, JSON or a stream any number of times. The JSON methods wrap parse errors in
 * HttpException whose message appends the raw text.
 */
package com.selnotix.ekp.android.api.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次HTTP请求的返回结果，返回内容在构造时已全部读出(连接随即释放)
 */
public class Response {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final int statusCode;

	private final byte[] body;

	private final Charset charset;

	public Response(HttpResponse res) throws IOException {
		statusCode = res.getStatusLine().getStatusCode();
		HttpEntity entity = res.getEntity();
		// A reply with no entity gets an empty body, so asString returns "" and both JSON methods
		// throw HttpException.
		if (entity == null) {
			body = new byte[0];
			charset = UTF8;
		} else {
			// 服务器没有声明编码时按UTF-8
			ContentType type = ContentType.get(entity);
			Charset cs = type != null ? type.getCharset() : null;
			// Example: "text/html; charset=GBK" decodes with GBK, while "application/json" without
			// a charset falls back to UTF-8.
			charset = cs != null ? cs : UTF8;
			body = EntityUtils.toByteArray(entity);
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * 返回内容的文本
	 */
	public String asString() {
		// Decodes a new String from the stored bytes on each call.
		return new String(body, charset);
	}

	public JSONObject asJSONObject() throws HttpException {
		String text = asString();
		try {
			return new JSONObject(text);
		} catch (JSONException jsone) {
			// The message is the parser error, a colon, then the full response text.
			throw new HttpException(jsone.getMessage() + ":" + text, jsone);
		}
	}

	/**
	 * 服务器返回的若是JSON对象(如未登录时的错误信息)，异常信息中第一个":"之后即为该对象的第一个值
	 */
	public JSONArray asJSONArray() throws HttpException {
		String text = asString();
		try {
			return new JSONArray(text);
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + text, jsone);
		}
	}

	/**
	 * 返回内容的输入流(如下载附件)
	 */
	public InputStream asStream() {
		// Each call returns a fresh stream over the same bytes, starting at the beginning.
		return new ByteArrayInputStream(body);
	}
}
