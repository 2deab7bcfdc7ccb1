package com.bribetor.ischool.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Base of ZrcListView: the type the scroll callbacks hand back. The list behaviour itself is
 * ListView's; refresh and load-more live in ZrcListView.
 */
public abstract class ZrcAbsListView extends ListView {

	public ZrcAbsListView(Context context) {
		super(context);
	}

	public ZrcAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZrcAbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
