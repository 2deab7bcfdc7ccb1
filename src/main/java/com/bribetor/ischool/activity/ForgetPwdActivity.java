/*
 * Runs a two-step password reset screen: the user verifies a phone number by SMS code, then enters
 * and confirms a new password. Verification follows one of two routes, chosen by
 * StringHelper.phoneCheck. When it is true, GetSmsPwd asks UserClient for a code, stores it with
 * savaInitParams and compares it locally on "next". When it is false, the SMSSDK sends and checks
 * the code, and its callbacks come back through handler. Both routes end in showUserPwdLay, where
 * PWDSubmit sends the phone, the new password and the code kept in the code field, then returns to
 * LoginActivity.
 */
package com.bribetor.ischool.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.Constants;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The phone, code and pas fields are shared by the click listeners and the async tasks, so the
 * tasks use whatever values the last click stored.
 */
public class ForgetPwdActivity extends BaseActivity {

	private Activity activity;

	private TextView top_title;// 中间内容
	private ImageView btback;// 返回按钮

	private String phone;// 电话号码
	private String code;// 验证码
	private LinearLayout lay_phone; // 用户名布局
	private LinearLayout lay_pwd; // 用户密码布局

	private EditText tv_phone;// 用户名
	private EditText tv_smscode;// 短信验证码

	private EditText tv_newpas;// 新密码
	private EditText tv_new_repas; // 重复输入的新密码
	private String pas;// 新密码
	private String repit_pas;

	private Button btgetsms; // 获取验证码
	private Button bt_next; // 下一步
	private Button bt_submit; // 完成
	/**
	 * Countdown state for the "get code" button; btnSmsGet_time decrements it and restores it to
	 * Constants.TOTAL_SEC when the count ends.
	 */
	private int T_Sec = Constants.TOTAL_SEC;
	private UserClient userClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		activity = this;

		// The SDK is initialised and the handler registered before any button can call
		// getVerificationCode or submitVerificationCode.
		SMSSDK.initSDK(this,
				ReadProperties.getPropertyByStr("sharesdk.appkey"),
				ReadProperties.getPropertyByStr("sharesdk.appsecret"));

		// 表示回调函数
		EventHandler eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				// afterEvent never sets what, so it stays 0 and these messages always reach the
				// final branch of handleMessage; the callback only forwards its values so that
				// dialogs and views are touched from the handler's thread.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};

		// 注册回调
		SMSSDK.registerEventHandler(eh);

		initView();
	}

	private void initView() {
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("密码找回");

		btback = (ImageView) findViewById(R.id.btback);
		btback.setVisibility(View.VISIBLE);
		btback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});

		lay_phone = (LinearLayout) findViewById(R.id.lay_phone);
		lay_pwd = (LinearLayout) findViewById(R.id.lay_pwd);

		tv_phone = (EditText) findViewById(R.id.tv_phone);
		tv_smscode = (EditText) findViewById(R.id.tv_smscode);
		tv_newpas = (EditText) findViewById(R.id.tv_newpas);
		tv_new_repas = (EditText) findViewById(R.id.tv_new_repas);

		btgetsms = (Button) findViewById(R.id.btgetsms);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		// Starts on the phone/code step; the password layout is shown only after verification
		// passes.
		showUserPhoneLay();
	}

	// 用户手机号及验证码布局
	private void showUserPhoneLay() {
		// 获取验证码
		btgetsms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The format check comes first, so neither the server nor the SDK is called for a
				// malformed number.
				phone = StringHelper.convertToString(tv_phone.getText());
				if (!StringHelper.judgePhoneNums(phone)) {
					showToast("请输入正确的手机号码！");
				} else if (StringHelper.phoneCheck(phone)) {
					if (getNetWorkState()) {
						new GetSmsPwd().execute("");
					} else {
						new ToastUtils(activity).show(
								getString(R.string.net_error), 1000);
					}
				} else {
					// This route shows the dialog here rather than in an AsyncTask; handler
					// dismisses it when the SDK reports back.
					SMSSDK.getVerificationCode("86", phone);
					progressDialog = ProgressDialog.show(activity, "",
							getString(R.string.loading));
				}
			}
		});

		// 点击下一步
		bt_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = StringHelper.convertToString(tv_phone.getText());
				code = StringHelper.convertToString(tv_smscode.getText());
				// The phone is read again because the user may edit it after requesting a code.
				if (phone == null || "".equals(phone)) {

					showToast("用户名不能为空！");
					return;
				}
				if (code == null || "".equals(code)) {
					showToast("验证码不能为空！");
				} else if (StringHelper.phoneCheck(phone)) {
					// The stored code comes from the last successful GetSmsPwd, so on this route
					// "next" only works after a code has been requested.
					String smsCodePre = StringHelper
							.convertToString(getInitParams("sms_code",
									"String"));
					if (!smsCodePre.equals(code)) {
						showToast("您输入的验证码错误或已过期！");
						return;
					}
					showUserPwdLay();
				} else {
					// The result arrives in handler, which opens the password layout on
					// EVENT_SUBMIT_VERIFICATION_CODE success.
					SMSSDK.submitVerificationCode("86", phone, code);
					progressDialog = ProgressDialog.show(activity, "",
							getString(R.string.loading));
				}
			}
		});
	}

	// 显示密码设置布局，判断新密码两次是否相等
	private void showUserPwdLay() {
		// The phone layout is hidden, not cleared, so tv_phone can still be read when the password
		// is submitted.
		lay_phone.setVisibility(View.GONE);
		lay_pwd.setVisibility(View.VISIBLE);
		bt_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				phone = StringHelper.convertToString(tv_phone.getText());
				pas = tv_newpas.getText().toString();
				repit_pas = tv_new_repas.getText().toString();
				// Both fields must be non-empty before they are compared, and each empty field has
				// its own message.
				if (pas == null || "".equals(pas)) {
					showToast("密码不能为空！");
					return;
				}
				if (repit_pas == null || "".equals(repit_pas)) {
					showToast("请确认密码！");
					return;
				}
				if (pas.equals(repit_pas)) {
					if (getNetWorkState()) {
						new PWDSubmit().execute("");
					} else {
						new ToastUtils(activity).show(
								getString(R.string.net_error), 1000);
					}
				} else {
					showToast("确认两次输入的密码不相同");
				}
			}
		});
	}

	/**
	 * 获取短信密码
	 * 
	 */
	class GetSmsPwd extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, "",
					getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				userClient = new UserClient();
				// If the call throws, resInfo is set to null, and onPostExecute then fails on
				// resInfo.get and falls into its catch, which shows catch_error.
				resInfo = userClient.getSMS_Code(phone, "1");
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				resInfo = null;
				result = false;
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Success means a "ret" of "0"; the code returned under data.codeInfo is saved as
				// "sms_code" for the check in bt_next.
				if (resInfo.get("ret") != null && resInfo.get("ret").equals("0")) {
					Map<String, Object> data = (Map<String, Object>) resInfo.get("data");
					Map<String, Object> mapsmscode = new HashMap<String, Object>();
					mapsmscode.put("sms_code", data.get("codeInfo"));
					savaInitParams(mapsmscode);// 保存验证码参数
					Toast.makeText(activity, "短信获取成功！", Toast.LENGTH_SHORT).show();
					btnSmsGet_time();
				} else {
					Toast.makeText(
							activity,
							resInfo.get("msg") == null ? getString(R.string.catch_error) : StringHelper.convertToString(resInfo.get("msg")),
									Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show(
						getString(R.string.catch_error), 1000);
			} finally {
				// Runs on every outcome, including the null-response case, so the dialog from
				// onPreExecute is always closed.
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 提交修改密码
	 */
	class PWDSubmit extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, "",
					getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				userClient = new UserClient();
				// Sends the code entered on the first step together with the password typed now.
				resInfo = userClient.ForgetUpdatePwd(phone, pas, code);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				resInfo = null;
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				if (resInfo.get("ret") != null
						&& resInfo.get("ret").equals("0")) {
					Toast.makeText(activity, "您的新密码已设置成功，请妥善保管！",
							Toast.LENGTH_SHORT).show();
					// After a reset, the cached user and the saved "passwordFile" preferences are
					// wiped, so no earlier login details remain.
					if (Cache.USER_INFO != null) {
						Cache.USER_INFO.clear();
					}
					Cache.USER_INFO = null;
					SharedPreferences sp = activity.getSharedPreferences(
							"passwordFile", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove("userName");
					editor.commit();
					editor.clear();
					editor.commit();
					
	                Intent intent=new Intent(activity,LoginActivity.class);
					// CLEAR_TOP together with finish() brings up the login screen and removes this
					// screen from the back stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                activity.startActivity(intent);
	                activity.finish();
				} else {
					Toast.makeText(
							activity,
							resInfo.get("msg") == null ? getString(R.string.catch_error) : StringHelper.convertToString(resInfo.get("msg")),
									Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show(
						getString(R.string.catch_error), 1000);
			} finally {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 短信获取验证码的倒计时时间
	 */
	private void btnSmsGet_time() {
		// Disabling the button first prevents a second request while the countdown runs.
		btgetsms.setEnabled(false);

		// The task runs at once and then every 1000 ms on the Timer thread; each tick is posted to
		// the button so that T_Sec and the view change only on the UI thread.
		final Timer Dtimer = new Timer();
		Dtimer.schedule(new TimerTask() {
			@Override
			public void run() {
				btgetsms.post(new Runnable() {
					@Override
					public void run() {
						T_Sec--;
						// Trace: the first tick shows TOTAL_SEC-1 and tick k shows TOTAL_SEC-1-k.
						// T_Sec reaches -1 at tick TOTAL_SEC, about TOTAL_SEC seconds in, and that
						// tick restores the label, the colour and the counter and cancels the
						// timer.
						if (-1 == T_Sec) {
							btgetsms.setText("获取验证码");
							T_Sec = Constants.TOTAL_SEC;
							btgetsms.setEnabled(true);
							btgetsms.setTextColor(getResources().getColor(
									R.color.white));
							Dtimer.cancel();
						} else {
							btgetsms.setTextColor(getResources().getColor(
									R.color.red));
							btgetsms.setText("倒计时(" + T_Sec + ")秒");
						}
					}
				});
			}
		}, 0, 1000);

	}

	private void createProgressBar() {
		// Adds a centred, wrap-sized spinner on top of the activity's root content frame.
		FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		ProgressBar mProBar = new ProgressBar(this);
		mProBar.setLayoutParams(layoutParams);
		mProBar.setVisibility(View.VISIBLE);
		layout.addView(mProBar);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -9) {

			} else if (msg.what == -8) {

			} else {
				int event = msg.arg1;
				int result = msg.arg2;
				Object data = msg.obj;

				// A complete submit opens the password step, a complete send starts the countdown,
				// and any other completed event or any failure closes the dialog and shows an
				// error toast.
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						progressDialog.dismiss();
						// 提交验证码成功之后出现密码设置
						showUserPwdLay();
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						Toast.makeText(getApplicationContext(), "验证码已经发送",
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
						btnSmsGet_time();

					} else {
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(), "验证码不匹配",
								Toast.LENGTH_SHORT).show();
						((Throwable) data).printStackTrace();
					}
				} else {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "您输入的验证码不正确",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	};



}
