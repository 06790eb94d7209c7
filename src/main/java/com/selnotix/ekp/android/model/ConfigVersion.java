/*
 * Holds the menu version and icon version strings read from a JSON object. A missing or null key
 * leaves its field null, and a JSON error is rethrown as an HttpException with the JSON text
 * appended. The no-argument constructor leaves both unset for the setters to fill.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigVersion {

	public ConfigVersion() {
		super();
	}

	/**
	 * 版本号
	 */
	private String menuVersion;

	/**
	 * 图标版本号
	 */
	private String iconVersion;

	public String getMenuVersion() {
		return menuVersion;
	}

	public void setMenuVersion(String menuVersion) {
		this.menuVersion = menuVersion;
	}

	public String getIconVersion() {
		return iconVersion;
	}

	public void setIconVersion(String iconVersion) {
		this.iconVersion = iconVersion;
	}

	public ConfigVersion(JSONObject jsonObj) throws HttpException{
		init(jsonObj);
	}
	
	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("menuVersion")) {
				this.menuVersion = json.getString("menuVersion");
			}
			if (!json.isNull("iconVersion")) {
				this.iconVersion = json.getString("iconVersion");
			}
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}
}
