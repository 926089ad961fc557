/*
 * Plain mutable holder for one location fix returned by the location service and copied field by
 * field into a MapLocation by LocationManagerProxy. Text fields start as empty strings rather than
 * null, and provider starts as "network".
 */
package com.belbetra.locationex;

/**
 * 一次定位结果
 */
public class LocationInfo {
	private String provider = "network";
	/**
	 * lon and lat are in degrees, since Utils.distAccept passes them to Location.distanceBetween.
	 */
	private double lon;
	private double lat;
	/**
	 * accuracy, speed and bearing go to the matching Location setters in
	 * LocationManagerProxy.toMapLocation.
	 */
	private float accuracy;
	private float speed;
	private float bearing;
	/**
	 * time is in milliseconds: distAccept divides the difference of two times by 1000 to get
	 * seconds, and the value is passed to Location.setTime.
	 */
	private long time;
	/**
	 * type and retype are not copied into MapLocation by toMapLocation.
	 */
	private String type = "";
	private String retype = "";
	private String adcode = "";
	private String province = "";
	private String city = "";
	private String district = "";
	private String address = "";

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** 定位方式 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** 结果类型，"5"、"6"为无效结果 */
	public String getRetype() {
		return retype;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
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
}
