/*
 * Holds an icon name and URL, either parsed from JSON, where missing or null keys leave a field
 * null, or built from a URL alone, in which case the name stays null.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个图标：名字和下载地址
 */
public class IconItem {

	/**
	 * 图标名(与菜单的图标名对应)
	 */
	private String name;

	/**
	 * 图标地址
	 */
	private String url;

	/**
	 * 只有地址的图片(背景、banner等)
	 */
	public IconItem(String url) {
		this.url = url;
	}

	public IconItem(JSONObject json) throws HttpException {
		init(json);
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("name")) {
				this.name = json.getString("name");
			}
			if (!json.isNull("url")) {
				this.url = json.getString("url");
			}
		} catch (JSONException jsone) {
			// The message carries the parser error followed by the whole JSON text.
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}
}
