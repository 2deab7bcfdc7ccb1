/*
 * Static helpers read device, app and network details for the analytics records and fall back to
 * fixed defaults when a permission, service or manifest entry is missing. Most lookups query
 * Android services or the package manager on each call and keep no state of their own. The
 * location getters and the login account go through SharedPreference. getCookie and
 * constructRequestStr together keep a stored "param" request and a "type" value, and they may call
 * HttpClient to obtain a new cookie id.
 */
package org.bribetor.wbd.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bribetor.wbd.android.providers.pojo.RequestCookieObj;
import org.bribetor.wbd.android.util.HttpClient;
import com.bribetor.ischool.utils.JSONUtil;
import org.bribetor.wbd.android.util.SharedPreference;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用于获取相关信息的工具类
 *
 */
public class GetInfo {
	/**
	 * Display names returned by getOperatorName; the trailing comments list the SIM operator codes
	 * that map to each name.
	 */
	private static String CHINA_TELECOM = "中国电信"; // 电信 46003 46005
	private static String CHINA_UNICOM = "中国联通"; // 联通 46001 46006
	private static String CHINA_MOBILE = "中国移动";// 移动 46002 46007 46000
	private static String OTHER = "其他";

	/** 当前网络状态 */
	public static String getAvilableNetwork(Context c) {
		// Result is "" when the permission is missing or no connectivity service exists, and
		// "Wi-Fi" or "2G/3G" for a connected network. It is null when neither network is connected
		// or a lookup throws, for example when a device reports no Wi-Fi network info.
		String network = null;
		try {
			String permission = "android.permission.ACCESS_NETWORK_STATE";

			PackageManager pm = c.getPackageManager();
			int result = pm.checkPermission(permission, c.getPackageName());
			if (result != PackageManager.PERMISSION_GRANTED) {
				network = "";
			} else {
				ConnectivityManager cm = (ConnectivityManager) c
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm == null) {
					network = "";
				} else {
					NetworkInfo wifiinfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo.State currentState = wifiinfo.getState();
					if (currentState == NetworkInfo.State.CONNECTED) {
						network = "Wi-Fi";
					} else {
						NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						if (mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
							network = "2G/3G";
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return network;
	}
	
	/** 获取渠道id
	 * 
	 */
	public static String getChannelId(Context context){
		// Never returns null: "Unknown" stays unless the manifest metadata holds WW_CHANNEL, and
		// toString lets a numeric value such as 12 be reported as "12".
		String channelId="Unknown";
		String value=null;
		try {
			PackageManager packageManager = context
					.getPackageManager();

			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
			    Object obj=applicationInfo.metaData.get("WW_CHANNEL");
			    if(obj!=null){
			    	value = obj.toString();
			    	if (value != null) {
			    		channelId=value;
			    	}
			    }
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelId;
	}
	

	/** 获取系统当前时间 */
	public static String getCurrentTime() {
		Date date = new Date();
		// A formatter is built per call, so concurrent callers never share a SimpleDateFormat
		// instance, which is not thread-safe; the output uses 24-hour local time.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return simpleDateFormat.format(date);
	}

	/** 获取手机的deviceID */
	public static String getDeviceId(Context context) {
		// Returns null when the app may not read the device id (no phone-state permission, or a
		// platform that keeps device identifiers from apps).
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** 获取运营商的名字 */
	public static String getOperatorName(Context context) {
		String yysname = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String sm = tm.getSimOperator();
		// A null operator code gives null. Any code not listed, including the empty code reported
		// when no SIM is present, gives OTHER. For example, "46001" maps to CHINA_UNICOM.
		if(sm!=null){
			if (sm.equals("46000") || sm.equals("46002") || sm.equals("46007")) {
				yysname = CHINA_MOBILE;
			} else if (sm.equals("46001") || sm.equals("46006")) {
				yysname = CHINA_UNICOM;
			} else if (sm.equals("46003") || sm.equals("46005")) {
				yysname = CHINA_TELECOM;
			} else {
				yysname = OTHER;
			}	
		}
		return yysname;
	}

	/**
	 * 获取分辨率
	 * 
	 */
	public static int[] getresolition(Context context) {
		int[] ret;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display d = windowManager.getDefaultDisplay();
			d.getMetrics(dm);
			int width = -1;
			int height = -1;
			// Apps without FLAG_SUPPORTS_SCREEN_DENSITIES run in compatibility mode, where the
			// hidden noncompat fields hold the real pixel size; a -1 from either read falls back
			// to the scaled widthPixels and heightPixels.
			if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) == 0) {
				width = getDisplayMetricsInt(dm, "noncompatWidthPixels");
				height = getDisplayMetricsInt(dm, "noncompatHeightPixels");
			}
			if (width == -1 || height == -1) {
				width = dm.widthPixels;
				height = dm.heightPixels;
			}
			ret = new int[2];
			// Orders the pair short side first regardless of orientation, so a landscape screen of
			// 1920 by 1080 yields {1080, 1920}.
			if (width > height) {
				ret[0] = height;
				ret[1] = width;
			} else {
				ret[0] = width;
				ret[1] = height;
			}
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	/** 获取分辨率的字符串 */
	public static String getDisplay(Context c) {
		// Never null: the result is "Unknown" when getresolition fails, else short*long such as
		// "1080*1920", so the callers' "0" fallback never applies.
		String display = "Unknown";

		int resolition[] = getresolition(c);
		if (resolition != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(resolition[0]);
			sb.append("*");
			sb.append(resolition[1]);
			display = sb.toString();
		}
		return display;
	}

	/**
	 * Reads a hidden int field of DisplayMetrics by reflection and returns -1 when the field is
	 * absent or unreadable; getresolition treats -1 as the signal to use the public fields.
	 */
	private static int getDisplayMetricsInt(Object target, String fieldname) {
		int result;
		try {
			Class<?> cls = DisplayMetrics.class;
			Field field = cls.getDeclaredField(fieldname);
			field.setAccessible(true);
			result = field.getInt(target);
		} catch (Exception ex) {
			ex.printStackTrace();
			result = -1;
		}
		return result;
	}

	/** 获取纬度 */
	public static float getLatitude(Context c) {
		// Reads the stored float under "latitude", while getLongitude uses the key "lontitude";
		// both keys must match the ones the coordinates are saved under.
		return SharedPreference.getFloat(c, "latitude");
	}
	/** 获取经度*/
	public static float getLongitude(Context c) {
		return SharedPreference.getFloat(c, "lontitude");
	}

	/** 获取设备的mac地址 */
	public static String getMacAddress(Context c) {
		// Returns null when ACCESS_WIFI_STATE is not granted or any step throws, including a null
		// Wi-Fi service.
		try {
			WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
			if (checkUserPermission(c,
					"android.permission.ACCESS_WIFI_STATE")) {
				WifiInfo info = wifi.getConnectionInfo();
				return info.getMacAddress();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** 判断用户权限 */
	public static boolean checkUserPermission(Context c,String permission) {
		PackageManager pm = c.getPackageManager();
		int result = pm.checkPermission(permission, c.getPackageName());
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static String getVersionCode(Context context) {
		// Returns "" only when the package lookup fails; otherwise it returns the integer
		// versionCode as text, so 12 becomes "12".
		String versionCode = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			versionCode = String.valueOf(info.versionCode);
			return versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * 获取版本名
	 * 
	 * @return 当前应用的版本名
	 */
	public static String getVersionName(Context context) {
		// Returns "" if the package lookup fails, and versionName itself may be null when the
		// manifest sets none.
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;
			return version;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	
	/** 获取waKey */
	public static String getWaAppKey(Context context) {
		// The broad catch also covers a null metaData bundle, so an app without any metadata gets
		// null rather than a crash.
		try {
			PackageManager packageManager = context
					.getPackageManager();

			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (applicationInfo != null) {
				String appKey = applicationInfo.metaData.getString("WW_APPKEY");
				if (appKey != null) {
					return appKey.trim();
				}
			}

		} catch (Exception e) {
		}
		return null;
	}
	
	/**得到系统版本号*/
	public static String getBuildVersionRelease(Context context)
	  {
	    if(android.os.Build.VERSION.RELEASE!=null)
	    	return Build.VERSION.RELEASE;
	    else 
	    	return null;
	  }
	
	/**
	 * 通过Context获取当前Activity的pageName
	 * 
	 */
	public static String getPageName(Context c) {
		// Gives the runtime class of the Context passed in, so an Activity yields its fully
		// qualified class name while an application context yields the application class.
		return c.getClass().getName();
	}
	
	/** 
	 * 先编构造json的str然后放在key值为param的
	 * 
	 */
	public static String getCookie(Context c,String fileName) {
		// Starts empty and is returned as "" whenever no cookie id is read or received, for
		// example when HttpClient returns null or its reply has no cookieId.
		String cookieId="";
		try {
			String param = SharedPreference.getString(c, "param");
			// A non-empty stored param is reused: its param.current_cookie is read, and only an
			// empty value triggers a cookie request. A missing key throws JSONException and leaves
			// the result empty.
			if (!param.equals("")) {
				JSONObject obj = new JSONObject(param);
				cookieId = new JSONObject(obj.getJSONObject("param").toString()).get("current_cookie").toString();
				if (cookieId.equals("")) {
					/* 请求cookie接口 */
					obj.put("type", SharedPreference.getString(c, "type"));
					String result = HttpClient.getCookie(obj.toString());
					if (result != null) {
						try {
							JSONObject jo = new JSONObject(result);
							cookieId = jo.getString("cookieId");
							/* 构造请求字符串 */
							constructRequestStr(c,cookieId,fileName);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				/* 构造请求字符串 */
				constructRequestStr(c,cookieId,fileName);
				String storedParam = SharedPreference.getString(c, "param");
				JSONObject obj = new JSONObject(storedParam);
				/* 请求cookie接口 */
				obj.put("type", SharedPreference.getString(c, "type"));
				String result = HttpClient.getCookie(obj.toString());
				if (result != null) {
					try {
						JSONObject jo = new JSONObject(result);
						cookieId = jo.getString("cookieId");
						/* 构造请求字符串 */
						constructRequestStr(c,cookieId,fileName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cookieId;
	}
	
	/**
	 * Overwrites the stored "param" with a fresh request that holds the account, app key, cookie
	 * id and device id under a "param" key, and stores "type" as "android".
	 */
	private static void constructRequestStr(Context c,String cookieId,String fileName) {
		RequestCookieObj co = new RequestCookieObj();
		String login_name = getLoginAccount(c,fileName);
		co.setAccount(login_name);
		co.setApp_key(getWaAppKey(c));
		co.setCurrent_cookie(cookieId);
		co.setDevice_id(getDeviceId(c));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("param", co);
		SharedPreference.saveString(c, "param", JSONUtil.writeMapJSON(map));
		SharedPreference.saveString(c, "type", "android");
	}
	
	/** 获取登录帐号*/
	public static String getLoginAccount(Context c,String fileName){
		Map<String, String> params = SharedPreference.getParams(c,fileName);
		String login_name = "";
		// fileName must be non-null. For "wwdsj" the account is always "visitor"; for any other
		// file the stored login_name is used, or "visitor" when it is absent.
		if (!fileName.equals("wwdsj")) {
			if (params.containsKey("login_name"))
				login_name = params.get("login_name").toString();
			else
				login_name = "visitor";
		} else {
			login_name="visitor";
		}
		return login_name;
	}
	
	/** 判断网络是否可用*/
	public static boolean isNetworkAvailable(Context c) {
		// Unlike getAvilableNetwork, this checks only the active network and returns false when
		// there is none.
		boolean isNetWorkAvailable = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) c
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				isNetWorkAvailable = mNetworkInfo.isAvailable();
			}
		}
		return isNetWorkAvailable;
	}
}
