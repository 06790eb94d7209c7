/*
 * Integer codes that name kinds of background work; EkpWidgetService.doTask switches on a task's
 * id and handles only TS_GET_USER_HOMETIMELINE. Codes are compared only by value, and the values
 * run from 0 to 19 without repeats, so a new code needs an unused number.
 */
package com.selnotix.ekp.android.logic;

public class TaskType {
	/**
	 * 错误情况
	 */
	public final static int DO_TASK_ERROR = 0;
	/**
	 * 用户登录
	 */
	public final static int TS_USER_LOGIN = 1;
	/**
	 * TS_GET_MENUITEM 获取二级菜单信息
	 */
	public final static int TS_GET_MENUITEM = 2;
	/**
	 * TS_GET_ICONITEM 获取指定二级菜单信息
	 */
	public final static int TS_GET_ICONITEM = 3;
	/**
	 * TS_GET_DOCITEM 获取三级菜单文档信息
	 */
	public final static int TS_GET_DOCITEM = 4;
	/**
	 * TS_GET_DOCITEM_MORE 获取更多的文档信息
	 */
	public final static int TS_GET_DOCITEM_MORE = 5;
	/**
	 * TS_GET_ICONS 获取所有二级菜单信息
	 */
	public final static int TS_GET_ICONS = 6;
	/**
	 * TS_GET_EKPSERVER_CONFIG 获取服务器配置
	 */
	public final static int TS_GET_EKPSERVER_CONFIG = 7;
	/**
	 * TS_GET_USER_HOMETIMELINE 获取用户首页主要信息
	 */
	public final static int TS_GET_USER_HOMETIMELINE = 8;
	/**
	 * TS_CHECK_SOFTWARE_VERSION 检测客户端最新版本号
	 */
	public final static int TS_CHECK_SOFTWARE_VERSION = 9;
	/**
	 * TS_GET_SERVER_CONFIG 获取服务端配置信息
	 */
	public final static int TS_GET_SERVER_CONFIG = 10;
	/**
	 * DO_TASL_FILTER 根据事件进行筛选
	 */
	public final static int DO_TASL_FILTER = 11;

	/**
	 * DO_TASL_SEARCH 搜索
	 */
	public final static int DO_TASL_SEARCH = 12;

	/**
	 * 获取单种分类的首页信息
	 */
	public final static int SORT_GET_DOCITEM = 13;
	/**
	 * 获取单种分类的更多信息
	 */
	public final static int SORT_GET_DOCITEM_MORE = 14;
	/**
	 * 保存按钮
	 */
	public final static int TS_BUTTONS = 15;
	/**
	 * 客户端列表
	 */
	public final static int TS_TAB_LIST = 16;

	public final static int TS_CHECK_URL = 17;

	/**
	 * 检查系推送是否开启的授权num
	 */

	public final static int Check_Message_Open = 18;

	/**
	 * 19 is currently the highest code in use.
	 */
	public final static int TS_TAB_LIST_Server = 19;

}
