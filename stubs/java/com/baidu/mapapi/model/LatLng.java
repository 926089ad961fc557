// Stand-in for the Baidu map search SDK (com.baidu.mapapi): no Baidu service is reached; searches find nothing.
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
