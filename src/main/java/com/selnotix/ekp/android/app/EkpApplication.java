/*
 * Keeps process-wide state in public static fields: context, preferences, the EkpApi object, the
 * image loader, server URLs, the logged-in user, menu data and lists describing the current
 * screen. onCreate fills the core fields in a fixed order, because RefreshPreference reads sPref
 * and image downloads go through sApi. The fields are mutable and unsynchronized, so any thread
 * may see them change. RefreshPreference derives the base and config URLs from the saved server
 * address and must run again whenever that setting changes.
 */
package com.selnotix.ekp.android.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selnotix.ekp.android.api.EkpApi;
import com.selnotix.ekp.android.model.ButtonsItem;
import com.selnotix.ekp.android.model.Configuration;
import com.selnotix.ekp.android.model.Filterslist;
import com.selnotix.ekp.android.model.MenuInfo;
import com.selnotix.ekp.android.model.OptionsItem;
import com.selnotix.ekp.android.model.SubMenuItem;
import com.selnotix.ekp.android.model.User;
import com.selnotix.ekp.android.update.UpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 应用程序对象：保存全局共享的配置、接口对象和当前浏览状态。
 * 必须在任何 Activity/Service 之前初始化（Activity 的构造方法中已经读取 sPref）。
 */
public class EkpApplication extends Application {

	/**
	 * The application itself, set in onCreate; null until then.
	 */
	public static Context sContext;

	/**
	 * Default shared preferences; this class reads the "ekp_url" and "update_date" keys from it.
	 */
	public static SharedPreferences sPref;

	/**
	 * Single API object from EkpApi.getInstance; SimpleImageLoader downloads through its
	 * HttpClient.
	 */
	public static EkpApi sApi;

	/** 图片加载器（缓存随图标版本、服务器地址变化而清空） */
	public static SimpleImageLoader sImageLoader;

	/** 服务器地址，如 http://host:port/ekp */
	public static String sBaseURL;

	/** 服务器配置入口地址 */
	public static String sPdacfgUrl;

	/** 客户端升级信息XML地址 */
	public static String sUpdateVersionXmlUrl;

	/** 升级信息 */
	public static UpdateInfo info;

	/** 当前登录用户 */
	public static User sMyself;

	public static MenuInfo sMenuInfo;

	/** 图标名称 -> 图标地址 */
	public static Map<String, String> sAllIconsUrl = new HashMap<String, String>();

	/** 是否使用服务器下发的图标、背景 */
	public static boolean sIsUsedServerIcons = true;

	/** 连续登录失败次数，3次后需要验证码 */
	public static int errorLoginCount = 0;

	/** 是否需要重新登录："yes"/"no" */
	public static String relogin = "no";

	/** 主界面需要提示的服务器消息 */
	public static String mainreflesh;

	/** 打开文档时是否需要重新登录 */
	public static String doclogin = "no";

	public static String title;

	public static List<SubMenuItem> tabmenu;

	public static List<SubMenuItem> sCruuentSubMenus;

	public static List<ButtonsItem> sCruuentButtons;

	public static List<ButtonsItem> sCruuentUrlbuttons;

	public static List<Filterslist> sCruuentfilterinfo;

	/** 筛选时已选择的选项 */
	public static List<OptionsItem> sCruuentOptions = new ArrayList<OptionsItem>();

	/** 存放打开过的Url的栈 */
	public static Stack<String> flagUrl = new Stack<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
		// Must be set before RefreshPreference below, which reads it.
		sPref = PreferenceManager.getDefaultSharedPreferences(this);
		sApi = EkpApi.getInstance(this);
		// SimpleImageLoader.load reaches its ImageManager through this static field, so it must be
		// set before any image is requested.
		sImageLoader = new SimpleImageLoader(this);
		RefreshPreference();
		sUpdateVersionXmlUrl = Configuration.getClientURL();
	}

	/**
	 * 重新读取与设置相关的全局变量（设置界面修改服务器地址之后调用）
	 */
	public static void RefreshPreference() {
		String url = sPref.getString("ekp_url", "");
		if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		sBaseURL = url;
		sPdacfgUrl = sBaseURL + "/third/pda/resource/html/pdacfg.html";
	}

	/**
	 * 用户最后一次选择"暂不更新"的日期（yyyyMMdd）
	 */
	public static String getUpdate() {
		// Returns "" when the key has never been stored.
		return sPref.getString("update_date", "");
	}
}
