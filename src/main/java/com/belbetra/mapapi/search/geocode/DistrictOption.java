/*
 * Holds the city for a district lookup; it is empty by default.
 */
package com.belbetra.mapapi.search.geocode;

/**
 * 行政区域查询参数
 */
public class DistrictOption {
	public String city = "";
}
