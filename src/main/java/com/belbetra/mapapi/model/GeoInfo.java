/*
 * A geocoding result item pairing an address with its location.
 */
package com.belbetra.mapapi.model;

/**
 * 地理编码结果项
 */
public class GeoInfo {
	public String address = "";
	public LatLng location = new LatLng();
}
