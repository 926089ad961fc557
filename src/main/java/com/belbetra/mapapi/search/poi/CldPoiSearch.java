/*
 * Front end for online POI searches: it remembers the last city or bound option and the page
 * number, then hands the query to the PoiSearch singleton. getInstance registers the single
 * instance as PoiSearch's search listener and a DetailRelay as its detail listener, so search
 * results return through the inherited relay and detail results through DetailRelay. onResult
 * copies each result's search_id into CldSearchUtils.searchId, and DetailRelay converts detail
 * results to CldPoiDetailResult before they reach the caller's listener.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiDetailOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;

/**
 * POI检索（城市、智能范围、详情），经PoiSearch发出，结果以CldSearchResult/CldPoiDetailResult返回。
 */
public class CldPoiSearch extends CldPoiResultRelay {
	private static CldPoiSearch instance;
	private CldOnPoiDetailSearchResultListener detailListener;
	private CldPoiCitySearchOption cityOption;
	private CldPoiSmartSearchOption smartOption;

	/**
	 * Listeners are registered only when the instance is first created; later calls just return
	 * it.
	 */
	public static CldPoiSearch getInstance() {
		if (instance == null) {
			instance = new CldPoiSearch();
			PoiSearch.getInstance().setOnPoiSearchListner(instance);
			PoiSearch.getInstance().setOnPoiDetailSearchListner(instance.new DetailRelay());
		}
		return instance;
	}

	public void setOnPoiDetailSearchListner(CldOnPoiDetailSearchResultListener listener) {
		detailListener = listener;
	}

	/**
	 * 上一次的智能检索参数（页码为当前页），没有时新建
	 */
	public CldPoiSmartSearchOption getPoiSmartSearchOption() {
		if (smartOption == null) {
			smartOption = new CldPoiSmartSearchOption();
		}
		// The current pageNum is written onto the stored option on each call, so after
		// setPageNum(3) the returned option has pageNum 3. The same object comes back every time,
		// so edits to it persist.
		smartOption.pageNum = pageNum;
		return smartOption;
	}

	/**
	 * 上一次的城市检索参数（页码为当前页），没有时新建
	 */
	public CldPoiCitySearchOption getPoiCitySearchOption() {
		if (cityOption == null) {
			cityOption = new CldPoiCitySearchOption();
		}
		cityOption.pageNum = pageNum;
		return cityOption;
	}

	/**
	 * 最近一次发出的检索参数
	 */
	public CldPoiSearchOption getPoiSearchOption() {
		CldPoiSearchOption option = PoiSearch.getInstance().mPoiSearchOption;
		// The result is not null: with no previous search, a fresh default option is returned but
		// not stored.
		return option != null ? option : new CldPoiSearchOption();
	}

	public int getTotalCount() {
		return PoiSearch.getInstance().getTotalCount();
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void searchInCity(CldPoiCitySearchOption option) {
		searchInCity(option, -1, 0);
	}

	public void searchInCity(CldPoiCitySearchOption option, int start, int count) {
		cityOption = option;
		pageNum = option.pageNum;
		currentSearchType = SearchType.ONLINE;
		// A negative start, as the one-argument overload passes, lets PoiSearch use its own
		// paging; otherwise start and count are passed on as given.
		if (start >= 0) {
			PoiSearch.getInstance().searchInCity(option, start, count);
		} else {
			PoiSearch.getInstance().searchInCity(option);
		}
	}

	/**
	 * 城市内只检索POI，不跳转到路线、定位等结果
	 */
	public void searchJustPOI(CldPoiCitySearchOption option) {
		// Sets noJump on the caller's own option object, so the flag stays set if that option is
		// reused.
		option.noJump = true;
		searchInCity(option);
	}

	public void searchJustPOI(CldPoiCitySearchOption option, int start, int count) {
		option.noJump = true;
		searchInCity(option, start, count);
	}

	public void searchInCityByBound(CldPoiSmartSearchOption option) {
		searchInCityByBound(option, -1, 0);
	}

	/**
	 * 参数不合法（没有范围）时以-1和空结果回调
	 */
	public void searchInCityByBound(CldPoiSmartSearchOption option, int start, int count) {
		smartOption = option;
		pageNum = option.pageNum;
		currentSearchType = SearchType.ONLINE;
		try {
			if (start >= 0) {
				PoiSearch.getInstance().searchInBound(option, start, count);
			} else {
				PoiSearch.getInstance().searchInBound(option);
			}
		} catch (IllegalSearchArgumentException e) {
			// No request goes out in this case, so this is the only callback; the empty result
			// keeps option.pageNum and option.pageCapacity, so the listener sees the page it asked
			// for.
			CldSearchResult empty = new CldSearchResult();
			empty.setCurrentPageNum(option.pageNum);
			empty.setCurrentPageCapacity(option.pageCapacity);
			if (poiSearchListener != null) {
				poiSearchListener.onGetPoiSearchResult(-1, empty);
			}
		}
	}

	public void searchPOIDetail(CldPoiDetailOption option) {
		PoiSearch.getInstance().searchPOIDetail(option);
	}

	@Override
	protected void onResult(int errCode, CldSearchResult result) {
		// Reads result.search_id directly, so this expects a non-null result.
		CldSearchUtils.searchId = result.search_id;
	}

	private class DetailRelay implements OnPoiDetailSearchResultListener {
		@Override
		public void onGetPoiDetailResult(int errCode, PoiDetailResult result) {
			if (detailListener != null) {
				// A null result is passed on as null and a CldPoiDetailResult is passed as is; any
				// other PoiDetailResult is wrapped in a new CldPoiDetailResult.
				detailListener.onGetPoiDetailResult(errCode,
						result == null || result instanceof CldPoiDetailResult ? (CldPoiDetailResult) result
								: new CldPoiDetailResult(result));
			}
		}
	}
}
