/*
 * Serializable model of one navigation entry, filled from a JSON object by the parsing constructor
 * or field by field through setters. Scalar fields come straight from same-named keys, except the
 * navigation address. A "submenus" array is turned into SubMenuItem objects, which parse their own
 * nested data.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem implements Serializable{
	
	private String subMenuType;//栏子目类型
	/**
	 * Filled from the JSON key "url", not "taburl".
	 */
	private String taburl;//导航url
	
	private String type; //导航菜单里面的type
	
	private String name;
	private String icon;
	
	private String countUrl;
	
	public String getTaburl() {
		return taburl;
	}

	public void setTaburl(String taburl) {
		this.taburl = taburl;
	}

	/**
	 * Null unless the JSON has a "submenus" value, so callers must check before iterating.
	 */
	private List<SubMenuItem> submenus=null;
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCountUrl() {
		return countUrl;
	}

	public void setCountUrl(String countUrl) {
		this.countUrl = countUrl;
	}

	public String getSubMenuType() {
		return subMenuType;
	}

	public void setSubMenuType(String subMenuType) {
		this.subMenuType = subMenuType;
	}

	public List<SubMenuItem> getSubmenus() {
		return submenus;
	}

	public void setSubmenus(List<SubMenuItem> submenus) {
		this.submenus = submenus;
	}

	public MenuItem() {
		super();
	}
	
	public MenuItem(JSONObject json) throws HttpException{
		init(json);
	}
	
	/**
	 * Keys that are missing or JSON null leave their field null. A JSONException from any read is
	 * rethrown as HttpException with the message, the whole JSON and the cause; this includes a
	 * submenus value that is not an array or holds a non-object element.
	 */
	private void init(JSONObject json) throws HttpException{
		try {
			if(!json.isNull("type")){
				type = json.getString("type");
			}
			if(!json.isNull("name")){
				name = json.getString("name");
			}
			if(!json.isNull("icon")){
				icon = json.getString("icon");
			}
			if(!json.isNull("countUrl")){
				countUrl = json.getString("countUrl");
			}
			
			if(!json.isNull("subMenuType")){
				subMenuType = json.getString("subMenuType");
			}
			if(!json.isNull("url")){
				taburl = json.getString("url");
			}
			
			if(!json.isNull("submenus")){
				JSONArray jsonSubmenus = json.getJSONArray("submenus");
				int size = jsonSubmenus.length();
				submenus = new ArrayList<SubMenuItem>(size);
				for(int i = 0; i < size; ++ i){
					submenus.add(new SubMenuItem(jsonSubmenus.getJSONObject(i)));
				}
				 
			}
			
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(), jsone);
		}
	}
	
}
