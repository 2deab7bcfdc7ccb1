/*
 * Formats an int with at least two digits: 5 gives "05", 12 stays "12" and -5 gives "-05".
 */
package com.mivebex.wifi.utils;

import java.text.DecimalFormat;

public class NumberHelper {
	/**
	 * 01 格式化
	 * @param number
	 * @return
	 */
	public static String LeftPad_Tow_Zero(int number) {
		DecimalFormat format = new DecimalFormat("00"); 
		return format.format(number);
	}
}
