/*
 * Result bean with getters only. lng, lat, radius and type stay zero unless filled. address, and
 * every string inside Address, stays null when not filled, unlike LocationInfo, whose strings
 * start empty.
 */
package com.belbetra.locationex.protocol;

/**
 * 网络定位结果
 */
public class LocationResult {
	private double lng;
	private double lat;
	private float radius;
	private int type;
	private Address address;

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}

	public float getRadius() {
		return radius;
	}

	public int getType() {
		return type;
	}

	public Address getAddress() {
		return address;
	}

	/** 结果的行政区和地址 */
	public static class Address {
		private String adcode;
		private String province;
		private String city;
		private String district;
		private String address;

		public String getAdcode() {
			return adcode;
		}

		public String getProvince() {
			return province;
		}

		public String getCity() {
			return city;
		}

		public String getDistrict() {
			return district;
		}

		public String getAddress() {
			return address;
		}
	}
}
