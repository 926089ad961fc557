/*
 * String checks used by search: integer text, K-code shape, and service times normalized into
 * minutes of the day.
 */
package com.belbetra.mapapi.search;

import android.text.TextUtils;

/**
 * 检索参数与结果文本的通用判断
 */
public class SearchUtils {

	/**
	 * 是否为整数文本，如"123"、"-5"
	 */
	public static boolean isNumeric(String str) {
		// The whole string must match, so "+5", "1.5" and " 5" fail, and null or "" gives false.
		return !TextUtils.isEmpty(str) && str.matches("-?\\d+");
	}

	/**
	 * 是否为K码：去掉空格后9位，首位为5-8，且不含易混淆的l、o
	 */
	public static boolean isKcode(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return false;
		}
		// Trimming and then dropping inner spaces turns "5 1234 5678" into nine characters
		// starting with 5, which passes.
		String kcode = keyword.trim().replaceAll(" ", "");
		return kcode.length() == 9 && "5678".indexOf(kcode.charAt(0)) != -1
				&& !kcode.matches(".*[lLoO].*");
	}

	/**
	 * 把运营时间规整为当天分钟数文本："6:30"得"390"，数字原样保留，其它为空串
	 */
	public static String formTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		time = time.trim();
		if (isNumeric(time)) {
			return time;
		}
		String[] hm = time.split(":");
		// Exactly one colon with numeric parts is required. The values are not range-checked, so
		// "25:90" gives "1590".
		if (hm.length == 2 && isNumeric(hm[0].trim()) && isNumeric(hm[1].trim())) {
			return String.valueOf(Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim()));
		}
		return "";
	}
}
