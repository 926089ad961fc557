/*
 * Wraps the library's nearby search singleton so screens can start a nearby search, read back its
 * option, page, type, count and results, and receive answers through one listener they set.
 * searchNearby registers an internal relay listener with the library the first time it runs. That
 * relay records the preferred count and forwards each answer to the listener set through
 * setPoiSearchListner. The getters other than the listener and the preferred count read straight
 * from the library singleton.
 */
package com.belbetra.cm.ui.search.util;

import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;

/**
 * POI附近搜索单例工厂类
 * 
 */
public class CldPoiNearSearch {

    private static CldPoiNearSearch mCldNearSearch = null;
    private CldOnPoiSearchResultListener poiSearchListner = null;
    private MyOnPoiSearchResultListener myOnPoiSearchResultListener;
    /**
     * Starts at -1 and changes only when a result is relayed to a set listener.
     */
    private int preferredCount = -1;

    /**
     * 获取实例
     * 
     * @return CldPoiNearSearch
     */
    public static CldPoiNearSearch getInstance() {
        if (mCldNearSearch == null) {
            mCldNearSearch = new CldPoiNearSearch();
        }
        return mCldNearSearch;
    }

    /**
     * 获取POI周边检索结果
     * 
     * @return CldSearchResult
     */
    public CldSearchResult getSearchResult() {
        return com.belbetra.mapapi.search.poi.CldPoiNearSearch.getInstance().getSearchResult();
    }

    /**
     * 获取当前查询的查询条件
     * 
     * @return CldPoiNearSearchOption
     */
    public CldPoiNearSearchOption getPoiNearbySearchOption() {
        return com.belbetra.mapapi.search.poi.CldPoiNearSearch.getInstance().getNearSearchOption();
    }

    /**
     * 获取当前查询的搜索类型
     * 
     * @return SearchType
     */
    public SearchType getCurrentSearchType() {
        return com.belbetra.mapapi.search.poi.CldPoiNearSearch.getInstance().getCurrentSearchType();
    }

    /**
     * 获取当前查询结果的页码
     * 
     * @return int
     */
    public int getPageNum() {
        return com.belbetra.mapapi.search.poi.CldPoiNearSearch.getInstance().getPageNum();
    }

    /**
     * 获取POI查询结果回调监听器
     * 
     * @return CldOnPoiSearchResultListener
     */
    public CldOnPoiSearchResultListener getPoiSearchListner() {
        // Returns the listener given to setPoiSearchListner.
        return poiSearchListner;
    }

    public void setPoiSearchListner(CldOnPoiSearchResultListener poiSearchListner) {
        this.poiSearchListner = poiSearchListner;
    }

    /**
     * 获取当前查询结果的数量
     * 
     * @return int
     */
    public int getTotalCount() {
        return com.belbetra.mapapi.search.poi.CldPoiNearSearch.getInstance().getTotalCount();
    }

    /**
     * 推荐结果数量，无结果时为 -1
     * 
     * @return
     */
    public int getPreferredCount() {
        return preferredCount;
    }

    /**
     * 获取查询类型式的关键字
     * 
     * @return String
     */
    public String getKey() {
        CldPoiNearSearchOption option = com.belbetra.mapapi.search.poi.CldPoiNearSearch.getInstance().getNearSearchOption();
        // An absent option yields an empty keyword instead of null.
        return option != null ? option.keyword : "";
    }

    public void searchNearby(CldPoiNearSearchOption option) {
        // init must run before the request so the relay is in place when the answer arrives.
        init();
        com.belbetra.mapapi.search.poi.CldPoiNearSearch.getInstance().searchNearby(option);
    }
    
    private void init() {
        // Created and registered only once; later searches reuse the same relay.
        if(myOnPoiSearchResultListener == null){
            myOnPoiSearchResultListener = new MyOnPoiSearchResultListener();
            com.belbetra.mapapi.search.poi.CldPoiNearSearch.getInstance()
            .setOnPoiSearchListner(myOnPoiSearchResultListener);
        } 
    }

    private class MyOnPoiSearchResultListener implements CldOnPoiSearchResultListener {

        @Override
        public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {
            // Without a screen listener the answer is dropped and preferredCount keeps its old
            // value.
            if (poiSearchListner != null) {
                if (result != null) {
                    // The preferred index is zero-based, so an index of 2 means 3 preferred
                    // results and an index of -1 gives 0.
                    preferredCount = result.preferredIndex + 1;
                } else {
                    preferredCount = -1;
                }
                poiSearchListner.onGetPoiSearchResult(errorCode, result);
            }
        }

    }

}
