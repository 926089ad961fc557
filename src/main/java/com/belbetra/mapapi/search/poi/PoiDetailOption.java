/*
 * Names the POI whose details are requested; poiId starts empty.
 */
package com.belbetra.mapapi.search.poi;

/**
 * POI详情检索参数
 */
public class PoiDetailOption {
	public String poiId = "";
}
