package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;

/**
 * 周边检索，经PoiNearSearch发出，结果以CldSearchResult返回；
 * 有结果后页码前进一页，离线插件给出的结果记为离线检索
 */
public class CldPoiNearSearch {
	private static CldPoiNearSearch instance;
	private CldOnPoiSearchResultListener poiSearchListener;
	private CldSearchResult searchResult = new CldSearchResult();
	private SearchType currentSearchType = SearchType.ONLINE;
	private int pageNum = 0;

	public static CldPoiNearSearch getInstance() {
		if (instance == null) {
			instance = new CldPoiNearSearch();
			PoiNearSearch.getInstance().setOnPoiSearchListner(instance.new ResultRelay());
		}
		return instance;
	}

	public void setOnPoiSearchListner(CldOnPoiSearchResultListener listener) {
		poiSearchListener = listener;
	}

	public CldOnPoiSearchResultListener getPoiSearchListner() {
		return poiSearchListener;
	}

	public CldPoiNearSearchOption getNearSearchOption() {
		PoiNearSearchOption option = PoiNearSearch.getInstance().mPoiNearbySearchOption;
		return option instanceof CldPoiNearSearchOption ? (CldPoiNearSearchOption) option : null;
	}

	public CldSearchResult getSearchResult() {
		return searchResult;
	}

	public SearchType getCurrentSearchType() {
		return currentSearchType;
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
		currentSearchType = SearchType.ONLINE;
		PoiNearSearch.getInstance().searchNearby(option);
	}

	private class ResultRelay implements OnPoiSearchResultListener {
		@Override
		public void onGetPoiSearchResult(int errCode, PoiResult result) {
			CldSearchResult cldResult;
			if (result instanceof CldSearchResult) {
				cldResult = (CldSearchResult) result;
			} else {
				cldResult = new CldSearchResult(result);
				currentSearchType = result == null ? SearchType.ONLINE : SearchType.OFFLINE;
			}
			PoiNearSearchOption option = PoiNearSearch.getInstance().mPoiNearbySearchOption;
			if (errCode == 0 && cldResult.pois.size() > 0 && option != null) {
				pageNum = option.pageNum + 1;
			}
			searchResult = cldResult;
			if (poiSearchListener != null) {
				poiSearchListener.onGetPoiSearchResult(errCode, cldResult);
			}
		}
	}
}
