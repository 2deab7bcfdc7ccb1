/*
 * The header and footer are not child views. The list pads its top by the pull offset, and its
 * bottom by the footer height while loading more. dispatchDraw then paints the Headable and
 * Footable into that padding after the rows. Touches move mHeaderOffset and mHeadState through
 * REST, PULL, RELEASE and LOADING, and results pass through SUCCESS or FAIL back to REST via
 * mCloseHeader. Load-more checks are posted to the main handler after scrolls, layouts and state
 * changes.
 */
package com.bribetor.ischool.pull;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

/**
 * 下拉刷新、上拉加载更多的ListView.
 * <ul>
 * <li>Pulling the list down past the header's height and letting go, or refresh(), starts a
 * refresh: the header shows LOADING and the refresh listener runs. No second refresh starts while
 * one runs. setRefreshSuccess/setRefreshFail end it; a message stays shown for a moment, then the
 * header closes.</li>
 * <li>While load-more is on (startLoadMore), the load-more listener runs when the end of the list
 * shows (an empty list included), once, until setLoadMoreSuccess re-arms it; stopLoadMore turns
 * it off (last page). It does not start while a refresh runs.</li>
 * </ul>
 */
public class ZrcListView extends ZrcAbsListView {

	public static interface OnStartListener {
		void onStart();
	}

	public static interface OnScrollListener {
		void onScrollStateChanged(ZrcAbsListView view, int scrollState);

		void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}

	public static interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}

	/** How long a refresh result message stays before the header closes. */
	static final long RESULT_SHOW_MS = 800;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Headable mHeadable;
	private Footable mFootable;
	private OnStartListener mOnRefreshStartListener;
	private OnStartListener mOnLoadMoreStartListener;
	private OnScrollListener mOnScrollListener;

	/**
	 * The list's own copy of the header state. This field, not Headable.getState, decides what
	 * touches and load-more checks may do.
	 */
	private int mHeadState = Headable.STATE_REST;
	private int mHeaderOffset;
	/**
	 * mLoadMoreOn enables the check. mLoadingMore marks a request in flight and widens the bottom
	 * padding for the footer.
	 */
	private boolean mLoadMoreOn;
	private boolean mLoadingMore;

	/**
	 * The padding set in XML, captured in init before any offset is added, so updatePadding can
	 * always rebuild the total from it.
	 */
	private int mBasePaddingTop;
	private int mBasePaddingBottom;
	private boolean mPulling;
	private float mLastY;

	private final Runnable mCheckLoadMore = new Runnable() {
		@Override
		public void run() {
			checkLoadMore();
		}
	};

	/**
	 * Returns the header to rest and closes it, then rechecks load-more, which a running refresh
	 * holds off.
	 */
	private final Runnable mCloseHeader = new Runnable() {
		@Override
		public void run() {
			mHeadState = Headable.STATE_REST;
			if (mHeadable != null) {
				mHeadable.stateChange(Headable.STATE_REST, null);
			}
			setHeaderOffset(0);
			scheduleLoadMoreCheck();
		}
	};

	public ZrcListView(Context context) {
		super(context);
		init();
	}

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ZrcListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mBasePaddingTop = getPaddingTop();
		mBasePaddingBottom = getPaddingBottom();
		// The platform scroll listener is used here for the list's own needs. A caller's listener
		// is kept in mOnScrollListener and called from this one, and each scroll also schedules a
		// load-more check.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(ZrcListView.this, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(ZrcListView.this, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
				scheduleLoadMoreCheck();
			}
		});
	}

	public void setHeadable(Headable headable) {
		mHeadable = headable;
	}

	public void setFootable(Footable footable) {
		mFootable = footable;
	}

	public void setOnRefreshStartListener(OnStartListener listener) {
		mOnRefreshStartListener = listener;
	}

	public void setOnLoadMoreStartListener(OnStartListener listener) {
		mOnLoadMoreStartListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(ZrcListView.this, view, position, id);
			}
		});
	}

	/** Starts a refresh as a pull does, unless one is running. */
	public void refresh() {
		if (mHeadState == Headable.STATE_LOADING) {
			return;
		}
		mHandler.removeCallbacks(mCloseHeader);
		setSelection(0);
		startRefresh();
	}

	public void setRefreshSuccess() {
		setRefreshSuccess(null);
	}

	/** Ends the refresh; msg (e.g. "刷新成功") shows for a moment. */
	public void setRefreshSuccess(String msg) {
		endRefresh(Headable.STATE_SUCCESS, msg);
	}

	/** Ends the refresh; msg shows in the header, or another way when the header is scrolled away. */
	public void setRefreshFail(String msg) {
		endRefresh(Headable.STATE_FAIL, msg);
		// A first visible position above 0 means the header area is off screen, so the Headable is
		// asked to report the failure another way.
		if (mHeadable != null && getFirstVisiblePosition() > 0) {
			mHeadable.toastResultInOtherWay(getContext(), Headable.STATE_FAIL);
		}
	}

	/** Turns automatic load-more on. */
	public void startLoadMore() {
		mLoadMoreOn = true;
		scheduleLoadMoreCheck();
	}

	/** The page came: the next time the end shows, load-more runs again. */
	public void setLoadMoreSuccess() {
		mLoadingMore = false;
		updatePadding();
		scheduleLoadMoreCheck();
	}

	/** Turns load-more off (the last page came). */
	public void stopLoadMore() {
		mLoadMoreOn = false;
		mLoadingMore = false;
		updatePadding();
	}

	private void startRefresh() {
		mHeadState = Headable.STATE_LOADING;
		if (mHeadable != null) {
			mHeadable.stateChange(Headable.STATE_LOADING, null);
			setHeaderOffset(mHeadable.getHeight());
		}
		if (mOnRefreshStartListener != null) {
			mOnRefreshStartListener.onStart();
		}
	}

	private void endRefresh(int state, String msg) {
		mHandler.removeCallbacks(mCloseHeader);
		// With no message, or with the header already closed, there is nothing to show, so the
		// header closes at once. Otherwise the result stays for RESULT_SHOW_MS, 800 ms, before
		// mCloseHeader runs.
		if (msg == null || mHeaderOffset == 0) {
			mCloseHeader.run();
			return;
		}
		mHeadState = state;
		if (mHeadable != null) {
			mHeadable.stateChange(state, msg);
		}
		invalidate();
		mHandler.postDelayed(mCloseHeader, RESULT_SHOW_MS);
		scheduleLoadMoreCheck();
	}

	private void scheduleLoadMoreCheck() {
		// Removing first keeps at most one check queued, however many scrolls arrive before it
		// runs.
		mHandler.removeCallbacks(mCheckLoadMore);
		mHandler.post(mCheckLoadMore);
	}

	private void checkLoadMore() {
		if (!mLoadMoreOn || mLoadingMore || mOnLoadMoreStartListener == null
				|| mHeadState == Headable.STATE_LOADING) {
			return;
		}
		int count = getCount();
		// The end counts as shown when the last visible position reaches the last item; with 20
		// items, position 19 on screen triggers it. mLoadingMore is set before the listener is
		// called, so a check posted meanwhile cannot start a second load.
		if (count == 0 || getLastVisiblePosition() >= count - 1) {
			mLoadingMore = true;
			updatePadding();
			mOnLoadMoreStartListener.onStart();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		scheduleLoadMoreCheck();
	}

	private void setHeaderOffset(int offset) {
		mHeaderOffset = Math.max(0, offset);
		updatePadding();
	}

	private void updatePadding() {
		int bottom = mBasePaddingBottom
				+ (mLoadingMore && mFootable != null ? mFootable.getHeight() : 0);
		int top = mBasePaddingTop + mHeaderOffset;
		// setPadding is called only on a change, since it requests a layout, and each layout posts
		// another load-more check.
		if (top != getPaddingTop() || bottom != getPaddingBottom()) {
			setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
		}
		invalidate();
	}

	private boolean isAtTop() {
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeadable == null || mOnRefreshStartListener == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			float y = ev.getY();
			float dy = y - mLastY;
			mLastY = y;
			boolean canPull = mHeadState == Headable.STATE_REST
					|| mHeadState == Headable.STATE_PULL || mHeadState == Headable.STATE_RELEASE;
			if (canPull && (mPulling || (dy > 0 && isAtTop()))) {
				// The header opens by half of the finger's movement, so a 100 px drag adds 50 px.
				// Reaching the header's height switches to RELEASE, and letting go then starts a
				// refresh.
				setHeaderOffset((int) (mHeaderOffset + dy / 2));
				mPulling = mHeaderOffset > 0;
				int state = mHeaderOffset >= mHeadable.getHeight() ? Headable.STATE_RELEASE
						: (mPulling ? Headable.STATE_PULL : Headable.STATE_REST);
				if (state != mHeadState) {
					mHeadState = state;
					mHeadable.stateChange(state, null);
				}
				// The move is consumed while the header is open, so the rows do not scroll with
				// it. Once the header is pushed back to 0, events go to the list again.
				if (mPulling) {
					return true;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (mHeadState == Headable.STATE_RELEASE) {
					startRefresh();
				} else {
					mCloseHeader.run();
				}
				// The list already saw the down and the earlier moves. It gets a cancel copy
				// instead of the up, so the pull is not taken as a tap on a row.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		boolean again = false;
		if (mHeadable != null && mHeaderOffset > 0) {
			again = mHeadable.draw(canvas, 0, mBasePaddingTop, getWidth(), mHeaderOffset);
		}
		if (mFootable != null && mLoadingMore) {
			int y = mBasePaddingTop + mHeaderOffset;
			int count = getCount();
			// The footer sits under the last row when that row is on screen. With an empty list,
			// it draws just below the header.
			if (getChildCount() > 0 && getLastVisiblePosition() >= count - 1) {
				y = getChildAt(getChildCount() - 1).getBottom();
			}
			if (count == 0 || getLastVisiblePosition() >= count - 1) {
				mFootable.draw(canvas, 0, y, getWidth(), 0);
				again = true;
			}
		}
		// A loading header or a shown footer asks for another frame in 40 ms, about 25 frames a
		// second, which keeps the dots spinning.
		if (again) {
			postInvalidateDelayed(40);
		}
	}
}
