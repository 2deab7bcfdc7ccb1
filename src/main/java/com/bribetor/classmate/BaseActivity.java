/*
 * Base activity for the app's screens. On creation it hides the title bar and registers the screen
 * with CompleteQuit, whose exitAll is what quit() calls. It forwards create, resume and pause to
 * the WWMobclickAgent statistics calls. It also gives subclasses shared helpers: a network check,
 * a long toast, typed key-value settings kept in the "SAVE_SETTING" preferences file, an
 * installed-package check and location options for the application's LocationClient. The protected
 * fields intent, activity, progressDialog and resInfo are filled and read by subclasses; for
 * example, resInfo carries a response from an AsyncTask's background step to its UI step.
 */
package com.bribetor.classmate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bribetor.ischool.MyApplication;
import com.bribetor.ischool.utils.CompleteQuit;
import com.bribetor.ischool.utils.ReadProperties;

import java.util.Map;

import org.bribetor.wbd.android.WWMobclickAgent;

public class BaseActivity extends FragmentActivity{

    protected Intent intent;
    protected Activity activity;
    protected ProgressDialog progressDialog;
    protected Integer pageSize;	
	private boolean playBeep;
	private boolean vibrate;
	private boolean hasSurface;
	private LocationClient mLocClient;
	private static final float BEEP_VOLUME = 0.10f;
	private String characterSet;
	protected Map<String, Object> resInfo;
	protected ImageView backImg;
	protected TextView backText;
	//声明一个空字符串
    private String msg = ""; 
	public BaseActivity(){
		// The page size is read from the "list.pagesize" property each time an instance is built;
		// Integer.valueOf throws NumberFormatException if the value read is null or not a whole
		// number, and the activity is then never created.
		pageSize = Integer.valueOf(ReadProperties.getPropertyByStr("list.pagesize"));
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        try {
			// The title feature must be requested before any content view is set, which is why
			// subclasses call setContentView only after super.onCreate. If this throws, the
			// exception is only printed and the push onto CompleteQuit is skipped.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			activity = this;
			CompleteQuit.getInstance().pushActivity(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
        WWMobclickAgent.onCreate(this);
    }
 
    public boolean getNetWorkState() {
        ConnectivityManager cManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // Returns false both when there is no active network and when the active one reports it is
        // not available.
        return info != null && info.isAvailable();
    }
    
    public void quit() {
		try {
			CompleteQuit.getInstance().exitAll(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    public void showToast(String toast)
    {
    	Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Writes each String, Boolean, Integer or Float value under its key and commits once; values
     * of any other type, null included, are skipped. For example, {"classCode": "C01", "n": 5L}
     * stores only classCode, since a Long is not an Integer. A null or empty map returns before
     * the file is opened.
     */
    public void savaInitParams(Map<String, Object> map) {
    	if (map == null || map.isEmpty()) {
    	      return;
    	}
    	SharedPreferences settings = getSharedPreferences("SAVE_SETTING", 0);
        SharedPreferences.Editor edit = settings.edit();
        Object value;
        for (String key : map.keySet()) {
			value = map.get(key);
        	if(value instanceof String){
        		edit.putString(key, value.toString());
        	}else if(value instanceof Boolean) {
        		edit.putBoolean(key, (Boolean) value);
        	}else if(value instanceof Integer) {
        		edit.putInt(key, (Integer) value);
        	}else if(value instanceof Float) {
        		edit.putFloat(key, (Float) value);
        	}
		}
        // commit() writes synchronously on the calling thread and returns whether it succeeded;
        // that result is not used here.
        edit.commit();
    }
    
    public void removeInitParams(String key) {
    	// Null or empty keys are ignored; removing a key that is not stored leaves the file
    	// unchanged.
    	if(key==null || "".equals(key)) {
  	      return;
    	}
    	SharedPreferences settings = getSharedPreferences("SAVE_SETTING", 0);
  		SharedPreferences.Editor edit = settings.edit();
		edit.remove(key);
        edit.commit();
	}
    
    /**
     * The type argument is only a sample whose class picks the getter. For example,
     * getInitParams("classCode", "") returns the stored string, or "" when none is stored; the
     * other defaults are false, 0 and 0.0f. Any other sample type, null included, returns null. A
     * key stored with a type other than the one asked for makes the getter throw
     * ClassCastException.
     */
    public Object getInitParams(String key, Object type) {
    	SharedPreferences settings = getSharedPreferences("SAVE_SETTING", 0);
        if(type instanceof String){
        	return settings.getString(key, "");
    	}else if(type instanceof Boolean) {
    		return settings.getBoolean(key, false);
    	}else if(type instanceof Integer) {
    		return settings.getInt(key, 0);
    	}else if(type instanceof Float) {
    		return settings.getFloat(key, 0.0f);
    	}else {
    		return null;
    	}
    }
    
	/**
	 * Returns true only when the package manager knows the package; with GET_UNINSTALLED_PACKAGES,
	 * a package that was removed but kept its data directory also counts. It goes through the
	 * activity field, so onCreate must have run first.
	 */
	public boolean checkApp (String packageName) {  
		if (packageName == null || "".equals(packageName))  
			return false;  
		try {  
			activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);  
			return true;  
		}catch (PackageManager.NameNotFoundException e)  
		{  
			e.printStackTrace();
			return false;  
		}  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//应用统计
		WWMobclickAgent.onResume(this,"wwdsj"); 
		//获取设备信息
	    WWMobclickAgent.getBasicInfo(this,"wwdsj");
	}

	@Override
	protected void onPause() {
		super.onPause();
		//应用统计
		WWMobclickAgent.onPause(this); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Builds options that ask for full address data, network-first positioning, no cached fix and
	 * a new fix every 180000 ms (three minutes). It applies them to the single LocationClient held
	 * by MyApplication, so the settings reach every screen that uses that client. getApplication()
	 * must be a MyApplication for the cast to succeed.
	 */
	public void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");//设置坐标类型，返回国测局经纬度坐标系：gcj02 返回百度墨卡托坐标系：bd09 返回百度经纬度坐标系：bd09ll
		option.setAddrType("all");//设置地址信息，仅设置为“all”时，有地址相关信息返回，默认无地址信息
		option.setPoiNumber(3000);//设置POI查询个数
		option.disableCache(true);//禁止启用缓存定位
		option.setScanSpan(180000);//设置定位间隔时间
		option.setPriority(LocationClientOption.NetWorkFirst);//设置网络优先
		mLocClient = ((MyApplication) getApplication()).mLocationClient;
		mLocClient.setLocOption(option);
	}
}
