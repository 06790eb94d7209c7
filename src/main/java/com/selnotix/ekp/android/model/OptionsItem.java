/*
 * Holds one selectable option of a filter, read from a JSON object with "name" and "value" keys.
 * Each field stays null when its key is missing or is JSON null.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选条件的一个选项
 */
public class OptionsItem {

	/**
	 * 显示名
	 */
	private String name;

	/**
	 * 选中时提交的值
	 */
	private String value;

	public OptionsItem(JSONObject json) throws HttpException {
		init(json);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * A JSONException is rethrown as an HttpException. Its message adds the whole JSON text, and
	 * the original exception is kept as the cause.
	 */
	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("name")) {
				this.name = json.getString("name");
			}
			if (!json.isNull("value")) {
				this.value = json.getString("value");
			}
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}
}
