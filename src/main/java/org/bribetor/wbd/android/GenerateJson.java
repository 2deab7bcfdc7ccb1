/*
 * Builds one flat JSON record of device, app and session data for a single start event.
 * generateJson asks GetInfo for each value in turn, using the Context that setC must have stored
 * first, and writes the string "0" for any value that comes back null. The cookie lookup runs
 * first, and it may send a cookie request and rewrite stored preferences before the other fields
 * are read.
 */
package org.bribetor.wbd.android;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 生成json
 *
 */
public class GenerateJson {

	
	/**
	 * Context handed to every GetInfo lookup that takes one; it stays null until setC is called.
	 */
	private Context c;
	
	private static final String ZHU = "zhu";

	/**
	 * 
	 * @param flag 启动标志
	 * @param fileName 配置文件名
	 */
	public JSONObject generateJson(String flag,String fileName) {
		JSONObject jsonElementObj=null;
		try {
			jsonElementObj = new JSONObject();

			/* cookieId */
			String cookie=GetInfo.getCookie(c,fileName);
			// getCookie returns an empty string rather than null when no cookie id could be
			// obtained, so an empty id is sent as is and only a null result becomes "0".
			if (cookie!=null)
				jsonElementObj.put("cookie_id", cookie);
			else
				jsonElementObj.put("cookie_id", "0");

			/* 网络 */
			if (GetInfo.getAvilableNetwork(c) != null)
				jsonElementObj.put("network", GetInfo.getAvilableNetwork(c));
			else
				jsonElementObj.put("network", "0");

			/* 设备ID */
			if (GetInfo.getDeviceId(c) != null)
				jsonElementObj.put("device_id", GetInfo.getDeviceId(c));
			else
				jsonElementObj.put("device_id", "0");

			/* 渠道信息 */
			if (GetInfo.getChannelId(c) != null)
				jsonElementObj.put("channel_id", GetInfo.getChannelId(c));
			else
				jsonElementObj.put("channel_id", "0");

			/* 收集时间 */
			if (GetInfo.getCurrentTime() != null)
				jsonElementObj.put("collect_time", GetInfo.getCurrentTime());
			else
				jsonElementObj.put("collect_time", "0");

			/* 经纬度信息 */
			if (GetInfo.getLatitude(c) != 0.0
					&& GetInfo.getLongitude(c) != 0.0) {
				
				
				Log.d(ZHU, GetInfo.getLatitude(c)+""+GetInfo.getLongitude(c));
				
				
				// Coordinates are stored as numbers here but as the string "0" in the else branch,
				// so readers of the record must accept both types; a stored latitude of 0.0 with a
				// longitude of 116.3 takes the else branch and sends "0" for both.
				jsonElementObj.put("latitude", GetInfo.getLatitude(c));
				jsonElementObj.put("longitude", GetInfo.getLongitude(c));
			} else {
				jsonElementObj.put("latitude", "0");
				jsonElementObj.put("longitude", "0");
			}

			/* mac地址 */
			if (GetInfo.getMacAddress(c) != null)
				jsonElementObj.put("mac_address", GetInfo.getMacAddress(c));
			else
				jsonElementObj.put("mac_address", "0");

			/* 分辨率 */
			if (GetInfo.getDisplay(c) != null)
				jsonElementObj.put("resolition", GetInfo.getDisplay(c));
			else
				jsonElementObj.put("resolition", "0");

			/* 运营商名字 */
			if (GetInfo.getOperatorName(c) != null)
				jsonElementObj.put("subscriberid", GetInfo.getOperatorName(c));
			else
				jsonElementObj.put("subscriberid", "0");

			/* 版本号 */
			if (GetInfo.getVersionCode(c) != null)
				jsonElementObj.put("version_code", GetInfo.getVersionCode(c));
			else
				jsonElementObj.put("version_code", "0");

			/* 版本名 */
			if (GetInfo.getVersionName(c) != null)
				jsonElementObj.put("version_name", GetInfo.getVersionName(c));
			else
				jsonElementObj.put("version_name", "0");

			/* app_key */
			if (GetInfo.getWaAppKey(c) != null)
				jsonElementObj.put("app_key", GetInfo.getWaAppKey(c));
			else
				jsonElementObj.put("app_key", "0");
			
			if (Build.VERSION.RELEASE != null)
				jsonElementObj.put("os_version", Build.VERSION.RELEASE);
			else 
				jsonElementObj.put("os_version", "0");
			
			if (Build.MODEL != null)
				jsonElementObj.put("mobile_type", Build.MODEL);
			else 
				jsonElementObj.put("mobile_type", "0");

			/* 页面名 */
			if (GetInfo.getPageName(c) != null)
				jsonElementObj.put("page_name", GetInfo.getPageName(c));
			else
				jsonElementObj.put("page_name", "0");

			/* 登陆账号 */
			String login_name=GetInfo.getLoginAccount(c,fileName);
			// Written without a "0" fallback; getLoginAccount yields "visitor" when no login name
			// is stored or when fileName is "wwdsj".
			jsonElementObj.put("account", login_name);

			/* 启动标志 */
			if(flag!=null)
				jsonElementObj.put("start_flag", flag);
			else
				jsonElementObj.put("start_flag", "0");

		} catch (JSONException e) {
			// A JSONException stops filling at the field that raised it, such as a NaN coordinate
			// that put rejects, and the fields written before it are still returned.
			e.printStackTrace();
		}
		return jsonElementObj;
	}
	public Context getC() {
		return c;
	}

	public void setC(Context c) {
		this.c = c;
	}
}
