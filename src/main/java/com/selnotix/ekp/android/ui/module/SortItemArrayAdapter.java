/*
 * Reuses the document row layout and adds a right-side indicator, shown only for items whose type
 * is "cate".
 */
package com.selnotix.ekp.android.ui.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selnotix.ekp.android.model.DocItem;
import com.selnotix.ekp.android.ui.R;

/**
 * 分类树形列表的适配器：与文档列表相同，分类（type 为 "cate"）的行在右侧显示 "&gt;" 表示可进入下一级。
 */
public class SortItemArrayAdapter extends DocItemArrayAdapter {

	public SortItemArrayAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		DocItem item = mDocItems.get(position);
		// Set both ways on every call because recycled rows keep the last item's visibility.
		view.findViewById(R.id.docitem_indicator).setVisibility(
				"cate".equals(item.getType()) ? View.VISIBLE : View.GONE);
		return view;
	}
}
