/*
 * Runs a broadband login screen: the user enters an account, requests an SMS code, sets a new
 * password, and once the server accepts the password change and then the binding, the account and
 * password are stored and the screen switches to a bound layout with VPN buttons. State passes
 * between steps through the stored params read and written by getInitParams, savaInitParams and
 * removeInitParams: the SMS code value, the bound account and password, and the last session
 * record. After the user opens the system VPN settings, a timer polls an IP lookup service every
 * 30 seconds until the public IP falls in a configured range, then reports the session and saves
 * its start and end times every five minutes. A scan button sends a scanned code with the bound
 * credentials to authorize another device, and a three-second timer keeps the displayed Wi-Fi name
 * current.
 */
package com.mivebex.wifi.vpn;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivebex.wifi.BaseActivity;
import com.mivebex.wifi.R;
import com.mivebex.wifi.activity.SchoolSelActivity;
import com.mivebex.wifi.utils.Constants;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.MD5Util;
import com.bribetor.ischool.utils.ReadProperties;
import com.mivebex.wifi.utils.PerfUtil;
import com.bribetor.ischool.utils.StringHelper;
import com.mivebex.wifi.utils.ToastUtils;
import com.mivebex.wifi.utils.WifiAdmin;
import com.mivebex.wifi.view.CommonAlertDialog;
import com.mivebex.wifi.view.MyDialog;
import com.zf.myzxing.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most work happens in network callbacks and timer threads, so each callback checks isValidContext
 * before touching the progress dialog, and view updates from timers go through post so they run on
 * the main thread.
 */
public class VpnLoginActivity extends BaseActivity {
	private EditText EtuserName,EtauthCode,Etpassworld;
	private TextView tvErrorMsg;
	private Button btgetsms,BindingMobileBtn;
	private Button ConnectVpnNowBtn;
	private ImageView btback;
	private TextView tv_change_school;
	/**
	 * Time of the last accepted or rejected tap, used by IsCanClick to throttle the bind button.
	 */
	private long lastClickTime = 0;
	private ImageView top_right,timIv;//扫一次：二维码图标
	/**
	 * Seconds left in the SMS resend countdown; it is reset to Constants.TOTAL_SEC when the
	 * countdown ends.
	 */
	private int T_Sec = Constants.TOTAL_SEC;
	/**
	 * Timeout in milliseconds given to every FinalHttp request here.
	 */
	private int timeout = 20000;
	/**
	 * Bound account read once in onCreate; showLogin puts it back into the account field each time
	 * it runs.
	 */
	private String hasSaveWifiAccount = "";
	private Button DisconnectVpnBtn;
	private RelativeLayout laynoconn;
	private ImageView imwifi;
	private TextView tvhasconn;

	/**
	 * Result of the latest isVpn check, written on the polling timer's thread.
	 */
	private boolean connect;
	private Timer timer;// 计算器 - 定时器，用于判断是否是vpn环境
	private String beginTime;// 记录开始时间
	private String endTime;// 记录结束时间
	private Timer mTimer;// 定时记录时间间隔
	private Timer ssidTimer;// 每三秒刷新无线名称
	private TelephonyManager tm;

	/**
	 * These range bounds are read from properties when the class is first loaded; isVpn splits
	 * each on dots and needs at least three parts in each.
	 */
	public static final String STARTIP = ReadProperties.getPropertyByStr("vpn.ip.start");
	public static final String ENDIP = ReadProperties.getPropertyByStr("vpn.ip.end");
	public static final String STARTIP_1 = ReadProperties.getPropertyByStr("vpn.ip.start.1");
	public static final String ENDIP_1 = ReadProperties.getPropertyByStr("vpn.ip.end.1");

	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before super.onCreate and setContentView, or Android
		// rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vpn_login);
		// Both timers start as daemon timers; timer must be non-null for getIpTskSecrity to
		// schedule anything, and startTimer replaces mTimer each time it runs.
		mTimer = new Timer(true);
		timer = new Timer(true);
		activity = this;

		((TextView) findViewById(R.id.top_title)).setText("一键上网");
		getApplicationContext();
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		timIv = (ImageView) findViewById(R.id.time_check);
		timIv.setVisibility(View.VISIBLE);
		timIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ints = new Intent(VpnLoginActivity.this, VpnTimeActivity.class);
				startActivity(ints);
			}
		});

		// 扫码授权的按钮
		top_right = (ImageView) findViewById(R.id.top_right);
		top_right.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) top_right.getLayoutParams();
		// setMargins takes pixels, so the 180 right margin moves the scan icon left of the other
		// top-bar icon by a fixed pixel amount, not dp.
		rlp.setMargins(0, 0, 180, 0);
		top_right.setOnClickListener(new VPNDelBindingMobileClick());

		// 更换学校的按钮
		tv_change_school = (TextView) findViewById(R.id.tv_change_school);
		tv_change_school.setVisibility(View.VISIBLE);
		tv_change_school.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空学校
				PerfUtil.setStringPref(VpnLoginActivity.this, "school", null);
				Intent i = new Intent(activity, SchoolSelActivity.class);
				startActivity(i);
				activity.finish();
			}
		});

		laynoconn = (RelativeLayout) findViewById(R.id.laynoconn);
		imwifi = (ImageView) findViewById(R.id.imwifi);
		tvhasconn = (TextView) findViewById(R.id.tvhasconn);

		EtuserName = (EditText) activity.findViewById(R.id.UserNameEditText);
		EtauthCode = (EditText) activity.findViewById(R.id.AuthCodeEditText);
		Etpassworld = (EditText) activity.findViewById(R.id.NewPassEditText);
		btgetsms = (Button) findViewById(R.id.btgetsms);
		BindingMobileBtn = (Button) findViewById(R.id.BindingMobileBtn);
		ConnectVpnNowBtn = (Button) findViewById(R.id.ConnectVpnNowBtn);
		DisconnectVpnBtn = (Button) findViewById(R.id.DisconnectVpnBtn);
		tvErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);
		// Starts the three-second Wi-Fi name refresh before showLogin draws the first state.
		SSIDnamePerSec();
		// The bound account is read before showLogin, which fills the account field from it and
		// picks the bound or unbound layout.
		hasSaveWifiAccount = StringHelper.convertToString(getInitParams("BIND_WIFI_ACCOUNT", "String"));
		showLogin();
		showKeFuTel();
	}

	/**
	 * 创建带超时设置的HttpClient
	 * @return
	 */
	public static HttpClient createHttpClient() {
		// Timeouts are 15 s to connect and 5 s per socket read; http uses port 80 and https port
		// 443 through a connection manager that allows use from several threads. Any exception
		// while setting this up falls back to a DefaultHttpClient with library defaults and no
		// such timeouts.
		DefaultHttpClient ret = null;
        try {
        	// A KeyStore of the default type, loaded with no stream, is the store the
        	// SSLSocketFactory is built from.
        	KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());  
        	trustStore.load(null, null);  
        	SSLSocketFactory sf = new SSLSocketFactory(trustStore);  
        	sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        	HttpParams params = new BasicHttpParams();
        	HttpConnectionParams.setConnectionTimeout(params, 15000);
        	HttpConnectionParams.setSoTimeout(params, 5000);
        	SchemeRegistry registry = new SchemeRegistry();
        	registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        	registry.register(new Scheme("https", sf, 443));
        	ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
        	ret = new DefaultHttpClient(ccm, params);
        } catch(Exception e) {
        	ret = new DefaultHttpClient();
        }
        return ret;
	}
	


	 /**
	 * 定时获取用户外网IP，判断是否是VPN环境，如是则记录上网开始时间并上报上网信息
	 * */
	public void getIpTskSecrity() {
		// Each run asks the lookup service for the public IP, cuts the reply from its first "{" to
		// its first "}" and reads the "cip" field. If isVpn accepts that IP, it cancels and clears
		// timer so polling stops, records the start time and calls vpnRecord. Non-200 replies,
		// null responses and empty bodies end the run quietly and the next run tries again.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				HttpResponse response = ipRequest();
				String cip = "";
				if (response != null) {
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						try {
							String reply = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
							if (TextUtils.isEmpty(reply)) {
								return;
							}
							int start = reply.indexOf("{");
							int end = reply.indexOf("}");
							reply = reply.substring(start, end + 1);
							if (reply != null) {
								JSONObject jsondata = new JSONObject(reply);
								cip = jsondata.optString("cip");
							}
							//在vpn环境下
							connect = isVpn(cip);
							if(connect){
								if(timer != null){
									timer.cancel();
									timer = null;
								}
								// beginTime is later read by the startTimer task, so it must be
								// set before vpnRecord starts that task.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								beginTime = sdf.format(new Date());//记录上网的开始时间
								vpnRecord();//记录上网信息
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		// Runs at once and then every 30 000 ms; if timer is null, as after a successful check,
		// nothing is scheduled.
		if (timer != null) {//计算器 - 定时器，用于判断是否是vpn环境
			timer.schedule(timerTask, 0, 30000);
		}
	}
	/**
	 * Posts an empty JSON object to the IP lookup URL with a new client from createHttpClient on
	 * each call; returns null if the request throws.
	 */
	private HttpResponse ipRequest() {
		String infoUrl = Constants.URL_IP_LOOKUP;
		HttpClient httpClient = createHttpClient();
		HttpPost httpost = new HttpPost(infoUrl);

		try {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject holder = new JSONObject(map);
			StringEntity se = new StringEntity(holder.toString());
			httpost.setEntity(se);
			httpost.setHeader("Content-Type", "application/json");
			return httpClient.execute(httpost);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	/**判断区间**/
	private boolean isVpn(String ip){
		boolean isVpn = false;
		if(TextUtils.isEmpty(ip)){
			return isVpn;
		}
		// Bounds are split on each call, so property values are not cached in split form.
		String startIp[] = STARTIP.trim().split("\\.");
		String endIp[] = ENDIP.trim().split("\\.");

		String startIp_1[] = STARTIP_1.trim().split("\\.");
		String endIp_1[] = ENDIP_1.trim().split("\\.");

		String ipItem[] = ip.trim().split("\\.");

		if(startIp[0].equalsIgnoreCase(ipItem[0]) && startIp[1].equalsIgnoreCase(ipItem[1])){
			// Integer.valueOf throws on a non-numeric octet; this method has no catch, so the
			// exception goes to its caller's thread.
			int index_2 = Integer.valueOf(ipItem[2]);
			int index_start_2 = Integer.valueOf(startIp[2]);
			int index_end_2 = Integer.valueOf(endIp[2]);

			if(index_2 >= index_start_2 && index_2 <= index_end_2){
				isVpn = true;
			}

		}else if(startIp_1[0].equalsIgnoreCase(ipItem[0]) && startIp_1[1].equalsIgnoreCase(ipItem[1])){
			int index_2 = Integer.valueOf(ipItem[2]);
			int index_start_2 = Integer.valueOf(startIp_1[2]);
			int index_end_2 = Integer.valueOf(endIp_1[2]);

			if(index_2 >= index_start_2 && index_2 <= index_end_2){
				isVpn = true;
			}

		}
		return isVpn;
	}
	/**上网记录**/
	private void vpnRecord(){
		try {
			Map<String, Object> mapParm = new HashMap<String, Object>();
			//客服端号码
			mapParm.put("user_name",EtuserName.getText().toString());
			//客服端本地ip;
			mapParm.put("user_ip",wifiAdmin.intToIp(wifiAdmin.getIPAddress()));
			PackageManager pm = this.getApplicationContext().getPackageManager();
			PackageInfo pi = null;
			try {
				// If that package is not installed, pi stays null and the version is sent as an
				// empty string.
				pi = pm.getPackageInfo("com.bribetor.ischool", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String jixing = android.os.Build.MODEL;
			String apptype = Constants.GSSNP_CLIENT_TYPE;
			String softver = pi == null ? "" :  pi.versionName;
			//客户端设备名
			mapParm.put("device_name", jixing);
			mapParm.put("client_type", apptype);
			mapParm.put("client_version", softver);
			//动态添加属性
			String l_session_id = StringHelper.convertToString(getInitParams("l_session_id", "String"));
			String l_user_name = StringHelper.convertToString(getInitParams("l_user_name", "String"));
			String l_start_time = StringHelper.convertToString(getInitParams("l_start_time", "String"));
			String l_end_time = StringHelper.convertToString(getInitParams("l_end_time", "String"));

			mapParm.put("l_session_id", l_session_id);
			mapParm.put("l_user_name",l_user_name );
			mapParm.put("l_start_time",l_start_time );
			mapParm.put("l_end_time",l_end_time );
			AjaxParams params = new AjaxParams();
			String strparam = JSONUtil.writeMapJSON(mapParm);
			params.put("req", strparam);
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(timeout);
			// Sent as a GET, with the JSON string as the single "req" query parameter.
			fh.get(Constants.URL_VPN_RECORD, params,
					new AjaxCallBack<String>() {
						public void onLoading(long count, long current) {
						}

						public void onFailure(Throwable t, int errorNo, String strMsg) {
						}

						public void onSuccess(String t) {
							Map<String, String> resMap = JSONUtil.readJsonMap(t);
							if (resMap != null && resMap.get("res_code") != null && resMap.get("res_code").equals("0")) {
								startTimer(resMap.get("session_id"));
							}
						}
					});
		}catch (Exception e1){
		}
	}
	/**
	 * 开始定时
	 */
	private void startTimer(final String sessionId){
		if(TextUtils.isEmpty(sessionId)){
			return;
		}
		if(mTimer != null ){
			// Cancelling first keeps two snapshot tasks from writing the l_* keys at once when a
			// new session starts.
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer(true);
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				endTime = sdf.format(new Date());
				// Old keys are removed before the new map is saved, so a failed save leaves no
				// stale mix of two sessions.
				removeInitParams("l_session_id");
				removeInitParams("l_user_name");
				removeInitParams("l_start_time");
				removeInitParams("l_end_time");
				Map<String,Object> vpnRecord = new HashMap<String,Object>();
				vpnRecord.put("l_session_id",sessionId);
				vpnRecord.put("l_user_name", EtuserName.getText().toString());
				vpnRecord.put("l_start_time",beginTime);
				vpnRecord.put("l_end_time",endTime);
				savaInitParams(vpnRecord);
			}
		};
		//每5分钟重新记录一次时间
		mTimer.schedule(mTimerTask, 0, 1 * 300 * 1000);
	}


	/**
	 * Opens the code scanner only when an account is bound, since allowPCConnectVPN sends the
	 * bound credentials; request code 1 is the one onActivityResult handles.
	 */
	class VPNDelBindingMobileClick implements OnClickListener{
		public void onClick(View v) {
			if(getBindWifiAccount().length() >0 ) {
				Intent intent = new Intent();
				intent.setClass(activity, CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
			}else{
				ToastUtils toastUtils1 = new ToastUtils(activity);
				// The 10000 passed here is taken by ToastUtils as its display length.
				toastUtils1.show("您还未绑定，请先用账号上网后进行绑定！", 10000);
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTimer != null ){
			mTimer.cancel();
			mTimer = null;
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(ssidTimer != null){
			ssidTimer.cancel();
		}
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Reads support phone numbers from preferences; a blank first number hides the whole block
	 * with INVISIBLE, which keeps its space in the layout. The second number is prefixed with
	 * full-width spaces so it lines up under the first number's label.
	 */
	private void showKeFuTel(){
		String tel_1 = PerfUtil.getStringPref(activity, "kefu_tel_1", null);
		String tel_2 = PerfUtil.getStringPref(activity, "kefu_tel_2", null);
		if(StringHelper.isBlank(tel_1)){
			this.findViewById(R.id.kefuTelLayout).setVisibility(View.INVISIBLE);
		}
		if(StringHelper.isNotBlank(tel_1)){
			((TextView)this.findViewById(R.id.tel_1)).setText("客服电话："+tel_1);
		}
		if(StringHelper.isNotBlank(tel_2)){
			((TextView)this.findViewById(R.id.tel_2)).setText("　　　　　"+tel_2);
		}
	}

	/**
	 * Every 3000 ms, starting at once, posts to the main thread (view changes must run there) a
	 * check that creates a new WifiAdmin, stores it in the shared wifiAdmin field and shows the
	 * SSID or the not-connected layout. A blank SSID and Android's "<unknown ssid>" placeholder
	 * both count as not connected.
	 */
	private void SSIDnamePerSec(){		
		// Unlike the other timers this one is not a daemon timer, so onDestroy must cancel it.
		ssidTimer = new Timer();
		ssidTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				tvhasconn.post(new Runnable() {
					@Override
					public void run() {
						wifiAdmin=new WifiAdmin(activity);
						if(!StringHelper.isBlank(wifiAdmin.getSSId()) && !wifiAdmin.getSSId().equals("<unknown ssid>")){						
							imwifi.setBackgroundResource(R.drawable.wifi_conn);
							laynoconn.setVisibility(View.GONE);
							tvhasconn.setVisibility(View.VISIBLE);	
							tvhasconn.setText(wifiAdmin.getSSId());
						}else{
							imwifi.setBackgroundResource(R.drawable.wifi_no_conn);
							laynoconn.setVisibility(View.VISIBLE);
							tvhasconn.setVisibility(View.GONE);
						}
					}
				});
			}
			
		}, 0, 3000);
	}
	/**显示登陆界面**/
	private void showLogin(){
		showChangePassLayout();
		this.removeInitParams("session_id");
		this.removeInitParams("WIFI_LOGIN_TIME");
		// Same SSID check as in SSIDnamePerSec, done here so the first screen does not wait for
		// the timer's first posted update.
		if(!StringHelper.isBlank(wifiAdmin.getSSId()) && !wifiAdmin.getSSId().equals("<unknown ssid>")){
			imwifi.setBackgroundResource(R.drawable.wifi_conn);
			laynoconn.setVisibility(View.GONE);
			tvhasconn.setVisibility(View.VISIBLE);	
			tvhasconn.setText(wifiAdmin.getSSId());
		}else{
			imwifi.setBackgroundResource(R.drawable.wifi_no_conn);
			laynoconn.setVisibility(View.VISIBLE);
			tvhasconn.setVisibility(View.GONE);
		}
		EtuserName.setText(hasSaveWifiAccount);
		// Called once by hand because the watchers are attached after setText above and would not
		// see that change.
		EdtextChangeIm();
		EtuserName.addTextChangedListener(textwatcher);
		EtauthCode.addTextChangedListener(textwatcher);
		Etpassworld.addTextChangedListener(textwatcher);
		// Clearing the code after the watchers are attached makes the code field's icon show its
		// empty state.
		EtauthCode.setText("");
		//获取短信密码
		btgetsms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The SMS request is sent only for a number that StringHelper.phoneCheck accepts.
				boolean is_validate = StringHelper.phoneCheck(StringHelper.convertToString(EtuserName.getText()));
				if(is_validate)
					GetSmsPwd();
				else{
					Toast.makeText(activity, "请输入正确的电信号码！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		BindingMobileBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bindingMobileBtnAction();
			}
		});
		//绑定结束
		ConnectVpnNowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Polling starts as the system VPN settings open; a new timer is created each time
				// because a cancelled Timer cannot schedule again, and any earlier poll is
				// cancelled first.
				goVPNSysSetting(activity);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timer = new Timer(true);
				getIpTskSecrity();//定时判断是否是vpn环境
			}
		});
		DisconnectVpnBtn.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View view) {
                goVPNSysSetting(activity);
            }
        });
		
		// A stored bound account switches the screen to the bound layout right after the unbound
		// one is set up.
		String strBindAccount = getBindWifiAccount();
		if(strBindAccount.length() > 0){
			showBindLayout();
		}		
	}
	
	/**显示已绑定状态**/
	private void showBindLayout(){
		//隐藏符合条件的视图并显示符合条件的视图
		findViewById(R.id.ConnectVpnNowBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.DisconnectVpnBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.showVpnGuideView).setVisibility(View.VISIBLE); 
		
		findViewById(R.id.lay_authCode).setVisibility(View.GONE);
		findViewById(R.id.lay_newPass).setVisibility(View.GONE);
		findViewById(R.id.BindingMobileBtn).setVisibility(View.GONE);
		btgetsms.setVisibility(View.GONE);
		findViewById(R.id.delBindingAccView).setVisibility(View.VISIBLE);

		EtuserName.setText(EtuserName.getText().toString());
		EtuserName.setEnabled(false);
		findViewById(R.id.delBindingAccView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing HAS_ASK_CONFIG_VPN means the configuration question is asked again
				// after the next binding.
				removeInitParams("BIND_WIFI_ACCOUNT");
				removeInitParams("BIND_WIFI_PASSWD");
				removeInitParams("HAS_ASK_CONFIG_VPN");
				findViewById(R.id.delBindingAccView).setVisibility(View.GONE);
				findViewById(R.id.lay_authCode).setVisibility(View.VISIBLE);
				EtuserName.setText("");
				EtuserName.setEnabled(true);
				showLogin();
			}
		});
		findViewById(R.id.showVpnGuideView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openVPNSettingGuide();
			}
		});
		if(StringHelper.isNullOrEmpty(getInitParams("HAS_ASK_CONFIG_VPN", "String").toString())){
			askConfigVpnDialog();
		}
	}
	/**显示修改密码的界面**/
	private void showChangePassLayout(){
		findViewById(R.id.delBindingAccView).setVisibility(View.GONE);
		findViewById(R.id.ConnectVpnNowBtn).setVisibility(View.GONE);
		findViewById(R.id.DisconnectVpnBtn).setVisibility(View.GONE);
		findViewById(R.id.showVpnGuideView).setVisibility(View.GONE);
		
		findViewById(R.id.lay_authCode).setVisibility(View.VISIBLE);
		findViewById(R.id.lay_newPass).setVisibility(View.VISIBLE);
		findViewById(R.id.BindingMobileBtn).setVisibility(View.VISIBLE);		
		btgetsms.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Recomputes all three field icons after any edit in any of the fields it is attached to.
	 */
	private TextWatcher textwatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void afterTextChanged(Editable s) {
			EdtextChangeIm();
		}
	};	
	
	/**
	 * 根据输入框的值判断输入栏位左边图标显示
	 */
	private void EdtextChangeIm(){
		if(StringHelper.isBlank(StringHelper.convertToString(EtuserName.getText()))){
			EtuserName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wifi_account_no,0,0,0);
		}else{
			EtuserName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wifi_account_has,0,0,0);
		}
		if(StringHelper.isBlank(StringHelper.convertToString(EtauthCode.getText()))){
			EtauthCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sms_icon_no,0,0,0);
		}else{
			EtauthCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sms_icon_has,0,0,0);
		}
		if(StringHelper.isBlank(StringHelper.convertToString(Etpassworld.getText()))){
			Etpassworld.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wifi_pwd_no,0,0,0);
		}else{
			Etpassworld.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wifi_pwd_has,0,0,0);
		}
	}
	
	/**
	 * 绑定按钮事件
	 */
	private void bindingMobileBtnAction(){
		if(IsCanClick()){
			if(EtuserName.getText() == null || EtuserName.getText().length() == 0) {  
				Toast.makeText(activity, "请输入宽带账号",Toast.LENGTH_SHORT).show();
			}else if(EtauthCode.getText() == null || EtauthCode.getText().length() == 0) {  
				Toast.makeText(activity, "请输入短信验证码",Toast.LENGTH_SHORT).show();
			}else if(Etpassworld.getText() == null || Etpassworld.getText().length() == 0) {  
				Toast.makeText(activity, "请设置您的宽带密码",Toast.LENGTH_SHORT).show();
			}else{
				//核对短信密码是否正确
				String smspwd = StringHelper.convertToString(getInitParams("wifi_smspwd", "String"));
				String smspwd_edit = MD5Util.toMD5(EtauthCode.getText().toString());
				if(!smspwd.equals(smspwd_edit)){		
					Toast.makeText(activity, "您输入的短信验证码错误或已过期！", Toast.LENGTH_SHORT).show();
				}else{
					saveUserAccountAndPass();
					submitNewPassToServer();					
				}
			}
		}
	}
	
	/**
	 * btgetsms 使用EtuserName 的帐号发短信获取密码 
	 */
	private void GetSmsPwd() {
		try {
			// 动态添加属性
			Map<String, Object> mapParm = new HashMap<String, Object>();
			mapParm.put("mobile", EtuserName.getText().toString());
			String strparam = JSONUtil.writeMapJSON(mapParm);
			AjaxParams params = new AjaxParams();
			params.put("req", strparam);
			if (isValidContext(activity)) {
				progressDialog = ProgressDialog.show(activity, null, "正在获取短信，请稍候...");
			}
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(timeout);
			fh.post(Constants.URL_WiFI_VPN_SMSPWD, params, new AjaxCallBack<String>() {
				public void onLoading(long count, long current) {
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (progressDialog != null && isValidContext(activity)) {
						progressDialog.dismiss();
					}
					Toast.makeText(activity, "短信获取失败，请检查宽带线路", Toast.LENGTH_SHORT).show();
				}

				public void onSuccess(String t) {
					if (progressDialog != null && isValidContext(activity)) {
						progressDialog.dismiss();
					}
					Map<String, String> resMap = JSONUtil.readJsonMap(t);
					if (resMap != null && resMap.get("res_code") != null) {
						if (resMap.get("res_code").equals("0")) {
							Map<String, Object> mapsmspwd = new HashMap<String, Object>();
							mapsmspwd.put("wifi_smspwd", resMap.get("auth_code"));
							savaInitParams(mapsmspwd);
							Toast.makeText(activity, "短信获取成功！", Toast.LENGTH_SHORT).show();
							btgetsms.setEnabled(false);
							final Timer Dtimer = new Timer();
							// The first tick runs at once, so with Constants.TOTAL_SEC at 60 the
							// button shows 59 down to 0, and on the tick that takes T_Sec to -1 it
							// restores the label, resets T_Sec, re-enables the button and cancels
							// this timer.
							Dtimer.schedule(new TimerTask() {// 这是个倒计时
								public void run() {
									btgetsms.post(new Runnable() {
										public void run() {
											T_Sec = T_Sec - 1;
											if (T_Sec == -1) {
												btgetsms.setText("获取短信密码");
												T_Sec = Constants.TOTAL_SEC;
												btgetsms.setEnabled(true);
												btgetsms.setTextColor(getResources().getColor(R.color.white));
												Dtimer.cancel();
											} else {
												btgetsms.setTextColor(getResources().getColor(R.color.red));
												btgetsms.setText("倒计时(" + T_Sec +")秒");
											}
										}
									});
								}
							}, 0, 1000);

						} else {
							ShowMyDialog("",StringHelper.convertToString(resMap.get("msg")),0);
						}
					}else{
						Toast.makeText(activity,"短信获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e1) {
			Toast.makeText(activity, "短信获取失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	

	/**
	 * Stores the typed account and password under USER_WIFI_ACCOUNT and HIDDEN_WIFI_PWD before the
	 * password change is sent.
	 */
	private void saveUserAccountAndPass(){
		Map<String,Object> mapAccount = new HashMap<String, Object>();
		mapAccount.put("USER_WIFI_ACCOUNT", EtuserName.getText().toString());
		mapAccount.put("HIDDEN_WIFI_PWD", Etpassworld.getText().toString());
		savaInitParams(mapAccount);
		
		Map<String, Object> mapHideenAccount = new HashMap<String, Object>();
		mapHideenAccount.put("HIDDEN_WIFI_ACCOUNT", EtuserName.getText().toString());
		mapHideenAccount.put("HIDDEN_WIFI_PWD", Etpassworld.getText().toString());
	}

	
	
	/**
	 * submitNewPassToServer 向服务端提交新的宽带帐号密码
	 */
	private void submitNewPassToServer(){
		try {
			// 动态添加属性
			Map<String, Object> mapParm = new HashMap<String, Object>();
			mapParm.put("user_name", EtuserName.getText().toString());
			mapParm.put("auth_code", EtauthCode.getText().toString());
			mapParm.put("new_pass", Etpassworld.getText().toString());
			String strparam = JSONUtil.writeMapJSON(mapParm);
			AjaxParams params = new AjaxParams();
			params.put("req", strparam);
			if (isValidContext(activity)) {
				progressDialog = ProgressDialog.show(activity, null, "请稍候...");
			}
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(timeout);
			fh.post(Constants.URL_WiFI_CHANGE_PASS, params, new AjaxCallBack<String>() {
				public void onLoading(long count, long current) {
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (progressDialog != null && isValidContext(activity)) {
						progressDialog.dismiss();
					}
					ShowMyDialog("","网络出现故障，请联系电信营业厅宽带排障人员。",0);
				}

				public void onSuccess(String t) {
					if (progressDialog != null && isValidContext(activity)) {
						progressDialog.dismiss();
					}
					Map<String, String> resMap = JSONUtil.readJsonMap(t);
					if(resMap != null && resMap.get("res_code") != null){
						if(resMap.get("res_code").equals("0")){
							Toast.makeText(activity,"宽带密码修改成功！", Toast.LENGTH_SHORT).show();
							reqBindAccount();
						}else{
							ShowMyDialog("",StringHelper.convertToString(resMap.get("msg")),0);
						}
					}else{
						ShowMyDialog("","网络出现故障，请联系电信营业厅宽带排障人员。",0);
					}

				}
			});
		} catch (Exception e1) {
			ShowMyDialog("","网络出现故障，请联系电信营业厅宽带排障人员。",0);
		}
	}
	
	/**
	 * 查询上网时长
	 */
	private void reqQueryOnlineTime(String phonenum){
		try {
			// 动态添加属性
			Map<String, Object> mapParm = new HashMap<String, Object>();
			mapParm.put("mobile", phonenum);
			String strparam = JSONUtil.writeMapJSON(mapParm);
			AjaxParams params = new AjaxParams();
			params.put("req", strparam);
			if (isValidContext(activity)) {
				progressDialog = ProgressDialog.show(activity, null, "正在查询，请稍候...");
			}
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(timeout);
			fh.post(Constants.URL_WiFI_TIMES,
					params, new AjaxCallBack<String>() {
						public void onLoading(long count, long current) {
						}

						public void onFailure(Throwable t, int errorNo, String strMsg) {
							if (progressDialog != null && isValidContext(activity)) {
								progressDialog.dismiss();
							}
							showToast("暂无上网时长信息，请稍后再试.");
						}

						public void onSuccess(String t) {
							if (progressDialog != null && isValidContext(activity)) {
								progressDialog.dismiss();
							}
							Map<String, String> resMap = JSONUtil.readJsonMap(t);
							if(resMap != null && resMap.get("res_code") != null &&
									resMap.get("res_code").equals("0")){
								final CommonAlertDialog commondialog = new CommonAlertDialog(activity,"温馨提示",StringHelper.convertToString(resMap.get("flowTime")),"关闭",null) {
									@Override
									public void onClickBtnRight(AlertDialog dialog) {
										dialog.dismiss();
									}
									@Override
									public void onClickBtnLeft(AlertDialog dialog) {
										dialog.dismiss();
									}
								};
								commondialog.show();						
							}else{
								showToast("暂无上网时长信息，请稍后再试！");
							}
						}
					});
		} catch (Exception e1) {
			
		}
	}
	
	/**
	 * Allows a click only if more than 3000 ms have passed since the last click, accepted or not,
	 * because both branches reset lastClickTime. Taps at 0 s, 2 s, 4 s and 8 s give accepted,
	 * rejected (2 s), rejected (2 s since the 2 s tap) and accepted (4 s).
	 */
	private boolean IsCanClick(){
		long s = System.currentTimeMillis()-lastClickTime;
		if(s > 3 * 1000){
			lastClickTime = System.currentTimeMillis();
			return true;
		}else{
			showToast("正在处理请求，请稍等几秒");
			lastClickTime = System.currentTimeMillis();
			return false;
		}
	}
	
	private void ShowMyDialog(String title, String msg, int fromflag) {
		Dialog mydialog = new MyDialog(activity, R.style.dialog,title,msg,fromflag);
		mydialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, from the scan button, is handled; its result extra "result" holds
		// the scanned text.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String strContent = bundle.getString("result");
				try {
					// Errors thrown while building the request, such as an unsupported encoding,
					// are caught here and shown as a failed authorization.
					allowPCConnectVPN(strContent);
				} catch (Exception e) {
					ToastUtils toastUtils = new ToastUtils(activity);
					toastUtils.show("授权失败，请稍后再试！", 1000);
				}
			}
			break;
		}
	}
	
	/**
	 * Posts a JSON body with the bound account and password, the scanned text as uuid, type "3"
	 * and the device id from TelephonyManager. A res_code "0" reply confirms the other device is
	 * authorized; other codes show the server's msg.
	 */
	private void allowPCConnectVPN(String uuid) throws UnsupportedEncodingException{
		Map<String, Object> mapParm = new HashMap<String, Object>();
		mapParm.put("user_name", getBindWifiAccount());
		mapParm.put("password", getBindWifiPasswd());
		mapParm.put("uuid", uuid);
		mapParm.put("type", "3");
		mapParm.put("imei", tm.getDeviceId());
		
		String strparam = JSONUtil.writeMapJSON(mapParm);
		StringEntity s = new StringEntity(strparam, HTTP.UTF_8);   
		s.setContentType("application/json");
		if (isValidContext(activity)) {
			progressDialog = ProgressDialog.show(activity, null, "正在发送请求，请稍候...");
		}
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(timeout);
		fh.post(Constants.URL_CODE_SCAN_VPN_ALLOW,
				s, "application/json", 
				new AjaxCallBack<String>() {
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						if (progressDialog != null && isValidContext(activity)) {
							progressDialog.dismiss();
						}
						ToastUtils toastUtils = new ToastUtils(activity);
						toastUtils.show("服务端访问失败，请稍后再试！",1000);
					}
					public void onSuccess(String t) {
						if (progressDialog != null && isValidContext(activity)) {
							progressDialog.dismiss();
						}
						Map<String, String> resMap = JSONUtil.readJsonMap(t);
						if (resMap != null&&resMap.get("res_code") != null) {
							if(resMap.get("res_code").equals("0")) {
								ToastUtils toastUtils = new ToastUtils(activity);
								toastUtils.show("已授权该设备登录宽带",1000);
							}else{
								ToastUtils toastUtils = new ToastUtils(activity);
								toastUtils.show(StringHelper.convertToString(resMap.get("msg")),1000);
							}
						}else{
							ToastUtils toastUtils = new ToastUtils(activity);
							toastUtils.show("授权请求出现异常，请稍后再试！",1000);
						}
					}
				});
	}
	/**
	 * Compresses at JPEG quality 100, the highest setting, into an in-memory array.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
	
	/**
	 * Second step after a successful password change: posts the account, the new password with
	 * password_type "0", the device id and the SMS code as JSON. Only on res_code "0" does it
	 * store the binding with bindMobileAccount and then switch layouts; showBindLayout must come
	 * after storing, since the unbind and guide actions read the stored values.
	 */
	private void reqBindAccount(){
		try {
			// 动态添加属性
			Map<String, Object> mapParm = new HashMap<String, Object>();
			mapParm.put("user_name", EtuserName.getText().toString());
			mapParm.put("password", Etpassworld.getText().toString());
			mapParm.put("password_type", "0");
			mapParm.put("imei", tm.getDeviceId());
			mapParm.put("auth_code", EtauthCode.getText().toString());
			String strparam = JSONUtil.writeMapJSON(mapParm);
			StringEntity s = new StringEntity(strparam, HTTP.UTF_8);   
			s.setContentType("application/json");
			if (isValidContext(activity)) {
				progressDialog = ProgressDialog.show(activity, null, "正在发送请求，请稍候...");
			}
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(timeout);
			fh.post(Constants.URL_ACCOUNT_BIND_AUTHCODE, s,"application/json",
					new AjaxCallBack<String>() {
						public void onLoading(long count, long current) {
						}

						public void onFailure(Throwable t, int errorNo, String strMsg) {
							if (progressDialog != null && isValidContext(activity)) {
								progressDialog.dismiss();
							}
							ToastUtils toastUtils = new ToastUtils(activity);
							toastUtils.show("服务端访问失败，请稍后再试！",1000);
						}

						public void onSuccess(String t) {
							if(progressDialog != null && isValidContext(activity)){
								progressDialog.dismiss();
							}
							Map<String, String> resMap = JSONUtil.readJsonMap(t);
							if (resMap != null&&resMap.get("res_code") != null) {
								if(resMap.get("res_code").equals("0")) {
									bindMobileAccount();
									showBindLayout();
								}else{
									ToastUtils toastUtils = new ToastUtils(activity);
									toastUtils.show(StringHelper.convertToString(resMap.get("msg")),1000);
								}
							}else{
								ToastUtils toastUtils = new ToastUtils(activity);
								toastUtils.show("绑定请求出现异常，请稍后再试！",1000);
							}
						}
					});
		} catch (Exception e1) {
		
		}
	}
	
	/**
	 * Saves the typed account and password under the BIND_WIFI_* keys that getBindWifiAccount,
	 * getBindWifiPasswd and the scan button read.
	 */
	private void bindMobileAccount(){
		Log.e("ischool", "EtuserName.getText() = " + EtuserName.getText().toString());
		//保存宽带账号密码
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("BIND_WIFI_ACCOUNT", EtuserName.getText().toString());
		map.put("BIND_WIFI_PASSWD", Etpassworld.getText().toString());
		savaInitParams(map);
	}
	/**
	 * Returns the stored bound account converted to a string; callers treat length 0 as not bound.
	 */
	private String getBindWifiAccount(){
		String bindAccount = StringHelper.convertToString(getInitParams("BIND_WIFI_ACCOUNT", "String"));
		return bindAccount;
	}
	private String getBindWifiPasswd(){
		String bindAccount = StringHelper.convertToString(getInitParams("BIND_WIFI_PASSWD", "String"));
		return bindAccount;
	}
	/**
	 * Saves HAS_ASK_CONFIG_VPN as "1" before showing the dialog, so the question appears once per
	 * binding whichever button is pressed. The left button opens the setup guide; the right one
	 * only closes the dialog.
	 */
	private void askConfigVpnDialog(){
		Map<String, Object> asked = new HashMap<String, Object>();
		asked.put("HAS_ASK_CONFIG_VPN", "1");
		savaInitParams(asked);
		
		final CommonAlertDialog  alertCommonDialog = new CommonAlertDialog(activity,"提示：","您是否已经配置过系统VPN？","没有，现在去配置","已配置"){
			@Override
			public void onClickBtnLeft(AlertDialog dialog) {
				openVPNSettingGuide();
				dialog.dismiss();
			}
			@Override
			public void onClickBtnRight(AlertDialog dialog) {
				dialog.dismiss();
			}
		};
		alertCommonDialog.show();
	}
	/**
	 * Passes the bound password and account to the guide screen as the "new_psd" and "account"
	 * extras; intent is a field not declared in this class, and it is overwritten here.
	 */
	private void openVPNSettingGuide(){
        intent = new Intent(activity, VpnGuideActivity.class);
        intent.putExtra("new_psd",getBindWifiPasswd());
        intent.putExtra("account",getBindWifiAccount());
        activity.startActivity(intent);
	}

    /**
     * Tries three ways to reach the settings in turn: the Settings app's VpnSettings component,
     * then the "android.net.vpn.SETTINGS" action, then wireless settings. Each later one runs only
     * when starting the one before it throws, for example when the component does not exist, and a
     * failure of the last is ignored.
     */
    static void goVPNSysSetting(Activity activity){
        try {
            Intent settingsIntent = new Intent();
            settingsIntent.setClassName("com.android.settings", "com.android.settings.vpn.VpnSettings");
            activity.startActivity(settingsIntent);
        } catch (Exception e) {
            try {
                Intent vpnIntent = new Intent();
                vpnIntent.setAction("android.net.vpn.SETTINGS");
                activity.startActivity(vpnIntent);
            } catch (Exception vpnException) {
                Intent wirelessIntent = new Intent();
                wirelessIntent.setAction("android.settings.WIRELESS_SETTINGS");
                try {
                    activity.startActivity(wirelessIntent);
                } catch (Exception ex) {
                }
            }
        }
    }

	/**
	 * Activity.isDestroyed exists only from API 17, which is why this is marked for that level.
	 * The cast means any non-null context passed in must be an Activity; null returns false.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private boolean isValidContext(Context context){
		boolean result = false;
		if(context != null){
			Activity act = (Activity)context;
			if (!act.isDestroyed() && !act.isFinishing()) {
				result = true;
			}
		}
		return result;
	}
}
