/*
 * Converts text to toneless lower-case pinyin for sorting and filtering. It uses one shared
 * instance whose output format is set once in the private constructor and then reused by every
 * getSelling call.
 */
package com.bribetor.ischool.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音 (pinyin4j).
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so Han characters come out as plain letters.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * Each Chinese character becomes its (first) lower-case pinyin without tone, e.g. "北京" gives
	 * "beijing"; any other character is kept as it is. null gives "".
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] py = null;
			// Only Han characters go to pinyin4j; letters, digits and punctuation are appended
			// unchanged.
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				try {
					py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
					// A conversion failure falls back to the raw character instead of aborting the
					// whole string.
					py = null;
				}
			}
			if (py != null && py.length > 0) {
				// A character with several readings gives several strings; only the first is kept.
				sb.append(py[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
