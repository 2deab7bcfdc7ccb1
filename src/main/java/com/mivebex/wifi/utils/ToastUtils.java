/*
 * Shows a centred toast through a stored context and keeps the last one so that stop can cancel
 * it.
 */
package com.mivebex.wifi.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	private Toast toast;
	private Context context;

	public ToastUtils(Context mContext) {
		if (mContext != null) {
			context = mContext;
		}
	}

	/**
	 * Calling stop before any show hits a null toast, and the exception is swallowed.
	 */
	public void stop() {
		try {
			toast.cancel();
		} catch (Exception e) {
		}
	}

	public void show(String promptMessage, int duration) {
		// A null context given to the constructor makes show do nothing.
		if (context != null) {
			toast = Toast.makeText(context, promptMessage, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
