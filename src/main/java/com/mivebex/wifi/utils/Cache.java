/*
 * Holds process-wide mutable state in public static fields that other classes read and write
 * directly, plus one eagerly created instance returned by getInstance. The USB sharing service,
 * for example, resets DIS_PROXY_FLAG to 0 and sets it to 1.
 */
package com.mivebex.wifi.utils;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class Cache implements Serializable {
	
	public static String IMSI;//电话服务号码
	public static String HANDERSION;
	public static String HANDMODEL;
	public static String VERNAME;//版本号
	public static String WIFI_SESSION_ID;
	static Cache cache = new Cache();
	public static Map<String,Object> userInfos = null;
	public static String PLATFORM = "ANDROID_PHONE";
	public static int DIS_PROXY_FLAG=0;//判断禁止共享网络是否需要获得信息
	/**
	 * Entries are SoftReferences, so the garbage collector may clear them and a lookup can yield a
	 * null drawable.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static int nSelDoc = 0;
	public static int panelSelNum = 0;
	
	public static Cache getInstance(){
		return cache;
	}
	
	
}
