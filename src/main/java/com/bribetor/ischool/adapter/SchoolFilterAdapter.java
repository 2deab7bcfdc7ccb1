/*
 * Feeds a list of SortModel entries to a ListView, one row per entry showing its name.
 * updateListView swaps in a new list, such as a search result, and redraws.
 */
package com.bribetor.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.ischool.R;
import com.bribetor.ischool.sortlistview.SortModel;

import java.util.List;

/**
 * 按地区筛选的学校列表，每行显示学校名称
 */
public class SchoolFilterAdapter extends BaseAdapter {

	private Context mContext;
	private List<SortModel> list;

	public SchoolFilterAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 列表数据变化时（搜索过滤）刷新 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Passing parent with attachToRoot false keeps the row layout's own sizes. Recycled
			// rows skip the inflate and only get their text replaced.
			view = LayoutInflater.from(mContext).inflate(R.layout.school_branch_list_item, parent, false);
		}
		TextView tvSchoolName = (TextView) view.findViewById(R.id.tvSchoolName);
		tvSchoolName.setText(list.get(position).getName());
		return view;
	}
}
