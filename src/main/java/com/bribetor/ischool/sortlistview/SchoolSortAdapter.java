/*
 * Supplies rows for a school list that must already be sorted by letter group. A row shows its
 * letter header only when it is the first row of its group. updateListView swaps in a new list and
 * redraws.
 */
package com.bribetor.ischool.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.ischool.R;

import java.util.List;

/**
 * The sorted school list with a letter header over the first school of each group.
 */
public class SchoolSortAdapter extends BaseAdapter {

	private List<SchoolSortModel> list;
	private Context mContext;

	public SchoolSortAdapter(Context mContext, List<SchoolSortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<SchoolSortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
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
			view = LayoutInflater.from(mContext).inflate(R.layout.school_sort_list_item, parent, false);
		}
		TextView tvLetter = (TextView) view.findViewById(R.id.catalog);
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		SchoolSortModel model = list.get(position);
		// E.g. rows B, B, C: row 1's section is 'B', whose first position is 0, so row 1 gets no
		// header.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(model.getSortLetters());
		} else {
			tvLetter.setVisibility(View.GONE);
		}
		tvTitle.setText(model.getName());
		return view;
	}

	public int getSectionForPosition(int position) {
		// The section is the upper-cased first character of the sort letters, or '#' when they are
		// empty, as computed by SortAdapter.sectionOf.
		return SortAdapter.sectionOf(list.get(position).getSortLetters());
	}

	/** The first school of the group of that letter, or -1. */
	public int getPositionForSection(int section) {
		// A linear scan, so the header test in getView walks the list for every row.
		for (int i = 0; i < getCount(); i++) {
			if (SortAdapter.sectionOf(list.get(i).getSortLetters()) == section) {
				return i;
			}
		}
		return -1;
	}
}
