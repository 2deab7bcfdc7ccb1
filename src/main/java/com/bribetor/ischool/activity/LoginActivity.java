/*
 * Shows a login form and, once the network is up and the agreement box is ticked, runs GetLogin to
 * call UserClient off the main thread. The inherited resInfo field carries the server response
 * from doInBackground to onPostExecute. On success the response's "data" map goes into Cache and
 * is saved as JSON through savaInitParams. The credentials are also saved in the "passwordFile"
 * preferences when auto-login is ticked, and MainActivity replaces this screen. The same
 * preferences feed the account field's suggestions. handleMessage starts ThirdLogin when an
 * authorization-complete message arrives and uniqueid is set.
 */
package com.bribetor.ischool.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.BaseActivity;
import com.bribetor.ischool.R;
import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;
import com.bribetor.ischool.utils.ToastUtils;
import com.mivebex.wifi.activity.HelpActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener,Handler.Callback {
	
	/**
	 * Message codes matched in handleMessage, which receives whatever is sent to the handler
	 * created in onCreate.
	 */
	private static final int MSG_AUTH_CANCEL = 2;//取消授权
	private static final int MSG_AUTH_ERROR = 3;//授权失败
	private static final int MSG_AUTH_COMPLETE = 4;//授权成功
	private static final int MSG_SMSSDK_CALLBACK = 1;
	
	private boolean lock;
	private AutoCompleteTextView user_number;
	private EditText user_pwd;
	private CheckBox auto_login;
	private CheckBox hasRead;
	private Button login_bt;
	private TextView register;
	private TextView tv_xieyi;
	private TextView forget_pwd;
	private SharedPreferences sp;
	private String user, pwd,user_key;
	private String cardNumStr;
	private String passwordStr;
	private String screenName;
	private String uniqueid;
	private ImageView imsina;
	private ImageView imqq;
	
	private UserClient userClient; 
	
	private Handler handler;

	Integer flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler uses this activity as its callback, so its messages are dispatched to
		// handleMessage below.
		handler = new Handler(this);
		setContentView(R.layout.login);
		this.activity = this;
		user_number = (AutoCompleteTextView) findViewById(R.id.user_number);
		user_pwd = (EditText) findViewById(R.id.user_pwd);
		// Sets both icons once for the starting field contents; afterwards the shared watcher
		// refreshes them on each edit.
		EdtextChangeIm();
		user_number.addTextChangedListener(textwatcher);
		user_pwd.addTextChangedListener(textwatcher);
		login_bt = (Button) findViewById(R.id.login_bt);
		
		// 实例化SharedPreferences对象（参数1：存储文件名称，参数2：模式）
		sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
		
		auto_login = (CheckBox) findViewById(R.id.auto_login);
		// Ticked by default, so a successful login saves credentials unless the user unticks it.
		auto_login.setChecked(true);
		
		hasRead = (CheckBox) findViewById(R.id.hasRead);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		tv_xieyi.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The agreement page opens only when this property resolves to a non-blank
						// URL; otherwise the tap does nothing.
						String strUrl = ReadProperties.getPropertyByStr("wanwei.xieyi");
						String strTitle = "安全协议";
						if(StringHelper.isNotBlank(strUrl))
							HelpActivity.invoke(activity,strTitle,strUrl);
					}
		});

		// Suggestions start showing after the first typed character.
		user_number.setThreshold(1);
		user_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

		register = (TextView) findViewById(R.id.login_register);
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
				startActivity(intent);
			}
		});
		user_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Rebuilds the suggestion list on each keystroke from every key in the preferences
				// file. Both the fixed "userName" key and each saved card number are keys, so with
				// one saved account "1001" the list holds "userName" and "1001".
				String[] ss = new String[sp.getAll().size()];
				String[] allUserName = sp.getAll().keySet()
						.toArray(ss);
				ArrayAdapter<String> adapter = new ArrayAdapter(
						LoginActivity.this,
						android.R.layout.simple_dropdown_item_1line,
						allUserName);
				user_number.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 找回密码
		forget_pwd = (TextView) findViewById(R.id.forget_pwd);
		forget_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, ForgetPwdActivity.class);
				startActivity(intent);
			}
		});

		// 登录
		login_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in fields because GetLogin reads them in doInBackground instead of taking
				// them as parameters; the "" argument passed to execute is ignored.
				cardNumStr = user_number.getText().toString();
				passwordStr = user_pwd.getText().toString();
				
				// The network check comes first, then the agreement checkbox; the task starts only
				// when both pass.
				if (getNetWorkState()) {
					if(!hasRead.isChecked()){
						new ToastUtils(activity).show("请确认是否同意安全协议！", 1000);
					}
					else{
						new GetLogin().execute("");
					}
					
				} else {
					new ToastUtils(activity).show(getString(R.string.net_error), 1000);
				}
			}
		});
	}

	/**
	 * Switches each field's icon between the empty and filled drawable, depending on whether its
	 * text is blank.
	 */
	private void EdtextChangeIm() {

		ImageView imusername = (ImageView) findViewById(R.id.imusername);
		ImageView imuserpwd = (ImageView) findViewById(R.id.imuserpwd);

		if (StringHelper.isBlank(StringHelper.convertToString(user_number
				.getText()))) {
			imusername.setBackgroundResource(R.drawable.account_no);
		} else {
			imusername.setBackgroundResource(R.drawable.account_has);
		}

		if (StringHelper.isBlank(StringHelper.convertToString(user_pwd
				.getText()))) {
			imuserpwd.setBackgroundResource(R.drawable.pwd_no);
		} else {
			imuserpwd.setBackgroundResource(R.drawable.pwd_has);
		}

	}

	/**
	 * Empty; each clickable view uses its own anonymous listener instead.
	 */
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * The network call runs in the background and stores its result in resInfo; onPostExecute
	 * reads resInfo rather than the Boolean result.
	 */
	class GetLogin extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, "", getString(R.string.loading));
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Boolean doInBackground(String... params) {
			// False only when getlogin throws; onPostExecute does not look at this value.
			boolean resBoolean = true;
			try {
				userClient = new UserClient();
				resInfo = userClient.getlogin(cardNumStr, passwordStr);
			} catch (Exception e) {
				e.printStackTrace();
				resBoolean = false;
			}
			return resBoolean;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// Success means "ret" equals the string "0". Otherwise the server's "msg" is
				// shown, or a generic error when "msg" is absent. Any exception here, such as a
				// missing data map, lands in the catch below.
				if (resInfo.get("ret")!=null&&resInfo.get("ret").equals("0")) {
					if (auto_login.isChecked()) {
						// The last user name goes under a fixed key, and the password goes under
						// the card number itself; these entries are what the suggestion list
						// reads.
						sp.edit().putString("userName", cardNumStr).commit();
						sp.edit().putString(cardNumStr, passwordStr).commit();
					}
					Map<String, Object> usermap = (Map<String, Object>) resInfo.get("data");
					// Cache is filled before MainActivity starts, so the next screen can read the
					// logged-in user's id and details.
					Cache.USER_KEY = StringHelper.convertToString(usermap.get("userId"));
					Cache.USER_INFO = usermap;
					//将登陆信息保存在本地
					Map<String, Object> map_temp = new HashMap<String, Object>();
					map_temp.put("USER_INFO_JSON", JSONUtil.writeMapJSON(usermap));
					savaInitParams(map_temp);
					auto_login.setChecked(true);
					Intent intent = new Intent(activity,MainActivity.class);
					activity.startActivity(intent);
					
					activity.finish();
				}
				else {
					Toast.makeText(activity,resInfo.get("msg")==null?getString(R.string.catch_error):
						StringHelper.convertToString(resInfo.get("msg")), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show(getString(R.string.catch_error), 1000);
			}finally{
				// Dismissing in finally closes the dialog on the success, failure and exception
				// paths alike.
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Follows the GetLogin flow but authenticates with uniqueid and screenName, and dismisses the
	 * dialog at the start of onPostExecute instead of in a finally block.
	 */
	class ThirdLogin extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, "", getString(R.string.loading));
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Boolean doInBackground(String... params) {
			boolean resBoolean = true;
			try {
				userClient = new UserClient();
				resInfo = userClient.getThreeLogin(uniqueid, screenName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resBoolean;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if (resInfo.get("ret")!=null&&resInfo.get("ret").equals("0")) {
					// Uses uniqueid as the account and a fixed password string, so the
					// saved-credentials entries take the same shape as after a normal login.
					cardNumStr=uniqueid;
					passwordStr="123456";
					if (auto_login.isChecked()) {
						sp.edit().putString("userName", cardNumStr).commit();
						sp.edit().putString(cardNumStr, passwordStr).commit();
					}
					Map<String, Object> usermap = (Map<String, Object>) resInfo.get("data");
					Cache.USER_KEY = StringHelper.convertToString(usermap.get("userId"));
					Cache.USER_INFO = usermap;
					//将登陆信息保存在本地
					Map<String, Object> map_temp = new HashMap<String, Object>();
					map_temp.put("USER_INFO_JSON", JSONUtil.writeMapJSON(usermap));
					savaInitParams(map_temp);
					auto_login.setChecked(true);
					Intent intent = new Intent(activity,MainActivity.class);
					activity.startActivity(intent);
					
					activity.finish();
				}
				else {
					Toast.makeText(activity,StringHelper.convertToString(resInfo.get("msg")), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new ToastUtils(activity).show(getString(R.string.catch_error), 1000);
			}
		}
	}

	/**
	 * 输入框文本监听器，根据输入内容切换图标
	 */
	private TextWatcher textwatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// One watcher is attached to both fields, so a change to either field refreshes both
			// icons.
			LoginActivity.this.EdtextChangeIm();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 处理授权回调消息
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Only MSG_AUTH_ERROR and MSG_AUTH_COMPLETE act; the cancel and SMS codes do nothing.
		// Returning false lets the Handler's own handleMessage run as well.
		int event = msg.what;
		switch (event) {
		case MSG_SMSSDK_CALLBACK:
			break;
		case MSG_AUTH_CANCEL:
			break;
		case MSG_AUTH_ERROR:
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_COMPLETE:
			// msg.obj is expected to be a two-element array holding the platform name and then a
			// result map.
			Object[] objs = (Object[]) msg.obj;
			String platform = (String) objs[0];
			@SuppressWarnings("unchecked")
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];

			// ThirdLogin reads uniqueid and screenName from fields, so it starts only when
			// uniqueid is non-empty.
			if (StringHelper.isNullOrEmpty(uniqueid)){
				Toast.makeText(this, "抱歉，授权信息获取失败，请重试！", Toast.LENGTH_SHORT).show();
			}else{
				new ThirdLogin().execute();
			}

			break;
		}
		return false;
	}

}
