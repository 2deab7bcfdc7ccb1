/*
 * Drives collection across the host screen's lifecycle. onCreate must run first, because it builds
 * the shared static location client that onResume starts and onPause stops. Each onResume launches
 * an upload task marked "1" when more than 30 seconds have passed since the jump time that onPause
 * last saved, and "0" otherwise. saveFlag clears the stored cookie request so the next cookie
 * lookup fetches a new id, and getBasicInfo gathers a string-only snapshot without any cookie
 * request.
 */
package org.bribetor.wbd.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.bribetor.wbd.android.asynctasks.WDAUploadAsynctask;
import org.bribetor.wbd.android.providers.pojo.BasicInfo;
import org.bribetor.wbd.android.providers.pojo.TmpObj;
import org.bribetor.wbd.android.util.SharedPreference;
import org.bribetor.wbd.android.util.TimeUtil;

/**
 * 统计入口：定位、启动类型判断及客户端基本信息收集.
 * 
 * 
 */
public class WWMobclickAgent {

	// 定位SDK的核心类
	public static LocationClient mLocationClient;

	// 实现BDLocationListener接口的类
	public static MyLocationListener mMyLocationListener;

	private static final String ZHU = "zhu";

	/**
	 * @param c 上下文对象
	 */
	public static void onCreate(Context c) {
		// Built from the application context so the long-lived static client does not hold the
		// screen that was passed in.
		mLocationClient = new LocationClient(c.getApplicationContext());
		mMyLocationListener = new MyLocationListener(c);
		mLocationClient.registerLocationListener(mMyLocationListener);
		// Options are applied after the client exists and before any onResume starts it.
		initLocation();// 设置参数
	}

	public static void onError(Context c) {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(c);
	}

	/**
	 * @param c 上下文对象
	 * @param fileName 获取不同模块写入到配置文件里的信息
	 */
	public static void onResume(Context c, String fileName) {
		// Throws NullPointerException if onCreate has not run, since mLocationClient is only
		// assigned there.
		mLocationClient.start();// 开启定位
		SharedPreference.saveString(c, "type", "android");
		TmpObj tos = new TmpObj();
		tos.setContext(c);
		tos.setFileName(fileName);

		/* 根据上次操作时间判断启动标志 */
		if (isNewOperation(c)) {
			tos.setFlag("1");
			new WDAUploadAsynctask().execute(tos);
		} else {
			tos.setFlag("0");
			new WDAUploadAsynctask().execute(tos);
		}

	}

	/** 更新JumpTime的时间 */
	private static void updateJumpTime(Context c) {
		Long jumpTime = TimeUtil.getCurrentTimeMillis();
		SharedPreference.saveLong(c, "JUMPTIME", jumpTime);
		Log.i(ZHU, "JumpTime is " + jumpTime);
	}

	/**
	 * 保存JumpTime并关闭定位
	 * 
	 * @param c
	 */
	public static void onPause(Context c) {
		// The jump time must be saved on every pause because isNewOperation measures from it.
		updateJumpTime(c);
		mLocationClient.stop();// 关闭定位
	}

	/**
	 * 判断距上次保存的JumpTime是否超过30秒
	 * 
	 * @param c
	 * @return 是否为新的操作
	 */
	public static boolean isNewOperation(Context c) {
		/* 获取当前的系统时间 */
		long newJumpTime = TimeUtil.getCurrentTimeMillis();
		long oldJumpTime = SharedPreference.getLong(c, "JUMPTIME");
		// Elapsed milliseconds since the last pause. A resume 45000 ms after pausing gives true,
		// while exactly 30000 ms gives false because the test is strict.
		long time = newJumpTime - oldJumpTime;
		/*
		 * 两次操作时间间隔超过30S，就意味着这是个新的操作了
		 */
		boolean isNewOper = time > 30 * 1000;
		Log.i(ZHU, "is new Oper" + isNewOper + time);
		return isNewOper;

	}

	/**
	 * 保存isJumped的值
	 * 
	 * @param c
	 */
	public static void saveFlag(Context c, String activityName,
			ComponentName componentName) {
		try {
			PackageManager packageManager = c.getPackageManager();
			// Looks up the declared activity for componentName; an unknown component is only
			// logged.
			ActivityInfo activityInfo = packageManager
					.getActivityInfo(componentName,
							PackageManager.GET_ACTIVITIES);
			String resolvedName = activityInfo.name;
			// When the resolved activity is activityName, IS_JUMPED is reset and "param" is
			// cleared. The next getCookie then builds a fresh request and fetches a new cookie id.
			if (resolvedName.equals(activityName)) {
				SharedPreference.saveBoolean(c, "IS_JUMPED", false);
				SharedPreference.saveString(c, "param", "");
			}
			Log.i(ZHU, "----" + resolvedName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored IS_JUMPED value, which saveFlag resets to false.
	 */
	public static boolean getFlag(Context c) {
		return SharedPreference.getBoolean(c, "IS_JUMPED");
	}

	public static void onDestroy(Context c) {
	}

	/**
	 * 设置相关参数
	 */
	private static void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		option.setScanSpan(999);
		mLocationClient.setLocOption(option);
	}

	/* 获取客户端的基本信息 */
	public static BasicInfo getBasicInfo(Context c, String fileName) {
		/* 登陆账号 */
		String account = GetInfo.getLoginAccount(c, fileName);

		/* 网络 */
		String network = "0";
		// Uses the same sources and "0" defaults as GenerateJson, but every value is kept as a
		// string. No cookie, channel, app key or page name is read, so no cookie request is made.
		if (GetInfo.getAvilableNetwork(c) != null)
			network = GetInfo.getAvilableNetwork(c);

		/* 设备ID */
		String device_id = "0";
		if (GetInfo.getDeviceId(c) != null)
			device_id = GetInfo.getDeviceId(c);

		/* 收集时间 */
		String collectTime = "0";
		if (GetInfo.getCurrentTime() != null)
			collectTime = GetInfo.getCurrentTime();

		/* 经纬度信息 */
		String latitude = "0";
		String longitude = "0";
		if (GetInfo.getLatitude(c) != 0.0 && GetInfo.getLongitude(c) != 0.0) {

			// Converted by string concatenation, so a stored 39.9f becomes "39.9"; both values
			// stay "0" unless both coordinates are nonzero.
			latitude = GetInfo.getLatitude(c) + "";
			longitude = GetInfo.getLongitude(c) + "";
		}

		/* mac地址 */
		String macAddress = "0";
		if (GetInfo.getMacAddress(c) != null)
			macAddress = GetInfo.getMacAddress(c);

		/* 分辨率 */
		String resolition = "0";
		if (GetInfo.getDisplay(c) != null)
			resolition = GetInfo.getDisplay(c);

		/* 运营商名字 */
		String subscriberid = "0";
		if (GetInfo.getOperatorName(c) != null)
			subscriberid = GetInfo.getOperatorName(c);

		/* 版本号 */
		String version_code = "0";
		if (GetInfo.getVersionCode(c) != null)
			version_code = GetInfo.getVersionCode(c);

		/* 版本名 */
		String version_name = "0";
		if (GetInfo.getVersionName(c) != null)
			version_name = GetInfo.getVersionName(c);

		String os_version = "0";
		if (Build.VERSION.RELEASE != null)
			os_version = Build.VERSION.RELEASE;

		String mobile_type = "0";
		if (Build.MODEL != null)
			mobile_type = Build.MODEL;

		/* 结果 */
		BasicInfo baseinfo = new BasicInfo();
		baseinfo.setAccount(account);
		baseinfo.setCollectTime(collectTime);
		baseinfo.setDevice_id(device_id);
		baseinfo.setLatitude(latitude);
		baseinfo.setLongitude(longitude);
		baseinfo.setMacAddress(macAddress);
		baseinfo.setMobile_type(mobile_type);
		baseinfo.setNetwork(network);
		baseinfo.setOs_version(os_version);
		baseinfo.setResolition(resolition);
		baseinfo.setSubscriberid(subscriberid);
		baseinfo.setVersion_code(version_code);
		baseinfo.setVersion_name(version_name);
		return baseinfo;
	}
}
