/*
 * Builds online search parameters for bus lines, line details and stations, and passes them to the
 * online search module. Each reply comes back through a Relay that knows whether it serves a
 * detail search. On arrival, the Relay picks the current detail or line listener and hands over
 * the converted bus-line part of the result. Line searches and station searches share the line
 * listener. destroy clears both listeners, so replies arriving later are dropped.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.busline.BusLineDetailSearchOption;
import com.belbetra.mapapi.search.busline.BusStationSearchOption;
import com.belbetra.ols.module.search.CldBllKSearch;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtSearch;

/**
 * 在线公交线路检索：线路、线路详情、按站名查经过的线路
 */
public class CldBuslineSearchAPI {
	private static CldBuslineSearchAPI instance;
	private CldOnBuslineSearchResultListener lineListener;
	private CldOnBuslineSearchResultListener detailListener;

	public static CldBuslineSearchAPI getInstance() {
		if (instance == null) {
			instance = new CldBuslineSearchAPI();
		}
		return instance;
	}

	public void setOnBuslineSearchResultListener(CldOnBuslineSearchResultListener listener) {
		lineListener = listener;
	}

	public void setOnBuslineDetailSearchResultListener(CldOnBuslineSearchResultListener listener) {
		detailListener = listener;
	}

	public void destroy() {
		lineListener = null;
		detailListener = null;
	}

	public void searchBusLine(CldBusLineSearchOption option) {
		CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
		param.keyword = option.keyword;
		param.city = option.city;
		// The center is sent on every line search; the corners are added only when latLngBounds is
		// set.
		param.center = CldModelUtil.convertLatlng2Shape(option.location);
		if (option.latLngBounds != null) {
			param.ldPoint = CldModelUtil.convertLatlng2Shape(option.latLngBounds.southwest);
			param.ruPoint = CldModelUtil.convertLatlng2Shape(option.latLngBounds.northeast);
		}
		// Offset of the first item: page 2 with 10 items per page starts at item 20.
		param.start = option.pageNum * option.pageCapacity;
		param.count = option.pageCapacity;
		CldBllKSearch.getInstance().searchBusLine(param, new Relay(false));
	}

	public void searchBusLineDetail(BusLineDetailSearchOption option) {
		CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
		// The line id goes into the keyword field, with verbose detail requested.
		param.keyword = option.id;
		param.detailLevel = ProtSearch.DetailLevel.DETAIL_VERBOSE;
		CldBllKSearch.getInstance().searchBusLineDetail(param, new Relay(true));
	}

	public void searchBusStation(BusStationSearchOption option) {
		CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
		param.keyword = option.keyword;
		param.city = option.city;
		// Station searches use the line search call and report through the line listener.
		CldBllKSearch.getInstance().searchBusLine(param, new Relay(false));
	}

	/**
	 * 把在线结果转为CldBuslineResult交给线路或详情监听者；失败时结果为null
	 */
	private class Relay implements CldKSearchAPI.ICldSearchResultListener {
		private final boolean isDetail;

		Relay(boolean isDetail) {
			this.isDetail = isDetail;
		}

		@Override
		public void onResult(int errCode, ProtSearch.SearchResult result) {
			// The listener is read when the reply arrives, so a listener set or cleared after the
			// search started decides who gets the result.
			CldOnBuslineSearchResultListener listener = isDetail ? detailListener : lineListener;
			if (listener != null) {
				// The lines are null on any non-zero error code or a null result; the error code
				// is passed on as received.
				CldBuslineResult lines = errCode == 0 && result != null
						? CldModelUtil.convertSearchResult2CldResult(result).busLineResult : null;
				listener.onGetBuslineSearchResult(errCode, lines);
			}
		}
	}
}
