/*
 * Shows the shop web pages in a WebView inside a fragment and lets those pages call back into the
 * app. The start page depends on the cached auth state. Links on the two configured shop hosts
 * stay in the WebView, and all other URLs go to the system. Page progress reaches the progress bar
 * through a Handler, and page file pickers store their callback in a field that onActivityResult
 * answers later. Pages reach the app through the "gsww" bridge, which saves login data, dials,
 * texts, shares user info and runs a WeChat pay order: it posts order XML, parses the prepay reply
 * and sends a PayReq.
 */
package com.bribetor.ischool.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShopActivity extends Fragment {

	/**
	 * Root view inflated in onCreateView. Every findViewById here goes through it, so initView
	 * must not run before onCreateView.
	 */
	private View view;
	/**
	 * Host activity captured in onCreateView. setInitWebView and startFunction cast it to
	 * BaseActivity, so the fragment only works in such a host.
	 */
	private Activity activity;
	
	private TextView top_title;
	private ImageView btback;
	private WebView webview;
	private ProgressBar progressBar;

	/**
	 * Start page chosen in initView. onResume compares a freshly chosen URL with it to detect an
	 * auth state change.
	 */
	private String wap_url;
	/**
	 * Created again on each InvokeWeiXinPay call and used later by that call's asynchronous reply
	 * callback.
	 */
	private IWXAPI WXapi;

	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode,
			final Intent intent) {
		// Only results from the file chooser are handled. The array-style callback from
		// onShowFileChooser is checked first; if it is set, the single-Uri callback is left
		// untouched.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null != this.mFilePathCallback) {
				// Null is passed for a cancelled pick or missing data, so the page's pending
				// chooser still gets an answer.
				this.mFilePathCallback.onReceiveValue((intent == null || resultCode != Activity.RESULT_OK || intent.getData() == null) ? null
						: new Uri[] { intent.getData() });
				// Cleared after delivery so a later chooser result cannot be sent to the same
				// callback again.
				this.mFilePathCallback = null;
				return;
			}
			if (null == this.mUploadMessage) {
				return;
			}
			// The single-Uri form accepts a result even when getData() is null and simply passes
			// that null on.
			Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null
					: intent.getData();
			this.mUploadMessage.onReceiveValue(result);
			this.mUploadMessage = null;
		}
	}

	/**
	 * Request code shared by all four chooser entry points below, so onActivityResult tells them
	 * apart only by which callback field is set.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;

	/**
	 * Set by the openFileChooser overloads and answered with one Uri or null.
	 */
	private ValueCallback mUploadMessage;

	/**
	 * Set by onShowFileChooser and answered with a one-element array or null.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.activity = getActivity();
		// 获取根节点
		view = inflater.inflate(R.layout.shop_webview, container, false);
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView needs the root view inflated in onCreateView, so it runs here rather than in
		// onCreateView.
		initView();
	}

	/**
	 * 初始化界面
	 * */
	private void initView() {
		// Runs on first creation and again from onResume. Each run looks up the views again,
		// chooses wap_url and rebuilds the WebView setup.
		btback = (ImageView) view.findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);
		top_title = (TextView) view.findViewById(R.id.top_title);
		top_title.setText(getResources().getString(R.string.shop));
		progressBar = (ProgressBar) view.findViewById(R.id.DownloadProgress);
		// State "1" opens the shop index. Any other value opens the verification page.
		if (StringHelper.convertToString(Cache.getAuthState()).equals("1")) {
			wap_url = ReadProperties.getPropertyByStr("wanwei.shopIndex");
		} else {
			wap_url = ReadProperties.getPropertyByStr("wanwei.shopUserVerify");
		}
		btback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Steps back only through WebView history; on the first page a tap does nothing.
				if (webview.canGoBack()) {
					webview.goBack();
				}
			}
		});
		setInitWebView();
	}

	/**
	 * Takes what=200 messages from onProgressChanged. At 80 percent or more the loading overlay is
	 * hidden early, before onPageFinished hides it anyway. For example, progress 85 sets the bar
	 * to 85 and removes the overlay.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// obj must be the boxed Integer put there by onProgressChanged; any other type
				// makes this cast throw.
				int progress = (Integer) msg.obj;
				progressBar.setProgress(progress);
				if (progress >= 80) {
					View loadingView = view.findViewById(R.id.loadingLayout);
					loadingView.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// 未载入过或身份变化（起始页不同）时才重新载入，返回本页时保留页面
		String startUrl = ReadProperties.getPropertyByStr(StringHelper.convertToString(Cache.getAuthState()).equals("1")
				? "wanwei.shopIndex" : "wanwei.shopUserVerify");
		// Reloads only when nothing has loaded yet or the auth state now picks a different start
		// page. For example, after verification the state becomes "1", startUrl becomes the index
		// page, which differs from the stored verification URL, and initView reloads. webview is
		// already set because onActivityCreated runs before onResume.
		if (webview.getUrl() == null || !startUrl.equals(wap_url)) {
			initView();
		}
		MobclickAgent.onPageStart(activity.getClass().getSimpleName()); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics page opened in onResume. Both use the host activity's class name,
		// not this fragment's.
		MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
	}

	/**  webview 用于js和android"交互" */
	@SuppressLint("SetJavaScriptEnabled")
	@JavascriptInterface
	private void setInitWebView() {
		// The same WebView is found on every run, and its key listener and clients are replaced
		// each time initView runs.
		webview = (WebView) view.findViewById(R.id.web_resdetail);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings wSet = webview.getSettings();
		// Every load goes to the network instead of the cache.
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wSet.setJavaScriptEnabled(true);
		// 避免密码,账号等各种信息记录到文件中
		wSet.setSavePassword(false);
		// 捕获用户点击返回按钮
		webview.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns true only when the back press was used for a history step. Otherwise it
				// returns false so the host activity handles the back key.
				boolean b = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// 捕获手机按键,用户点击的是返回按钮
					if ((keyCode == KeyEvent.KEYCODE_BACK)) {
						// 判断是否有上一个页面
						if (webview.canGoBack()) {
							// 返回上一页面
							webview.goBack();
							b = true;
						} else {
							b = false;
						}
					}
				}
				return b;
			}
		});
		// 初始化webview
		if (((BaseActivity) activity).getNetWorkState()) {
			webview.loadUrl(wap_url);
		} else {
			View loadingView = view.findViewById(R.id.loadingLayout);
			loadingView.setVisibility(View.GONE);
		}
		webview.setWebViewClient(new ShopWebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {

			/** 网页选择文件时打开文件选择器 */
			public void openFileChooser(ValueCallback uploadMsg) {
				// Shared with onActivityResult through mUploadMessage. This overload offers only
				// images.
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				ShopActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				// The accept type from the page is ignored here, and any file type is offered.
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				ShopActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
				// Both acceptType and capture are ignored, and only images are offered.
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				ShopActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

			/** Android 5.0 起网页选择文件走这里 */
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Returning true tells the WebView the app will answer filePathCallback, which
				// onActivityResult does. fileChooserParams is not read, so only images are
				// offered.
				mFilePathCallback = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				ShopActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
				return true;
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress from 0 to 100 goes through the handler instead of touching the bar
				// here.
				Message msg = new Message();
				msg.what = 200;
				msg.obj = newProgress;
				handler.sendMessage(msg);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The heading is set in onPageFinished, so nothing is done with the title here.
				super.onReceivedTitle(view, title);

			}
		});
		// 注册供js调用的接口对象
		webview.addJavascriptInterface(this, "gsww");
		/** 注销不安全的接口 */
		webview.removeJavascriptInterface("searchBoxJavaBridge_");
		webview.removeJavascriptInterface("accessibility");
		webview.removeJavascriptInterface("accessibilityTraversal");
	}

	/**
	 * Decides where each link opens and, after a load, updates the heading and sends user data to
	 * shop pages.
	 */
	private class ShopWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link on a shop host loads in place. A URL such as "tel:123" has no host, so it
			// goes to ACTION_VIEW; if no app can take it, the exception is logged and the link is
			// dropped. The WebView never loads a non-shop URL itself, because true is returned in
			// both cases.
			if (isShopUrl(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 页面加载完成后显示网页标题，并把用户信息传给页面
		 */
		@Override
		public void onPageFinished(WebView Wview, String url) {
			super.onPageFinished(Wview, url);
			// An empty title keeps the previous heading, which starts as the shop string.
			if (Wview.getTitle() != null && Wview.getTitle().length() > 0) {
				top_title.setText(Wview.getTitle());
			}
			// Only shop pages receive the cached user JSON. It is passed to the page function
			// javacalljswithargs as a single-quoted literal, and as an empty string when no user
			// is cached.
			if (isShopUrl(url)) {
				String receiverData = "";
				if (Cache.USER_INFO != null) {
					receiverData = JSONUtil.writeMapJSON(Cache.USER_INFO);
				}
				webview.loadUrl("javascript:javacalljswithargs('" + receiverData + "')");
			}
			progressBar.setVisibility(View.GONE);
			// view here is the fragment's root, because the parameter is named Wview. The overlay
			// is hidden after every load, whatever the earlier progress.
			View loadingView = view.findViewById(R.id.loadingLayout);
			loadingView.setVisibility(View.GONE);
		}
	}

	/** 判断地址是否属于商城配置的站点 */
	private boolean isShopUrl(String url) {
		// Host comparison ignores letter case and checks both configured pages' hosts. A URL with
		// no host always returns false.
		String host = hostOf(url);
		if (host == null) {
			return false;
		}
		return host.equalsIgnoreCase(hostOf(ReadProperties.getPropertyByStr("wanwei.shopIndex")))
				|| host.equalsIgnoreCase(hostOf(ReadProperties.getPropertyByStr("wanwei.shopUserVerify")));
	}

	private static String hostOf(String url) {
		// Null gives null. Otherwise the result is Uri.getHost(), which is null for URLs without
		// an authority part.
		if (url == null) {
			return null;
		}
		return Uri.parse(url).getHost();
	}

	/** js和android交互的方法 */
	@JavascriptInterface
	public void startFunction(String struser_account, String struser_pwd, String strUserInfoJson) {

		// Called by the page after login. It replaces the cached user, stores the account under
		// "userName" and the password under the account name itself, then saves the user JSON
		// through the host. Each commit is a separate write, and logging in with another account
		// adds a new key while older ones stay.
		Cache.USER_INFO = JSONUtil.readJsonMapObject(strUserInfoJson);
		SharedPreferences sp = activity.getSharedPreferences("passwordFile", Activity.MODE_PRIVATE);
		sp.edit().putString("userName", struser_account).commit();
		sp.edit().putString(struser_account, struser_pwd).commit();
		
		/* 获取用户信息，在用户登录成功后保存 */
		Map<String, Object> map_temp = new HashMap<String, Object>();
		// The parsed map is serialised again, so the saved text is JSONUtil's output rather than
		// the page's original string.
		map_temp.put("USER_INFO_JSON", JSONUtil.writeMapJSON(Cache.USER_INFO));
		((BaseActivity) activity).savaInitParams(map_temp);	// 保存参数
	}

	/* 给用户拨打电话 */
	@JavascriptInterface
	public void CallUserPhone(String userPhoneNum) {
		// ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userPhoneNum));
		startActivity(intent);
	}

	/* 给用户发送短信 */
	@JavascriptInterface
	public void sendUserSMS(String number, String message) {
		// The smsto URI plus the sms_body extra opens a messaging app with recipient and text
		// filled in.
		Uri uri = Uri.parse("smsto:" + number);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
		sendIntent.putExtra("sms_body", message);
		startActivity(sendIntent);
	}

	// 刷新用户信息
	@JavascriptInterface
	public void reGetUserInfo(String jsonString) {
		// A blank string is ignored, so the cached user stays as it was.
		if (StringHelper.isNotBlank(jsonString)) {
			Cache.USER_INFO = JSONUtil.readJsonMapObject(jsonString);
		}
	}

	/* 获取用户信息 */
	@JavascriptInterface
	public String getUserInfo() {
		// Returns an empty string, never null, when no user is cached.
		String strrtn = "";
		if (Cache.USER_INFO != null) {
			strrtn = JSONUtil.writeMapJSON(Cache.USER_INFO);
		}
		return strrtn;
	}

	/** 微信支付 */
	@JavascriptInterface
	public void InvokeWeiXinPay(String jsonString)
			throws UnsupportedEncodingException {
		boolean isPaySupported = false;
		// Page JSON keys read below are Attach, BodyDsc, NotifyStr, NotifyUrl, OrderNo and
		// fee_money. The method returns before the network reply arrives, and the outcome is
		// reported only through toasts.
		Map<String, Object> MapJson = JSONUtil.readJsonMapObject(jsonString);
		WXapi = WXAPIFactory.createWXAPI(activity, ReadProperties
				.getPropertyByStr("WeiXin.AppID"), false);
		WXapi.registerApp(ReadProperties.getPropertyByStr("WeiXin.AppID"));

		// 支持微信支付的最低微信版本
		isPaySupported = WXapi.getWXAppSupportAPI() >= 570425345;
		if (!isPaySupported) {
			new ToastUtils(activity).show("您当前的微信版本不支持微信支付！", 1000);
		} else {
			// Tags are added in alphabetical order, with sign last. Values are concatenated in as
			// they come, and sign is a configured property.
			String strXML = "";
			strXML += "<xml>";
			strXML += "<appid>"
					+ ReadProperties.getPropertyByStr("WeiXin.AppID")
					+ "</appid>";
			strXML += "<attach>"
					+ StringHelper.convertToString(MapJson.get("Attach"))
					+ "</attach>";
			strXML += "<body>"
					+ StringHelper.convertToString(MapJson.get("BodyDsc"))
					+ "</body>";
			strXML += "<mch_id>"
					+ ReadProperties.getPropertyByStr("WeiXin.PartnerID")
					+ "</mch_id>";
			// NotifyStr is both the nonce here and the PayReq nonceStr, so the two carry the same
			// value.
			strXML += "<nonce_str>"
					+ StringHelper.convertToString(MapJson.get("NotifyStr"))
					+ "</nonce_str>";
			strXML += "<notify_url>"
					+ StringHelper.convertToString(MapJson.get("NotifyUrl"))
					+ "</notify_url>";
			strXML += "<out_trade_no>"
					+ StringHelper.convertToString(MapJson.get("OrderNo"))
					+ "</out_trade_no>";
			// Empty when GetHostIp finds no usable IPv4 address.
			strXML += "<spbill_create_ip>" + GetHostIp() + "</spbill_create_ip>";
			// fee_money goes in exactly as the page sent it; no unit conversion happens here.
			strXML += "<total_fee>"
					+ StringHelper.convertToString(MapJson.get("fee_money"))
					+ "</total_fee>";
			strXML += "<trade_type>APP</trade_type>";
			strXML += "<sign>"
					+ ReadProperties.getPropertyByStr("WeiXin.Sign") + "</sign>";
			strXML += "</xml>";

			final String strparam = strXML;
			String postUrl = ReadProperties.getPropertyByStr("WeiXin.YuOrder");
			FinalHttp fh = new FinalHttp();
			// Timeout in milliseconds, so a reply slower than 4000 ms ends in onFailure.
			fh.configTimeout(4000);// 超时时间
			StringEntity s = new StringEntity(strparam, "UTF-8");
			s.setContentType("text/xml");

			fh.post(postUrl, s, "text/xml", new AjaxCallBack<String>() {

				@Override
				public void onLoading(long count, long current) {

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					new ToastUtils(activity).show(getString(R.string.net_error),
							1000);// 失败提示

				}

				@Override
				public void onSuccess(String t) {
					// Each reply first shows "成功" and then the raw text before parsing.
					new ToastUtils(activity).show("成功", 1000);
					if (null == t || t.length() == 0) {
						new ToastUtils(activity).show("无返回值", 1000);
					} else {
						new ToastUtils(activity).show("接口返回值为：" + t, 1000);

						try {
							InputStream in_withcode = new ByteArrayInputStream(
									t.getBytes("UTF-8"));
							XmlPullParser parser = Xml.newPullParser();
							parser.setInput(in_withcode, "UTF-8");
							// For each known start tag the parser advances one event and reads its
							// text. Only return_code, return_msg, result_code and prepay_id are
							// kept. An empty element moves straight to END_TAG, whose getText() is
							// null.
							int eventType = parser.getEventType();
							String return_code = null;
							String return_msg = null;
							String result_code = null;
							String prepay_id = null;

							while (eventType != XmlPullParser.END_DOCUMENT) {
								switch (eventType) {
								case XmlPullParser.START_TAG:
									if (parser.getName().equals("return_code")) {
										parser.next();
										return_code = parser.getText();
									} else if (parser.getName().equals(
											"return_msg")) {
										parser.next();
										return_msg = parser.getText();
									} else if (parser.getName().equals("appid")) {
										parser.next();
										parser.getText();
									} else if (parser.getName()
											.equals("mch_id")) {
										parser.next();
										parser.getText();
									} else if (parser.getName().equals(
											"nonce_str")) {
										parser.next();
										parser.getText();
									} else if (parser.getName().equals("sign")) {
										parser.next();
										parser.getText();
									} else if (parser.getName().equals(
											"result_code")) {
										parser.next();
										result_code = parser.getText();
									} else if (parser.getName().equals(
											"prepay_id")) {
										parser.next();
										prepay_id = parser.getText();
									} else if (parser.getName().equals(
											"trade_type")) {
										parser.next();
										parser.getText();
									} else if (parser.getName()
											.equals("err_code")) {
										parser.next();
										parser.getText();
									} else if (parser.getName().equals(
											"err_code_des")) {
										parser.next();
										parser.getText();
									}
									break;
								case XmlPullParser.END_TAG:
									if (parser.getName().equals("xml")) {

									}
									break;
								}
								eventType = parser.next();
							}

							// The pay screen opens only when both codes are exactly "SUCCESS".
							// Otherwise return_msg is shown, which is null if the reply lacked it.
							if (StringHelper.isNotBlank(return_code)
									&& return_code.equals("SUCCESS")
									&& StringHelper.isNotBlank(result_code)
									&& result_code.equals("SUCCESS")) {
								new ToastUtils(activity).show("调起支付界面！",
										1000);

								// Seconds since the epoch, sent as the timestamp string.
								int seconds = (int) (System.currentTimeMillis() / 1000);
								PayReq request = new PayReq();
								request.appId = ReadProperties
										.getPropertyByStr("WeiXin.AppID");
								request.partnerId = ReadProperties
										.getPropertyByStr("WeiXin.PartnerID");
								request.prepayId = prepay_id;
								// The package value is fixed, and the sign reuses the same
								// configured value as the order XML.
								request.packageValue = "Sign=WXPay";
								request.nonceStr = StringHelper
										.convertToString(MapJson
												.get("NotifyStr"));
								request.timeStamp = String.valueOf(seconds);
								request.sign = ReadProperties
										.getPropertyByStr("WeiXin.Sign");
								WXapi.sendReq(request);

								// The handler works on the host activity's current intent as it is
								// at this moment.
								WXapi.handleIntent(activity.getIntent(),
										new IWXAPIEventHandler() {
											@Override
											public void onReq(BaseReq arg0) {
											}

											@Override
											public void onResp(BaseResp resp) {
												// Every response shows its errCode first; only the
												// result toast below depends on the code.
												String textContent = "errCode = "
														+ resp.errCode;
												new ToastUtils(activity).show(
														textContent, 1000);

												// 5 为微信支付的回调类型
												if (resp.getType() == 5) {

													switch (resp.errCode) {
													case 0:
														new ToastUtils(activity)
																.show("微信支付成功！",
																		1000);
														break;
													case -2:
														new ToastUtils(activity)
																.show("用户已取消支付!",
																		1000);
														break;
													default:
														new ToastUtils(activity)
																.show("微信支付结果错："
																		+ resp.errCode,
																		1000);
														break;
													}
												}
											}
										});
							} else {
								new ToastUtils(activity).show(return_msg, 1000);
							}
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/** 获取本地IP */
	public static String GetHostIp() {
		// Walks interfaces and their addresses in enumeration order and returns the first
		// non-loopback IPv4 address as text. A device with only loopback and IPv6 addresses gets
		// "", and so does any exception.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
		}
		return "";
	}
}
