package com.belbetra.mapapi.search.geocode;

/**
 * 地理编码返回结果
 */
public class AbsGeoCodeResult {
	/**
	 * 错误号
	 */
	public int errorCode;
}
