/*
 * Adds two flags to the base reverse geocoding input: full address is on by default and filtering
 * is off.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.geocode.ReverseGeoCodeOption;

/**
 * 反地理编码参数；isFullAddress、isFilter供离线补查使用
 */
public class CldReverseGeoCodeOption extends ReverseGeoCodeOption {
	public boolean isFullAddress = true;
	public boolean isFilter;
}
