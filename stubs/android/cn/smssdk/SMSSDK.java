// Stands in for SMSSDK's cn.smssdk.SMSSDK (an SMS verification service, not on Maven Central): a
// code is made per number and written to the log (tag "SMSSDK") in place of a text message;
// submitting reports RESULT_COMPLETE for the right code and RESULT_ERROR otherwise. Events go to
// the handlers registered since the last initSDK (each screen inits the SDK and registers its own).
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> HANDLERS = new ArrayList<EventHandler>();
	private static final Map<String, String> CODES = new HashMap<String, String>();
	private static final SecureRandom RANDOM = new SecureRandom();

	public static synchronized void initSDK(Context context, String appkey, String appSecrect) {
		HANDLERS.clear();
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		if (handler != null && !HANDLERS.contains(handler)) {
			HANDLERS.add(handler);
		}
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", RANDOM.nextInt(10000));
		synchronized (SMSSDK.class) {
			CODES.put(country + " " + phone, code);
		}
		Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String key = country + " " + phone;
		boolean right;
		synchronized (SMSSDK.class) {
			right = code != null && code.equals(CODES.get(key));
			if (right) {
				CODES.remove(key);
			}
		}
		if (right) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("verification code does not match"));
		}
	}

	private static void afterEvent(int event, int result, Object data) {
		List<EventHandler> handlers;
		synchronized (SMSSDK.class) {
			handlers = new ArrayList<EventHandler>(HANDLERS);
		}
		for (EventHandler handler : handlers) {
			handler.afterEvent(event, result, data);
		}
	}
}
