/*
 * Lists the options of one filter category by name, reusing the filter_row layout with its choice
 * text hidden. refresh replaces the rows with a copy of the given list, and null gives an empty
 * list.
 */
package com.selnotix.ekp.android.ui.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotix.ekp.android.model.OptionsItem;
import com.selnotix.ekp.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个筛选分类下的选项列表，每行显示选项名称
 */
public class FilterDetailAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<OptionsItem> mOptions = new ArrayList<OptionsItem>();

	public FilterDetailAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void refresh(List<OptionsItem> options) {
		mOptions = new ArrayList<OptionsItem>();
		if (options != null) {
			mOptions.addAll(options);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mOptions.size();
	}

	@Override
	public Object getItem(int position) {
		return mOptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so it matches the index in the list passed to refresh.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.filter_row, parent, false);
		}
		((TextView) view.findViewById(R.id.filter_name)).setText(mOptions.get(position).getName());
		// Hidden on every call, including reused rows, since option rows have no chosen value to
		// show.
		view.findViewById(R.id.filter_choice).setVisibility(View.GONE);
		return view;
	}
}
