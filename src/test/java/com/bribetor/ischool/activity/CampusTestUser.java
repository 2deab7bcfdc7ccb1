package com.bribetor.ischool.activity;

import static org.junit.Assert.assertEquals;

import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.utils.Cache;
import com.bribetor.ischool.utils.StringHelper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** Accounts on the replacement server, made through the app's own UserClient, for the campus screens' tests. */
public final class CampusTestUser {

	/** A seeded user: verified identity, has a shop, school 1001. */
	public static final String SHOP_OWNER = "18900000001";
	/** A seeded user: verified identity, no shop, school 1001. */
	public static final String VERIFIED = "18900000002";
	public static final String SEEDED_PWD = "123456";

	private static final AtomicLong SEQ = new AtomicLong(System.nanoTime() % 100000000L);

	private CampusTestUser() {
	}

	/** A China Telecom number (the server sends its code), new in this JVM. */
	public static String telecomNumber() {
		return String.format("133%08d", SEQ.incrementAndGet() % 100000000L);
	}

	/** Another carrier's number (the SMS SDK sends its code), new in this JVM. */
	public static String otherNumber() {
		return String.format("138%08d", SEQ.incrementAndGet() % 100000000L);
	}

	/** Registers the number with the code the server sends; returns the user's data. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> register(String phone, String pwd) throws Exception {
		Map<String, Object> code = new UserClient().getSMS_Code(phone, "");
		String codeInfo = StringHelper.convertToString(((Map<String, Object>) code.get("data")).get("codeInfo"));
		Map<String, Object> reg = new UserClient().UserRegist(phone, pwd, "nick" + phone.substring(7), "0", codeInfo);
		assertEquals(String.valueOf(reg.get("msg")), "0", reg.get("ret"));
		return (Map<String, Object>) reg.get("data");
	}

	/** Logs the account in as LoginActivity does: the user's data goes to Cache. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> logIn(String phone, String pwd) throws Exception {
		Map<String, Object> res = new UserClient().getlogin(phone, pwd);
		assertEquals(String.valueOf(res.get("msg")), "0", res.get("ret"));
		Cache.USER_INFO = (Map<String, Object>) res.get("data");
		Cache.USER_KEY = Cache.getUserId();
		return Cache.USER_INFO;
	}

	/** A new account (identity not verified, no school), logged in. */
	public static Map<String, Object> newLoggedIn() throws Exception {
		String phone = telecomNumber();
		register(phone, "pw" + phone);
		return logIn(phone, "pw" + phone);
	}
}
