package com.bribetor.ischool.touchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view of the full-screen viewer: the picture is fitted into the view, two fingers zoom it
 * (1x to 3x of the fitted size) and one finger pans it while it is larger than the view.
 * GalleryViewPager reads pagerCanScroll(), onLeftSide and onRightSide to decide whether a swipe
 * turns the page or moves the picture.
 */
public class TouchImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/** 图片左边缘已贴住视图左边，再向右滑动时翻页 */
	public boolean onLeftSide = true;
	/** 图片右边缘已贴住视图右边，再向左滑动时翻页 */
	public boolean onRightSide = true;

	private Matrix matrix = new Matrix();
	private float[] m = new float[9];
	private int mode = NONE;
	private PointF last = new PointF();
	private float minScale = 1f;
	private float maxScale = 3f;
	/** 相对适配大小的缩放倍数 */
	private float saveScale = 1f;
	private float viewWidth, viewHeight;
	/** 适配后图片的宽高 */
	private float origWidth, origHeight;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
	}

	/** true while the picture is not zoomed, so the pager may take every swipe */
	public boolean pagerCanScroll() {
		return saveScale <= minScale;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The base constructor may set a drawable before the fields exist.
		if (matrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		fitImage();
	}

	/** Fits the whole picture into the view, centred, and resets the zoom. */
	private void fitImage() {
		saveScale = 1f;
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| viewWidth == 0 || viewHeight == 0) {
			origWidth = viewWidth;
			origHeight = viewHeight;
			updateSides();
			return;
		}
		float bmWidth = drawable.getIntrinsicWidth();
		float bmHeight = drawable.getIntrinsicHeight();
		float scale = Math.min(viewWidth / bmWidth, viewHeight / bmHeight);
		origWidth = scale * bmWidth;
		origHeight = scale * bmHeight;
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
		setImageMatrix(matrix);
		updateSides();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		PointF curr = new PointF(event.getX(), event.getY());
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last.set(curr);
			mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float dx = dragDelta(curr.x - last.x, viewWidth, origWidth * saveScale);
				float dy = dragDelta(curr.y - last.y, viewHeight, origHeight * saveScale);
				matrix.postTranslate(dx, dy);
				fixTrans();
				last.set(curr.x, curr.y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		setImageMatrix(matrix);
		updateSides();
		invalidate();
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mode = ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			float origScale = saveScale;
			saveScale *= factor;
			if (saveScale > maxScale) {
				saveScale = maxScale;
				factor = maxScale / origScale;
			} else if (saveScale < minScale) {
				saveScale = minScale;
				factor = minScale / origScale;
			}
			matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			fixTrans();
			return true;
		}
	}

	/** A picture no larger than the view along an axis does not move along it. */
	private float dragDelta(float delta, float viewSize, float contentSize) {
		return contentSize <= viewSize ? 0 : delta;
	}

	/** Keeps the picture covering the view, or centred along an axis where it is smaller. */
	private void fixTrans() {
		matrix.getValues(m);
		float fixX = fixTrans(m[Matrix.MTRANS_X], viewWidth, origWidth * saveScale);
		float fixY = fixTrans(m[Matrix.MTRANS_Y], viewHeight, origHeight * saveScale);
		if (fixX != 0 || fixY != 0) {
			matrix.postTranslate(fixX, fixY);
		}
	}

	private float fixTrans(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2 - trans;
		}
		float min = viewSize - contentSize;
		if (trans < min) {
			return min - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		return 0;
	}

	private void updateSides() {
		matrix.getValues(m);
		float transX = m[Matrix.MTRANS_X];
		float contentWidth = origWidth * saveScale;
		onLeftSide = transX >= -1;
		onRightSide = transX + contentWidth <= viewWidth + 1;
	}
}
