package com.bribetor.ischool.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringHelper {

	/** 手机号码：1开头的11位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 电信号段：133/149/153/173/177/180/181/189/199，以及170的0-2 */
	private static final Pattern TELECOM = Pattern
			.compile("^(1(33|49|53|73|77|80|81|89|99)\\d{8}|170[0-2]\\d{7})$");

	/**
	 * null gives "", anything else its toString(), so callers may call length() or equals() on
	 * the result.
	 */
	public static String convertToString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public static String toString(Object obj) {
		return convertToString(obj);
	}

	public static String toString(int i) {
		return String.valueOf(i);
	}

	/** null, "" and whitespace only are blank. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/** null and "" only; whitespace counts as content. */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** Whole numbers, also "12.0"; null or anything else gives 0. */
	public static int convertToInt(Object obj) {
		String s = convertToString(obj).trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	/** Case-insensitive; false when either is null. */
	public static boolean contains(String str, String part) {
		if (str == null || part == null) {
			return false;
		}
		return str.toLowerCase().contains(part.toLowerCase());
	}

	/**
	 * 电信号码校验: a China Telecom mobile number. The campus network and the server's SMS code
	 * serve these; other numbers go to the SMS SDK.
	 */
	public static boolean phoneCheck(String phone) {
		return phone != null && TELECOM.matcher(phone.trim()).matches();
	}

	/** 手机号码校验: any mainland mobile number. */
	public static boolean judgePhoneNums(String phone) {
		return phone != null && MOBILE.matcher(phone.trim()).matches();
	}
}
