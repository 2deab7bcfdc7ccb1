/*
 * Draws the load-more indicator for ZrcListView: six dots on a circle of 12 dp radius, centred in
 * a 50 dp band below the given y. The clock rotates the dots so they spin. draw always returns
 * true, which asks the list to keep redrawing while the footer shows.
 */
package com.bribetor.ischool.pull;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

/**
 * 加载更多的底部: six spinning dots below the last row while a page loads.
 */
public class SimpleFooter implements Footable {

	private final float mDensity;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCircleColor = 0xff33bbee;

	public SimpleFooter(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	@Override
	public boolean draw(Canvas canvas, int x, int y, int width, int fingerOffset) {
		float cx = x + width / 2f;
		float cy = y + getHeight() / 2f + fingerOffset;
		float radius = 12 * mDensity;
		// The dots make one full turn every 1200 ms. At 300 ms past a multiple of 1200, turn is
		// 0.25, a quarter circle.
		float turn = (SystemClock.uptimeMillis() % 1200) / 1200f;
		mPaint.setColor(mCircleColor);
		for (int i = 0; i < 6; i++) {
			double a = 2 * Math.PI * (i / 6.0 + turn);
			canvas.drawCircle(cx + (float) (radius * Math.cos(a)),
					cy + (float) (radius * Math.sin(a)), 2.5f * mDensity, mPaint);
		}
		return true;
	}

	@Override
	public int getHeight() {
		return (int) (50 * mDensity);
	}
}
