/*
 * Parses one filter category: its name, its settingId and the options array, each element turned
 * into an OptionsItem in array order. Missing or null keys leave their fields null, options
 * included, so a category without an options key has a null list rather than an empty one.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个筛选类别及其选项
 */
public class Filterslist {

	/**
	 * 类别名
	 */
	private String name;

	/**
	 * 类别id，筛选时随选中值一起提交
	 */
	private String settingId;

	/**
	 * 选项
	 */
	private List<OptionsItem> options;

	public Filterslist(JSONObject json) throws HttpException {
		init(json);
	}

	public String getName() {
		return name;
	}

	public String getSettingId() {
		return settingId;
	}

	public List<OptionsItem> getOptions() {
		return options;
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("name")) {
				this.name = json.getString("name");
			}
			if (!json.isNull("settingId")) {
				this.settingId = json.getString("settingId");
			}
			if (!json.isNull("options")) {
				JSONArray jsonOptions = json.getJSONArray("options");
				int size = jsonOptions.length();
				options = new ArrayList<OptionsItem>(size);
				for (int i = 0; i < size; i++) {
					options.add(new OptionsItem(jsonOptions.getJSONObject(i)));
				}
			}
		} catch (JSONException jsone) {
			// A malformed element, such as a non-object entry in "options", makes the whole
			// category fail with an HttpException carrying the full JSON text.
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}
}
