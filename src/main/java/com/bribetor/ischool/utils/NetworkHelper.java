/*
 * Turns Wi-Fi and mobile data on or off. Wi-Fi goes through the WifiManager of the application
 * context. Mobile data goes through a reflective call whose failure is only printed.
 */
package com.bribetor.ischool.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * 网络开关
 */
public class NetworkHelper {

	public static void toggleWifi(Context context, boolean enabled) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// Where the device offers no Wi-Fi service the manager is null and nothing is toggled.
		if (wifiManager != null) {
			wifiManager.setWifiEnabled(enabled);
		}
	}

	/**
	 * Mobile data through the old hidden ConnectivityManager call; newer systems refuse it, and
	 * then nothing changes.
	 */
	public static void toggle3G(Context context, boolean enabled) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method m = ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class);
			m.invoke(cm, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
