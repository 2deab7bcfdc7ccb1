package com.bribetor.ischool.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeHelper {

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getCurrentTime() {
		return format(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/** yyyyMMddHHmmss, for file names */
	public static String getCurrentCompactTime() {
		return format(new Date(), "yyyyMMddHHmmss");
	}

	/** yyyyMMddHHmmssSSS, for file names */
	public static String getCurrentCompactTimeToMillisecond() {
		return format(new Date(), "yyyyMMddHHmmssSSS");
	}

	/**
	 * Re-formats a server time ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or epoch
	 * milliseconds) with pattern; a value none of these read is returned as it came.
	 */
	public static String formatStringToDate(String date, String pattern) {
		if (date == null || date.trim().length() == 0) {
			return "";
		}
		String s = date.trim();
		if (s.matches("\\d{10,}")) {
			return format(new Date(Long.parseLong(s)), pattern);
		}
		String[] inputs = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String in : inputs) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(in, Locale.CHINA);
				f.setLenient(false);
				return format(f.parse(s), pattern);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return date;
	}
}
