/*
 * Base for the app's screens. Each instance registers with MainService in onCreate and unregisters
 * in onDestroy, and init() runs in onPostCreate after the subclass's onCreate has built its views.
 * Results from MainService arrive through refresh, with the task number first. Session expiry uses
 * one static main-thread Handler and one static Runnable shared by all screens, so at most one
 * expiry prompt is pending. Starting a check reschedules it, while logout and exit cancel it.
 */
package com.selnotix.ekp.android.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;

import com.selnotix.ekp.android.api.http.HttpException;
import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.logic.MainService;
import com.selnotix.ekp.android.ui.LoginActivity;
import com.selnotix.ekp.android.ui.R;

/**
 * 所有业务界面的基类：向MainService登记（MainService按类名把任务结果交给界面的refresh），
 * 在onCreate之后调用init()，创建选项菜单（各界面自己处理菜单项），提供注销、退出和登录过期检查。
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Menu ids added in onCreateOptionsMenu. Subclasses match them when handling a selection.
	 */
	protected static final int OPTIONS_MENU_ID_LOGOUT = 1;
	protected static final int OPTIONS_MENU_ID_PREFERENCES = 2;
	protected static final int OPTIONS_MENU_ID_ABOUT = 3;
	protected static final int OPTIONS_MENU_ID_EXIT = 4;

	/** 登录过期检查用的主线程Handler */
	private static final Handler sExpiresHandler = new Handler(Looper.getMainLooper());

	/** 登录过期：在当前界面提示重新登录，确定后注销 */
	private static final Runnable sExpiresCheck = new Runnable() {
		@Override
		public void run() {
			// 名字""与所有界面匹配，即取最后登记的界面
			final BaseActivity current = MainService.getActivityByName("");
			// With no registered screen, the prompt is dropped and no logout happens.
			if (current == null) {
				return;
			}
			// Built on the parent when the current screen is hosted in an activity group.
			new AlertDialog.Builder(current.getParent() == null ? current : current.getParent())
					.setTitle(R.string.base_dialog_title)
					.setMessage(R.string.base_session_expired)
					.setCancelable(false)
					.setPositiveButton(R.string.base_dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							current._logout();
						}
					}).show();
		}
	};

	/**
	 * Same SharedPreferences object as EkpApplication.sPref, assigned in onCreate.
	 */
	protected SharedPreferences mPreferences;

	/**
	 * 初始化界面数据，在子类的onCreate之后调用
	 */
	public abstract void init() throws HttpException;

	/**
	 * 接收MainService返回的任务结果：param[0]为任务编号，param[1]为结果
	 */
	public abstract void refresh(Object... param);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainService.addActivity(this);
		mPreferences = EkpApplication.sPref;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			// An HttpException from init is only printed, and the screen keeps whatever onCreate
			// built.
			init();
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		MainService.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 更新检查，子类按需覆盖
	 */
	protected void manageUpdateChecks() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, OPTIONS_MENU_ID_LOGOUT, 0, R.string.base_menu_logout);
		menu.add(0, OPTIONS_MENU_ID_PREFERENCES, 0, R.string.base_menu_setting);
		menu.add(0, OPTIONS_MENU_ID_ABOUT, 0, R.string.base_menu_about);
		menu.add(0, OPTIONS_MENU_ID_EXIT, 0, R.string.base_menu_exit);
		return true;
	}

	protected void _logout() {
		logout(this);
	}

	/**
	 * 注销：关闭所有界面（同时请求服务器注销），回到登录界面，且登录界面不自动登录。
	 * 委托界面（ActivityGroup，不是BaseActivity）也用它
	 */
	public static void logout(Activity from) {
		// The pending expiry prompt is cancelled so it cannot fire after the user is already back
		// at login.
		sExpiresHandler.removeCallbacks(sExpiresCheck);
		MainService.killallActivity();
		Intent intent = new Intent(from, LoginActivity.class);
		intent.putExtra("reload", "yes");
		from.startActivity(intent);
	}

	/**
	 * 询问是否退出程序
	 */
	protected void ConfirmExit() {
		new AlertDialog.Builder(getParent() == null ? this : getParent())
				.setTitle(R.string.base_dialog_title)
				.setMessage(R.string.base_confirm_exit)
				.setPositiveButton(R.string.base_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit();
					}
				})
				.setNegativeButton(R.string.base_dialog_cancel, null).show();
	}

	/**
	 * 退出程序：关闭所有界面，停止MainService
	 */
	protected void exit() {
		sExpiresHandler.removeCallbacks(sExpiresCheck);
		MainService.killallActivity();
		stopService(new Intent(this, MainService.class));
	}

	/**
	 * 启动登录过期检查：timeout分钟后提示重新登录
	 * 
	 * @param timeout
	 *            会话有效时间（分钟），不是数字时抛出NumberFormatException
	 */
	public void _startExpriesCheck(String timeout) {
		// Converts minutes to milliseconds. The int is widened by 60L so large values do not
		// overflow; for example, "30" gives 1,800,000 ms. A non-numeric string throws before the
		// old check is removed, so any earlier schedule stays in place.
		long delay = Integer.parseInt(timeout) * 60L * 1000L;
		// Removing first keeps a single pending check, so each call restarts the countdown.
		sExpiresHandler.removeCallbacks(sExpiresCheck);
		sExpiresHandler.postDelayed(sExpiresCheck, delay);
	}
}
