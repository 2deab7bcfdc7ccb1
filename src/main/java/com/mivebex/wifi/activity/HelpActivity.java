/*
 * Shows a titled page holding one WebView. Callers start it through invoke with a title and a URL,
 * which onCreate reads back from the Intent extras. The back button only finishes the activity.
 */
package com.mivebex.wifi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivebex.wifi.BaseActivity;
import com.mivebex.wifi.R;

/**
 * 帮助页面: 标题加一个显示网页的 WebView (如 file:///android_asset/help/*.html)
 */
public class HelpActivity extends BaseActivity {

	public static void invoke(Activity activity, String title, String url) {
		Intent intent = new Intent(activity, HelpActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, which the window feature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_webview);

		((TextView) findViewById(R.id.top_title)).setText(getIntent().getStringExtra("title"));
		((ImageView) findViewById(R.id.btback)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView wvHelp = (WebView) findViewById(R.id.wv_help);
		wvHelp.loadUrl(getIntent().getStringExtra("url"));
	}
}
