/*
 * Serves as the base screen for the app's activities. onCreate hides the title bar, builds a
 * WifiAdmin and registers the activity with CompleteQuit, which quit later asks to exit all. A
 * private "SAVE_SETTING" preferences file holds session data, and savaInitParams, getInitParams
 * and removeInitParams write, read and delete typed values in it. DuanWang posts a JSON offline
 * request carrying the stored session id and current IP, then clears the session keys and quits
 * without waiting for a reply.
 */
package com.mivebex.wifi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.ischool.utils.CompleteQuit;
import com.mivebex.wifi.utils.Constants;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.ReadProperties;
import com.bribetor.ischool.utils.StringHelper;
import com.mivebex.wifi.utils.WifiAdmin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public  class  BaseActivity extends FragmentActivity {

	private static final float BEEP_VOLUME = 0.10f;
	private boolean hasSurface;
	protected Intent intent;
	private String characterSet;
	private boolean playBeep;
	private boolean vibrate;
	protected WifiAdmin wifiAdmin;
	/**
	 * Read once per instance when the field is initialised; a non-numeric "list.pagesize" property
	 * makes Integer.valueOf throw while the activity is constructed.
	 */
	protected Integer pageSize = Integer.valueOf(ReadProperties.getPropertyByStr("list.pagesize"));

	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
		 // Android requires the window feature to be requested before any content view is set,
		 // which subclasses do after calling super.onCreate.
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 activity=this;
		 wifiAdmin = new WifiAdmin(this);
		 CompleteQuit.getInstance().pushActivity(activity);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	protected ImageView backImg ;
	protected TextView backText ;
	protected Activity activity ;
	private String msg = "";
	
	public boolean getNetWorkState(){
		//得到连接管理器对象 
		ConnectivityManager connectivityManager =(ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE); 
		NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo(); 
		// A null result means there is no active network at all, so both checks must pass for
		// true.
		if(currentNetworkInfo != null && currentNetworkInfo.isAvailable()){ 
		return true;
		} else { 
			return false;
		}	 
	}
	
	
	/**
	 * 清除登录信息并退出所有界面
	 * */
	protected void quit(){
		 try{
			   // Dropping the session keys before exiting means a later
			   // getInitParams("session_id", ...) yields an empty string.
			   removeInitParams("session_id");
			   removeInitParams("WIFI_LOGIN_TIME");
			   CompleteQuit.getInstance().exitAll(true);
		 }catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void showToast(String toast){
		Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
	}
	
	@SuppressWarnings("unchecked")
	public void savaInitParams(Map<String,Object> map){

		if (map != null && !map.isEmpty()){
			SharedPreferences settings = getSharedPreferences("SAVE_SETTING", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
		
			Iterator<String> iter = map.keySet().iterator();
			while (iter.hasNext()){
				String key = iter.next();
				Object value = map.get(key);
				// Only String, Boolean, Integer, Float and Long values are stored. Null values and
				// any other type match no branch and are skipped silently.
				if (value instanceof String)
				{
					editor.putString(key, value.toString());
				}else if (value instanceof Boolean){
					editor.putBoolean(key, (Boolean) value);
				}else if (value instanceof Integer){
					editor.putInt(key, (Integer) value);
				}else if (value instanceof Float){
					editor.putFloat(key, (Float) value);
				}else if (value instanceof Long){
					editor.putLong(key, (Long) value);
				}
			}
			// commit writes synchronously, so all puts from this map land in one write.
			editor.commit();
		}

	}
	
	public void removeInitParams(String key){

		// A null or empty key leaves the preferences untouched.
		if (key != null && !"".equals(key)){
			SharedPreferences settings = getSharedPreferences("SAVE_SETTING", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
		    editor.remove(key);
			editor.commit();
		}

	}

	@SuppressWarnings("unchecked")
	protected Object getInitParams(String key, Object type) {
		SharedPreferences settings = getSharedPreferences("SAVE_SETTING",MODE_PRIVATE);

		// Only the runtime class of type matters. For example, passing "String" returns the stored
		// string, or "" when the key is absent. Missing keys give "", false or 0, and an
		// unsupported type returns null.
		if (type instanceof String)
		{
			return settings.getString(key,"");
		}else if (type instanceof Boolean){
			return settings.getBoolean(key,false);
		}else if (type instanceof Integer){
			return settings.getInt(key,0);
		}else if (type instanceof Float){
			return settings.getFloat(key,0);
		}else if (type instanceof Long){
			return settings.getLong(key,0);
		}

		return null;
	}


	
	/**
	 * 断网操作
	 * @param quitType
	 */
	public void DuanWang(String quitType){
        String strparam = "";
	    try{
			Map<String,Object> mapParm = new HashMap<String,Object>();
			// The literal "String" only selects the string getter. With no stored session, the id
			// sent is an empty string.
			mapParm.put("session_id", StringHelper.convertToString(getInitParams("session_id","String")));
			mapParm.put("user_ip", wifiAdmin.intToIp(wifiAdmin.getIPAddress()));
			mapParm.put("quit_type", quitType);
			strparam = JSONUtil.writeMapJSON(mapParm);
			AjaxParams params = new AjaxParams();
			params.put("req", strparam);
			FinalHttp fh = new FinalHttp();
			// The post is asynchronous and every callback is empty, so the local logout below runs
			// whatever the server answers. Errors raised while building the request are swallowed
			// by the catch.
			fh.post(Constants.URL_WiFI_AUTH_OFFLINE, params,new  AjaxCallBack<String>() {
	
				@Override
				public void onLoading(long count, long current) {
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) { 
			 }
	
				@Override
				public void onSuccess(String t) { 
				}
			});
	    }catch (Exception ex) {
	    }
		removeInitParams("session_id");
		removeInitParams("WIFI_LOGIN_TIME");
		quit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();


	}
	
	//获取当前程序的版本名
	public String getVersion(Activity activity) {
		// 获取packagemanager的实例
		PackageManager packageManager = activity.getPackageManager();
		PackageInfo packInfo = null;
		String version = null;
		try {
			// Flag 0 asks for basic package info only. If the package is not found, the method
			// returns null.
			packInfo = packageManager.getPackageInfo(activity.getPackageName(),0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return version;
	}
	
	
}
