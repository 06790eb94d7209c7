/*
 * Serializable model of a button, built from JSON whose plain keys icon, name, url and type map to
 * the nextbuttons fields. A filter field name is taken from a nested dataField object. Setters let
 * the same fields be filled without JSON.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NextButton  implements Serializable {

	// 筛选字段
	private String nextfilterField;
	
	
	public String getNextfilterField() {
		return nextfilterField;
	}
	public void setNextfilterField(String nextfilterField) {
		this.nextfilterField = nextfilterField;
	}
	private String nextbuttonsIcon;
	private String nextbuttonsName;
	private String nextbuttonsUrl;
	private String nextbuttonsType;
	// 筛选栏
	private String nextdataField;
	
	
	
	/**
	 * Never set by the JSON constructor; only the setter fills it.
	 */
	public String getNextdataField() {
		return nextdataField;
	}
	public void setNextdataField(String nextdataField) {
		this.nextdataField = nextdataField;
	}
	public String getNextbuttonsIcon() {
		return nextbuttonsIcon;
	}
	public void setNextbuttonsIcon(String nextbuttonsIcon) {
		this.nextbuttonsIcon = nextbuttonsIcon;
	}
	public String getNextbuttonsName() {
		return nextbuttonsName;
	}
	public void setNextbuttonsName(String nextbuttonsName) {
		this.nextbuttonsName = nextbuttonsName;
	}
	public String getNextbuttonsUrl() {
		return nextbuttonsUrl;
	}
	public void setNextbuttonsUrl(String nextbuttonsUrl) {
		this.nextbuttonsUrl = nextbuttonsUrl;
	}
	public String getNextbuttonsType() {
		return nextbuttonsType;
	}
	public void setNextbuttonsType(String nextbuttonsType) {
		this.nextbuttonsType = nextbuttonsType;
	}
	public NextButton() {
		super();
	}
	public NextButton(JSONObject json) throws HttpException{
		init(json);
	}
	/**
	 * Missing or JSON-null keys are skipped and leave their fields null; any JSONException is
	 * rethrown as HttpException carrying the message, the full JSON and the cause.
	 */
	private void init(JSONObject json) throws HttpException{
		try {
			if(!json.isNull("icon")){
				nextbuttonsIcon = json.getString("icon");
			}
			if(!json.isNull("name")){
				nextbuttonsName = json.getString("name");
			}
			if(!json.isNull("url")){
				nextbuttonsUrl = json.getString("url");
			}
			if(!json.isNull("type")){
				nextbuttonsType = json.getString("type");
			}
			// dataField must be a JSON object or parsing fails. Only its filterField key is read,
			// and nothing from it goes into nextdataField.
			if(!json.isNull("dataField")){
				JSONObject jsondataField = json.getJSONObject("dataField");
				if(!jsondataField.isNull("filterField")){
					nextfilterField = jsondataField.getString("filterField");
				}
			}
		
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(), jsone);
		}
	}
	
}
