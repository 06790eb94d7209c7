/*
 * Serializable model of a submenu entry, built from a JSON object or through setters. The parsing
 * constructor copies string keys into fields and turns a "buttons" array into ButtonsItem objects.
 * It turns a "submenus" array into further SubMenuItem objects that run the same parsing, so a
 * whole tree is built from one JSON object. Lists that the JSON does not supply stay null.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubMenuItem  implements Serializable {

	private String message;//当Type为message时才存储的消息
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	private String relogin;  //当导航type为relogin，其子目name为重新登录
	
	public String getRelogin() {
		return relogin;
	}

	public void setRelogin(String relogin) {
		this.relogin = relogin;
	}


	private String errorpage;//当导航type为errorpage，存储跳转目标URL
	
	public String getErrorpage() {
		return errorpage;
	}

	public void setErrorpage(String errorpage) {
		this.errorpage = errorpage;
	}

	private String modelName;
	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}


	private String subMenuType ;//tab栏子目类型

	public String getSubMenuType() {
		return subMenuType;
	}

	public void setSubMenuType(String subMenuType) {
		this.subMenuType = subMenuType;
	}
	
	// 嵌套 子菜单
	private List<SubMenuItem> tabsubmenus=null;

	/**
	 * Filled from the JSON key "submenus" and null when that key is missing or JSON null.
	 */
	public List<SubMenuItem> getTabsubmenus() {
		return tabsubmenus;
	}

	public void setTabsubmenus(List<SubMenuItem> tabsubmenus) {
		this.tabsubmenus = tabsubmenus;
	}

	
	// 工具栏
	private List<ButtonsItem> buttons=null;
	
	/**
	 * Filled from the JSON "buttons" array, one ButtonsItem per element; null when the key is
	 * missing.
	 */
	public List<ButtonsItem> getButtons() {
		return buttons;
	}

	public void setButtons(List<ButtonsItem> buttons) {
		this.buttons = buttons;
	}

	private String appType;

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	private String downLoadUrl;

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	private String createUrl;

	public String getCreateUrl() {
		return createUrl;
	}

	public void setCreateUrl(String createUrl) {
		this.createUrl = createUrl;
	}

	public SubMenuItem() {
		super();
	}

	private String type; //导航菜单里面的type
	
	private String name;
	
	private String icon;
	
	private String countUrl;
	
	private String contentUrl;
	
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
	
	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public SubMenuItem(JSONObject json) throws HttpException{
		init(json);
	}
	
	/**
	 * Every key is checked with isNull before reading, so absent keys leave fields null rather
	 * than throwing. Fields are copied whatever the type value is, so message, relogin and
	 * errorpage are kept even when type does not match.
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
			if(!json.isNull("contentUrl")){
				contentUrl = json.getString("contentUrl");
			}
			if(!json.isNull("createUrl")){
				createUrl = json.getString("createUrl");
			}
			if(!json.isNull("appType")){
				appType = json.getString("appType");
			}
			if(!json.isNull("downLoadUrl")){
				downLoadUrl = json.getString("downLoadUrl");
			}
			if(!json.isNull("modelName")){
				modelName = json.getString("modelName");
			}
			if(!json.isNull("subMenuType")){
				subMenuType = json.getString("subMenuType");
			}
			if(!json.isNull("message")){
				message = json.getString("message");
			}
			if(!json.isNull("relogin")){
				relogin = json.getString("relogin");
			}
			if(!json.isNull("errorpage")){
				errorpage = json.getString("errorpage");
			}
			if(!json.isNull("buttons")){
				// A "buttons" value that is not an array, or an element that is not an object,
				// throws JSONException and stops the whole parse.
				JSONArray jsonbuttons = json.getJSONArray("buttons");
				int size = jsonbuttons.length();
				buttons = new ArrayList<ButtonsItem>(size);
				for(int i = 0; i < size; ++ i){
					buttons.add(new ButtonsItem(jsonbuttons.getJSONObject(i)));
				}
			}
			if(!json.isNull("submenus")){
				JSONArray jsonSubmenus = json.getJSONArray("submenus");
				int size = jsonSubmenus.length();
				// Each element is parsed by a new SubMenuItem, which recurses into its own
				// submenus, so recursion depth matches the JSON nesting depth.
				tabsubmenus = new ArrayList<SubMenuItem>(size);
				for(int i = 0; i < size; ++ i){
					tabsubmenus.add(new SubMenuItem(jsonSubmenus.getJSONObject(i)));
				}
				 
			}
			
		} catch (JSONException jsone) {
			// Rethrown as HttpException with the parse error text, the full JSON object being
			// parsed, and the original cause.
			throw new HttpException(jsone.getMessage() + ":" + json.toString(), jsone);
		}
	}
	
}
