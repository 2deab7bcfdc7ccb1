/*
 * Shows the activity_net_login layout and does nothing else.
 */
package com.bribetor.ischool.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bribetor.ischool.R;

public class NetLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_login);
	}

}
