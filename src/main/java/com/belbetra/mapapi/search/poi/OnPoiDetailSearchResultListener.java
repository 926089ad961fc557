/*
 * Callback that receives a POI detail search's error code and result.
 */
package com.belbetra.mapapi.search.poi;

public interface OnPoiDetailSearchResultListener {
	void onGetPoiDetailResult(int errCode, PoiDetailResult result);
}
