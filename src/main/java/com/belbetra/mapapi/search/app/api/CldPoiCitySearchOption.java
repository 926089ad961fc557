/*
 * Builds a city-scoped POI search option, either empty or from a general POI option by copying its
 * shared fields and then its city.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.poi.PoiCitySearchOption;

/**
 * 城市内POI检索参数
 */
public class CldPoiCitySearchOption extends PoiCitySearchOption {

	public CldPoiCitySearchOption() {
	}

	public CldPoiCitySearchOption(CldPoiSearchOption option) {
		copy(option);
		city = option.city;
	}
}
