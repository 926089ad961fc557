/*
 * Turns a city lookup result into a keyword POI search. When the city callback fires, it builds a
 * city search option from the stored keyword and page number and starts the search, with results
 * going to the stored result listener. The work is posted to the main looper, so the search starts
 * on the UI thread whichever thread reports the city.
 */
package com.belbetra.cm.ui.search.util;

import android.os.Handler;
import android.os.Looper;

import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.ols.module.search.parse.ProtSearch;

class CityIdCallbackListener implements CldPoiSearchUtil.OnGetSearchCityListener {
    private final String searchKey;
    private final int pageNum;
    private final CldOnPoiSearchResultListener listener;

    CityIdCallbackListener(String key, int page,
            CldOnPoiSearchResultListener resultListener) {
        searchKey = key;
        pageNum = page;
        listener = resultListener;
    }

    @Override
    public void onGetCityIdAndName(final boolean isGet,final int cityId, final String cityName) {
        // Posting means the search runs after this callback has returned, not inline.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // When the lookup reports failure nothing is posted to the search, so the result
                // listener gets no call for this request.
                if (isGet == true) {
                    CldPoiCitySearchOption mPoiDistrictSearchOption = new CldPoiCitySearchOption();
                    String cityIdStr = "";
                    // A positive id is sent as its decimal text, e.g. 1101 becomes "1101"; zero or
                    // a negative id falls back to the city name instead.
                    if (cityId > 0 ) {
                        cityIdStr = "" + cityId;
                        mPoiDistrictSearchOption.city = cityIdStr;
                    }else {
                        cityIdStr = cityName;
                        mPoiDistrictSearchOption.city = cityIdStr;
                    }
                    mPoiDistrictSearchOption.keyword = searchKey;
                    mPoiDistrictSearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
                    mPoiDistrictSearchOption.pageNum = pageNum;
                    mPoiDistrictSearchOption.searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
                    mPoiDistrictSearchOption.searchFrom = ProtSearch.SearchFrom.FROM_VOICE;
                    // The listener is set on the shared singleton right before the search call, so
                    // this search's results reach the listener given to this object.
                    CldPoiSearch.getInstance().setPoiSearchListner(listener);
                    CldPoiSearch.getInstance().searchJustPOI(mPoiDistrictSearchOption);
                }

            }
        });
    }
}
