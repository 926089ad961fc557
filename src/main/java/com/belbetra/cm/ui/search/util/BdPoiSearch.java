/*
 * Runs keyword place searches through the Baidu map SDK, either inside a named city or inside a
 * rectangle, and reports every outcome to the inherited finished listener. init must run first: it
 * initialises the SDK and creates the PoiSearch with its result listener, and unUnit destroys it
 * again. Each search clears the inherited result list, asks for the first page of up to 50 places,
 * and returns at once. The SDK later calls CldBaiduSearchListener, which appends the places and
 * reports the count. When no PoiSearch exists, a search reports zero straight away instead.
 */
package com.belbetra.cm.ui.search.util;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.util.List;

public class BdPoiSearch extends BasePoiSearch {
    /**
     * City and keyword read by searchInCity; set them through the setters before calling it.
     */
    private String cityName;
    private String keyword;

    public void setCityName(String city) {
        this.cityName = city;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Null before init, after unUnit, or when setup threw; both search methods check it.
     */
    private PoiSearch mPoiSearch = null;

    @Override
    public void init() {
        // 百度搜索
        setSearchType(2);

        // Repeated init calls keep the existing instance and its listener.
        if (mPoiSearch == null) {
            CldLog.i("baidu search init!");
            try {
                SDKInitializer.initialize(CldNvBaseEnv.getAppContext());
                mPoiSearch = PoiSearch.newInstance();
                mPoiSearch.setOnGetPoiSearchResultListener(new CldBaiduSearchListener());
            } catch (Exception e) {
                // A failure during SDK setup leaves the search absent, so later searches report
                // zero results instead of throwing.
                mPoiSearch = null;
            }
        }
    }

    @Override
    public void unUnit() {
        if (mPoiSearch != null) {
            CldLog.i("baidu search unUnit!");
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
    }

    @Override
    public void searchInCity() {
        // Cleared before the asynchronous request so the listener appends only this search's
        // places.
        poiEntities.clear();

        if (mPoiSearch != null) {
            PoiCitySearchOption opt = new PoiCitySearchOption();
            opt.city(cityName);
            opt.keyword(keyword);
            opt.pageNum(0);
            opt.pageCapacity(50);
            mPoiSearch.searchInCity(opt);

            CldLog.i("baidu search start!");
        } else {
            onSearchedFinishedListener.onSearchedFinished(searchType, 0, poiEntities);
        }
    }

    @Override
    public void searchInBound(CldPoiSmartSearchOption option) {
        poiEntities.clear();

        if (mPoiSearch != null) {
            PoiBoundSearchOption opt = new PoiBoundSearchOption();
            // The option's bounds are in the app's own integer coordinates and must be converted
            // before the SDK can use them.
            LatLngBounds latLngBounds = convertCLDBounds2BDBounds(option.latLngBounds);
            opt.bound(latLngBounds);
            opt.pageNum(0);
            opt.keyword(option.keyword);
            opt.pageCapacity(50);
            mPoiSearch.searchInBound(opt);
        } else {
            onSearchedFinishedListener.onSearchedFinished(searchType, 0, poiEntities);
        }
    }

    /**
     * Subtracts an offset from each axis and divides by 3600000, and a null point becomes (0, 0).
     * Example: a latitude of 3815400 gives (3815400 - 215400) / 3600000 = 1.0.
     */
    public static LatLng cld2BaiDu(com.belbetra.mapapi.model.LatLng point) {
        LatLng newPoint = null;
        if (point == null) {
            newPoint = new LatLng(0, 0);
        } else {
            // 凯立德坐标转换为百度经纬度
            newPoint = new LatLng((point.latitude - 215400.0) / 3600000.0,
                    (point.longitude - 310600.0) / 3600000.0);
        }

        return newPoint;
    }

    public static LatLngBounds convertCLDBounds2BDBounds(com.belbetra.mapapi.model.LatLngBounds bounds) {
        LatLng nouthEast = cld2BaiDu(bounds.northeast);
        LatLng southWest = cld2BaiDu(bounds.southwest);
        // The builder spans every point it is given, so the result covers both converted corners.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(southWest);
        builder.include(nouthEast);
        return builder.build();
    }

    private class CldBaiduSearchListener implements OnGetPoiSearchResultListener {

        /**
         * Detail lookups are not issued here, so this callback does nothing.
         */
        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }

        @Override
        public void onGetPoiResult(PoiResult result) {
            // A missing result and not-found both end the search with a count of zero and an empty
            // list.
            if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                CldLog.i("baidu search no result!");
                onSearchedFinishedListener.onSearchedFinished(searchType, 0, poiEntities);
                return;
            }

            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                List<PoiInfo> poiList = result.getAllPoi();
                poiEntities.addAll(poiList);
                onSearchedFinishedListener.onSearchedFinished(searchType, poiEntities.size(), poiEntities);
            } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

                // An ambiguous keyword only logs the cities the SDK suggests; the caller still
                // receives zero places.
                String strInfo = "在";
                for (CityInfo cityInfo : result.getSuggestCityList()) {
                    strInfo += cityInfo.city;
                    strInfo += ",";
                }
                strInfo += "找到结果";
                CldLog.i(strInfo);

                onSearchedFinishedListener.onSearchedFinished(searchType, 0, poiEntities);
            } else {
                // Every other SDK error code is also reported as zero results.
                onSearchedFinishedListener.onSearchedFinished(searchType, 0, poiEntities);
            }
        }

    }

}
