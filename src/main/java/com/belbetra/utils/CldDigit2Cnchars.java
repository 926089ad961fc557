/*
 * Spells decimal digit strings as Chinese numerals and rewrites mixed text such as distances into
 * spoken Chinese. numberToChinese walks the digits from the left and picks each unit by the
 * digit's distance from the right. It then trims trailing 零, drops a leading 一 before 拾 and turns
 * 二 into 两 before the larger units. numberIncStrToChinese splits its input into runs of digits and
 * passes each run to numberToChinese. It spells digits after a '.' one by one and replaces "km"
 * and "m" with words.
 */
package com.belbetra.utils;

public class CldDigit2Cnchars {

	/**
	 * Indexed directly by the digit value 0-9.
	 */
	static String[] hanArr = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" }; // 0-9 的汉字表示
	/**
	 * Indexed by idx = numLen - 2 - i, so index 0 is the tens unit, 3 is 万, 7 is 亿 and 11 is 万亿.
	 */
	static String[] unitArr = { "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿", "拾", "佰", "仟",
			"万亿", "拾", "佰", "仟" };

	/**
	 * 将阿拉伯数字转化成汉字，如 118->一佰一拾八 0->零
	 * */
	public static String numberToChinese(int in_iNum) {
		// A negative value yields a leading '-', which fails the digit check and gives "参数错误".
		String strNum = Integer.toString(in_iNum);
		return numberToChinese(strNum);
	}

	/**
	 * 将阿拉伯数字转化成汉字，如 118->一佰一拾八 20->二拾 0->零
	 * */
	public static String numberToChinese(String in_strNum) {
		String result = ""; // 最终返回的结果
		int numLen = in_strNum.length(); // 数字长度；
		for (int i = 0; i < numLen; i++) {
			int num = in_strNum.charAt(i) - 48; // 取得字符串的当前位
			if (num < 0 || num >= 10) {
				result = "参数错误";
				return result;
			}
			// For "118", i=0 gives idx 1 (佰), i=1 gives idx 0 (拾), and the last digit (idx -1)
			// takes no unit.
			int idx = numLen - 2 - i; // 在汉字表示法和单位表示法中，国人的读法是从右到左，和字符串的读法刚好相反，所以这里取一个反向的下标
			// 开始解析，包括中文和单位。这里可以自己调试一下一些特定的情况，如20，200，2000，20000，200000。
			if (i != numLen - 1 && num != 0) {
				result += hanArr[num] + unitArr[idx];
				if (i < numLen - 2 && '0' == in_strNum.charAt(i + 1)
						&& '0' == in_strNum.charAt(i + 2)) { // 如果后面两个都是零，则加上万、亿一类的单位
					// The 万/亿 is added early because the zero at that unit will be skipped as part
					// of the zero run: 2000000 gives 二佰 then 万, and the later zeros add only one
					// 零, which is trimmed, so the result is 两佰万.
					if (4 < idx && idx < 7) {
						result += unitArr[3];
					} else if (8 < idx && idx < 11) {
						result += unitArr[7];
					} else if (12 < idx) {
						result += unitArr[11];
					}
				}
			} else {
				if (num == 0) { // 判断是否为零（连续为零只算一次）
					if (result.endsWith("零")) {
						continue;
					} else { // 判断应该加什么单位
						// A zero exactly at the 万, 亿 or 万亿 place still emits the unit before the
						// 零, so 100001 keeps its 万.
						if (3 == idx) { // 万位为零时补上万
							result += unitArr[3];
						} else if (7 == idx) {// 亿位为零时补上亿
							result += unitArr[7];
						} else if (11 == idx) {// 万亿位为零时补上万亿
							result += unitArr[11];
						}
					}
				}
				result += hanArr[num]; // 加上相应汉字
			}
		}

		// The length guard keeps the single "零" that the input "0" produces.
		if (result.length() > 1) { // 去掉多余的零
			while (result.endsWith("零")) {
				result = result.substring(0, result.length() - 1);
			}
		}
		// 18 becomes 一拾八 and then 拾八.
		if (result.startsWith("一拾")) { // 针对国人的读法习惯把 一十几 10-19 过滤成十几
			result = result.substring(1);
		}
		// 把佰，仟，万，亿单位前面的二过滤成两
		if (result.contains("二佰")) {
			result = result.replace("二佰", "两佰");
		}
		if (result.contains("二仟")) {
			result = result.replace("二仟", "两仟");
		}
		if (result.contains("二万")) {
			// The lookbehind leaves 二 after 拾 alone, so 二拾二万 keeps its second 二 while a bare 二万
			// becomes 两万.
			result = result.replaceAll("(?<!拾)二万", "两万");
		}
		if (result.contains("二亿")) {
			result = result.replaceAll("(?<!拾)二亿", "两亿");
		}
		return result;
	}

	/**
	 * 将字符串：带数字和字母的字符串转化成汉字
	 */
	public static String numberIncStrToChinese(String in_strIncNum) {
		String result = "";
		// 第一步扫描字符串，遇到数字部分单独取出进行转换
		int len = 0;
		// start marks the first index of the current digit run (-1 when there is none), and len
		// counts its digits.
		int start = -1;
		boolean bHasDot = false;
		int iTotal = in_strIncNum.length();
		for (int i = 0; i < iTotal; ++i) {
			char c = in_strIncNum.charAt(i);
			int num = c - 48;
			if (num >= 0 && num < 10) {
				// After a '.', digits are spelt one by one rather than as a number, so "3.14"
				// gives 三点一四.
				if (bHasDot) {
					result += hanArr[num];
					continue;
				}
				++len;
				if (-1 == start) {
					start = i;
				}
				continue;
			}
			// 非数字开始一次转换
			int end = i;
			if (len > 0) {
				String strTmp = in_strIncNum.substring(start, end);
				// A run ended by a non-digit is converted as a whole: "12km" converts "12" to 拾二
				// and then appends 公里.
				result += numberToChinese(strTmp);
			}
			len = 0;
			start = -1;
			// 翻译对应字符
			if (c == '.') {
				bHasDot = true;
				result += "点";
			} else if (c == 'k' && i + 1 < iTotal
					&& in_strIncNum.charAt(i + 1) == 'm') {
				result += "公里";
				// Skips the 'm' that was consumed together with 'k'.
				++i;
			} else if (c == 'm') {
				result += "米";
			} else {
				// Only a character other than '.', "km" or 'm' ends decimal mode, so "1.5m" gives
				// 一点五米.
				bHasDot = false;
				result += c;
			}
		}
		// 处理结尾段的数字转换
		if (len > 0) {
			// A digit run at the end of the string has no non-digit after it, so it is converted
			// here.
			String strTmp = in_strIncNum.substring(start);
			result += numberToChinese(strTmp);
		}
		return result;
	}
}
