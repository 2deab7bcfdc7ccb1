package com.bribetor.ischool.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Rows of the white board school choice: one bussName per row. The caller handles the
 * clicks through the list's item click listener, so the rows set no listener of their own.
 */
public class ChoiceSchoolListAdapter extends ChoiceSortListAdapter {

	public ChoiceSchoolListAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, "bussName");
	}
}
