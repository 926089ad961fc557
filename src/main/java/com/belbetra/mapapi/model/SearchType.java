/*
 * Which kind of search, online or offline, actually ran.
 */
package com.belbetra.mapapi.model;

/**
 * 实际进行的搜索类型
 */
public enum SearchType {
	ONLINE, OFFLINE
}
