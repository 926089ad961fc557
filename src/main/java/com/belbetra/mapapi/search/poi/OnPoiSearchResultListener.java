/*
 * Callback that receives a POI search's error code and result.
 */
package com.belbetra.mapapi.search.poi;

public interface OnPoiSearchResultListener {
	void onGetPoiSearchResult(int errCode, PoiResult result);
}
