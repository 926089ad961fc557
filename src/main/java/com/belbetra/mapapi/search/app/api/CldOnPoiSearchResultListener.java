/*
 * Callback that receives a POI search result with its error code.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldSearchResult;

public interface CldOnPoiSearchResultListener {
	void onGetPoiSearchResult(int errCode, CldSearchResult result);
}
