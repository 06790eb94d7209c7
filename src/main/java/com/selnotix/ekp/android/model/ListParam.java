/*
 * Holds the settings for a paged list request: the request address, the names of the start,
 * page-number and row-size fields, and the public start, keyword and module values. Values arrive
 * through the setters, the two value constructors, or the JSON constructor, which reads only the
 * four private fields.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class ListParam {
	/**
	 * Name of the start-offset field; neither value constructor sets it, so only JSON or the
	 * setter fills it.
	 */
	private String startField;
	
	public String start;// 起始数
	
	private String pagenoField;//页数字段
	
	
	private String rowsizeField;//行数字段
	
	private String docUrl;//列表请求地址
	
	
	public String getStartField() {
		return startField;
	}

	public void setStartField(String startField) {
		this.startField = startField;
	}

	public String getPagenoField() {
		return pagenoField;
	}

	public void setPagenoField(String pagenoField) {
		this.pagenoField = pagenoField;
	}

	public String getRowsizeField() {
		return rowsizeField;
	}

	public void setRowsizeField(String rowsizeField) {
		this.rowsizeField = rowsizeField;
	}

	public String getDocUrl() {
		return docUrl;
	}

	public void setDocUrl(String docUrl) {
		this.docUrl = docUrl;
	}
	
	public ListParam(JSONObject json) throws HttpException{
		init(json);
	}
	
	public ListParam(){}
	
	/**
	 * Leaves startField null; the public values are stored exactly as given.
	 */
	public ListParam(String docUrl,String pagenoField,String rowsizeField,String start,String keyword,String modelName){
		this.setDocUrl(docUrl);
		this.setRowsizeField(rowsizeField);
		this.setPagenoField(pagenoField);
		this.start = start;
		this.keyword = keyword;
		this.modelName = modelName;
	}
	
	public ListParam(String docUrl,String pagenoField,String rowsizeField){
		this.setDocUrl(docUrl);
		this.setRowsizeField(rowsizeField);
		this.setPagenoField(pagenoField);
	}
	/**
	 * Each key is tested with isNull first, so a missing or JSON-null key leaves its field
	 * unchanged instead of failing. A JSONException is rethrown as HttpException with the error
	 * text, the full JSON and the original cause.
	 */
	private void init(JSONObject json) throws HttpException{
		try {
			if(!json.isNull("startField")){
				startField = json.getString("startField");
			}
			if(!json.isNull("pagenoField")){
				pagenoField = json.getString("pagenoField");
			}
			if(!json.isNull("rowsizeField")){
				rowsizeField = json.getString("rowsizeField");
			}
			if(!json.isNull("docUrl")){
				docUrl = json.getString("docUrl");
			}
			
			
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(), jsone);
		}
	}
	// 关键字
	public String keyword;
	
	// 模块名
	public String modelName;
}
