/*
 * Draws a two-state switch from three bitmaps given through setImageResource: the on or off
 * background, a slider over one end, and a label over the other end. Once the bitmaps are set, the
 * view takes the on background's size; until then nothing is drawn. Each finger lift counts as a
 * click, which flips the state, redraws and tells the listener.
 */
package com.mivebex.wifi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关: 开 (true) 为账号密码登录，关 (false) 为短信密码登录。点击切换。
 */
public class MySlipSwitch extends View {

	private Bitmap switchOnBkg; // 开时的背景
	private Bitmap switchOffBkg; // 关时的背景
	private Bitmap slipSwitchButton; // 滑块
	private boolean isSwitchOn = false;
	private OnSwitchListener onSwitchListener;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MySlipSwitch(Context context) {
		super(context);
		init();
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipSwitchButton) {
		this.switchOnBkg = BitmapFactory.decodeResource(getResources(), switchOnBkg);
		this.switchOffBkg = BitmapFactory.decodeResource(getResources(), switchOffBkg);
		this.slipSwitchButton = BitmapFactory.decodeResource(getResources(), slipSwitchButton);
		requestLayout();
		invalidate();
	}

	/**
	 * Sets the state without redrawing; updateSwitchState is the call for a view already on
	 * screen.
	 */
	public void setSwitchState(boolean switchState) {
		isSwitchOn = switchState;
	}

	public boolean getSwitchState() {
		return isSwitchOn;
	}

	/** 设置状态并重画 */
	public void updateSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the on background is measured, and the off background is drawn at 0,0 inside the
		// same bounds.
		if (switchOnBkg != null) {
			setMeasuredDimension(switchOnBkg.getWidth(), switchOnBkg.getHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bkg = isSwitchOn ? switchOnBkg : switchOffBkg;
		if (bkg == null || slipSwitchButton == null) {
			return;
		}
		canvas.drawBitmap(bkg, 0, 0, null);
		// 滑块: 开在右边，关在左边；另一边写上当前的登录方式
		int slipLeft = isSwitchOn ? bkg.getWidth() - slipSwitchButton.getWidth() : 0;
		canvas.drawBitmap(slipSwitchButton, slipLeft, 0, null);
		// The label is centred in the free part beside the slider. With a 120px background and a
		// 50px slider it sits at 35 when on and at 85 when off.
		float textX = isSwitchOn ? (bkg.getWidth() - slipSwitchButton.getWidth()) / 2f
				: slipSwitchButton.getWidth() + (bkg.getWidth() - slipSwitchButton.getWidth()) / 2f;
		// Subtracting the mean of ascent (negative) and descent centres the glyph box vertically.
		float textY = bkg.getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
		canvas.drawText(isSwitchOn ? "密码" : "短信", textX, textY, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed and only the lift toggles, even when the finger is lifted
		// outside the view.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// The state flips before the listener runs, so the listener receives the new value.
		updateSwitchState(!isSwitchOn);
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(isSwitchOn);
		}
		return true;
	}

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}
}
