/*
 * Callback that receives suggestion search results with an error code.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldSuggestionResult;

public interface CldOnSuggestSearchResultListener {
	void onSuggestResult(int errCode, CldSuggestionResult result);
}
