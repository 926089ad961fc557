/*
 * Defaults to the first page, numbered 0, with 10 items per page and an empty keyword.
 */
package com.belbetra.mapapi.search.poi;

/**
 * 检索参数基类：关键字与分页
 */
public abstract class AbsSearchOption {
	public String keyword = "";
	public int pageNum = 0;
	public int pageCapacity = 10;
}
