/*
 * Looks up POI category data in a properties table that get loads on its first call and keeps.
 * Each public method builds a prefixed key such as "type.3", and a missing key yields an empty
 * string.
 */
package com.belbetra.typecode;

import com.belbetra.base.CldBase;
import com.belbetra.log.CldLog;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * POI类别表，读自assets/typecode.txt
 */
public class CldTypeCode {

	private static Properties mTable = null;

	private static synchronized String get(String key) {
		if (mTable == null) {
			// The table is assigned before loading, so a failed load leaves an empty table that is
			// never retried.
			mTable = new Properties();
			try (Reader r = new InputStreamReader(CldBase.getAppContext().getAssets().open("typecode.txt"), "UTF-8")) {
				mTable.load(r);
			} catch (Exception e) {
				CldLog.e("CldTypeCode", "load typecode failed: " + e);
			}
		}
		return mTable.getProperty(key, "");
	}

	/** @return 第index组热门类别名，逗号分隔 */
	public static String getTypeName(int index) {
		return get("type." + index);
	}

	/** @return 第index个大类下的小类名，逗号分隔 */
	public static String getLevel2TypeName(int index) {
		return get("level2." + index);
	}

	/** @return 第index个大类的文字颜色(RGB)，没有时为0 */
	public static long getLevel1TextColor(int index) {
		String c = get("color." + index);
		// Long.decode accepts decimal, 0x and # forms, so "#FF0000" gives 16711680.
		return c.isEmpty() ? 0 : Long.decode(c);
	}

	/** @return 类别名对应的类别编号，逗号分隔 */
	public static String getCodeName(String name) {
		return get("code." + name);
	}
}
