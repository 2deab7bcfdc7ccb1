/*
 * Logs each share outcome under one tag: completion and cancellation at info level, and errors at
 * warning level with the throwable. Subclasses override a method to act on that outcome.
 */
package com.bribetor.ischool.sharesdklib;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 一键分享的回调：默认只记录分享结果，调用方按需覆盖（如分享成功后登记分享记录）
 */
public class OneKeyShareCallback implements PlatformActionListener {

	private static final String TAG = "OneKeyShareCallback";

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// A null platform is logged as an empty name instead of throwing.
		Log.i(TAG, "share complete: " + (plat == null ? "" : plat.getName()));
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Log.w(TAG, "share error: " + (plat == null ? "" : plat.getName()), t);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Log.i(TAG, "share cancel: " + (plat == null ? "" : plat.getName()));
	}
}
