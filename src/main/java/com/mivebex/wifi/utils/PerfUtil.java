package com.mivebex.wifi.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PerfUtil {
	
	/**
	 * 设置String类型的数据
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setStringPref(Context context, String key, String value){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}
	
	/**
	 * 获取String类型的数据
	 * 
	 * @param context
	 * @param key
	 * @param defvalue
	 * @return
	 */
	public static String getStringPref(Context context, String key, String defvalue){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return sp.getString(key, defvalue);
	}
}
