/*
 * Wraps PoiNearSearch as one shared instance that registers itself as its result listener, so
 * nearby results come back as CldSearchResult through the relay base. It remembers which page to
 * ask for next: searchNearby sets it from the option, and onResult moves it one past the page just
 * answered.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;

/**
 * 周边检索，经PoiNearSearch发出，结果以CldSearchResult返回；有结果后页码前进一页
 */
public class CldPoiNearSearch extends CldPoiResultRelay {
	private static CldPoiNearSearch instance;

	public static CldPoiNearSearch getInstance() {
		// Created lazily without a lock; the first call also hooks the instance into
		// PoiNearSearch, and later calls reuse that link.
		if (instance == null) {
			instance = new CldPoiNearSearch();
			PoiNearSearch.getInstance().setOnPoiSearchListner(instance);
		}
		return instance;
	}

	public CldOnPoiSearchResultListener getPoiSearchListner() {
		return poiSearchListener;
	}

	public CldPoiNearSearchOption getNearSearchOption() {
		PoiNearSearchOption option = PoiNearSearch.getInstance().mPoiNearbySearchOption;
		// Returns null when no option is stored or when the stored option is a plain near option.
		return option instanceof CldPoiNearSearchOption ? (CldPoiNearSearchOption) option : null;
	}

	/**
	 * 下一次要请求的页码
	 */
	public int getPageNum() {
		return pageNum;
	}

	public int getTotalCount() {
		return PoiNearSearch.getInstance().getTotalCount();
	}

	public void searchNearby(CldPoiNearSearchOption option) {
		pageNum = option.pageNum;
		// Marked online up front; the relay switches it to offline if a plain result comes back.
		currentSearchType = SearchType.ONLINE;
		PoiNearSearch.getInstance().searchNearby(option);
	}

	@Override
	protected void onResult(int errCode, CldSearchResult result) {
		PoiNearSearchOption option = PoiNearSearch.getInstance().mPoiNearbySearchOption;
		// Only a successful, non-empty answer advances the page, e.g. answered page 2 sets the
		// next page to 3, while errors and empty pages leave it unchanged.
		if (errCode == 0 && result.pois.size() > 0 && option != null) {
			pageNum = option.pageNum + 1;
		}
	}
}
