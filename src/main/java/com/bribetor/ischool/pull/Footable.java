package com.bribetor.ischool.pull;

import android.graphics.Canvas;

/**
 * 加载更多前景控制器接口
 * 
 * 
 */
public interface Footable {

	/**
	 * 绘制加载更多的布局
	 * 
	 * @param canvas
	 *            画布对象
	 * @param x
	 *            画布的x坐标
	 * @param y
	 *            画布的y坐标
	 * @param width
	 *            面板宽度
	 * @param fingerOffset
	 *            手指距离屏幕最底部距离的修正值
	 * @return 是否绘制完成。true表示绘制完成；false为未完成绘制
	 */
	public boolean draw(Canvas canvas, int x, int y,
			int width, int fingerOffset);

	/**
	 * 获取当前前景布局的高度
	 * 
	 * @return
	 */
	public int getHeight();

}
