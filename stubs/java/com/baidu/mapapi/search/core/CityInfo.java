// Stand-in for the Baidu map search SDK (com.baidu.mapapi): no Baidu service is reached; searches find nothing.
package com.baidu.mapapi.search.core;

public class CityInfo {
	public String city;
}
