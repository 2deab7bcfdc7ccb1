/*
 * Converts dp to pixels by the screen density, rounding: 10.3dp at density 1.5 gives 15.
 */
package com.bribetor.ischool.utils;

import android.content.Context;

/**
 * dp / px
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
