/*
 * Callback that receives a POI detail search result together with its error code.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;

public interface CldOnPoiDetailSearchResultListener {
	void onGetPoiDetailResult(int errCode, CldPoiDetailResult result);
}
