/*
 * Turns each fling into one arrow-key step, so a swipe moves exactly one image. While a
 * HomeActivity is attached, touches also set its flags: timeCondition on its timeTaks object is
 * cleared on press, and timeFlag is cleared on release or cancel.
 */
package com.bribetor.ischool.imgswither;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.bribetor.ischool.activity.HomeActivity;

/**
 * 首页广告轮播控件：一次滑动只翻一张；手指按住时暂停首页的轮播定时器，松开后恢复
 */
public class GuideGallery extends Gallery {

	private HomeActivity imageActivity;

	public GuideGallery(Context context) {
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageActivity(HomeActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向左滑看下一张，向右滑看上一张
		int keyCode = (e1 != null && e2 != null && e2.getX() > e1.getX())
				? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// A finger moving right gives DPAD_LEFT, the previous image. Missing events fall back to
		// the next image. Returning true keeps Gallery's own fling scrolling from running.
		onKeyDown(keyCode, null);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (imageActivity != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 暂停轮播
				if (imageActivity.timeTaks != null) {
					imageActivity.timeTaks.timeCondition = false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 由首页的轮询线程唤醒轮播
				imageActivity.timeFlag = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
