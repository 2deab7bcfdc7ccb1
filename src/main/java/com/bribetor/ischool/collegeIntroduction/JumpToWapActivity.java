/*
 * Shows a web page in a WebView, taken either from a url in the launching intent or from one
 * fetched for the intent's highKey and type. Without a url, GetSchoolIntro asks UserClient for the
 * intro list, stores the first entry's url in showUrl and posts message 1 to the handler, which
 * calls ShowWapContent and hides the loading views. ShowWapContent sets up the WebView and loads
 * showUrl. Its chrome client sends load progress to the handler as message 200, and
 * ReWebViewClient keeps link navigation inside the view. onResume and onPause report page start
 * and end to the Umeng analytics agent.
 */
package com.bribetor.ischool.collegeIntroduction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.R;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class JumpToWapActivity extends Activity {

	private WebView JumpWebView;
	protected Map<String, Object> resInfo;
	private UserClient userClient;
	private ImageView btback;
	private TextView top_title;
	private ProgressBar progressBar;
	private String url;
	private String type;
	private String title;
	private String highKey;
	private String showUrl;
	private ProgressDialog progressDialog;
	private Activity activity;
	private RelativeLayout content;
	private RelativeLayout noData;

	/**
	 * Message 200 carries the load progress, 0 to 100, as an Integer in obj. Message 1 means
	 * showUrl is set and the page can be loaded.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:// 网页加载进度更新
				int i = (Integer) msg.obj;
				progressBar.setProgress(i);
				break;
			case 1:
				ShowWapContent();
				progressBar.setVisibility(View.GONE);
				View view = activity.findViewById(R.id.loadingLayout);
				view.setVisibility(View.GONE);
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jump_wap);
		activity = this;

		Intent intent = getIntent();
		// getExtras must not be null here. The launches from the school menu and the department
		// list put topTitle, highKey and type but no url, so they take the fetch path.
		Bundle bundle = intent.getExtras();
		title = bundle.getString("topTitle");
		highKey = bundle.getString("highKey");
		type = bundle.getString("type");
		url = bundle.getString("url");
		progressBar = (ProgressBar) findViewById(R.id.DownloadProgress);
		initView();
		// A non-empty url skips the request and loads at once.
		if(url != null && !url.equals("")){
			showUrl = url;
			ShowWapContent();
		}else{
			new GetSchoolIntro().execute("");
		}
	}

	private void initView(){
		top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText(title);
		btback = (ImageView) findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		content = (RelativeLayout) this.findViewById(R.id.content);
		noData = (RelativeLayout) this.findViewById(R.id.no_data);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName()); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	/**
	 * showUrl must already be set. This runs from onCreate for a direct url and from handler
	 * message 1 after a fetch.
	 */
	private void ShowWapContent() {
		JumpWebView = (WebView) activity.findViewById(R.id.webView);
		JumpWebView.requestFocus();
		JumpWebView.setFocusable(true); // 设置获得焦点
		JumpWebView.setFocusableInTouchMode(true); // 设置是否可触动模式
		// Downloads are not saved by the WebView; the URL goes to whichever app handles
		// ACTION_VIEW for it.
		JumpWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		});
		JumpWebView.getSettings().setJavaScriptEnabled(true); // 启用js脚本
		JumpWebView.getSettings().setSavePassword(false); // 禁止密码 保存
		// 下面三句是防止用webview加载网页时出现远程执行的插件漏洞
		JumpWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		JumpWebView.removeJavascriptInterface("accessibility");
		JumpWebView.removeJavascriptInterface("accessibilityTraversal");
		JumpWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		JumpWebView.loadUrl(showUrl);
		JumpWebView.setWebViewClient(new ReWebViewClient());
		// Progress goes through the handler, which moves the bar to each value from 0 to 100.
		JumpWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Message msg = new Message();
				msg.what = 200;
				msg.obj = newProgress;
				handler.sendMessage(msg);
			}
		});
	}

	private class ReWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * For a direct url, this is what hides the progress bar and loading layout; after a fetch,
		 * handler message 1 has already hidden them.
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			View view1 = activity.findViewById(R.id.loadingLayout);
			view1.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f = false;
		// Back closes the activity instead of stepping back through the WebView's history; other
		// keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			f = true;
			finish();
		}
		return f;
	}

	class GetSchoolIntro extends AsyncTask<String, Integer, Boolean> {
		private List<Map<String, Object>> temp;
		private Map<String, Object> dataMap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up for the whole request and is dismissed in the finally block of
			// onPostExecute.
			progressDialog = ProgressDialog.show(activity, "", "数据获取中...");
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			boolean res = true;
			try {
				userClient = new UserClient();
				// resInfo is written here on the worker thread and read by onPostExecute on the
				// main thread.
				resInfo = userClient.getSchoolIntro(highKey, type);
			} catch (Exception e) {
				e.printStackTrace();
				res = false;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Only ret "0" is handled. A failed request or any other ret shows the error.
				if (result && resInfo.get("ret").equals("0")) {
					dataMap = (Map<String, Object>) resInfo.get("data");
					temp = (List<Map<String, Object>>) dataMap.get("introList");
					// Only the first entry's url is used. An empty or missing list hides the
					// content and shows the no-data layout instead.
					if (temp != null && temp.size() > 0) {
						Map<String, Object> map = temp.get(0);
						showUrl = StringHelper.convertToString(map.get("url"));
						// Message 1 makes the handler load showUrl and hide the progress views.
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}else{
						content.setVisibility(View.GONE);
						noData.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(activity, "获取数据失败，请联系管理员！",Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "获取数据失败，请联系管理员！",Toast.LENGTH_SHORT).show();
			}finally{
				progressDialog.dismiss();
			}
		}
	}
}
