/*
 * Reads only the "version" key; a missing or null key, or the no-argument constructor, leaves
 * version null, and there is no setter.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设计配置器版本
 */
public class DesignVersion {

	/**
	 * 版本号
	 */
	private String version;

	public DesignVersion() {
		super();
	}

	public DesignVersion(JSONObject json) throws HttpException {
		init(json);
	}

	public String getVersion() {
		return version;
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("version")) {
				this.version = json.getString("version");
			}
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}
}
