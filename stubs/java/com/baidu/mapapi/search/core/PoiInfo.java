// Stand-in for the Baidu map search SDK (com.baidu.mapapi): no Baidu service is reached; searches find nothing.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public enum POITYPE {
		POINT, BUS_STATION, BUS_LINE, SUBWAY_STATION, SUBWAY_LINE
	}

	public String name;
	public String address;
	public LatLng location;
	public POITYPE type;
}
