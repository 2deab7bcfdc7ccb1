/*
 * Runs as a background Android service that waits for a saved WiFi session, then fetches a
 * USB-sharing policy from the server and starts listening for USB state broadcasts. A Timer thread
 * checks the SAVE_SETTING preferences every 10 seconds and posts message 0 to a main-thread
 * Handler. The Handler requests the policy only while Cache.DIS_PROXY_FLAG is 0 and an account is
 * saved, and it registers the receiver once. The policy is stored as a JSON string under
 * Constants.DisProxyCeLue, and the receiver reads it back on each broadcast. When RNDIS sharing is
 * reported often enough, the service logs the event, calls the offline endpoint, clears the
 * session and exits.
 */
package com.mivebex.wifi.commwifi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.mivebex.wifi.utils.Cache;
import com.bribetor.ischool.utils.CompleteQuit;
import com.mivebex.wifi.utils.Constants;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.StringHelper;
import com.mivebex.wifi.utils.WifiAdmin;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UsbShareListener extends Service{
	private static final String USB_ACTION = "android.hardware.usb.action.USB_STATE";
	/**
	 * The timer thread sets this just after posting message 0, so the handler for that first
	 * message may still see the earlier value; later ticks post again.
	 */
	private String hasSaveWifiAccount;
	/**
	 * Milliseconds passed to FinalHttp.configTimeout for both server requests made here.
	 */
	private int timeout = 20000;
	/**
	 * Non-null once registerUsbReceiver has run; it prevents a second registration and tells
	 * onDestroy whether to unregister.
	 */
	USBChangeReceiver changeReceiver = null;
	/**
	 * Counts broadcasts that report sharing on under an active policy; it is reset to 0 once the
	 * disconnect threshold is passed.
	 */
	private int CheckHasTimes=0;
	/* 认证后获取断网策略并注册USB广播 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is posted on every timer tick while a session exists, so this runs
			// repeatedly; DIS_PROXY_FLAG and the changeReceiver guard stop the work from being
			// repeated.
			if (msg.what == 0) {
				if(!StringHelper.isNullOrEmpty(hasSaveWifiAccount)){
					getDisProxyPlan();
				}
				registerUsbReceiver();
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// Resetting the flag makes each new service instance fetch the policy again.
		Cache.DIS_PROXY_FLAG=0;
		startSessionTimer();
	}
	
	@Override
	public void onDestroy() {
		// Unregisters only when a receiver was registered, because unregisterReceiver throws
		// IllegalArgumentException for an unknown receiver.
		if (changeReceiver != null) {
			unregisterReceiver(changeReceiver);
		}
		Intent localIntent = new Intent();
		localIntent.setClass(this, UsbShareListener.class); // 销毁时重新启动Service
		this.startService(localIntent);
	}
	
	private void registerUsbReceiver() {//注册广播
		// Keeps a single receiver even though the handler calls this on every tick.
		if (changeReceiver != null) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(USB_ACTION);
		changeReceiver = new USBChangeReceiver();
		registerReceiver(changeReceiver, intentFilter);
	}
	
	private void startSessionTimer() {  //定时器，开启定时任务
		Timer timer = new Timer();  
        // The first run is after 5 s and later runs follow every 10 s, on the Timer's background
        // thread, not the main thread.
        timer.schedule(new TimerTask() {  
            @Override  
            public void run() {
            	String sessionId = StringHelper.convertToString(getInitParams(Constants.WIFI_SESSION_ID,"String"));//检测是否认证成功
            	if(StringHelper.isNotBlank(sessionId)){
            		Message message = new Message();
    				message.what = 0;
    				mHandler.sendMessage(message);
    				hasSaveWifiAccount = StringHelper.convertToString(getInitParams(Constants.SAVE_WIFI_ACCOUNT, "String"));
            	}
            }  
        }, 5*1000,10*1000);
	}
	
	private void getDisProxyPlan() {
		try {
			// The flag becomes 1 only after a successful response, so failed or unanswered
			// requests are sent again on later ticks.
			if(Cache.DIS_PROXY_FLAG==0){
				Map<String, Object> mapParm = new HashMap<String, Object>();
				// The form field req carries JSON of the form {"user_name": account}.
				mapParm.put("user_name", hasSaveWifiAccount);
				String strparam = JSONUtil.writeMapJSON(mapParm);
				AjaxParams params = new AjaxParams();
				params.put("req", strparam);
				FinalHttp fh = new FinalHttp();
				fh.configTimeout(timeout);
				fh.post(Constants.URL_WiFI_PROXY_DATA, params, new AjaxCallBack<String>() {
					@Override
					public void onLoading(long count, long current) {
					}
					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
					}
					@Override
					public void onSuccess(String t) {
						// A reply counts as successful only when res_code equals "0"; any other
						// reply leaves the flag at 0.
						Map<String, Object> resMap = JSONUtil.readJsonMapObject(t);
						if (resMap != null && (resMap.get(Constants.RESPONSE_CODE) != null)) {
							if (resMap.get(Constants.RESPONSE_CODE).equals(Constants.RESPONSE_SUCCESS)) {
								Map<String, Object> mapProxyData = new HashMap<String, Object>();
								Map<String, Object> tempMap = new HashMap<String, Object>();
								// Expects android_info to be a nested JSON object that carries
								// is_android.
								tempMap.put("is_android", ((Map<String, Object>)(resMap.get("android_info"))).get("is_android"));
								tempMap.put("dur_time", resMap.get("dur_time"));
								tempMap.put("is_notic", resMap.get("is_notic"));
								// Flattens is_android, dur_time and is_notic into one JSON string,
								// the form the receiver parses back with readJsonMap.
								mapProxyData.put(Constants.DisProxyCeLue, JSONUtil.writeMapJSON(tempMap));
								savaInitParams(mapProxyData);
								Cache.DIS_PROXY_FLAG=1;
							}
						}
					}

				});
			}
		} catch (Exception e) {

		}

	}
	
	private void RecordProxyLog(String op_type) {//记录代理日志
		try {
			PackageManager pm = getApplicationContext().getPackageManager();
			try {
			        pm.getPackageInfo("com.bribetor.ischool", 0);
			} catch (PackageManager.NameNotFoundException e1) {
			        e1.printStackTrace();
			}
			String jixing = Build.MODEL;//机型
			
			Map<String, Object> mapParm = new HashMap<String, Object>();
			// Sends the account, with Build.MODEL as device name and creator, and the caller's
			// op_type, which is the policy's is_notic value.
			mapParm.put("user_account", hasSaveWifiAccount);
			mapParm.put("device_name", jixing);
			mapParm.put("device_type", "Android USB共享网络");
			mapParm.put("device_desc", jixing+"热点");
			mapParm.put("creator", jixing);
			mapParm.put("op_type", op_type);
			String strparam = JSONUtil.writeMapJSON(mapParm);
			AjaxParams params = new AjaxParams();
			params.put("req", strparam);
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(timeout);
			fh.post(Constants.URL_WiFI_PROXY_RECORD, params, new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
				}
				@Override
				public void onFailure(Throwable t, int errorNo,String strMsg) {
				}
				@Override
				public void onSuccess(String t) {
					Map<String, Object> resMap = JSONUtil.readJsonMapObject(t);
					if (resMap != null && (resMap.get(Constants.RESPONSE_CODE) != null)) {
						if (resMap.get(Constants.RESPONSE_CODE).equals(Constants.RESPONSE_SUCCESS)) {
							// The confirmation toast appears only when res_code is "0"; failures
							// stay silent.
							Toast.makeText(getApplicationContext(), "成功记录代理日志！", Toast.LENGTH_SHORT).show();
						}
					}
				}

			});
		} catch (Exception e) {

		}

	}
	/**
	 * Reacts to the USB state broadcast; its rndis extra is true while USB network sharing is
	 * enabled.
	 */
	class USBChangeReceiver extends BroadcastReceiver { 
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception, such as a broadcast with no extras or a policy missing a key, is
			// swallowed so that later broadcasts are still handled.
			try{
				if (intent.getAction().equals(USB_ACTION)) {
					boolean rndis = intent.getExtras().getBoolean("rndis"); 
					 if(rndis){//usb共享是否开启
						 String celue = StringHelper.convertToString(getInitParams(Constants.DisProxyCeLue,"String"));
						 Map<String, String> mapcelue = JSONUtil.readJsonMap(celue);
						 // Acts only when the stored policy has both is_android and is_notic equal
						 // to "1"; in every other case the counter is left unchanged.
						 if ((mapcelue != null) && mapcelue.get("is_android").equals("1") && mapcelue.get("is_notic").equals("1")) {//共享网络运营商是否开启、强制断网是否开启
							 	CheckHasTimes++;
							 	int n = 1;
								// The threshold is dur_time / 10, with a minimum of 1. For
								// example, dur_time "35" gives n = 3, so the fourth qualifying
								// broadcast disconnects, and "5" gives n = 1, so the second one
								// does.
								if((StringHelper.convertToInt(mapcelue.get("dur_time"))/10)>0){
									n = (StringHelper.convertToInt(mapcelue.get("dur_time"))/10);
								}
								if(CheckHasTimes>n){
									Toast.makeText(getApplicationContext(), "亲，请勿开启USB共享！我真的断网了！", Toast.LENGTH_SHORT).show();
									CheckHasTimes = 0;
									// The counter is already reset here, so without an active
									// session the cycle of warnings simply starts again.
									String sessionId = StringHelper.convertToString(getInitParams(Constants.WIFI_SESSION_ID,"String"));//检测是否认证成功
				            		if(StringHelper.isNotBlank(sessionId)){
				            			// The log is sent only when an account is saved, but the
				            			// disconnect happens either way.
				            			if(!StringHelper.isNullOrEmpty(hasSaveWifiAccount))
				            				RecordProxyLog(mapcelue.get("is_notic"));
				            			DuanWang("1");
				            		}
								}else{
									
									// Broadcasts below the threshold only show a warning.
									Toast.makeText(getApplicationContext(), "亲，请勿开启USB共享！否则会断网！", Toast.LENGTH_SHORT).show();
									
								}
						 }
					}
				}
			}catch(Exception e){}
		}
	}
	
	/* 断网: 做 BaseActivity.DuanWang 做的事 (服务的 Context 不是 BaseActivity) */
	private void DuanWang(String quitType){
		// Sends the session id, device IP and quit_type to the offline endpoint without handling
		// the reply; errors are ignored so that the local logout below still runs.
		try{
			WifiAdmin wifiAdmin = new WifiAdmin(this);
			Map<String,Object> mapParm = new HashMap<String,Object>();
			mapParm.put("session_id", StringHelper.convertToString(getInitParams(Constants.WIFI_SESSION_ID,"String")));
			mapParm.put("user_ip", wifiAdmin.intToIp(wifiAdmin.getIPAddress()));
			mapParm.put("quit_type", quitType);
			AjaxParams params = new AjaxParams();
			params.put("req", JSONUtil.writeMapJSON(mapParm));
			new FinalHttp().post(Constants.URL_WiFI_AUTH_OFFLINE, params, new AjaxCallBack<String>() {});
		}catch (Exception ex) {
		}
		// Removing the session id makes the timer stop posting messages until a new login saves
		// one.
		this.getSharedPreferences(Constants.SAVE_SETTING, Context.MODE_PRIVATE).edit().remove(Constants.WIFI_SESSION_ID).remove(Constants.WIFI_LOGIN_TIME).commit();
		CompleteQuit.getInstance().exitAll(true);
	}

	/**
	 * The branch is chosen by the runtime class of type, not its value: passing "String" returns
	 * the stored string, or "" when the key is absent, and unmatched types return null.
	 */
	private Object getInitParams(String key,Object type){
		SharedPreferences settings = this.getSharedPreferences(Constants.SAVE_SETTING, Context.MODE_PRIVATE);		
		if(type instanceof String){
			return settings.getString(key, "");
		}else if(type instanceof Boolean){
			return settings.getBoolean(key, false);
		}else if(type instanceof Integer){
			return settings.getInt(key, 0);
		}else if(type instanceof Float){
			return settings.getFloat(key, 0f);
		}
		return null;
	}
	/**
	 * Writes each value by its runtime type in one commit; a null or empty map writes nothing, and
	 * values of other types are skipped.
	 */
	private void savaInitParams(Map<String,Object> map) {// 保存数据
		if(map == null || map.isEmpty())
			return;
		SharedPreferences settings = this.getSharedPreferences(Constants.SAVE_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor spf = settings.edit();
		Set<String> keys = map.keySet();		 
		for(String key:keys){
			Object o = map.get(key);
			if(o instanceof String){
				spf.putString(key, o.toString());
			}else if(o instanceof Boolean){
				spf.putBoolean(key,(Boolean)o);
			}else if(o instanceof Integer){
				spf.putInt(key, (Integer)o);
			}else if(o instanceof Float){
				spf.putFloat(key, (Float)o );
			}
		}
		spf.commit();
	}
}
