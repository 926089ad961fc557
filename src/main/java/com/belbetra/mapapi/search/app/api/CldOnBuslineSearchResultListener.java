/*
 * Callback that receives a bus line search result with its error code.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldBuslineResult;

public interface CldOnBuslineSearchResultListener {
	void onGetBuslineSearchResult(int errCode, CldBuslineResult result);
}
