/*
 * Turns each base search callback into a CldSearchResult, lets the subclass react through
 * onResult, stores the result, then forwards it to the app listener if one is set.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldSearchResult;

/**
 * 检索结果以CldSearchResult交给应用的监听者：在线结果总是CldSearchResult；
 * 离线插件给出的PoiResult被包装，并记为离线检索
 */
public abstract class CldPoiResultRelay implements OnPoiSearchResultListener {
	protected CldOnPoiSearchResultListener poiSearchListener;
	/**
	 * Starts as an empty result, so getSearchResult is never null before the first answer.
	 */
	protected CldSearchResult searchResult = new CldSearchResult();
	protected SearchType currentSearchType = SearchType.ONLINE;
	protected int pageNum = 0;

	public void setOnPoiSearchListner(CldOnPoiSearchResultListener listener) {
		poiSearchListener = listener;
	}

	public CldSearchResult getSearchResult() {
		return searchResult;
	}

	public SearchType getCurrentSearchType() {
		return currentSearchType;
	}

	@Override
	public void onGetPoiSearchResult(int errCode, PoiResult result) {
		CldSearchResult cldResult;
		if (result instanceof CldSearchResult) {
			cldResult = (CldSearchResult) result;
		} else {
			cldResult = new CldSearchResult(result);
			// A null result is wrapped into an empty one and keeps the mode online; any other
			// plain result marks the search offline.
			currentSearchType = result == null ? SearchType.ONLINE : SearchType.OFFLINE;
		}
		onResult(errCode, cldResult);
		// Stored after onResult, so getSearchResult still returns the previous answer while
		// onResult runs.
		searchResult = cldResult;
		if (poiSearchListener != null) {
			poiSearchListener.onGetPoiSearchResult(errCode, cldResult);
		}
	}

	/**
	 * 结果交给监听者之前调用
	 */
	protected abstract void onResult(int errCode, CldSearchResult result);
}
