/*
 * Formats an int with at least two digits, so 7 becomes 07.
 */
package com.bribetor.ischool.utils;

import java.text.DecimalFormat;

public class NumberHelper {
	//左侧补零至两位
		public static String LeftPad_Tow_Zero (int number){
		    DecimalFormat format = new DecimalFormat("00");
		    return format.format(number);
		}
}
