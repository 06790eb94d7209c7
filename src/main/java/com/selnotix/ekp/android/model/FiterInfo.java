/*
 * Parses the filter definition reply: an optional server message and relogin flag, a list of
 * filter categories built through Filterslist, and a list of ButtonsItem. Each key is read only
 * when present and non-null, so absent arrays leave null lists. The no-argument constructor gives
 * an object whose getters all return null.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选定义：筛选类别和提交筛选用的按钮
 */
public class FiterInfo {

	private List<Filterslist> filters;

	/**
	 * 第一个按钮给出筛选结果地址和筛选字段名
	 */
	private List<ButtonsItem> buttons;

	/**
	 * 服务器拒绝时的提示信息
	 */
	private String message;

	/**
	 * "true"表示需要重新登录
	 */
	private String relogin;

	public FiterInfo() {
		super();
	}

	public FiterInfo(JSONObject json) throws HttpException {
		init(json);
	}

	public List<Filterslist> getFilters() {
		return filters;
	}

	public List<ButtonsItem> getButtons() {
		return buttons;
	}

	public String getMessage() {
		return message;
	}

	public String getRelogin() {
		return relogin;
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("message")) {
				this.message = json.getString("message");
			}
			if (!json.isNull("relogin")) {
				this.relogin = json.getString("relogin");
			}
			// Categories are parsed element by element, and a Filterslist failure throws
			// HttpException straight out of this constructor.
			if (!json.isNull("filters")) {
				JSONArray jsonFilters = json.getJSONArray("filters");
				int size = jsonFilters.length();
				filters = new ArrayList<Filterslist>(size);
				for (int i = 0; i < size; i++) {
					filters.add(new Filterslist(jsonFilters.getJSONObject(i)));
				}
			}
			// Buttons keep the array's order, so index 0 is the first button the server sent.
			if (!json.isNull("buttons")) {
				JSONArray jsonButtons = json.getJSONArray("buttons");
				int size = jsonButtons.length();
				buttons = new ArrayList<ButtonsItem>(size);
				for (int i = 0; i < size; i++) {
					buttons.add(new ButtonsItem(jsonButtons.getJSONObject(i)));
				}
			}
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}
}
