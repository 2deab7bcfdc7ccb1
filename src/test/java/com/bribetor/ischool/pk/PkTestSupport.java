package com.bribetor.ischool.pk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.StringHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Random;

/** Accounts and posts for the PK and white board tests, made on the replacement server. */
public final class PkTestSupport {

	private static final Random RANDOM = new Random();

	private PkTestSupport() {
	}

	/** Registers a new account (code from /AuthCode) at the given school ("" for none); returns the server's user. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> newUser(String schoolCode) throws Exception {
		String account = "137" + String.format("%08d", RANDOM.nextInt(100000000));
		Map<String, Object> code = new UserClient().getSMS_Code(account, "0");
		String authCode = StringHelper.convertToString(((Map<String, Object>) code.get("data")).get("codeInfo"));
		Map<String, Object> res = new UserClient().UserRegist(account, "123456", "pk" + account.substring(7), "0", authCode);
		assertEquals(res.toString(), "0", res.get("ret"));
		Map<String, Object> user = (Map<String, Object>) res.get("data");
		if (!schoolCode.isEmpty()) {
			res = new UserClient().UpdateUserSchool(StringHelper.convertToString(user.get("userId")), schoolCode, "");
			assertEquals(res.toString(), "0", res.get("ret"));
			user = (Map<String, Object>) res.get("data");
		}
		return user;
	}

	/** The seeded admin (isAdmin "2"). */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> admin() throws Exception {
		return (Map<String, Object>) new UserClient().getlogin("18900000001", "123456").get("data");
	}

	/** Logs in as LoginActivity does: Cache.USER_KEY, Cache.USER_INFO and the saved USER_INFO_JSON; null logs out. */
	public static void login(Map<String, Object> user) {
		Cache.USER_INFO = user;
		Cache.USER_KEY = user == null ? null : StringHelper.convertToString(user.get("userId"));
		RuntimeEnvironment.getApplication().getSharedPreferences("SAVE_SETTING", Context.MODE_PRIVATE).edit()
				.putString("USER_INFO_JSON", user == null ? "" : JSONUtil.writeMapJSON(user)).commit();
	}

	public static String id(Map<String, Object> user) {
		return StringHelper.convertToString(user.get("userId"));
	}

	/** A PK post of the user; returns its P_KEY. */
	@SuppressWarnings("unchecked")
	public static String publishPk(Map<String, Object> user, String content) throws Exception {
		Map<String, Object> res = new UserClient().PkPublish("", id(user), StringHelper.convertToString(user.get("userAccount")), content, "");
		assertEquals(res.toString(), "0", res.get("ret"));
		return StringHelper.convertToString(((Map<String, Object>) res.get("data")).get("P_KEY"));
	}
}
