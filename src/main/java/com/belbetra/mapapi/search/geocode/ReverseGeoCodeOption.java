/*
 * Holds the position to reverse geocode, which starts as a new default LatLng.
 */
package com.belbetra.mapapi.search.geocode;

import com.belbetra.mapapi.model.LatLng;

/**
 * 反地理编码参数
 */
public class ReverseGeoCodeOption {
	public LatLng location = new LatLng();
}
