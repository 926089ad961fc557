/*
 * Collects the inputs of a POI search that can target a city or an area. The city and smart option
 * types take their values from it through their copying constructors.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.search.poi.AbsPoiSearchOption;

import java.util.ArrayList;
import java.util.List;

/**
 * POI检索参数（城市或范围）
 */
public class CldPoiSearchOption extends AbsPoiSearchOption {
	/**
	 * The offline plugin parses this as a district ID when it is numeric and otherwise falls back
	 * to the bounds.
	 */
	public String city = "";
	public LatLngBounds latLngBounds = new LatLngBounds();
	public List<LatLng> lstOfLatLng = new ArrayList<LatLng>();

	/**
	 * Each setter returns this object, so calls can be chained.
	 */
	public CldPoiSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public CldPoiSearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}

	public CldPoiSearchOption pageCapacity(int pageCapacity) {
		this.pageCapacity = pageCapacity;
		return this;
	}

	public CldPoiSearchOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public CldPoiSearchOption city(String city) {
		this.city = city;
		return this;
	}
}
