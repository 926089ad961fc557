/*
 * Carries the ID of the bus line whose details are requested; it is empty by default.
 */
package com.belbetra.mapapi.search.busline;

/**
 * 公交线路详情检索参数
 */
public class BusLineDetailSearchOption {
	public String id = "";
}
