/*
 * Creates one CldOfflineSearchPlugins lazily; the method is synchronized, so concurrent first
 * calls share that one instance.
 */
package com.belbetra.mapapi.search.poi;

/**
 * 离线检索插件管理：在线检索第0页失败或无结果时，PoiSearch/PoiNearSearch改用此插件经引擎离线检索
 */
public class PluginsManager {
	private static AbsSearchOfflinePlugins searchOfflinePlugins;

	public static synchronized AbsSearchOfflinePlugins getSearchOfflinePlugins() {
		if (searchOfflinePlugins == null) {
			searchOfflinePlugins = new CldOfflineSearchPlugins();
		}
		return searchOfflinePlugins;
	}
}
