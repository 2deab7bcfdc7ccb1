package com.bribetor.ischool.pull;

import android.content.Context;
import android.graphics.Canvas;

/**
 * 下拉刷新前景控制器接口
 * 
 * 
 */
public interface Headable {

	// 休眠，静止状态
	public static final int STATE_REST = 0;
	// 载入中，数据请求执行中
	public static final int STATE_LOADING = 1;

	// 加载数据成功
	public static final int STATE_SUCCESS = 2;
	// 加载失败
	public static final int STATE_FAIL = 3;
	// 继续下拉
	public static final int STATE_PULL = 4;
	// 松开刷新
	public static final int STATE_RELEASE = 5;

	/**
	 * 绘制下拉刷新的布局
	 * 
	 * @param canvas
	 *            画布对象
	 * @param x
	 *            画布的x坐标
	 * @param y
	 *            画布的y坐标
	 * @param width
	 *            面板宽度
	 * @param bounceHeight
	 *            面板高度
	 * @return 是否继续执行
	 */
	public boolean draw(Canvas canvas, int x, int y, int width,
			int bounceHeight);

	/**
	 * 下拉刷新的前景状态图片显示控制<br/>
	 * 
	 * @param step
	 *            下拉刷新浮动面板状态图片修改
	 * @param triggerString
	 *            触发显示更新状态的文字
	 */
	public void stateChange(int step, String triggerString);

	/**
	 * 步数信息文字显示
	 * 
	 * @param context
	 *            上下文
	 * @param step
	 *            实际命中的状态            
	 */
	public void toastResultInOtherWay(Context context,int step);

	/**
	 * 获取当前前景布局的高度
	 * 
	 * @return
	 */
	public int getHeight();

	/**
	 * 获取当前状态值
	 * 
	 * @return
	 */
	public int getState();

}
