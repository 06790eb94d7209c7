/*
 * Parses the design configuration object into string fields, one per JSON key, exposed through
 * getters and setters. The JSON constructor runs init, which reads every key through the getString
 * helper, so a missing or null key leaves its field null instead of failing. The no-argument
 * constructor leaves all fields null for callers that fill them through setters. version has no
 * setter, so only the JSON constructor can set it. Every value stays a string, port and
 * list_rowsize included, so callers parse numbers themselves.
 */
package com.selnotix.ekp.android.model;

import com.selnotix.ekp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设计配置器信息(服务器地址、字段名等)，各项同时缓存在同名的配置项中
 */
public class DesignInfo {

	/**
	 * 版本号
	 */
	private String version;
	private String configVersionUrl; // 设计文件版本地址
	private String iconDetailUrl; // 图标配置地址
	private String menuDetailUrl; // 菜单配置地址
	private String firsttSearchUrl; // 搜索地址
	private String settingMsgUrl; // 消息设置地址
	private String requestMsgUrl; // 推送消息查询地址
	private String host; // 推送服务器地址
	private String port; // 推送服务器端口
	private String apiKey; // 推送apikey
	private String keywordFieldsearch; // 搜索关键字字段名
	private String modelNameFieldsearch; // 搜索模块名字段名
	private String loginUrl; // 登录地址
	private String loginNameField; // 登录用户名字段名
	private String loginPasswordField; // 登录密码字段名
	private String loginRedirectto; // 登录后跳转地址
	private String loginCookieUrl; // 获取cookie的地址
	private String logoutUrl; // 注销地址
	private String listPagenoField; // 列表页码字段名
	/**
	 * Held as text exactly as sent by the server; nothing here converts it to a number.
	 */
	private String listRowsize; // 列表每页条数
	private String listRowsizeField; // 列表每页条数字段名
	private String listStartField; // 列表起始字段名

	/**
	 * getVersion on an instance built this way always returns null.
	 */
	public DesignInfo() {
		super();
	}

	/**
	 * If reading any key fails, HttpException escapes and the half-filled object never reaches the
	 * caller.
	 */
	public DesignInfo(JSONObject json) throws HttpException {
		init(json);
	}

	public String getVersion() {
		return version;
	}

	public String getConfigVersionUrl() {
		return configVersionUrl;
	}

	public void setConfigVersionUrl(String configVersionUrl) {
		this.configVersionUrl = configVersionUrl;
	}

	public String getIconDetailUrl() {
		return iconDetailUrl;
	}

	public void setIconDetailUrl(String iconDetailUrl) {
		this.iconDetailUrl = iconDetailUrl;
	}

	public String getMenuDetailUrl() {
		return menuDetailUrl;
	}

	public void setMenuDetailUrl(String menuDetailUrl) {
		this.menuDetailUrl = menuDetailUrl;
	}

	public String getFirsttSearchUrl() {
		return firsttSearchUrl;
	}

	public void setFirsttSearchUrl(String firsttSearchUrl) {
		this.firsttSearchUrl = firsttSearchUrl;
	}

	public String getSettingMsgUrl() {
		return settingMsgUrl;
	}

	public void setSettingMsgUrl(String settingMsgUrl) {
		this.settingMsgUrl = settingMsgUrl;
	}

	public String getRequestMsgUrl() {
		return requestMsgUrl;
	}

	public void setRequestMsgUrl(String requestMsgUrl) {
		this.requestMsgUrl = requestMsgUrl;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getKeywordFieldsearch() {
		return keywordFieldsearch;
	}

	public void setKeywordFieldsearch(String keywordFieldsearch) {
		this.keywordFieldsearch = keywordFieldsearch;
	}

	public String getModelNameFieldsearch() {
		return modelNameFieldsearch;
	}

	public void setModelNameFieldsearch(String modelNameFieldsearch) {
		this.modelNameFieldsearch = modelNameFieldsearch;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getLoginNameField() {
		return loginNameField;
	}

	public void setLoginNameField(String loginNameField) {
		this.loginNameField = loginNameField;
	}

	public String getLoginPasswordField() {
		return loginPasswordField;
	}

	public void setLoginPasswordField(String loginPasswordField) {
		this.loginPasswordField = loginPasswordField;
	}

	public String getLoginRedirectto() {
		return loginRedirectto;
	}

	public void setLoginRedirectto(String loginRedirectto) {
		this.loginRedirectto = loginRedirectto;
	}

	public String getLoginCookieUrl() {
		return loginCookieUrl;
	}

	public void setLoginCookieUrl(String loginCookieUrl) {
		this.loginCookieUrl = loginCookieUrl;
	}

	public String getLogoutUrl() {
		return logoutUrl;
	}

	public void setLogoutUrl(String logoutUrl) {
		this.logoutUrl = logoutUrl;
	}

	public String getListPagenoField() {
		return listPagenoField;
	}

	public void setListPagenoField(String listPagenoField) {
		this.listPagenoField = listPagenoField;
	}

	public String getListRowsize() {
		return listRowsize;
	}

	public void setListRowsize(String listRowsize) {
		this.listRowsize = listRowsize;
	}

	public String getListRowsizeField() {
		return listRowsizeField;
	}

	public void setListRowsizeField(String listRowsizeField) {
		this.listRowsizeField = listRowsizeField;
	}

	public String getListStartField() {
		return listStartField;
	}

	public void setListStartField(String listStartField) {
		this.listStartField = listStartField;
	}

	private void init(JSONObject json) throws HttpException {
		try {
			// Keys are read independently in sequence; the first read that fails stops the rest.
			version = getString(json, "version");
			configVersionUrl = getString(json, "configVersionUrl");
			iconDetailUrl = getString(json, "iconDetailUrl");
			menuDetailUrl = getString(json, "menuDetailUrl");
			firsttSearchUrl = getString(json, "firsttSearchUrl");
			settingMsgUrl = getString(json, "settingMsgUrl");
			requestMsgUrl = getString(json, "requestMsgUrl");
			host = getString(json, "host");
			port = getString(json, "port");
			// The JSON key is lowercase "apikey", while the field and accessors spell it apiKey.
			apiKey = getString(json, "apikey");
			// The JSON keys "keywordField" and "modelNameField" fill fields whose names carry an
			// extra "search" suffix.
			keywordFieldsearch = getString(json, "keywordField");
			modelNameFieldsearch = getString(json, "modelNameField");
			// The login, logout and list keys use underscores in JSON; for example "login_url"
			// fills loginUrl and "list_pagenoField" fills listPagenoField.
			loginUrl = getString(json, "login_url");
			loginNameField = getString(json, "login_nameField");
			loginPasswordField = getString(json, "login_passwordField");
			loginRedirectto = getString(json, "login_redirectto");
			loginCookieUrl = getString(json, "login_cookieUrl");
			logoutUrl = getString(json, "logout_url");
			listPagenoField = getString(json, "list_pagenoField");
			listRowsize = getString(json, "list_rowsize");
			listRowsizeField = getString(json, "list_rowsizeField");
			listStartField = getString(json, "list_startField");
		} catch (JSONException jsone) {
			// The message ends with the whole JSON text, so whoever handles the exception sees the
			// offending payload.
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}

	/**
	 * 没有该项时为null
	 */
	private static String getString(JSONObject json, String key)
			throws JSONException {
		// Example: both {"host":null} and {} give host == null without an exception.
		return json.isNull(key) ? null : json.getString(key);
	}
}
