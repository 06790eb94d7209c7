/*
 * Lists filter categories, one filter_row each, showing the category name and the name of the
 * option chosen for it. The choice comes from FilterActivity.chosenOptions at the same position as
 * the category, so that list must follow the filter order. Missing or null entries show
 * filter_none.
 */
package com.selnotix.ekp.android.ui.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnotix.ekp.android.model.Filterslist;
import com.selnotix.ekp.android.model.OptionsItem;
import com.selnotix.ekp.android.ui.FilterActivity;
import com.selnotix.ekp.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选分类列表：每行显示分类名称和该分类已选的选项。
 * 已选项按分类位置存放在 FilterActivity.chosenOptions 中（null 为未选）。
 */
public class FilterArrayAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Kept only to read the filter_none string.
	 */
	private Context mContext;

	private List<Filterslist> mFilters = new ArrayList<Filterslist>();

	public FilterArrayAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void refresh(List<Filterslist> filters) {
		// Copied so the caller's list stays separate from the adapter's.
		mFilters = new ArrayList<Filterslist>();
		if (filters != null) {
			mFilters.addAll(filters);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFilters.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.filter_row, parent, false);
		}
		TextView name = (TextView) view.findViewById(R.id.filter_name);
		TextView choice = (TextView) view.findViewById(R.id.filter_choice);
		name.setText(mFilters.get(position).getName());

		OptionsItem chosen = null;
		// The bounds check means that with three filters and two chosen entries, row 2 shows
		// filter_none instead of throwing.
		if (position < FilterActivity.chosenOptions.size()) {
			chosen = FilterActivity.chosenOptions.get(position);
		}
		choice.setText(chosen != null ? chosen.getName()
				: mContext.getString(R.string.filter_none));
		return view;
	}
}
