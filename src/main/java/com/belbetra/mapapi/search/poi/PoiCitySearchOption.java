/*
 * Search option that names the city to search in; the city starts empty.
 */
package com.belbetra.mapapi.search.poi;

/**
 * 城市内检索参数
 */
public class PoiCitySearchOption extends AbsPoiSearchOption {
	public String city = "";
}
