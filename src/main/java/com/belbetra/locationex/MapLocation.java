/*
 * An Android Location extended with province, city, cityCode, district, address and adCode
 * strings, all starting empty rather than null. LocationManagerProxy fills every extra field
 * except cityCode.
 */
package com.belbetra.locationex;

import android.location.Location;

/**
 * 带行政区和地址的位置
 */
public class MapLocation extends Location {
	private String province = "";
	private String city = "";
	private String cityCode = "";
	private String district = "";
	private String address = "";
	private String adCode = "";

	public MapLocation(String provider) {
		super(provider);
	}

	/**
	 * super(loc) copies only the Location fields, so the six extra strings are copied here; any
	 * new field needs a line here too.
	 */
	public MapLocation(MapLocation loc) {
		super(loc);
		province = loc.province;
		city = loc.city;
		cityCode = loc.cityCode;
		district = loc.district;
		address = loc.address;
		adCode = loc.adCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}
}
