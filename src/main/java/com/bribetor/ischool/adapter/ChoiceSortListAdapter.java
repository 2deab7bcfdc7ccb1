package com.bribetor.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.ischool.R;
import com.bribetor.ischool.utils.StringHelper;

import java.util.List;
import java.util.Map;

/**
 * Rows of the white board category choice: one boardSortName per row. The caller handles the
 * clicks through the list's item click listener, so the rows set no listener of their own.
 */
public class ChoiceSortListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	/** The field each row shows. */
	private String nameKey;

	public ChoiceSortListAdapter(Context context, List<Map<String, Object>> list) {
		this(context, list, "boardSortName");
	}

	protected ChoiceSortListAdapter(Context context, List<Map<String, Object>> list, String nameKey) {
		super();
		this.context = context;
		this.list = list;
		this.nameKey = nameKey;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout row = (RelativeLayout) convertView;
		ViewHolder holder;
		if (row == null) {
			row = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.board_choice_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) row.findViewById(R.id.name);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		holder.name.setText(StringHelper.convertToString(list.get(position).get(nameKey)));
		return row;
	}

	public class ViewHolder {
		public TextView name;
	}
}
