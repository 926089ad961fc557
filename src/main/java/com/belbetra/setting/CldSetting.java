/*
 * Stores every setting as a string in one SharedPreferences file opened in multi-process mode, and
 * converts values on read. sp() opens the file lazily on first use, and init can be called again
 * to reopen it.
 */
package com.belbetra.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.belbetra.base.CldBase;

/**
 * 设置项，保存在SharedPreferences中，进程重启后仍在
 */
public class CldSetting {

	private static final String NAME = "cldsetting";
	private static SharedPreferences mSp = null;

	/**
	 * 重新打开设置文件，读到其他进程写入的值
	 */
	@SuppressWarnings("deprecation")
	public static synchronized void init() {
		mSp = CldBase.getAppContext().getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
	}

	private static synchronized SharedPreferences sp() {
		if (mSp == null) {
			init();
		}
		return mSp;
	}

	/**
	 * 保存设置；值一律存为文本，取值时再按所需类型解析，null则删除该项
	 */
	public static void put(String key, Object value) {
		if (value == null) {
			sp().edit().remove(key).commit();
		} else {
			// commit writes synchronously. Values pass through String.valueOf, so true is stored
			// as "true" and 120 as "120".
			sp().edit().putString(key, String.valueOf(value)).commit();
		}
	}

	public static String getString(String key) {
		return getString(key, "");
	}

	public static String getString(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		String v = sp().getString(key, null);
		// A missing key gives defValue. Any stored text other than "true", in any case, reads as
		// false.
		return v == null ? defValue : Boolean.parseBoolean(v);
	}

	public static int getInt(String key) {
		return getInt(key, 0);
	}

	public static int getInt(String key, int defValue) {
		// The value is parsed as a long and then narrowed to int by the cast.
		return (int) getLong(key, defValue);
	}

	public static long getLong(String key) {
		return getLong(key, 0);
	}

	public static long getLong(String key, long defValue) {
		try {
			// Long.parseLong(null) throws NumberFormatException, so a missing key and unparsable
			// text both return defValue.
			return Long.parseLong(sp().getString(key, null));
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static float getFloat(String key) {
		try {
			return Float.parseFloat(sp().getString(key, null));
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 清除全部设置
	 */
	public static void clear() {
		sp().edit().clear().commit();
	}
}
