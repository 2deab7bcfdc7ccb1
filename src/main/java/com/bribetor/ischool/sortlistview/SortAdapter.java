package com.bribetor.ischool.sortlistview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.ischool.R;

import java.util.List;

/**
 * The sorted list with a letter header over the first row of each group; a row shows the name,
 * and the phone number where the row has one.
 */
public class SortAdapter extends BaseAdapter {

	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** Shows the new (filtered) list. */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.sort_list_item, parent, false);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			holder.tvTitle = (TextView) view.findViewById(R.id.title);
			holder.tvTel = (TextView) view.findViewById(R.id.tel);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		SortModel model = list.get(position);
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(model.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(model.getName());
		if (TextUtils.isEmpty(model.getTel())) {
			holder.tvTel.setVisibility(View.GONE);
		} else {
			holder.tvTel.setVisibility(View.VISIBLE);
			holder.tvTel.setText(model.getTel());
		}
		return view;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvTel;
	}

	/** The letter (as a char value) of the row's group. */
	public int getSectionForPosition(int position) {
		return sectionOf(list.get(position).getSortLetters());
	}

	/** The first row of the group of that letter, or -1 when no row has it. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (sectionOf(list.get(i).getSortLetters()) == section) {
				return i;
			}
		}
		return -1;
	}

	static int sectionOf(String sortLetters) {
		return TextUtils.isEmpty(sortLetters) ? '#' : sortLetters.toUpperCase().charAt(0);
	}
}
