/*
 * Paints the refresh header for ZrcListView from the state it last received through stateChange.
 * PULL, RELEASE and LOADING show dots, SUCCESS and FAIL show the result text, and rest shows
 * nothing. draw's return value tells the list whether to redraw soon, and that holds only while
 * loading.
 */
package com.bribetor.ischool.pull;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * 下拉刷新的头部: six dots on a circle that turn with the pull and spin while loading, then the
 * result message.
 */
public class SimpleHeader implements Headable {

	private final Context mContext;
	private final float mDensity;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mTextColor = 0xff333333;
	private int mCircleColor = 0xff33bbee;
	private int mState = STATE_REST;
	private String mMsg;

	public SimpleHeader(Context context) {
		mContext = context;
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	@Override
	public boolean draw(Canvas canvas, int x, int y, int width, int bounceHeight) {
		float cx = x + width / 2f;
		float cy = y + bounceHeight / 2f;
		switch (mState) {
		case STATE_PULL:
		case STATE_RELEASE:
		case STATE_LOADING: {
			// The circle grows with the pull up to 12 dp and keeps 4 dp clear above and below.
			// With density 2 and a 20 px offset, radius is min(10 - 8, 24) = 2 px. A smaller
			// offset draws nothing.
			float radius = Math.min(bounceHeight / 2f - 4 * mDensity, 12 * mDensity);
			if (radius <= 0) {
				return mState == STATE_LOADING;
			}
			// While pulling, the dots turn with the offset, making a full turn at the header's
			// height. While loading, they turn with the clock.
			float turn = mState == STATE_LOADING ? (SystemClock.uptimeMillis() % 1200) / 1200f
					: bounceHeight / (float) getHeight();
			mPaint.setColor(mCircleColor);
			for (int i = 0; i < 6; i++) {
				double a = 2 * Math.PI * (i / 6.0 + turn);
				canvas.drawCircle(cx + (float) (radius * Math.cos(a)),
						cy + (float) (radius * Math.sin(a)), 2.5f * mDensity, mPaint);
			}
			return mState == STATE_LOADING;
		}
		case STATE_SUCCESS:
		case STATE_FAIL:
			if (mMsg != null) {
				mPaint.setColor(mTextColor);
				mPaint.setTextSize(15 * mDensity);
				canvas.drawText(mMsg, cx - mPaint.measureText(mMsg) / 2f, cy + 5 * mDensity, mPaint);
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public void stateChange(int step, String triggerString) {
		mState = step;
		mMsg = triggerString;
	}

	/** A failure is toasted when the header cannot be seen. */
	@Override
	public void toastResultInOtherWay(Context context, int step) {
		if (step == STATE_FAIL && mMsg != null) {
			Toast.makeText(context != null ? context : mContext, mMsg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int getHeight() {
		return (int) (50 * mDensity);
	}

	@Override
	public int getState() {
		return mState;
	}
}
