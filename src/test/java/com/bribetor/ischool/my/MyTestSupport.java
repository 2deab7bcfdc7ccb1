package com.bribetor.ischool.my;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.StringHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Random;

/** Accounts for the "my" screens' tests: each test registers its own users on the replacement server. */
final class MyTestSupport {

	private static final Random RANDOM = new Random();

	private MyTestSupport() {
	}

	/** A phone number no other test uses. */
	static String newAccount() {
		return "176" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** Registers an account (code from /AuthCode, then /UserRegister); returns the user the server made. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> register(String account, String password, String nick) throws Exception {
		Map<String, Object> code = new UserClient().getSMS_Code(account, "0");
		assertEquals(code.toString(), "0", code.get("ret"));
		String authCode = StringHelper.convertToString(((Map<String, Object>) code.get("data")).get("codeInfo"));
		Map<String, Object> res = new UserClient().UserRegist(account, password, nick, "0", authCode);
		assertEquals(res.toString(), "0", res.get("ret"));
		return (Map<String, Object>) res.get("data");
	}

	/** Logs in as LoginActivity does: Cache.USER_KEY, Cache.USER_INFO and the saved USER_INFO_JSON. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> login(String account, String password) throws Exception {
		Map<String, Object> res = new UserClient().getlogin(account, password);
		assertEquals(res.toString(), "0", res.get("ret"));
		Map<String, Object> user = (Map<String, Object>) res.get("data");
		Cache.USER_KEY = StringHelper.convertToString(user.get("userId"));
		Cache.USER_INFO = user;
		RuntimeEnvironment.getApplication().getSharedPreferences("SAVE_SETTING", Context.MODE_PRIVATE).edit()
				.putString("USER_INFO_JSON", JSONUtil.writeMapJSON(user)).commit();
		return user;
	}

	/** A registered and logged-in user. */
	static Map<String, Object> newUser(String nick) throws Exception {
		String account = newAccount();
		register(account, "pw123456", nick);
		return login(account, "pw123456");
	}
}
