/*
 * Serializable model of a menu button, built from a JSON object. Name, icon, url and type are
 * copied when present and non-null. The filter field is read from a nested dataField object.
 * subButtons becomes a list of child ButtonsItems, each built recursively through the same
 * constructor. A JSON error is rethrown as an HttpException carrying the offending JSON text.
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
 * 按钮类
 */
public class ButtonsItem implements Serializable {

	/**
	 * 名字
	 * */
	private String buttonsName;
	/**
	 * 图标
	 * */
	private String buttonsIcon;
	/**
	 * 打开地址
	 * */
	private String buttonsUrl;
	/**
	 * 类型
	 * */
	private String buttonsType;

	/**
	 * 数据过滤字段
	 * */
	private String dataField;

	/**
	 * 过滤字段
	 * */
	private String filterField;

	public String getButtonsIcon() {
		return buttonsIcon;
	}

	public void setButtonsIcon(String buttonsIcon) {
		this.buttonsIcon = buttonsIcon;
	}

	public String getButtonsName() {
		return buttonsName;
	}

	public void setButtonsName(String buttonsName) {
		this.buttonsName = buttonsName;
	}

	public String getButtonsUrl() {
		return buttonsUrl;
	}

	public void setButtonsUrl(String buttonsUrl) {
		this.buttonsUrl = buttonsUrl;
	}

	public String getButtonsType() {
		return buttonsType;
	}

	public void setButtonsType(String buttonsType) {
		this.buttonsType = buttonsType;
	}

	/**
	 * 子类按钮
	 * */
	private List<ButtonsItem> nextbuttons;

	public List<ButtonsItem> getNextbuttons() {
		return nextbuttons;
	}

	public void setNextbuttons(List<ButtonsItem> nextbuttons) {
		this.nextbuttons = nextbuttons;
	}

	public ButtonsItem() {
		super();
	}

	public ButtonsItem(JSONObject json) throws HttpException {

		init(json);
	}

	private void init(JSONObject json) throws HttpException {
		try {

			// isNull is true for a missing key and for JSON null alike, so either case leaves the
			// field null.
			if (!json.isNull("icon")) {
				this.buttonsIcon = json.getString("icon");
			}
			if (!json.isNull("name")) {
				this.buttonsName = json.getString("name");
			}
			if (!json.isNull("url")) {
				this.buttonsUrl = json.getString("url");
			}
			if (!json.isNull("type")) {
				this.buttonsType = json.getString("type");
			}

			// Only filterField is taken from the nested object.
			if (!json.isNull("dataField")) {
				JSONObject jsondataField = json.getJSONObject("dataField");
				if (!jsondataField.isNull("filterField")) {
					this.filterField = jsondataField.getString("filterField");
				}
			}

			// Nesting depth follows the JSON. A child's failure arrives as an HttpException, which
			// this catch does not intercept, so it ends the whole parse unchanged.
			if (!json.isNull("subButtons")) {
				JSONArray jsonsetbuttons = json.getJSONArray("subButtons");
				int size = jsonsetbuttons.length();
				// Without subButtons, nextbuttons stays null rather than empty, so callers must
				// check for null.
				nextbuttons = new ArrayList<ButtonsItem>(size);

				for (int i = 0; i < size; i++) {
					nextbuttons.add(new ButtonsItem(jsonsetbuttons
							.getJSONObject(i)));
				}
			}
		} catch (JSONException jsone) {

			// The message joins the parser error and the full JSON text, for example "No value for
			// name:{...}".
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}

	public String getDataField() {
		return dataField;
	}

	public void setDataField(String dataField) {
		this.dataField = dataField;
	}

	public String getFilterField() {
		return filterField;
	}

	public void setFilterField(String filterField) {
		this.filterField = filterField;
	}

}
