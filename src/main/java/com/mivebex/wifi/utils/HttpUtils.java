/*
 * Finds the campus broadband BAS name by requesting a probe URL without following redirects and
 * reading bas_name from the Location header. getBasName runs the probe on a worker thread and
 * waits at most twice the timeout for it.
 */
package com.mivebex.wifi.utils;

import android.net.Uri;

import com.bribetor.ischool.utils.ReadProperties;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final int TIMEOUT = 5000;

	/**
	 * 取校园宽带的 BAS 名称 (认证时作为 bas_name 上送)。
	 * 未认证的手机在校园宽带上访问探测地址 (设置 wifi.probe.url) 时会被重定向到认证页，
	 * 重定向地址带有参数 bas_name；不在校园宽带上 (没有重定向或没有该参数) 时返回 ""。
	 * 需要在网络切换后才能获取到。调用方在界面线程上同步调用，所以请求放在另一个线程里做。
	 */
	public static String getBasName() {
		// A one-element array lets the worker hand back its result. It stays "" if the probe has
		// not finished when the wait ends.
		final String[] basName = { "" };
		Thread probe = new Thread(new Runnable() {
			@Override
			public void run() {
				basName[0] = probeBasName();
			}
		});
		probe.start();
		try {
			// Ten seconds, matching the probe's connect and read timeouts of five seconds each.
			probe.join(TIMEOUT * 2);
		} catch (InterruptedException e) {
		}
		return basName[0];
	}

	private static String probeBasName() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(ReadProperties.getPropertyByStr("wifi.probe.url")).openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.getResponseCode();
			String location = conn.getHeaderField("Location");
			if (location == null) {
				return "";
			}
			String basName = Uri.parse(location).getQueryParameter("bas_name");
			return basName == null ? "" : basName;
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
