package com.belbetra.utils;

import android.text.TextUtils;

/**
 * Lenient parsers. prehandle pulls out the first number in the string. A failed parse returns 0 or
 * the given default instead of throwing.
 */
public class CldNumber {
	/**
	 * 解析字符串，转化成short
	 * 
	 * @param number 待转换的字符串
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static short parseShort(String number)
	{
		short ret = 0;
		try {
			// Null or empty input becomes "", which fails to parse, so 0 is returned. Out-of-range
			// values such as "40000" for short also fall back to 0.
			ret = Short.parseShort(prehandle(number, false));
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * 解析字符串，转化成short
	 * 
	 * @param number 待转换的字符串
	 * @param defaultValue 出错时返回的默认值
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static short parseShort(String number, short defaultValue)
	{
		short ret = defaultValue;
		try {
			ret = Short.parseShort(prehandle(number, false));
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * 解析字符串，转化成short
	 * 
	 * @param number 待转换的字符串
	 * @param radix 进制,2,8,10,16 等
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static short parseShortByRadix(String number, int radix)
	{
		short ret = 0;
		// Only radix 16 makes prehandle keep a-f/A-F. Every other radix uses the decimal
		// extractor, so "102" with radix 2 passes through and then fails to parse.
		boolean hex = (16 == radix) ? true : false;
		try {
			ret = Short.parseShort(prehandle(number, hex), radix);
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * 解析字符串，转化成short
	 * 
	 * @param number 待转换的字符串
	 * @param defaultValue 出错时返回的默认值
	 * @param radix 进制,2,8,10,16 等
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static short parseShortByRadix(String number, short defaultValue, int radix)
	{
		short ret = defaultValue;
		boolean hex = (16 == radix) ? true : false;
		try {
			ret = Short.parseShort(prehandle(number, hex), radix);
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	public static int parseInt(String number)
	{
		int ret = 0;
		try {
			ret = Integer.parseInt(prehandle(number, false));
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * 解析字符串，转化成int
	 * 
	 * @param number 待转换的字符串
	 * @param defaultValue 出错时返回的默认值
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static int parseInt(String number, int defaultValue)
	{
		int ret = defaultValue;
		try {
			ret = Integer.parseInt(prehandle(number, false));
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * 解析字符串，转化成int
	 * 
	 * @param number 待转换的字符串
	 * @param radix 进制,2,8,10,16 等
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static int parseIntByRadix(String number, int radix)
	{
		int ret = 0;
		boolean hex = (16 == radix) ? true : false;
		try {
			ret = Integer.parseInt(prehandle(number, hex), radix);
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	
	/**
	 * 解析字符串，转化成int
	 * 
	 * @param number 待转换的字符串
	 * @param defaultValue 出错时返回的默认值
	 * @param radix 进制,2,8,10,16 等
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static int parseIntByRadix(String number, int defaultValue, int radix)
	{
		int ret = defaultValue;
		boolean hex = (16 == radix) ? true : false;
		try {
			ret = Integer.parseInt(prehandle(number, hex), radix);
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * 解析字符串，转化成long
	 * 
	 * @param number 待转换的字符串
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static long parseLong(String number){
		long ret = 0;
		try {
			ret = Long.parseLong(prehandle(number, false));
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * 解析字符串，转化成long
	 * 
	 * @param number 待转换的字符串
	 * @param defaultValue 出错时返回的默认值
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static long parseLong(String number, long defaultValue){
		long ret = defaultValue;
		try {
			ret = Long.parseLong(prehandle(number, false));
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * 解析字符串，转化成long
	 * 
	 * @param number 待转换的字符串
	 * @param radix 进制,2,8,10,16 等
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static long parseLongByRadix(String number, int radix){
		long ret = 0;
		boolean hex = (16 == radix) ? true : false;
		try {
			ret = Long.parseLong(prehandle(number, hex), radix);
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * 解析字符串，转化成long
	 * 
	 * @param number 待转换的字符串
	 * @param defaultValue 出错时返回的默认值
	 * @param radix 进制,2,8,10,16 等
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static long parseLongByRadix(String number, long defaultValue, int radix){
		long ret = defaultValue;
		boolean hex = (16 == radix) ? true : false;
		try {
			ret = Long.parseLong(prehandle(number, hex), radix);
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * 解析字符串，转化成float
	 * 
	 * @param number 待转换的字符串
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static float parseFloat(String number) {
		float ret = 0;
		try {
			// prehandle keeps a '.' only between digits, so "3.5km" parses as 3.5. "1e3" is cut at
			// 'e' and parses as 1.
			ret = Float.parseFloat(prehandle(number, false));
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * 解析字符串，转化成float
	 * 
	 * @param number 待转换的字符串
	 * @param defaultValue 出错时返回的默认值
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static float parseFloat(String number, float defaultValue) {
		float ret = defaultValue;
		try {
			ret = Float.parseFloat(prehandle(number, false));
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * 解析字符串，转化成double
	 * 
	 * @param number 待转换的字符串
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static double parseDouble(String number) {
		double ret = 0;
		try {
			ret = Double.parseDouble(prehandle(number, false));
		}catch (NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * 解析字符串，转化成double
	 * 
	 * @param number 待转换的字符串
	 * @param defaultValue 出错时返回的默认值
	 * @return 如果为非数字类型，或有数字参杂其他类型 转化失败返回默认值
	 */
	public static double parseDouble(String number, double defaultValue) {
		double ret = defaultValue;
		try {
			ret = Double.parseDouble(prehandle(number, false));
		}catch (NumberFormatException e) {
		}
		return ret;
	}

	/**
	 * 解析字符串，提取其中第一段数字（hex为true时按十六进制字符提取）
	 * 
	 * @param number 待处理的字符串
	 * @return 含有多余符号和数字的字符串 返回数字本身
	 */
	private static String prehandle(String number, boolean hex)
	{
		// Always returns a string, never null. Null or empty input gives "".
		if( TextUtils.isEmpty(number) ){
			return "";
		} else {
			if(hex) {
				String numberStr = "";
				int len = number.length();
				char ch;
				boolean hadDigit = false;
				for(int i = 0; i < len; i++){
					ch = number.charAt(i);
					// A '-' counts only before the first digit and only when a hex digit follows
					// it. A trailing '-' is skipped. A "0x" prefix stops the scan at 'x', so
					// "0x1F" gives "0".
					if ('-' == ch && !hadDigit) {
						if(i < len - 1){
							ch = number.charAt(i+1);
							if( (ch < '0' || ch > '9') && (ch < 'a' || ch > 'f') && (ch < 'A' || ch > 'F')){
								break;
							}else{
								numberStr += "-";
							}
						}
					} else if( (ch >= '0' && ch <= '9') ||
							(ch >= 'a' && ch <= 'f') || 
							(ch >= 'A' && ch <= 'F')) {
						hadDigit = true;
						numberStr += ch;
					} else {
						if(hadDigit){
							break;
						}
					}
				}
				return numberStr;
			}else {
				// Fast path: a string of digits only is returned unchanged.
				if(TextUtils.isDigitsOnly(number)){
					return number;
				} else {
					String numberStr = "";
					int len = number.length();
					char ch;
					boolean hadDigit = false;
					for(int i = 0; i < len; i++){
						ch = number.charAt(i);
						// Sign rule: "-5" keeps the sign, "a-5" gives "-5", and "-x5" or "--5"
						// stop at once and give "".
						if ('-' == ch && !hadDigit) {
							if(i < len - 1){
								ch = number.charAt(i+1);
								if(ch < '0' || ch > '9'){
									break;
								}else{
									numberStr += "-";
								}
							}
						} else if(ch >= '0' && ch <= '9') {
							hadDigit = true;
							numberStr += ch;
						} else if(ch == '.' && hadDigit) {
							if(i < len - 1){
								ch = number.charAt(i+1);
								if(ch < '0' || ch > '9'){
									break;
								}else{
									numberStr += ".";
								}
							}
						} else {
							// Leading non-digits are skipped. The first non-digit after a digit
							// ends the number, e.g. "abc42def7" -> "42".
							if(hadDigit){
								break;
							}
						}
					}
					return numberStr;
				}
			}
		}
	}
}
