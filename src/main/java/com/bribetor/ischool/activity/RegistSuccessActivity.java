/*
 * Confirms a finished registration; its only button opens MainActivity.
 */
package com.bribetor.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.bribetor.ischool.R;

/**
 * 注册成功
 */
public class RegistSuccessActivity extends Activity {
	
	private Activity activity;
	private final int REQUEST_CODE_01 = 1;
	private String userkey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//标题隐藏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_success);
		activity = this;
		// 选择学校
		Button bt_selschool = (Button) findViewById(R.id.bt_selschool);
		bt_selschool.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转首页
				Intent intent = new Intent(activity, MainActivity.class);
				// Finishing right after the start drops this screen from the back stack, so Back
				// from the main screen does not return here.
				activity.startActivity(intent);
				activity.finish();
			}
		});
	}

}
