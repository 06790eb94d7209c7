/*
 * Holds the version-info path and the server-config path read from a JSON object. A missing or
 * null key leaves its field null, and a JSON error becomes an HttpException carrying the JSON
 * text. The no-argument constructor leaves both paths unset for the setters.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigInfo {

	/**
	 * 版本信息路径
	 */
	private String versionUrl;

	/**
	 * 服务器配置路径
	 */
	private String cfgUrl;

	public String getVersionUrl() {
		return versionUrl;
	}

	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}

	public String getCfgUrl() {
		return cfgUrl;
	}

	public void setCfgUrl(String cfgUrl) {
		this.cfgUrl = cfgUrl;
	}

	public ConfigInfo(JSONObject jsonObj) throws HttpException {
		init(jsonObj);
	}

	public ConfigInfo() {
		super();
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("versionUrl")) {
				this.versionUrl = json.getString("versionUrl");
			}
			if (!json.isNull("cfgUrl")) {
				this.cfgUrl = json.getString("cfgUrl");
			}
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}
}
