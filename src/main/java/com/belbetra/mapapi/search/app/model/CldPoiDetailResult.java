/*
 * Wraps the base POI detail result and adds a full extended POI beside it.
 */
package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.search.poi.PoiDetailResult;

/**
 * POI详情结果，poiInfo为完整的POI信息
 */
public class CldPoiDetailResult extends PoiDetailResult {
	public CldSearchSpec.CldPoiInfo poiInfo = new CldSearchSpec.CldPoiInfo();

	public CldPoiDetailResult() {
	}

	/**
	 * Copies six base fields; poiInfo keeps its new empty value and is not filled from the source.
	 */
	public CldPoiDetailResult(PoiDetailResult result) {
		address = result.address;
		name = result.name;
		uid = result.uid;
		telephone = result.telephone;
		type = result.type;
		location = result.location;
	}
}
