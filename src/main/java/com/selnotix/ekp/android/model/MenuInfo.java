/*
 * Parses a menu response into a version string and a list of MenuItem objects, one built from each
 * element of the "menus" array. Two lookups then scan those items for count URLs.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuInfo {
	
	private String menuVersion;//菜单版本号
	
	/**
	 * Stays null until JSON supplies "menus" or the setter runs, so getMenus can return null.
	 */
	private List<MenuItem> menus=null;//子菜单

	public MenuInfo() {
		super();
	}
	
	public MenuInfo(JSONObject json) throws HttpException{
		init(json);
	}
	
	/**
	 * Overwrites url at each item with a non-null countUrl, so the last such item wins: count URLs
	 * null, a, b give b. Returns an empty string when no item has one.
	 */
	public String getToDoCountUrl() {
		String url = "";
		if (menus != null && menus.size() > 0) {
			for (int i = 0; i < menus.size(); i++) {
				MenuItem item = menus.get(i);
				if (item != null && item.getCountUrl() != null) {
					url = item.getCountUrl();
				}
			}
		}
		return url;
	}
	/**
	 * Returns every non-null count URL in menu order, and an empty list rather than null when
	 * there are no menus.
	 */
	public List<String> getToDoCountUrls() {
		List<String> urls=new ArrayList<String>();
		if (menus != null && menus.size() > 0) {
			for (int i = 0; i < menus.size(); i++) {
				MenuItem item = menus.get(i);
				if (item != null &&item.getCountUrl() != null) {
					urls.add(item.getCountUrl());
				}
			}
		}
		return urls;
	}
	public String getMenuVersion() {
		return menuVersion;
	}

	public List<MenuItem> getMenus() {
		return menus;
	}

	public void setMenus(List<MenuItem> menus) {
		this.menus = menus;
	}

	public void setMenuVersion(String menuVersion) {
		this.menuVersion = menuVersion;
	}

	private void init(JSONObject json) throws HttpException{
		try {
			if(!json.isNull("menuVersion")){
				menuVersion = json.getString("menuVersion");
			}
			if(!json.isNull("menus")){
				JSONArray jsonMenus = json.getJSONArray("menus");
				int size = jsonMenus.length();
				menus = new ArrayList<MenuItem>(size);
				for(int i = 0; i < size; ++ i){
					menus.add(new MenuItem(jsonMenus.getJSONObject(i)));
				}
			}
			
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(), jsone);
		}
	}
	
}
