/*
 * Shows one app's web page in a WebView and links that page to native features. onCreate takes the
 * URL either from a payment return extra added to a configured base URL, or from the
 * IschoolAppInfo in the extras. It then appends client_type and the installed version name.
 * setInitWebView loads the page when online and sends progress through a Handler to hide the
 * loading view. It also wires file choosers, whose results return in onActivityResult, and exposes
 * this activity to page scripts as "gsww". After each page finishes loading, cached user info is
 * passed into the page, and script calls can replace Cache.USER_INFO or store credentials.
 */
package com.bribetor.ischool.app;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.entity.IschoolAppInfo;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/***********************************************************************
 * 模块：我的应用界面
 ***********************************************************************/
public class WebAppActivity extends BaseActivity{
	
	private WebView webview;
	private ProgressBar progressBar;
	private ImageView btback;
	private TextView	 top_title;
	private View loadingView;
	private IschoolAppInfo app;
	/**
	 * Built once in onCreate. isAppUrl compares link hosts against this value.
	 */
	private String wap_url;//URL : app.getWebappURL()
	private String wap_title;//客户端隐藏不用
	private String version = "";
	private Bundle bundle;

	/**
	 * Only one chooser callback is pending at a time. mUploadMessage comes from the
	 * openFileChooser overloads, mFilePathCallback from onShowFileChooser, and onActivityResult
	 * answers and clears whichever is set.
	 */
	private ValueCallback mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;
	private final static int FILECHOOSER_RESULTCODE=1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode==FILECHOOSER_RESULTCODE){
			if (null != mFilePathCallback) {
				// A cancelled pick or empty result delivers null rather than skipping the call, so
				// the page's file input can be used again.
				mFilePathCallback.onReceiveValue((intent == null || resultCode != RESULT_OK || intent.getData() == null) ? null
						: new Uri[]{intent.getData()});
				mFilePathCallback=null;
				return;
			}
			if (null == mUploadMessage) {
				return;
			}
			Uri result=null;
			if (intent != null && resultCode == RESULT_OK) {
				result=intent.getData();
			}
			mUploadMessage.onReceiveValue(result);
			mUploadMessage=null;
		}
	}


	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {

		// Must run before setContentView, since window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_web);
		activity = this;
		webview = (WebView) findViewById(R.id.web_resdetail);
		progressBar = (ProgressBar) findViewById(R.id.DownloadProgress);
		loadingView = activity.findViewById(R.id.loadingLayout);


		//支付报文参数组合对象
		String jianHang_pay_CCBPARAM = this.getIntent().getStringExtra("CCBPARAM");

		//判断是否为建行支付成功后返回页面
		if(jianHang_pay_CCBPARAM != null && jianHang_pay_CCBPARAM.length() > 0){

			// The payment return URL is the configured base with the raw CCBPARAM string appended
			// directly, with no separator added.
			app = new IschoolAppInfo();
			String paySucessWapUrl = ReadProperties.getPropertyByStr("kongquan.jianHang.paySucess.wapurl");
			app.setWebappURL(paySucessWapUrl+jianHang_pay_CCBPARAM);

		}else{
			bundle = this.getIntent().getExtras();
			// With no extras there is no app to read, so the method returns right after finish().
			if (bundle == null) {
				new ToastUtils(activity).show("未接收到要访问的url地址！", Toast.LENGTH_LONG);
				finish();
				return;
			}else{
				app = (IschoolAppInfo) bundle.get("app");
			}
		}
		
			PackageManager packageManager = getPackageManager();

			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(
						"com.bribetor.ischool", 0);
				// If the lookup fails, version stays "", so the URL ends in "version=".
				version = packageInfo.versionName;

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		
			if(!StringHelper.isNotBlank(app.getWebappURL())){
				new ToastUtils(activity).show("未接收到要访问的url地址！", Toast.LENGTH_LONG);
				finish();
			}else{
				// With version name V, a URL holding "?a=1" becomes
				// "?a=1&client_type=android&version=V". A URL without "?" gets
				// "?client_type=android&version=V".
				if(app.getWebappURL().contains("?")){
					wap_url = app.getWebappURL()+"&client_type=android&version="+ version;
				}else{
					wap_url = app.getWebappURL()+"?client_type=android&version="+ version;
				}
			}
			
			btback = (ImageView)findViewById(R.id.btback);
			top_title = (TextView)findViewById(R.id.top_title);
			btback.setVisibility(View.VISIBLE);
			btback.setOnClickListener(new View.OnClickListener() {

		            public void onClick(View v) {
		            	activity.finish();
		            }
		            });
			
			
			
		this.setInitWebView();

		
	}

	/***********************************************************************
	 * 说明：设置webview
	 ***********************************************************************/
	private void setInitWebView(){
		WebSettings settings = webview.getSettings();
		// Pages are always fetched fresh, and the WebView is told not to save form passwords.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//开启JS支持js
		settings.setJavaScriptEnabled(true);
	  	settings.setSavePassword(false);
	  	// Offline, nothing is loaded and the loading overlay is hidden; the clients below are
	  	// still attached.
	  	if(getNetWorkState()){
	  		webview.loadUrl(wap_url);
		}else{
			loadingView.setVisibility(View.GONE);
		}
		webview.setWebViewClient(new MyWebViewClient());

		webview.setWebChromeClient(new WebChromeClient(){

			// These openFileChooser overloads carry no @Override. They match the method shapes
			// older WebView versions call by name. Only the two-argument form asks for any file
			// type; it ignores acceptType.
			public void openFileChooser(ValueCallback uploadMsg) {
				mUploadMessage=uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				activity.startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage=uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
				mUploadMessage=uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

			}

			//Android 5.0 起网页选择文件走这里
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Returning true means this code owns filePathCallback and must answer it, which
				// onActivityResult does. fileChooserParams are ignored and only images are
				// requested.
				mFilePathCallback=filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress is posted to the Handler with what = 200; the Handler updates the bar
				// and overlay.
				Message msg = new Message();
				msg.what = 200;
				msg.obj = newProgress;
				handler.sendMessage(msg);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		//定义webview与js的交互接口
		webview.addJavascriptInterface(this, "gsww");
		// Alongside the "gsww" bridge, three interface names that some platform WebViews register
		// themselves are removed.
		webview.removeJavascriptInterface("searchBoxJavaBridge_");
		webview.removeJavascriptInterface("accessibility");
		webview.removeJavascriptInterface("accessibilityTraversal");
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back walks the page history first; only when there is none does the key go to the
		// default handling, which closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page timing keyed by class name, started here and ended in onPause.
		MobclickAgent.onPageStart(activity.getClass().getSimpleName());
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					int progress = (Integer) msg.obj;
					progressBar.setProgress(progress);
					// Progress 80 or more hides the overlay before the page finishes; the bar
					// itself is hidden in onPageFinished.
					if(progress>=80){
						loadingView.setVisibility(View.GONE);
					}
					break;

				default:
					break;
			}
		}
	};
	/**
	 * @category 自定义的WebViewClient
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

			handler.cancel(); // 证书无效时不继续加载
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// An "mbspay:" link is handed off only when the required package has a launch intent.
			// This activity then finishes. Otherwise the link is dropped, since true is still
			// returned.
			if(url.startsWith("mbspay:")){
				Intent checkIntent = getPackageManager()
						.getLaunchIntentForPackage("com.chinamworld.main");
				if(checkIntent != null){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					finish();
				}
			}else if(isAppUrl(url)){
				// Same-host links load inside this WebView, where the gsww bridge stays available.
				view.loadUrl(url);
			}else{
				// 站外页面交给浏览器打开，不带本页的 gsww 接口
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Returning true for every URL means the WebView never navigates by itself; in-app
			// pages load only through the loadUrl call above.
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The header keeps its previous text when the page has no title.
			if(view.getTitle() != null && view.getTitle().length()>0){
				top_title.setText(view.getTitle());
			}
			
			// With no cached user, JSONObject.quote turns "" into an empty JS string literal, so
			// the page function still gets one argument.
			String userInfoJson = "";
			if (Cache.USER_INFO == null) {
				userInfoJson = "";
			} else {
				userInfoJson = JSONUtil.writeMapJSON(Cache.USER_INFO);
			}
			// 以转义后的JS字符串字面量传入,避免数据中的引号破坏脚本
			webview.loadUrl("javascript:javacalljswithargs("+JSONObject.quote(userInfoJson)+")");
			
			progressBar.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/** 判断地址是否与应用首页属于同一站点 */
	private boolean isAppUrl(String url) {
		String host = Uri.parse(url).getHost();
		// Hosts are compared ignoring case. A URL with no host, such as a tel: link, returns false
		// and goes to an outside app.
		return host != null && host.equalsIgnoreCase(Uri.parse(wap_url).getHost());
	}

	/**
	 * 说明：保存用户名，密码
	 * @param struser_account
	 * @param struser_pwd
	 */
	@JavascriptInterface
	public void startFunction(String struser_account, String struser_pwd,
			String strUserInfoJson) {

		// Called from page script. It replaces the cached user map with the parsed JSON before the
		// credentials and re-serialized map are saved.
		Cache.USER_INFO = JSONUtil.readJsonMapObject(strUserInfoJson);

		SharedPreferences sp = activity.getSharedPreferences("passwordFile",
				MODE_PRIVATE);
		// The last account name is stored under "userName", and its password under a key equal to
		// the account name, in the private "passwordFile" preferences.
		sp.edit().putString("userName", struser_account).commit();
		sp.edit().putString(struser_account, struser_pwd).commit();

		Map<String, Object> map_temp = new HashMap<String, Object>();
		map_temp.put("USER_INFO_JSON", JSONUtil.writeMapJSON(Cache.USER_INFO));
		// The map passed to savaInitParams holds the re-serialized user info under
		// "USER_INFO_JSON".
		savaInitParams(map_temp);
	}
	
	//拨打号码
	@JavascriptInterface
	public void CallUserPhone(String userPhoneNum){
		// ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
		Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+userPhoneNum));
		startActivity(intent);
	}

	//打开短信编辑界面
	@JavascriptInterface
	public void sendUserSMS(String number,String message)
	{
		Uri uri = Uri.parse("smsto:" + number);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
		// The "sms_body" extra fills in the message text in the SMS app.
		sendIntent.putExtra("sms_body", message);
		startActivity(sendIntent);
	}
	
	//重新获取用户信息
	@JavascriptInterface
	public void reGetUserInfo(String jsonString){
		// A blank string leaves the cached user info unchanged.
		if(StringHelper.isNotBlank(jsonString)){
			Cache.USER_INFO = JSONUtil.readJsonMapObject(jsonString);
		}
	}
	
	/***********************************************************************
	 * 说明：获取用户信息
	 ***********************************************************************/
	@JavascriptInterface
	public String getUserInfo(){
		// Returns "" when no user is cached, so scripts always receive a string.
		String strrtn = "";
		if(Cache.USER_INFO != null){
			strrtn = JSONUtil.writeMapJSON(Cache.USER_INFO);
		}
		return strrtn;
	}
}
