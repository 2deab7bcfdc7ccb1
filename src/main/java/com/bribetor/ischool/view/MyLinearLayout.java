package com.bribetor.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row of thumbnails of a white board post (item_board_msg.ImgLayout). The list adapter empties it
 * with removeAllViewsInLayout and adds up to four thumbnail views on every bind.
 */
public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
