/*
 * One row of a document list, parsed from JSON with each string read only when its key is present
 * and non-null, and "buttons" turned into a list of ButtonsItem. flagforcolor is never read from
 * JSON; it starts null and only setFlagforcolor changes it. Because the class is Serializable,
 * every object it holds, including each ButtonsItem, must itself be serializable for an instance
 * to be written out.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表中的一条文档
 */
public class DocItem implements Serializable {

	/**
	 * 标题
	 */
	private String subject;

	/**
	 * 摘要
	 */
	private String summary;

	/**
	 * 打开地址
	 */
	private String url;

	/**
	 * 类型: doc | list | listTab | cate
	 */
	private String type;

	/**
	 * 分类(cate)下的按钮
	 */
	private List<ButtonsItem> buttons;

	/**
	 * 标记已点击过的行("b")，列表据此改变颜色
	 */
	private String flagforcolor;

	public DocItem(JSONObject json) throws HttpException {
		init(json);
	}

	public String getSubject() {
		return subject;
	}

	public String getSummary() {
		return summary;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public List<ButtonsItem> getButtons() {
		return buttons;
	}

	public String getFlagforcolor() {
		return flagforcolor;
	}

	public void setFlagforcolor(String flagforcolor) {
		this.flagforcolor = flagforcolor;
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("subject")) {
				this.subject = json.getString("subject");
			}
			if (!json.isNull("summary")) {
				this.summary = json.getString("summary");
			}
			if (!json.isNull("url")) {
				this.url = json.getString("url");
			}
			if (!json.isNull("type")) {
				this.type = json.getString("type");
			}
			// Without a "buttons" key the list stays null rather than empty.
			if (!json.isNull("buttons")) {
				JSONArray jsonButtons = json.getJSONArray("buttons");
				int size = jsonButtons.length();
				buttons = new ArrayList<ButtonsItem>(size);
				for (int i = 0; i < size; i++) {
					// Buttons keep the array's order; for example, two array entries give a
					// two-element list.
					buttons.add(new ButtonsItem(jsonButtons.getJSONObject(i)));
				}
			}
		} catch (JSONException jsone) {
			// The message carries the parser error followed by the whole JSON text.
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}
}
