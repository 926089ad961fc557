/*
 * Abbreviates text by pinyin initials, leaving non-Chinese characters untouched.
 */
package com.belbetra.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音首字母
 */
public class CldGBK2Alpha {

	/**
	 * 每个汉字换成其拼音的大写首字母，其他字符不变，所以结果与原串等长
	 */
	public static String gbk2kp(String src) {
		StringBuilder sb = new StringBuilder(src.length());
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			String[] py = c >= 0x4e00 && c <= 0x9fa5 ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
			// Only the first reading of a character is used. For example, "北京A1" gives "BJA1".
			sb.append(py != null && py.length > 0 ? Character.toUpperCase(py[0].charAt(0)) : c);
		}
		return sb.toString();
	}
}
