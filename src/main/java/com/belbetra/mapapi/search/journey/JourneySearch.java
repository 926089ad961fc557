/*
 * Singleton subclass of AbsJourneySearch that forwards each result or failure to a single
 * registered listener, passing null when the result is not a PoiResult.
 */
package com.belbetra.mapapi.search.journey;

import com.belbetra.mapapi.search.poi.AbsPoiResult;
import com.belbetra.mapapi.search.poi.OnPoiSearchResultListener;
import com.belbetra.mapapi.search.poi.PoiResult;

public class JourneySearch extends AbsJourneySearch {
	private static JourneySearch mCldJourneySearch = null;

	public static JourneySearch getInstance() {
		if (mCldJourneySearch == null) {
			mCldJourneySearch = new JourneySearch();
		}
		return mCldJourneySearch;
	}

	private OnPoiSearchResultListener journeySearchResultListener = null;
	
	private JourneySearch() {
	}

	public void setOnPoiSearchListner(final OnPoiSearchResultListener listener) {
		journeySearchResultListener = listener;
	}

	@Override
	protected void setPoiData(int errCode, AbsPoiResult poiResult) {
		PoiResult searchResult = null;
		if (poiResult != null && poiResult instanceof PoiResult) {
			searchResult = (PoiResult) poiResult;
		}
		// With no listener set, the result is dropped; otherwise the listener runs on whichever
		// thread called setPoiData, which for searches is the response callback.
		if (journeySearchResultListener != null) {
			journeySearchResultListener.onGetPoiSearchResult(errCode, searchResult);
		}
	}

	@Override
	public void destroy() {
		// The listener is cleared before the base state is reset, so no later result reaches the
		// old listener.
		journeySearchResultListener = null;
		super.destroy();
	}

}
