/*
 * Carries login data in two ways. The no-argument constructor and the setters hold what the user
 * types. The JSON constructor fills only the display name and the session timeout returned by a
 * successful login.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户
 */
public class User {

	/**
	 * 登录名
	 */
	private String loginName;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 显示名(登录成功时服务器返回)
	 */
	private String username;

	/**
	 * 会话有效时长(分钟)
	 */
	private String timeout;

	public User() {
		super();
	}

	/**
	 * 登录返回的数据
	 */
	public User(JSONObject json) throws HttpException {
		init(json);
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Returns the timeout exactly as the server sent it, as text in minutes. It is null when the
	 * login JSON had no "timeout" key, and it is never parsed here.
	 */
	public String getTimerout() {
		return timeout;
	}

	/**
	 * A key that is absent or JSON null leaves its field untouched. A JSONException becomes an
	 * HttpException carrying the JSON text.
	 */
	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("username")) {
				this.username = json.getString("username");
			}
			if (!json.isNull("timeout")) {
				this.timeout = json.getString("timeout");
			}
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}
}
