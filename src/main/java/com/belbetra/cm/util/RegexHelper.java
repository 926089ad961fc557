/*
 * Regex-based text helpers: phone number extraction with area-code filling, Han character checks,
 * email format checking, and a sensitive-word detector. The detector reads one word per line from
 * a file or stream, turns the list into a single alternation pattern through makePattern, caches
 * it in a static field, and reports matches through doFilter. The cache is filled by the first
 * call whose word source yields a non-empty pattern; later calls reuse it and do not read their
 * file name or stream.
 */
package com.belbetra.cm.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexHelper {

	private static RegexHelper mRegexHelper;
	/**
	 * Compiled sensitive-word pattern shared by both containSensitiveWord overloads; stays null
	 * until a load yields at least one word.
	 */
	private static Pattern sensitWordPattern = null;

	private RegexHelper() {

	}

	public static RegexHelper getInstance( ) {
		if (mRegexHelper == null) {
			mRegexHelper = new RegexHelper();
		}
		return mRegexHelper;
	}

	/**
	 * Returns the digit strings found in the input, or null when none is found. The first dashed
	 * group gives an area code. Dashed numbers lose their dashes, and plain digit runs get that
	 * area code prefixed unless they have exactly 11 characters. Example: "010-12345678 87654321"
	 * gives area code "010" and returns {"01012345678", "01087654321"}.
	 */
	public static String[] parsePhoneNumbers(String phoneString) {
		// 将左括号、右括号替换为空
		phoneString = phoneString.replaceAll("\\(|\\)", "");
		String telString = null, regionNo = null;
		// Captures 1 to 5 digits at the start of the text or after a non-digit, when they are
		// followed by one or more dashes and digits; only the first non-empty capture is kept.
		Pattern tempregPattern = Pattern.compile("(?<=^|\\D)\\(?(\\d{1,5})\\)?(?=\\-+\\d+)");
		Matcher tempregMatcher = tempregPattern.matcher(phoneString);
		// 找出区号
		while (tempregMatcher.find()) {
			regionNo = tempregMatcher.group(1);
			if (!TextUtils.isEmpty(regionNo)) {
				System.out.println("find region : " + regionNo);
				break;
			}
		}
		// 找出所有电话号
		Pattern regPattern = Pattern.compile("(?<!\\d|\\-)\\(?\\d{1,5}\\)?(\\-+\\d+)+(?!\\d|\\-)|(?<!\\d|\\-)\\d+(?!\\d|\\-)");
		// The pattern matches either a dashed number or a bare digit run; the lookarounds keep a
		// match from starting or ending inside another run of digits or dashes.
		Matcher regMatcher = regPattern.matcher(phoneString);
		List<String> results = new ArrayList<String>();
		while (regMatcher.find()) {
			telString = regMatcher.group(0);
			if (telString == null || telString.trim().length() <= 0) {
				continue;
			}
			// Dashed matches already carry their area code, so only the dashes are stripped.
			if (telString.contains("-")) {
				telString = telString.replaceAll("-", "");
			} else {
				// 区号存在，并且号码长度不等于11时补上区号
				if (!TextUtils.isEmpty(regionNo) && telString.trim().length() != 11) {
					telString = regionNo + telString;
				}
			}
			results.add(telString);
		}

		String[] result = null;
		if (results.size() > 0) {
			result = new String[results.size()];
			results.toArray(result);
		} else {
			System.out.println("no phone number!");
		}
		return result;
	}

	/**
	 * <br/>
	 * 
	 * @param ch
	 * @return 是否为中文汉字
	 */
	public static boolean isChinese(char ch) {
		// 19968 to 40869 is U+4E00 to U+9FA5, the same range getPingYin in the company store
		// helper tests.
		return ch >= 19968 && ch <= 40869;
	}

	/**
	 * <br/>
	 * 
	 * @param src
	 * @return 是否包含中文汉字
	 */
	public static boolean containsChinese(String src) {
		// Stays false for null or empty input; the scan stops at the first Han character.
		boolean Right = false;
		if (!TextUtils.isEmpty(src)) {
			for (int i = 0; i < src.length(); i++) {
				if (isChinese(src.charAt(i))) {
					Right = true;
					break;
				}
			}
		}
		return Right;
	}

	public static boolean isEmailFormat(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		String check="^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"; 

		Pattern regex = Pattern.compile(check); 
		Matcher matcher = regex.matcher(str); 
		return matcher.matches();
	}
	
	/**
	 * Builds "(w1|w2|...)" with \s* between the characters of each word, so whitespace inside a
	 * word in the text still matches; ["ab", "c"] gives "(a\s*b|c)". Returns null for a null or
	 * empty list.
	 */
	private static String makePattern(
			List<String> badStrings) {
		String patternString = null;
		if (badStrings != null && badStrings.size() > 0) {
			String temp = null;
			int index = 0;
			Iterator<String> iter = badStrings.iterator();
			StringBuffer patternBuffer = new StringBuffer(1024);
			patternBuffer.append("(");
			while (iter.hasNext()) {
				temp = iter.next();
				int len = temp.length();
				for (int i = 0; i < len; i++) {
					if (i == 0) {
						patternBuffer.append((temp.charAt(i)));
					} else {
						patternBuffer.append("\\s*");
						patternBuffer.append(((temp.charAt(i))));
					}
				}
				// The separator is skipped after the last word so the alternation does not end in
				// an empty branch.
				if (patternBuffer.length() > 0 && index != badStrings.size() - 1) {
					patternBuffer.append("|");
				}
				index++;
			}
			if (patternBuffer.length() > 1) {
				patternBuffer.append(")");
				patternString = patternBuffer.toString();
			}
		}
		return patternString;
	}
	
	/**
	 * 过滤非法字符
	 * 
	 * @param strPattern正则表达式
	 * @param inStr
	 * @return包含的非法字符
	 */
	public static String doFilter(String strPattern, String inStr) {
		Pattern pattern = Pattern.compile(strPattern);
		return doFilter(pattern, inStr);
	}

	/**
	 * 过滤非法字符
	 * 
	 * @param pattern
	 * @param inStr
	 * @return包含的非法字符
	 */
	public static String doFilter(Pattern pattern, String inStr) {
		// Collects every match of the pattern in order, one per line.
		StringBuffer bufferStr = new StringBuffer(1024);
		Matcher m = pattern.matcher(inStr);
		while (m.find()) {
			bufferStr.append(m.group());
			bufferStr.append("\n");
		}
		// Drops the trailing newline: matches "ab" and "c" give "ab\nc", and no match gives null.
		if (bufferStr.length() > 0) {
			int len = bufferStr.length();
			bufferStr.delete(len
					- "\n".length(), len);
		}
		return (bufferStr.length() > 0 ? bufferStr.toString() : null);
	}
	
	/***
	 * 设置敏感词
	 * <br/> 
	 * @param sensitiveWordsFileName
	 */
	private static void initSensitWordPattern( String sensitiveWordsFileName) {
		InputStream is = null;
		// Exceptions from opening or reading are printed and swallowed, which leaves the cached
		// pattern as it was.
		try {
			is = new FileInputStream(sensitiveWordsFileName);
			initSensitWordPattern(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
	
	/***
	 * 设置敏感词
	 * <br/> 
	 * @param is
	 */
	private static void initSensitWordPattern( InputStream is) {
		BufferedReader reader = null; 
		try {
			// Closing this reader in the finally block also closes the given stream.
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
			List<String> sensitWords = new ArrayList<String>(); 
			String word = null; 
			while((word = reader.readLine()) != null) { 
				// Blank lines are skipped so they never add an empty alternative.
				if (word.length() > 0) {
					sensitWords.add(word); 
				}
			} 
			String strPattern = makePattern(sensitWords);
			// Leaves the cache null when no word was read, so the next call tries to load again.
			if (strPattern != null && strPattern.length() > 0) {
				sensitWordPattern = Pattern.compile(strPattern);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/***
	 * 说明:检测敏感词。
	 * @param sensitiveWordsFileName
	 * @param source
	 * @return
	 */
	public static String containSensitiveWord(String sensitiveWordsFileName, String source){
		String badWords = null;
		if (source == null || source.length() == 0) {
			return badWords;
		}
		// The file is read only while nothing is cached; after a successful load, a different file
		// name has no effect.
		if (sensitWordPattern == null) {
			initSensitWordPattern(sensitiveWordsFileName);
		}
		if (sensitWordPattern == null) {
			return badWords;
		}
		badWords = doFilter(sensitWordPattern, source);
		return badWords;
	}
	
	/***
	 * 说明:检测敏感词。
	 * @param is
	 * @param source
	 * @return
	 */
	public static String containSensitiveWord(InputStream is, String source){
		String badWords = null;
		if (source == null || source.length() == 0) {
			return badWords;
		}
		// Same caching rule as the file-name overload: the stream is read and closed only when
		// nothing is cached yet.
		if (sensitWordPattern == null) {
			initSensitWordPattern(is);
		}
		if (sensitWordPattern == null) {
			return badWords;
		}
		badWords = doFilter(sensitWordPattern, source);
		return badWords;
	}
}
