/*
 * project measures two polynomial-plus-sine offsets from the point (105, 35) and turns them into
 * degrees using the earth's curvature at the input latitude. out must hold at least two slots. The
 * method works on any input, and Utils.coordInCN is a separate range check.
 */
package com.belbetra.locationex.core;

/**
 * WGS84坐标转国测局(GCJ-02)坐标
 */
public class GCJProjection {

	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * @param out 输出 [经度, 纬度]
	 */
	public static void project(double lon, double lat, double[] out) {
		double x = lon - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ wave(x, y * Math.PI, 20.0, 40.0, 160.0, 320.0, 12.0, 30.0);
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ wave(x, x * Math.PI, 20.0, 40.0, 150.0, 300.0, 12.0, 30.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		// The divisors are the prime-vertical radius times cos(lat) for longitude and the meridian
		// radius for latitude, each times pi/180, so dLon and dLat act as offsets in metres.
		out[0] = lon + dLon * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		out[1] = lat + dLat * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
	}

	/**
	 * Three pairs of sine terms, each scaled by 2/3; t is y·π for latitude and x·π for longitude,
	 * and its periods are set by 3, d3 and d4.
	 */
	private static double wave(double x, double t, double a1, double a2, double a3, double a4, double d3, double d4) {
		return (a1 * Math.sin(6.0 * x * Math.PI) + a1 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (a1 * Math.sin(t) + a2 * Math.sin(t / 3.0)) * 2.0 / 3.0
				+ (a3 * Math.sin(t / d3) + a4 * Math.sin(t / d4)) * 2.0 / 3.0;
	}
}
