/*
 * Fills the main menu grid with one menuitem_cell per menu item, showing icon, name and to-do
 * badge. An icon whose URL is already in EkpApplication.sAllIconsUrl is shown through
 * SimpleImageLoader. Otherwise a task 6 for MainActivity is queued once per icon name, and the
 * default icon stays. refresh() redraws after icon URLs or counts change, and refresh(list)
 * replaces the items with a copy.
 */
package com.selnotix.ekp.android.ui.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.app.SimpleImageLoader;
import com.selnotix.ekp.android.logic.MainService;
import com.selnotix.ekp.android.logic.Task;
import com.selnotix.ekp.android.model.MenuItem;
import com.selnotix.ekp.android.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 主界面菜单九宫格：每格显示菜单图标、名称和待办数量。
 * 图标地址取自 EkpApplication.sAllIconsUrl（图标名 -> 地址），
 * 待办数量取自 MainService.sTodoCounts（countUrl -> 数量）。
 */
public class MenuItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<MenuItem> mMenus = new ArrayList<MenuItem>();

	/** 已经请求过地址的图标名，避免重复请求 */
	private Set<String> mRequestedIcons = new HashSet<String>();

	public MenuItemAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * mRequestedIcons is not cleared here, so an icon already requested is not asked for again
	 * after the menu list is replaced.
	 */
	public void refresh(List<MenuItem> menus) {
		mMenus = new ArrayList<MenuItem>();
		if (menus != null) {
			mMenus.addAll(menus);
		}
		notifyDataSetChanged();
	}

	/**
	 * 图标地址或待办数量更新后重绘
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMenus.size();
	}

	@Override
	public Object getItem(int position) {
		return mMenus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.menuitem_cell, parent, false);
		}
		MenuItem item = mMenus.get(position);
		ImageView icon = (ImageView) view.findViewById(R.id.menuitem_icon);
		TextView name = (TextView) view.findViewById(R.id.menuitem_name);
		TextView count = (TextView) view.findViewById(R.id.menuitem_count);

		name.setText(item.getName());

		// Reset to the default first so a recycled cell never shows the previous item's icon while
		// the new one loads, or when no URL is known.
		icon.setImageResource(R.drawable.icon);
		String iconName = item.getIcon();
		if (!TextUtils.isEmpty(iconName)) {
			String url = EkpApplication.sAllIconsUrl.get(iconName);
			if (!TextUtils.isEmpty(url)) {
				SimpleImageLoader.display(icon, url);
			} else if (mRequestedIcons.add(iconName)) {
				// 还没有该图标的地址：交给后台任务查找，完成后 MainActivity.refresh(6) 会重绘
				HashMap<String, String> hm = new HashMap<String, String>();
				// The set's add returns false for a name already present, so each icon name queues
				// at most one task per adapter.
				hm.put("activityName", "MainActivity");
				hm.put("iconName", iconName);
				MainService.newTask(new Task(6, hm));
			}
		}

		// Items without a countUrl never show a badge.
		String todo = null;
		if (item.getCountUrl() != null) {
			todo = MainService.sTodoCounts.get(item.getCountUrl());
		}
		// For example, a count of "5" shows the badge with 5, while "0", empty text or no entry
		// hides it.
		if (TextUtils.isEmpty(todo) || "0".equals(todo)) {
			count.setVisibility(View.GONE);
		} else {
			count.setText(todo);
			count.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
