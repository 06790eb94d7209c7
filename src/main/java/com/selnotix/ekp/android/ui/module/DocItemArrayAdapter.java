/*
 * Backs the document lists. refresh(list) replaces the rows with a copy of the given list,
 * addNewData appends a page, and refresh() only redraws. getView reuses convertView, so every row
 * resets summary visibility and both text colors from its own item.
 */
package com.selnotix.ekp.android.ui.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotix.ekp.android.app.EkpApplication;
import com.selnotix.ekp.android.model.DocItem;
import com.selnotix.ekp.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档列表的适配器：每行显示标题和摘要，点击过的行（flagforcolor 为 "b"，
 * 或其 url 已在 EkpApplication.flagUrl 中）用已读颜色显示。
 */
public class DocItemArrayAdapter extends BaseAdapter {

	/** 未读行标题颜色 */
	private static final int COLOR_SUBJECT = 0xff222222;

	/** 已读行颜色 */
	private static final int COLOR_VISITED = 0xff999999;

	/** 摘要颜色 */
	private static final int COLOR_SUMMARY = 0xff666666;

	private LayoutInflater mInflater;

	/**
	 * Protected so SortItemArrayAdapter can read the item behind a row. It is never null.
	 */
	protected List<DocItem> mDocItems = new ArrayList<DocItem>();

	public DocItemArrayAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 重绘当前数据（如已读颜色改变后）
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * 替换全部数据，null 表示清空
	 */
	public void refresh(List<DocItem> docItems) {
		// A new list is built so the adapter does not share the caller's list.
		mDocItems = new ArrayList<DocItem>();
		if (docItems != null) {
			mDocItems.addAll(docItems);
		}
		notifyDataSetChanged();
	}

	/**
	 * 追加下一页数据
	 */
	public void addNewData(List<DocItem> docItems) {
		// Null adds nothing but still triggers a redraw.
		if (docItems != null) {
			mDocItems.addAll(docItems);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDocItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mDocItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow the current order rather than the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.docitem_row, parent, false);
		}
		DocItem item = mDocItems.get(position);
		TextView subject = (TextView) view.findViewById(R.id.docitem_subject);
		TextView summary = (TextView) view.findViewById(R.id.docitem_summary);

		subject.setText(item.getSubject());
		// A null or empty summary hides the line. The visible state is set back explicitly because
		// a recycled row may have hidden it.
		if (TextUtils.isEmpty(item.getSummary())) {
			summary.setVisibility(View.GONE);
		} else {
			summary.setVisibility(View.VISIBLE);
			summary.setText(item.getSummary());
		}

		// 已经打开过的行改用已读颜色
		boolean visited = "b".equals(item.getFlagforcolor())
				|| (item.getUrl() != null && EkpApplication.flagUrl.contains(item.getUrl()));
		// Both colors are set on each call, so a recycled read row does not pass its grey to an
		// unread item.
		subject.setTextColor(visited ? COLOR_VISITED : COLOR_SUBJECT);
		summary.setTextColor(visited ? COLOR_VISITED : COLOR_SUMMARY);
		return view;
	}
}
