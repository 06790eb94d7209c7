/*
 * Supplies the horizontal category labels as plain TextViews built in code, one per map in the
 * given list, each showing its "category_title" value.
 */
package com.selnotix.ekp.android.ui.module;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * 列表界面顶部分类标签（五个以上子菜单时的横向标签栏）。
 * 每项是一个 TextView，文字取 "category_title"；点击后由 ListTabActivity 按 "url" 加载。
 */
public class TopLableAdapter extends BaseAdapter {

	/** 未选中标签的文字颜色（与 ListTabActivity 复位时相同） */
	public static final int COLOR_NORMAL = 0xffadb2ad;

	private Context mContext;

	/**
	 * The same list object passed in is kept, with no copy made.
	 */
	private List<HashMap<String, String>> mList;

	public TopLableAdapter(Context context, List<HashMap<String, String>> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		// Style is applied only when a view is created, so a recycled view keeps whatever text
		// color it last had and only its text is set again. Padding values are in pixels.
		if (textView == null) {
			textView = new TextView(mContext);
			textView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			textView.setPadding(4, 12, 4, 12);
			textView.setTextColor(COLOR_NORMAL);
		}
		// A map without "category_title" gives a null text.
		textView.setText(mList.get(position).get("category_title"));
		return textView;
	}
}
