package com.belbetra.mapapi.search.busline;

/**
 * 公交站点检索参数
 */
public class BusStationSearchOption {
	public String keyword = "";
	public String city = "";
}
