/*
 * Builds an area-scoped POI search option from a general one, copying its shared fields and then
 * its bounds object by reference.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.poi.PoiBoundSearchOption;

/**
 * 智能（按范围定城市）POI检索参数
 */
public class CldPoiSmartSearchOption extends PoiBoundSearchOption {

	public CldPoiSmartSearchOption() {
	}

	public CldPoiSmartSearchOption(CldPoiSearchOption option) {
		copy(option);
		latLngBounds = option.latLngBounds;
	}
}
