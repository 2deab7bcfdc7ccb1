/*
 * Draws a filled circle in a square whose side is width pixels: color (255, 255, 255) when
 * unselected and (255, 48, 0) when selected. setSelected and cancleSelected set the flag and the
 * paint color, then redraw. The width comes from the two-argument constructor or from the XML
 * layout_width text.
 */
package com.bribetor.ischool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FlowRadioView extends View {
	
	private int alpha = 255;
	private int radius = 0;
	private int width = 0;
	private boolean selected = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowRadioView(Context context,int width) {
		super(context);
		this.width = width;
		// An odd width rounds the radius down, so 15 gives 7.
		this.radius = width/2;
		paint.setARGB(alpha, 255, 255, 255);
	}

	public FlowRadioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			String attributeName = attrs.getAttributeName(i);
			if("layout_width".equals(attributeName)){
				// Keeps the number that starts the layout_width text, so "20.0dip" becomes "20.0"
				// and then 20, used as pixels without unit conversion. Text with no such number
				// (match_parent, wrap_content or a dimension reference) leaves width at 0.
				String widthStr = attrs.getAttributeValue(i).replaceAll("[^0-9.].*", "");
				if (widthStr.length() > 0) {
					this.width = (int)Float.parseFloat(widthStr);
					this.radius = this.width/2;
				}
			}
		}
		paint.setARGB(alpha, 255, 255, 255);
	}
	
	public FlowRadioView(Context context, AttributeSet attrs,int defStyle) {
		// Sets neither width nor paint color, so the view measures 0 by 0.
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centered at (radius, radius), so the circle fills the top-left of the measured square.
		canvas.drawCircle(radius, radius, radius, paint);
	}
	
	public void setSelected(){
		this.selected = true;
		this.alpha = 255;
		paint.setARGB(alpha, 255, 48, 0);
		invalidate();
	}
	
	public void cancleSelected(){
		this.selected = false;
		this.alpha = 255;
		paint.setARGB(alpha, 255, 255, 255);
		invalidate();
	}	
	
	
	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and the padding.
		setMeasuredDimension(width, width);
	}
	
}
