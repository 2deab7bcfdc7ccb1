/*
 * About screen: a titled header with a back arrow that finishes the activity, the app version read
 * through CommonUtils.getVersion and kept in Cache.VERNAME, and an update button that only shows a
 * toast. invoke opens it from any activity.
 */
package com.bribetor.ischool.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.CommonUtils;
import com.bribetor.ischool.utils.ToastUtils;

public class AboutActivity extends BaseActivity{
    private ImageView btback;
    private TextView  top_title;
    private Button bt_update;
    private TextView tv_ver;   //版本号
    private Activity activity;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        activity=this;
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("关于");
		btback = (ImageView) findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}

		});
		tv_ver=(TextView) findViewById(R.id.tv_ver);
		Cache.VERNAME = CommonUtils.getVersion(activity);// nothing else fills it
		tv_ver.setText(Cache.VERNAME);
		bt_update=(Button) findViewById(R.id.bt_update);
		bt_update.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// No update check happens here; the click only displays the 升级 message.
				new ToastUtils(activity).show("升级", 1000);

			}
			
		});
	}
	/**
	 * Static launcher, so callers need not build the Intent themselves.
	 */
	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, AboutActivity.class);
		activity.startActivity(intent);
	}

}
