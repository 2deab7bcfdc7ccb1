package com.bribetor.testutil;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.StringHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Accounts on the replacement server for the campus screens' tests, made and logged in through the app's own
 * UserClient. The server is shared by all test classes of a JVM: each new account takes the next number of one
 * counter (it starts from the clock, so two runs that share a server start apart).
 */
public final class CampusUsers {

	/** A seeded user: verified identity, has a shop, school 1001. */
	public static final String SHOP_OWNER = "18900000001";
	/** The same seeded user is the admin (isAdmin "2") and a floor admin (isfloorAdmin "true"). */
	public static final String ADMIN = SHOP_OWNER;
	/** A seeded user: verified identity, no shop, school 1001. */
	public static final String VERIFIED = "18900000002";
	public static final String SEEDED_PWD = "123456";
	/** The password of the users made here. */
	public static final String PWD = "pw123456";

	private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() / 10 % 100000000L);

	private CampusUsers() {
	}

	/** A China Telecom number (the server sends its code), new in this JVM. */
	public static String telecomNumber() {
		return String.format("133%08d", SEQ.incrementAndGet() % 100000000L);
	}

	/** Another carrier's number (the SMS SDK sends its code), new in this JVM. */
	public static String otherNumber() {
		return String.format("138%08d", SEQ.incrementAndGet() % 100000000L);
	}

	/** Registers the number with the code the server sends (/AuthCode, then /UserRegister); returns the user. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> register(String phone, String pwd, String nick) throws Exception {
		Map<String, Object> code = new UserClient().getSMS_Code(phone, "0");
		assertEquals(code.toString(), "0", code.get("ret"));
		String authCode = StringHelper.convertToString(((Map<String, Object>) code.get("data")).get("codeInfo"));
		Map<String, Object> res = new UserClient().UserRegist(phone, pwd, nick, "0", authCode);
		assertEquals(res.toString(), "0", res.get("ret"));
		return (Map<String, Object>) res.get("data");
	}

	/** A new user (identity not verified) at the school ("" for none), with a nick of its own; not logged in. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> newUser(String schoolCode) throws Exception {
		String phone = telecomNumber();
		Map<String, Object> user = register(phone, PWD, "u" + phone.substring(3));
		if (!schoolCode.isEmpty()) {
			Map<String, Object> res = new UserClient().UpdateUserSchool(id(user), schoolCode, "");
			assertEquals(res.toString(), "0", res.get("ret"));
			user = (Map<String, Object>) res.get("data");
		}
		return user;
	}

	/** A new user (identity not verified, no school) with that nick, logged in. */
	public static Map<String, Object> newLoggedIn(String nick) throws Exception {
		String phone = telecomNumber();
		register(phone, PWD, nick);
		return logIn(phone, PWD);
	}

	/** Logs the account in (/UserLogin) and keeps the user as LoginActivity does; returns the user. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> logIn(String phone, String pwd) throws Exception {
		Map<String, Object> res = new UserClient().getlogin(phone, pwd);
		assertEquals(res.toString(), "0", res.get("ret"));
		Map<String, Object> user = (Map<String, Object>) res.get("data");
		logIn(user);
		return user;
	}

	/** Keeps the user as LoginActivity does: Cache.USER_KEY, Cache.USER_INFO and the saved USER_INFO_JSON; null logs out. */
	public static void logIn(Map<String, Object> user) {
		Cache.USER_INFO = user;
		Cache.USER_KEY = user == null ? null : id(user);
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
