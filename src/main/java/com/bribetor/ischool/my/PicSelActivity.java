package com.bribetor.ischool.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bribetor.ischool.R;
import com.bribetor.ischool.utils.Constants;

/**
 * 选择头像
 */
@SuppressLint("NewApi")
public class PicSelActivity extends Activity {
	private Activity activity;
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_pic_dialog);
		activity = this;
		layout = (LinearLayout) findViewById(R.id.lay_pic_sel);
		// This empty listener consumes taps on the panel, so they never reach onTouchEvent and do
		// not close the screen.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no view consumed closes the chooser.
		finish();
		return true;
	}

	/**
	 * 拍照
	 * 
	 * @param v
	 */
	public void choose_phone(View v) {
		Intent intbitmap = new Intent(Constants.RecIMG_ACTION);
		// This value must match the string the receiver in MyInfoEditActivity compares against.
		intbitmap.putExtra("todo", "phone");
		sendBroadcast(intbitmap);
		activity.finish();
	}

	/**
	 * 本地图片
	 * 
	 * @param v
	 */
	public void choose_img(View v) {
		Intent intbitmap = new Intent(Constants.RecIMG_ACTION);
		intbitmap.putExtra("todo", "img");
		sendBroadcast(intbitmap);
		activity.finish();
	}

	/**
	 * 取消
	 * 
	 * @param v
	 */
	public void cancle(View v) {
		finish();
	}
}
