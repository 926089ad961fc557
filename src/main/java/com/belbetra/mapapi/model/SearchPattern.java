/*
 * Search modes: online only, offline only, or online falling back to offline.
 */
package com.belbetra.mapapi.model;

/**
 * 搜索方式：仅在线、仅离线、先在线失败后离线
 */
public enum SearchPattern {
	SEARCH_ONLINE, SEARCH_OFFLINE, SEARCH_ONLINE_TO_OFFLINE
}
