/*
 * Parameters for an online bus-line search: the inherited keyword and paging, plus a city, a
 * center location and an optional bounding rectangle.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.search.poi.AbsSearchOption;

/**
 * 公交线路检索参数；city可为城市名或行政区ID
 */
public class CldBusLineSearchOption extends AbsSearchOption {
	public String city = "";
	public LatLng location = new LatLng();
	/**
	 * When null, no corner points are sent with the search.
	 */
	public LatLngBounds latLngBounds;
}
