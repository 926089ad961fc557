/*
 * Keeps one location result per key in an access-ordered map capped at 100 entries, each paired
 * with the neighbour string it was stored with. get compares that stored string with the caller's,
 * both read as '#'-separated sets. All three public methods synchronize on the instance.
 */
package com.belbetra.locationex;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 定位结果缓存：同一服务基站键下，周边基站/WiFi有一半以上相同时复用结果。Const.bUseCache关闭时不用缓存。
 */
public class Cache {

	private static final int MAX = 100;
	private static final Cache mInstance = new Cache();
	/**
	 * Access order (third argument true) moves an entry to the end on each get, so
	 * removeEldestEntry drops the least recently used entry once a put makes the size 101.
	 */
	private final Map<String, Object[]> mItems = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
			return size() > MAX;
		}
	};

	public static Cache getInstance() {
		return mInstance;
	}

	public synchronized LocationInfo get(String key, StringBuilder nearBys) {
		Object[] item = Const.bUseCache ? mItems.get(key) : null;
		if (item == null) {
			return null;
		}
		Set<String> old = split(item[1].toString());
		Set<String> now = split(nearBys.toString());
		int same = 0;
		for (String s : now) {
			same += old.contains(s) ? 1 : 0;
		}
		// Example: stored a#b#c#d and current a#b#e share 2 against a larger size of 4, and 4 >= 4
		// returns the result; two empty strings give 0 >= 0 and also match.
		return same * 2 >= Math.max(old.size(), now.size()) ? (LocationInfo) item[0] : null;
	}

	public synchronized void add(String key, LocationInfo info, StringBuilder nearBys) {
		if (Const.bUseCache && info != null) {
			mItems.put(key, new Object[] { info, nearBys.toString() });
		}
	}

	public synchronized void resetCache() {
		mItems.clear();
	}

	private static Set<String> split(String s) {
		return s.isEmpty() ? new HashSet<String>() : new HashSet<String>(Arrays.asList(s.split("#")));
	}
}
