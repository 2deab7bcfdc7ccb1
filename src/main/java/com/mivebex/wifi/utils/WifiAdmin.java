/*
 * Wraps the system WifiManager, taken from the application context, to read the current
 * connection, scan, and add or enable networks. With a null manager every method does nothing or
 * returns a fallback: "" for the SSID, 0 for the IP, -1 for the network id and null for scan
 * results.
 */
package com.mivebex.wifi.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WiFi管理: WifiManager 的简单封装
 */
public class WifiAdmin {

	private WifiManager wifiManager;

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private WifiInfo getWifiInfo() {
		return wifiManager == null ? null : wifiManager.getConnectionInfo();
	}

	/**
	 * 当前连接的 SSID (去掉系统加的引号)，未连接时为 ""
	 */
	public String getSSId() {
		WifiInfo info = getWifiInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null) {
			return "";
		}
		// The length check matters: a lone quote both starts and ends the string, and would give
		// substring(1, 0).
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * 手机在 WiFi 上获取到的 IP (整型)，没有时为 0
	 */
	public int getIPAddress() {
		WifiInfo info = getWifiInfo();
		return info == null ? 0 : info.getIpAddress();
	}

	public int getNetworkId() {
		WifiInfo info = getWifiInfo();
		return info == null ? -1 : info.getNetworkId();
	}

	/**
	 * 整型 IP 转为 a.b.c.d；0 (没有 IP) 转为 ""
	 */
	public String intToIp(int ip) {
		if (ip == 0) {
			return "";
		}
		// The int holds the first octet in its lowest byte: 0x0100A8C0 gives 192.168.0.1.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	public void openWifi() {
		if (wifiManager != null && !wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		if (wifiManager != null) {
			wifiManager.startScan();
		}
	}

	public List<ScanResult> getWifiList() {
		return wifiManager == null ? null : wifiManager.getScanResults();
	}

	public void connectWifiByNetworkID(int networkId) {
		if (wifiManager != null) {
			wifiManager.enableNetwork(networkId, true);
		}
	}

	public void addNetwork(WifiConfiguration config) {
		if (wifiManager != null) {
			int networkId = wifiManager.addNetwork(config);
			// Enabling with true disables the other networks, so the device joins this one.
			wifiManager.enableNetwork(networkId, true);
		}
	}

	/**
	 * 生成一个网络配置
	 * @param type 1 无密码, 2 WEP, 3 WPA
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// The SSID and keys are wrapped in double quotes, the form WifiManager takes for ASCII
		// text rather than hex.
		config.SSID = "\"" + ssid + "\"";
		// Any type other than 1, 2 or 3 returns a config with only the SSID set.
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}
}
