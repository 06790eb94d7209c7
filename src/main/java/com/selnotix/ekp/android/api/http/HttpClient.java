/*
 * Wraps one Apache DefaultHttpClient whose connect timeout, read timeout, user agent and UTF-8
 * content charset come from Configuration and the ENCODING constant. get and post both funnel into
 * httpRequest, which builds a GET or a form-encoded POST, executes it and wraps the reply in a
 * Response whose body is read at once. Replies with a status of 400 or more become
 * ResponseException carrying the code and body text. I/O failures become HttpException with the
 * original exception kept as cause.
 */
package com.selnotix.ekp.android.api.http;

import com.selnotix.ekp.android.model.Configuration;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 对Apache DefaultHttpClient的封装
 * 
 * 整个应用共用一个DefaultHttpClient，其cookie会在各次请求之间保留(即登录会话)；
 * 连接池允许界面线程、任务线程和图片下载同时发请求。
 */
public class HttpClient {

	private static final String ENCODING = "UTF-8";

	private final DefaultHttpClient mClient;

	public HttpClient() {
		HttpParams params = new BasicHttpParams();
		// HttpConnectionParams takes both timeouts in milliseconds; a value of zero means wait
		// indefinitely.
		HttpConnectionParams.setConnectionTimeout(params, Configuration.getConnectionTimeout());
		HttpConnectionParams.setSoTimeout(params, Configuration.getReadTimeout());
		HttpProtocolParams.setUserAgent(params, Configuration.getUserAgent());
		HttpProtocolParams.setContentCharset(params, ENCODING);
		// The cookie store lives inside this client, so every request made through the same
		// HttpClient instance shares one session.
		mClient = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
	}

	/**
	 * 底层的DefaultHttpClient(可取其cookie，如登录会话)
	 */
	public DefaultHttpClient getDefaultHttpClient() {
		return mClient;
	}

	public Response get(String url) throws HttpException {
		return httpRequest(url, null, false, "GET");
	}

	public Response post(String url, ArrayList<BasicNameValuePair> params,
			boolean authenticated) throws HttpException {
		return httpRequest(url, params, authenticated, "POST");
	}

	/**
	 * 发送请求：POST的参数按UTF-8表单编码放在请求体中；GET只有get(url)使用，不带参数
	 * 
	 * @param authenticated
	 *            登录状态由cookie保持，此标志不另加认证信息
	 * @param method
	 *            "POST"或"GET"
	 * @throws ResponseException
	 *             服务器返回的状态码>=400
	 * @throws HttpException
	 *             网络读写失败
	 */
	public Response httpRequest(String url, ArrayList<BasicNameValuePair> params,
			boolean authenticated, String method) throws HttpException {
		HttpUriRequest request;
		try {
			// Any method string other than POST, in any letter case, falls through to GET, and a
			// GET never sends the params list even if one is passed.
			if ("POST".equalsIgnoreCase(method)) {
				HttpPost post = new HttpPost(url);
				// Parameters go into the request body as application/x-www-form-urlencoded, with
				// names and values percent-encoded as UTF-8.
				post.setEntity(new UrlEncodedFormEntity(params, ENCODING));
				request = post;
			} else {
				request = new HttpGet(url);
			}
			// The Response constructor reads the whole entity here, so the status check below can
			// still read the body text.
			Response res = new Response(mClient.execute(request));
			// Example: a 404 reply with body "not found" throws ResponseException("HTTP 404:not
			// found"). ResponseException is not an IOException, so it passes the catch below
			// unchanged.
			if (res.getStatusCode() >= 400) {
				throw new ResponseException("HTTP " + res.getStatusCode() + ":"
						+ res.asString());
			}
			return res;
		} catch (IOException ioe) {
			throw new HttpException(ioe.getMessage(), ioe);
		}
	}
}
