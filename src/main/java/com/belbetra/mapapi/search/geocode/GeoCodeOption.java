/*
 * Holds the address to geocode and a city; both start empty.
 */
package com.belbetra.mapapi.search.geocode;

/**
 * 地理编码参数
 */
public class GeoCodeOption {
	public String address = "";
	public String city = "";
}
