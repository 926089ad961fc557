/*
 * Structured address parts with an area code; the string fields start empty rather than null.
 */
package com.belbetra.mapapi.model;

/**
 * 结构化地址
 */
public class AddressComponent {
	public int adCode;
	public String province = "";
	public String city = "";
	public String district = "";
	public String street = "";
	public String streetNumber = "";
}
