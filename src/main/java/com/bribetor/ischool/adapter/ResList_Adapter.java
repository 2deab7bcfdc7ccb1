/*
 * Supplies an AdapterView with a row count taken from a list of row maps, and keeps references to
 * the host activity and a HomeActivity. getItem, getItemId and getView return null or 0, so it
 * builds no row views. datasize is read once in the constructor, which needs a non-null list,
 * while getCount reads the list's current size and treats null as empty.
 */
package com.bribetor.ischool.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bribetor.ischool.activity.HomeActivity;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class ResList_Adapter extends BaseAdapter {
	public static final String LOG_TAG = ResList_Adapter.class.getSimpleName();
	private Activity activity;
	private HomeActivity context;
	private List<Map<String, Object>> resList;

	private int datasize = 0;
	FinalBitmap finalBitmap;
	private Bitmap loadingBitmap;

	public ResList_Adapter(Activity activity, HomeActivity context, List<Map<String, Object>> resList) {
		super();
		this.activity = activity;
		this.context = context;
		this.resList = resList;
		datasize = resList.size();
	}

	@Override
	public int getCount() {
		return resList == null ? 0 : resList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
