/*
 * Loads an INI file once into a flat map keyed "section/key", then answers integer lookups from
 * that map.
 */
package com.belbetra.file;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * INI文件读取：[section] 下的 key=value
 */
public class CldIniFile {

	private final Map<String, String> mValues = new HashMap<String, String>();

	/**
	 * 读入整个文件；文件不存在或读不了时为空
	 */
	public CldIniFile(String path) {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			// Keys that come before any section header are stored under the empty section, e.g.
			// "/timeout".
			String section = "";
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim();
				} else if (line.indexOf('=') > 0 && !line.startsWith(";") && !line.startsWith("#")) {
					int pos = line.indexOf('=');
					mValues.put(section + "/" + line.substring(0, pos).trim(), line.substring(pos + 1).trim());
				}
			}
		} catch (IOException e) {
			// 没有可读的文件时没有任何项
		}
	}

	/**
	 * @return 整数值，没有该项或不是数字时为defValue
	 */
	public long getKey(String section, String key, long defValue) {
		try {
			// A missing entry gives parseLong(null), which throws NumberFormatException, so it
			// also returns defValue.
			return Long.parseLong(mValues.get(section + "/" + key));
		} catch (NumberFormatException e) {
			return defValue;
		}
	}
}
