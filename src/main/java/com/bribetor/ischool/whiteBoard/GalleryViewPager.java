/*
 * A ViewPager that changes pages only when the current TouchImageView lets it. Both touch hooks
 * measure the first finger's drag from where it went down. They hand the event to ViewPager if the
 * image says the pager can scroll, or if the image sits at an edge and the drag moves away from
 * that edge. mCurrentView must be set before any touch arrives, because both hooks read it.
 */
package com.bribetor.ischool.whiteBoard;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bribetor.ischool.touchView.TouchImageView;

public class GalleryViewPager extends ViewPager {

	/**
	 * Set only on ACTION_DOWN; the MOVE and UP branches subtract it, so a down event must come
	 * before them.
	 */
	PointF last; // 存放第一个触控的坐标
	public TouchImageView mCurrentView; // 当前显示的ImageView，需要从ImageGalleryAdapter中获取

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 获取当前触控的坐标点
	private float[] handleMotionEvent(MotionEvent event) {

		try {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:// 第一根手指按下
				last = new PointF(event.getX(0), event.getY(0));
				break;
			case MotionEvent.ACTION_UP:// 抬起或移动时返回相对按下点的位移
			case MotionEvent.ACTION_MOVE:
				PointF curr = new PointF(event.getX(0), event.getY(0));
				// Only pointer 0 is measured; e.g. down at x=300 and move to x=220 gives {-80,
				// dy}, a leftward drag.
				return new float[] { curr.x - last.x, curr.y - last.y };
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// DOWN and all other actions, such as a second pointer or cancel, return null, as does a
		// caught index error.
		return null;
	}

	// 处理触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		try {
			// MotionEvent.ACTION_MASK为event的掩码
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			// ViewPager sees every finger lift here, even when the checks below end up returning
			// false.
			if (action == MotionEvent.ACTION_UP) {
				super.onTouchEvent(event);
			}
			float[] distance = handleMotionEvent(event);
			// On the right edge a leftward drag (dx<0) passes, and on the left edge a rightward
			// drag (dx>0) passes, so the pager moves only away from the edge the image has
			// reached.
			if (mCurrentView.pagerCanScroll()) {
				result = super.onTouchEvent(event);
			} else if (distance != null && mCurrentView.onRightSide
					&& distance[0] < 0) {
				result = super.onTouchEvent(event);
			} else if (distance != null && mCurrentView.onLeftSide
					&& distance[0] > 0) {
				result = super.onTouchEvent(event);
			} else if (distance == null
					&& (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
				// With no displacement, e.g. on the down event, ViewPager gets the event whenever
				// the image is at either edge, so it has the start of a later drag.
				result = super.onTouchEvent(event);
			} else {
				// ViewPager does not see this event, and the view reports it as unhandled.
				result = false;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 这个函数的意义是拦截父容器（或者孙容器）对时间的传递,然后产生真正的onTouch事件。
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP) {
			try {
				super.onInterceptTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		float[] distance = handleMotionEvent(event);
		// Same branch rules as onTouchEvent, but each super call has its own catch, so an
		// exception leaves that branch's result false.
		if (mCurrentView.pagerCanScroll()) {
			try {
				result = super.onInterceptTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else if (distance != null && mCurrentView.onRightSide
				&& distance[0] < 0) {
			try {
				result = super.onInterceptTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else if (distance != null && mCurrentView.onLeftSide
				&& distance[0] > 0) {
			try {
				result = super.onInterceptTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else if (distance == null
				&& (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			try {
				result = super.onInterceptTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else {
			result = false;
		}
		return result;
	}

}
