package com.bribetor.ischool.utils;

import java.security.MessageDigest;

/**
 * MD5 as upper-case hex (callers that store lower case call toLowerCase on it).
 */
public class MD5Util {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** UTF-8 bytes of str; null gives null. */
	public static String toMD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
				out[i * 2 + 1] = HEX[digest[i] & 0xf];
			}
			return new String(out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
