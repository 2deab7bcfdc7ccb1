package com.bribetor.ischool.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 通用工具
 */
public class CommonUtils {

	/** versionName of this app; "" when it cannot be read. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Asks the server for the file's length off the main thread and shows it, e.g. "1.25M". */
	public static void showNetworkFileSize(final String url, final TextView view) {
		if (url == null || view == null) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("HEAD");
					conn.setConnectTimeout(ReadProperties.getPropertyByInt("client.timeout"));
					conn.setReadTimeout(ReadProperties.getPropertyByInt("client.socketout"));
					final long length = conn.getContentLength();
					if (length > 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								view.setText(formatFileSize(length));
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	static String formatFileSize(long length) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (length < 1024) {
			return length + "B";
		}
		if (length < 1024 * 1024) {
			return df.format(length / 1024.0) + "K";
		}
		return df.format(length / (1024.0 * 1024.0)) + "M";
	}

	public static void deleteFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 1 when the file name exists under the wifi module's root folder (its only caller,
	 * com.mivebex.wifi.view.UpdateDialogView, deletes it from there), else 0.
	 */
	public static int checkFileExist(String name) {
		return new File(com.mivebex.wifi.utils.ProductConfiguration.getRootPath() + name).exists() ? 1 : 0;
	}
}
