/*
 * Callback that receives a suggestion search's error code and result.
 */
package com.belbetra.mapapi.search.suggest;

public interface OnSuggestSearchResultListener {
	void onSuggestResult(int errCode, SuggestionResult result);
}
