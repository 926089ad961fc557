// Stand-in for the Baidu map search SDK (com.baidu.mapapi): no Baidu service is reached; searches find nothing.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener = null;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener l) {
		listener = l;
	}

	public boolean searchInCity(PoiCitySearchOption opt) {
		return notFound();
	}

	public boolean searchInBound(PoiBoundSearchOption opt) {
		return notFound();
	}

	public void destroy() {
		listener = null;
	}

	/** The answer comes later on the main thread, as from the real service. */
	private boolean notFound() {
		final OnGetPoiSearchResultListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null) {
					PoiResult r = new PoiResult();
					r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					l.onGetPoiResult(r);
				}
			}
		});
		return true;
	}
}
