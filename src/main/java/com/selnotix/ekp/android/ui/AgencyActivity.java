/*
 * Builds a tab bar with one equal-width button per sub-menu in EkpApplication.tabmenu, and hosts
 * the chosen sub-menu's activity group below it in a FrameLayout. If any sub-menu carries a
 * message but no content URL, that message is shown instead and no tabs are built. The tab bar is
 * kept in a static field so the static show() and hide() can toggle it from the hosted groups.
 * Back presses go to the hosted group, and tab 0 opens first whenever tabs exist.
 */
package com.selnotix.ekp.android.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.model.SubMenuItem;
import com.selnotix.ekp.android.ui.base.BaseActivity;
import com.selnotix.ekp.android.util.NetUtil;
import com.selnotix.ekp.android.util.TextHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 委托（tabView）界面：EkpApplication.tabmenu 的每个子菜单一个标签按钮，
 * 点击后在下方显示对应的界面组（AgencyGoTo / AgencySort / AgencySearch / AgencyDoc）。
 * 界面组进入下一级时隐藏标签栏（hide），退回第一级时再显示（show）。
 */
public class AgencyActivity extends ActivityGroup {

	/** 标签栏所在的界面组中只显示一个界面 */
	private static final String TAB_ID = "AgencyTab";

	/** 当前委托界面的标签栏 */
	private static View sTabRow;

	/**
	 * Container whose only child is the decor view of the tab activity that is currently started.
	 */
	private FrameLayout mContent;

	/**
	 * Same list object as EkpApplication.tabmenu, so the index of a tab button equals its index
	 * here.
	 */
	private List<SubMenuItem> mTabs;

	/**
	 * Buttons in tab order, used to mark the selected tab in bold.
	 */
	private List<Button> mButtons = new ArrayList<Button>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agency);
		LinearLayout tabRow = (LinearLayout) findViewById(R.id.agency_tabs);
		sTabRow = tabRow;
		mContent = (FrameLayout) findViewById(R.id.agency_content);
		mTabs = EkpApplication.tabmenu;

		// 获取子菜单出错时（MainService 任务16），列表中只有一个带消息的子菜单
		for (SubMenuItem sm : mTabs) {
			if (sm.getMessage() != null && sm.getContentUrl() == null) {
				// Returning here skips building tabs, so the message dialog is the only content.
				showMessage(sm);
				return;
			}
		}

		for (int i = 0; i < mTabs.size(); i++) {
			// Copied to a final local so each click listener keeps its own tab index.
			final int index = i;
			Button btn = new Button(this);
			btn.setText(mTabs.get(i).getName());
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showTab(index);
				}
			});
			// Width 0 with weight 1 gives every button an equal share of the row; for example,
			// four tabs take a quarter each.
			tabRow.addView(btn, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mButtons.add(btn);
		}
		// With an empty tabmenu nothing is started and the content area stays empty.
		if (mTabs.size() > 0) {
			showTab(0);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only when the stored row belongs to this instance, so destroying an older
		// AgencyActivity does not detach the row of a newer one.
		if (sTabRow != null && sTabRow.getContext() == this) {
			sTabRow = null;
		}
		super.onDestroy();
	}

	/**
	 * 返回键交给当前标签的界面组：组退回上一级，已在第一级时关闭（连同本界面）
	 */
	@Override
	public void onBackPressed() {
		// The current activity of the local manager is the group started under TAB_ID. Before any
		// tab is shown it is null, and the default back handling closes this screen.
		Activity group = getLocalActivityManager().getCurrentActivity();
		if (group != null) {
			group.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 按子菜单类型启动界面组，并显示在标签栏下方
	 */
	private void showTab(int index) {
		SubMenuItem sm = mTabs.get(index);
		String type = sm.getType();
		String title = TextHelper.omitString(sm.getName());
		String backText = getString(R.string.workspace);
		Intent intent = null;
		// "list", "listTab" and "sort" share the same extras, and only "sort" selects AgencySort.
		// Any type other than these, "search" or "doc" leaves intent null, and the tab click does
		// nothing.
		if ("list".equals(type) || "listTab".equals(type) || "sort".equals(type)) {
			intent = new Intent(this, "sort".equals(type) ? AgencySort.class : AgencyGoTo.class);
			intent.putExtra("listTabUrl", sm.getContentUrl());
			intent.putExtra("createurl", sm.getCreateUrl());
			intent.putExtra("title", title);
			intent.putExtra("btnBackText", backText);
			// 列表界面从这两个全局变量取分类标签和按钮
			EkpApplication.sCruuentSubMenus = sm.getTabsubmenus();
			EkpApplication.sCruuentButtons = sm.getButtons();
		} else if ("search".equals(type)) {
			intent = new Intent(this, AgencySearch.class);
			intent.putExtra("modelName", sm.getModelName());
		} else if ("doc".equals(type)) {
			intent = new Intent(this, AgencyDoc.class);
			intent.putExtra("docUrl", NetUtil.getEkpUrl(sm.getContentUrl()));
			intent.putExtra("title", title);
			intent.putExtra("btnBackText", backText);
			intent.putExtra("agency", "AgencyDoc");
		}
		// Returning before the bold loop keeps the previous tab marked as selected.
		if (intent == null) {
			return;
		}
		for (int i = 0; i < mButtons.size(); i++) {
			mButtons.get(i).setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
		}
		// CLEAR_TOP：每次重新创建界面组，使其静态 group 指向当前显示的组
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every tab is started under the same TAB_ID, and the old view is removed before the new
		// window's decor view is added, so one hosted screen fills the content area at a time.
		Window w = getLocalActivityManager().startActivity(TAB_ID, intent);
		mContent.removeAllViews();
		mContent.addView(w.getDecorView(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// A freshly started group is at its first level, so the tab bar is made visible again in
		// case a deeper level had hidden it.
		show();
	}

	/**
	 * 显示子菜单带回的消息；需要重新登录时确定后注销，否则关闭本界面
	 */
	private void showMessage(SubMenuItem sm) {
		// 任务16出错时 mainreflesh 中是去掉引号的同一条消息
		final boolean relogin = EkpApplication.mainreflesh != null
				|| "true".equals(sm.getRelogin());
		String msg = EkpApplication.mainreflesh != null ? EkpApplication.mainreflesh
				: sm.getMessage();
		// Cleared after reading so a later showMessage does not reuse the same text.
		EkpApplication.mainreflesh = null;

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.base_dialog_title);
		dialog.setMessage(msg);
		// The dialog is not cancelable, so the only way out is the button, and that button always
		// finishes this screen.
		dialog.setCancelable(false);
		dialog.setPositiveButton(relogin ? R.string.screen_relogin : R.string.base_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (relogin) {
							BaseActivity.logout(AgencyActivity.this);
						}
						finish();
					}
				});
		dialog.create().show();
	}

	/**
	 * 显示标签栏（界面组退回第一级时）
	 */
	public static void show() {
		// Null when no AgencyActivity holds a row, in which case nothing happens.
		if (sTabRow != null) {
			sTabRow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏标签栏（界面组进入下一级时）
	 */
	public static void hide() {
		if (sTabRow != null) {
			sTabRow.setVisibility(View.GONE);
		}
	}
}
