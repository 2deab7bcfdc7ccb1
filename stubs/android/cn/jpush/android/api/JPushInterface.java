// Stands in for JPush's cn.jpush.android.api.JPushInterface (a push service, not on Maven Central):
// the screens report their resume and pause to it; with no push service here they do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
