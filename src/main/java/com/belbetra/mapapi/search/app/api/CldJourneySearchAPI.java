/*
 * Delivers along-route search results from the base journey search to one listener, as
 * CldSearchResult.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.journey.AbsJourneySearch;
import com.belbetra.mapapi.search.poi.AbsPoiResult;
import com.belbetra.mapapi.search.poi.PoiResult;

/**
 * 在线沿途检索，结果以CldSearchResult交给监听者
 */
public class CldJourneySearchAPI extends AbsJourneySearch {
	private static CldJourneySearchAPI instance;
	private CldOnPoiSearchResultListener listener;

	public static CldJourneySearchAPI getInstance() {
		if (instance == null) {
			instance = new CldJourneySearchAPI();
		}
		return instance;
	}

	public void setOnPoiSearchListner(CldOnPoiSearchResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected void setPoiData(int errCode, AbsPoiResult poiResult) {
		if (listener != null) {
			// Cld results pass through; others are wrapped, and a result that is not a PoiResult
			// is wrapped from null.
			CldSearchResult result = poiResult instanceof CldSearchResult ? (CldSearchResult) poiResult
					: new CldSearchResult(poiResult instanceof PoiResult ? (PoiResult) poiResult : null);
			listener.onGetPoiSearchResult(errCode, result);
		}
	}

	@Override
	public void destroy() {
		// Cleared before the base teardown, so later setPoiData calls skip delivery.
		listener = null;
		super.destroy();
	}
}
