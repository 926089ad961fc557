/*
 * Runs POI searches against the online search service and hands each outcome to subclasses through
 * abstract callbacks. The public city and bound entry points record the caller's option and offset
 * settings, convert it to a CldPoiSearchOption and pass it to doSearch. doSearch resets paging on
 * page 0, then either resolves a K-code keyword or starts an online request, unless the subclass
 * reports offline mode. Online answers arrive through one shared listener at onGetResult, which
 * trims routing origin and destination POIs to the preferred ones and sends reverse-geocode
 * answers to setKCodeResult. Other answers go through setOnlineSearchResultValues, which builds a
 * CldSearchResult for setPoiData and repeats an empty plain search once with a range=0 filter.
 * Detail lookups take a separate path from searchPOIDetail to parsePoiDetailData; destroy returns
 * every field to its starting value.
 */
package com.belbetra.mapapi.search.poi;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.SearchUtils;
import com.belbetra.mapapi.search.app.api.CldPoiDetailOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchGeo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsPoiSearch {

    /**
     * Latest raw result, replaced at the start of each request and in the callbacks;
     * setKCodeResult writes its rgeo, so it must be non-null by then, which doSearch ensures.
     */
    private ProtSearch.SearchResult searchResult = null;
    /**
     * Converted option of the current search; callbacks read pageNum and pageCapacity from it when
     * a result arrives.
     */
    protected CldPoiSearchOption mPoiSearchOption = null;
    private PoiCitySearchOption mCitySearchOption = null;
    private PoiBoundSearchOption mBoundSearchOption = null;
    /**
     * Zero-based page index copied from the option; page 0 marks a fresh search and clears totals.
     */
    private int pageNum = 0;
    private int totalCount = 0;
    private String keyWords;
    /**
     * Search types pick which CldKSearchAPI call searchOnline makes; the smart type is also used
     * to repeat an empty search with a range filter.
     */
    private final static int TYPE_CITY = 1;
    private final static int TYPE_CITY_SMART = 2;
    private final static int TYPE_BOUND = 3;
    /**
     * Created on the first online search and reused by every later one, so all online results go
     * through onGetResult.
     */
    private CldKSearchAPI.ICldSearchResultListener listener;
    /**
     * Detail level and sort type are sent with every online request and set back to these defaults
     * by destroy.
     */
    private ProtSearch.DetailLevel mDetailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
    private ProtCommon.SortType mSortType = ProtCommon.SortType.SORT_BY_DEFAULT;
    /**
     * Explicit offset paging, turned on by the overloads that take start and count; the other
     * overloads clear only the flag and leave start and count as they were.
     */
    private boolean isOffsetEnable = false;
    private int start = 0;
    private int count = 0;
    /**
     * Recomputed for each request; true when the option's key-value list holds a "range" entry,
     * which stops the empty-result retry from repeating.
     */
    protected boolean mIsRange = false;

    /**
     * Receives every search outcome: code 0 with the converted result on success, or a nonzero
     * code with an empty result carrying only page info.
     */
    protected abstract void setPoiData(int errorCode,
            AbsPoiResult searchResult);

    /**
     * Called when a detail lookup has no option or an empty poiId, instead of sending a request.
     */
    protected abstract void setNoPoiDetailData();

    /**
     * When true, doSearch sends no online request for ordinary keywords and the subclass handles
     * the search; K-code keywords ignore this.
     */
    protected abstract boolean isOfflineSearch();

    /**
     * Receives the raw detail response and code from searchPOIDetail unchanged.
     */
    protected abstract void parsePoiDetailData(int errorCode,
            ProtSearch.SearchResult searchResult);

    public PoiCitySearchOption getPoiCitySearchOption() {
        return mCitySearchOption;
    }

    public PoiBoundSearchOption getPoiBoundSearchOption() {
        return mBoundSearchOption;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Called only when a search starts at page 0, so totals from an earlier search do not carry
     * over.
     */
    private void init() {
        totalCount = 0;
        pageNum = 0;
        keyWords = "";
    }

    /**
     * 指定当前或者特定城市点内搜索
     */
    public void searchInCity(PoiCitySearchOption option) {

        // Clearing the flag makes getParamFromOption derive start and count from the page number
        // and page capacity.
        isOffsetEnable = false;
        mCitySearchOption = option;
        doSearch(CldModelUtil.convertCityOptin2PoiOption(option),TYPE_CITY);
    }

    /**
     * 指定当前或者特定城市点内搜索，带有偏移量
     */
    public void searchInCity(PoiCitySearchOption option, int start, int count) {

        // The stored offsets are used only if start >= 0 and count > 0; for example start 20,
        // count 10 requests items 20 to 29, while count 0 falls back to page paging.
        isOffsetEnable = true;
        this.start = start;
        this.count = count;
        mCitySearchOption = option;
        doSearch(CldModelUtil.convertCityOptin2PoiOption(option),TYPE_CITY);
    }

    /**
     * 指定范围内搜索，智能搜索选项时按城市范围搜索
     */
    public void searchInBound(PoiBoundSearchOption option)
            throws IllegalSearchArgumentException {

        isOffsetEnable = false;
        mBoundSearchOption = option;
        // A smart option is searched through searchInCityByBounds; any other bound option uses
        // searchInBounds.
        int type = TYPE_BOUND;
        if (option instanceof CldPoiSmartSearchOption) {
            type = TYPE_CITY_SMART;
        }
        // The check runs after the option and flag are stored, so a rejected call still replaces
        // mBoundSearchOption.
        if (!isOptionEnable(option)) {
            throw new IllegalSearchArgumentException(
                    "Illegal option,lstOfLatLng is not available");
        }
        doSearch(CldModelUtil.convertBoundOptin2PoiOption(option),type);
    }

    /**
     * 指定范围内搜索，带有偏移量
     */
    public void searchInBound(PoiBoundSearchOption option, int start,
            int count) throws IllegalSearchArgumentException {

        isOffsetEnable = true;
        this.start = start;
        this.count = count;
        mBoundSearchOption = option;
        int type = TYPE_BOUND;
        if (option instanceof CldPoiSmartSearchOption) {
            type = TYPE_CITY_SMART;
        }
        if (!isOptionEnable(option)) {
            throw new IllegalSearchArgumentException(
                    "Illegal option,lstOfLatLng is not available");
        }
        doSearch(CldModelUtil.convertBoundOptin2PoiOption(option),type);
    }

    /**
     * True only when the option, its bounds and both bound corners are non-null.
     */
    private boolean isOptionEnable(PoiBoundSearchOption option) {

        if (option == null || option.latLngBounds == null
                || option.latLngBounds.northeast == null
                || option.latLngBounds.southwest == null) {
            return false;
        }
        return true;
    }

    private void doSearch(CldPoiSearchOption option,int searchType) {
        /**
         * keyword，如果是k码则单独处理
         */
        mPoiSearchOption = option;
        // Page 0 means a new search, so totals and keyword are reset before the request goes out.
        pageNum = mPoiSearchOption.pageNum;
        if (pageNum == 0) {
            init();
        }
        // Ensures this field holds a result object before any search starts.
        if (searchResult == null) {
            searchResult = new ProtSearch.SearchResult();
        }
        keyWords = mPoiSearchOption.keyword;
        // K-code keywords are always resolved online through searchByKcode, even when the subclass
        // is in offline mode.
        if (SearchUtils.isKcode(keyWords)) {
            searchByKcode();
        } else {
            // In offline mode nothing is sent and no callback of this class fires.
            if (!isOfflineSearch()) {
                searchOnline(searchType);
            }
        }
    }

    private void searchByKcode() {
        searchResult = new ProtSearch.SearchResult();
        // Without a network connection a -1 no-result is reported at once and no request is made.
        if (CldPhoneNet.isNetConnected()) {
            CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
            // All spaces are stripped from the keyword before sending, so " AB C " becomes "ABC".
            param.keyword = keyWords.trim().replaceAll(" ", "");
            param.detailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
            CldKSearchAPI.searchByKCode(param,
                    new CldKSearchAPI.ICldSearchResultListener() {

                        @Override
                        public void onResult(int errCode,
                                ProtSearch.SearchResult result) {
                            // keyWords is read again when the answer arrives; if a later search
                            // replaced it with a non-K-code keyword, this answer is dropped
                            // without any callback.
                            if (SearchUtils.isKcode(keyWords)) {
                                if (errCode == 0) {
                                    searchResult = result;
                                    setKCodeResult(result);
                                } else {
                                    // A failed lookup is reported as page 0.
                                    pageNum = 0;
                                    setNoResult(-1);
                                }
                            }
                        }
                    });
        } else {
            pageNum = 0;
            setNoResult(-1);
        }
    }

    private void searchOnline(int searchType) {
        // Holds this object's lock while resetting the result, building the request and creating
        // the shared listener.
        synchronized (this) {
            searchResult = new ProtSearch.SearchResult();
            CldKSearchAPI.CldOlsSearchParam param = getParamFromOption();
            if (listener == null) {
                listener = new CldKSearchAPI.ICldSearchResultListener() {

                    @Override
                    public void onResult(int resultcode,
                            ProtSearch.SearchResult result) {
                        onGetResult(resultcode, result);
                    }
                };
            }
            // Any other type value sends no request, so no result is ever reported.
            if (searchType == TYPE_CITY) {
                CldKSearchAPI.searchInCity(param, listener);
            } else if (searchType == TYPE_CITY_SMART) {
                CldKSearchAPI.searchInCityByBounds(param, listener);
            } else if (searchType == TYPE_BOUND) {
                CldKSearchAPI.searchInBounds(param, listener);
            }
        }
    }

    private CldKSearchAPI.CldOlsSearchParam getParamFromOption() {
        // With no option, a default CldPoiSearchOption supplies paging and filter values.
        if (mPoiSearchOption == null) {
            mPoiSearchOption = new CldPoiSearchOption();
        }
        pageNum = mPoiSearchOption.pageNum;
        int pageCapacity = mPoiSearchOption.pageCapacity;
        boolean isRoutEnd = false;

        CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
        if (mPoiSearchOption.latLngBounds != null) {
            param.ldPoint = CldModelUtil
                    .convertLatlng2Shape(mPoiSearchOption.latLngBounds.southwest);
            param.ruPoint = CldModelUtil
                    .convertLatlng2Shape(mPoiSearchOption.latLngBounds.northeast);
        }
        param.keyword = keyWords;
        param.city = mPoiSearchOption.city;
        // Offsets are used only if offset mode is on and the values are valid; otherwise paging is
        // derived, e.g. pageNum 2 with capacity 10 gives start 20 and count 10.
        if (isOffsetEnable && start >= 0 && count > 0) {
            param.start = start;
            param.count = count;
        } else {
            param.start = pageNum * pageCapacity;
            param.count = pageCapacity;
        }
        param.detailLevel = mDetailLevel;
        param.sortType = mSortType;
        param.isRoutingEnd = isRoutEnd;
        param.isHorizontal = mPoiSearchOption.isHorizontal;
        param.noJump = mPoiSearchOption.noJump;
        param.center = CldModelUtil
                .convertLatlng2Shape(mPoiSearchOption.location);
        // Reset before scanning, so a filter list without "range" clears the flag left by an
        // earlier request.
        mIsRange = false;
        if (mPoiSearchOption.lstOfKv != null
                && mPoiSearchOption.lstOfKv.size() > 0) {
            for (ProtCommon.KVPair kvPair : mPoiSearchOption.lstOfKv) {
                if (kvPair != null && "range".equals(kvPair.key)) {
                    mIsRange = true;
                }
            }
        }
        // The request holds the option's own list object, so a range entry appended to that list
        // later is sent when the search is repeated.
        param.seltectItem  = mPoiSearchOption.lstOfKv;
        param.menu = mPoiSearchOption.menu;
        param.lstOfCategory = mPoiSearchOption.lstOfCatgory;
        param.searchFrom = mPoiSearchOption.searchFrom;
        param.isRoutingEnd = mPoiSearchOption.isRoutEnd;
        param.lstOfPoint = CldModelUtil
                .convertLatLon2Points(mPoiSearchOption.lstOfLatLng);
        return param;
    }

    private void onGetResult(int resultcode, ProtSearch.SearchResult result) {
        searchResult = result;
        // The page number is read from the option again at callback time, since the callback may
        // run after pageNum has changed.
        pageNum = mPoiSearchOption.pageNum;
        // A failure on the first page is reported straight away; a failure on a later page reaches
        // the same setNoResult call below.
        if (pageNum == 0 && resultcode != 0) {
            setNoResult(resultcode);
        } else {
            // 有优先线时只保留优先线
            if (resultcode == 0) {
                // The total count changes only on success, so a failed later page keeps the
                // earlier total.
                totalCount = result.count;
                if (result.type==ProtSearch.SearchResultType.RESULT_ROUTING && result.route != null
                        && result.route.origin != null ) {
                    
                    // Origin POIs are cut down to the preferred ones, keeping their order; if none
                    // are preferred the list is left alone, e.g. [A, B*, C*] becomes [B*, C*]
                    // while [A, B] stays.
                    if(result.route.origin.pois != null) {
                        boolean originPrise = false;
                        int originCount = result.route.origin.pois.size();
                        List<ProtSpec.PoiSpec> lstOfPoi = new ArrayList<ProtSpec.PoiSpec>();
                        if(originCount >  0) {
                            for(int i = 0 ; i<originCount;i++) {
                                if(result.route.origin.pois.get(i).preferred) {
                                    ProtSpec.PoiSpec poi = result.route.origin.pois.get(i);
                                    lstOfPoi.add(poi);
                                    originPrise = true;
                                }
                            }
                            
                        }
                        if(originPrise) {
                            result.route.origin.pois = new ArrayList<ProtSpec.PoiSpec>();
                            for(int i = 0 ; i<lstOfPoi.size();i++) {
                                result.route.origin.pois.add(lstOfPoi.get(i));
                            }
                        }
                    }
                    // Same trimming for destination POIs, which are checked only when the
                    // destination is non-null.
                    if(result.route.destination != null && result.route.destination.pois != null) {
                        boolean destPrise = false;
                        int destCount = result.route.destination.pois.size();
                        List<ProtSpec.PoiSpec> lstOfPoiDest = new ArrayList<ProtSpec.PoiSpec>();
                        if(destCount >  0) {
                            for(int i = 0 ; i<destCount;i++) {
                                if(result.route.destination.pois.get(i).preferred) {
                                    ProtSpec.PoiSpec poi = result.route.destination.pois.get(i);
                                    lstOfPoiDest.add(poi);
                                    destPrise = true;
                                }
                            }
                        }
                        if(destPrise) {
                            result.route.destination.pois = new ArrayList<ProtSpec.PoiSpec>();
                            for(int i = 0 ; i<lstOfPoiDest.size();i++) {
                                result.route.destination.pois.add(lstOfPoiDest.get(i));
                            }
                        }
                    }
                }
                // A reverse-geocode answer is turned into a single-point result and nothing else
                // is reported for it.
                if (result.type==ProtSearch.SearchResultType.RESULT_RGEO) {
                    setKCodeResult(result);
                    return;
                }
            }
            if (resultcode == 0) {
                setOnlineSearchResultValues(result);
            } else {
                setNoResult(resultcode);
            }
        }
    }

    private void setNoResult(int errorCode) {
        // Empty result that still carries page capacity and current page, so the subclass can tell
        // which page failed.
        CldSearchResult cldPoiResult = new CldSearchResult();
        cldPoiResult.setCurrentPageCapacity(mPoiSearchOption.pageCapacity);
        cldPoiResult.setCurrentPageNum(pageNum);
        setPoiData(errorCode, cldPoiResult);
    }
    /**
     * 过滤优先线
     */
    private ProtSearch.SearchResult filterPreferredLines(ProtSearch.SearchResult result) {
        // Mutates the given result and returns the same object; each list is cleared and refilled,
        // so only preferred entries remain and the list object is kept.
        if(result != null  && result.route != null) {
            if(result.route.origin != null && result.route.origin.pois != null) {
                boolean originPrise = false;
                int originCount = result.route.origin.pois.size();
                List<ProtSpec.PoiSpec> lstOfPoi = new ArrayList<ProtSpec.PoiSpec>();
                if(originCount >  0) {
                    for(int i = 0 ; i<originCount;i++) {
                        if(result.route.origin.pois.get(i).preferred) {
                            ProtSpec.PoiSpec poi = result.route.origin.pois.get(i);
                            lstOfPoi.add(poi);
                            originPrise = true;
                        }
                    }
                    
                }
                if(originPrise) {
                    result.route.origin.pois.clear();
                    result.route.origin.pois.addAll(lstOfPoi);
                }
            }
            if(result.route.destination != null && result.route.destination.pois != null) {
                boolean destPrise = false;
                int destCount = result.route.destination.pois.size();
                List<ProtSpec.PoiSpec> lstOfPoiDest = new ArrayList<ProtSpec.PoiSpec>();
                if(destCount >  0) {
                    for(int i = 0 ; i<destCount;i++) {
                        if(result.route.destination.pois.get(i).preferred) {
                            ProtSpec.PoiSpec poi = result.route.destination.pois.get(i);
                            lstOfPoiDest.add(poi);
                            destPrise = true;
                        }
                    }
                }
                if(destPrise) {
                    result.route.destination.pois.clear();
                    result.route.destination.pois.addAll(lstOfPoiDest);
                }
            }
        }
        return result;
    }

    private void setOnlineSearchResultValues(ProtSearch.SearchResult result) {
        // Converts the raw answer and stamps page capacity and page number on it before the
        // type-specific handling.
        CldSearchResult cldPoiResult = CldModelUtil
                .convertSearchResult2CldResult(result);
        cldPoiResult.setCurrentPageCapacity(mPoiSearchOption.pageCapacity);
        cldPoiResult.setCurrentPageNum(pageNum);
        AbsPoiResult mPoiResult = cldPoiResult;
        if (result != null && result.type != null) {
            mPoiResult.setTotalPoiNum(result.count);
            mPoiResult.resultType = result.type;

            // Routing answers were already trimmed in onGetResult; a second pass over lists that
            // hold only preferred entries leaves them as they are.
            if(result.type ==  ProtSearch.SearchResultType.RESULT_ROUTING  && result.route != null ) {
                filterPreferredLines(result);
            }
            switch (result.type) {
            case RESULT_SEARCH: {
                if (result.pois != null && result.pois.size() > 0) {
                    int count = result.pois.size();
                    int preferredIndex = -1;
                    // Scanning from the end gives the index of the last preferred POI, e.g.
                    // preferred entries at 1 and 3 give 3; -1 when none is preferred.
                    for (int i = count - 1; i >= 0; i--) {
                        ProtSpec.PoiSpec mPoiSpec = result.pois.get(i);
                        if (mPoiSpec.preferred) {
                            preferredIndex = i;
                            break;
                        }
                    }
                    cldPoiResult.preferredIndex = preferredIndex;
                } else {
                    // An empty answer without a range filter and with a filter list appends
                    // range=0 and reissues the search by city bounds; this empty answer is not
                    // reported, and the next empty one is, because mIsRange is then true.
                    if((!mIsRange)&&(mPoiSearchOption!=null)&&(mPoiSearchOption.lstOfKv!=null)) {
                        ProtCommon.KVPair kPair = new ProtCommon.KVPair();
                        kPair.key = "range";
                        kPair.value = "0";
                        mPoiSearchOption.lstOfKv.add(kPair);
                        searchOnline(TYPE_CITY_SMART);
                        break;
                    }
                }
                setPoiData(0, mPoiResult);
                break;
            }
            case RESULT_RGEO:
                setKCodeResult(result);
                break;
            case RESULT_LOCATION:
                cldPoiResult.resultType = ProtSearch.SearchResultType.RESULT_LOCATION;
                setPoiData(0, mPoiResult);
                break;
            case RESULT_ROUTING:
                cldPoiResult.resultType = ProtSearch.SearchResultType.RESULT_ROUTING;
                setPoiData(0, mPoiResult);
                break;
            default:
                setPoiData(0, mPoiResult);
                break;
            }
        } else {
            // A null answer or a missing type is reported as -1 with search type and a total of
            // zero.
            mPoiResult.setTotalPoiNum(0);
            mPoiResult.resultType = ProtSearch.SearchResultType.RESULT_SEARCH;
            setPoiData(-1, mPoiResult);
        }
    }

    private void setKCodeResult(ProtSearch.SearchResult result) {
        // A null result produces no callback at all.
        if (result != null) {
            ProtCommon.GeoPoint mPoint = new ProtCommon.GeoPoint();
			// Defaults used when the answer has no reverse-geocode item: a generic place name,
			// empty address and id "0".
			String poiName = "地图上的点";
			String address = "";
            String poiId = "0";
            ProtCommon.PCD pcdInfo = null;

            com.belbetra.ols.module.search.parse.ProtGeo.RGeoItem mRGeoItem = result.rgeo;
            if (mRGeoItem != null) {
                // Starts from the geocoded address; the branches below replace it when location
                // nodes exist.
                poiName = result.rgeo.address;
                if (mPoint.x == 0 || mPoint.y == 0) {
                    mPoint.x = mRGeoItem.xy.x;
                    mPoint.y = mRGeoItem.xy.y;
                }

                pcdInfo = mRGeoItem.pcd;
                
                int size = 0;
                if (mRGeoItem.pois != null) {
                    size = mRGeoItem.pois.size();
                }

                // Province, city and district are joined with no separator, skipping null parts,
                // e.g. "A", null, "C" gives "AC".
                String pcd = "";
                if (mRGeoItem.pcd != null) {
                    StringBuilder sb = new StringBuilder();

                    if (mRGeoItem.pcd.province != null) {
                        sb.append(mRGeoItem.pcd.province);
                    }
                    if (mRGeoItem.pcd.city != null) {
                        sb.append(mRGeoItem.pcd.city);
                    }
                    if (mRGeoItem.pcd.district != null) {
                        sb.append(mRGeoItem.pcd.district);
                    }
                    pcd = sb.toString();
                }


                ProtCommon.GeoPoint geoPoint = new ProtCommon.GeoPoint();

                if (mRGeoItem.location != null
                        && mRGeoItem.location.size() > 0) {

                    ProtGeo.GeoNode location = null;
                    ProtGeo.GeoNode locationRoad = null;
                    ProtGeo.GeoNode locationNumber = null;

                    // Keeps the last road-level and last number-level node; location ends up as
                    // the last node in the list.
                    int locationCount = mRGeoItem.location.size();
                    for (int j = 0; j < locationCount; j++) {
                        location = mRGeoItem.location.get(j);
                        if (location.level == ProtGeo.GeoLevel.GEO_NUMBER) {
                            locationNumber = location;
                        }
                        if (location.level == ProtGeo.GeoLevel.GEO_ROAD) {
                            locationRoad = location;
                        }
                    }
                    if (location == null) {
                        location = mRGeoItem.location.get(0);
                    }
                    // The display name is the road name followed by the house-number name, each
                    // only if found.
                    String name = "";
                    if (locationRoad != null
                            && locationRoad.level == ProtGeo.GeoLevel.GEO_ROAD) {
                        name += locationRoad.name;
                    }
                    if (locationNumber != null
                            && locationNumber.level == ProtGeo.GeoLevel.GEO_NUMBER) {
                        name += locationNumber.name;
                    }
                    if (location != null) {
                        // With nearby POIs, the name is the region text plus road and number, and
                        // the address says it is near the first POI; without them, the name falls
                        // back to the last node's name and the address is the region text.
                        if (size > 0) {
                            ProtSpec.PoiSpec mPoiSpec = mRGeoItem.pois.get(0);
                            geoPoint.x = mPoint.x;
                            geoPoint.y = mPoint.y;
                            poiName = pcd + name;
                            address ="在" + mPoiSpec.name + "附近";
                        } else {
                            
                            poiName =  TextUtils.isEmpty(name)?location.name:name;
                            address = pcd;
                        }
                    }
                } else {
                    // With no location nodes the generic place name is used and the address is the
                    // region text.
                    poiName = "地图上的点";
                    address = pcd;
                }
            }
            // The single POI built here carries the point, chosen name and address, id "0" and the
            // region info if present.
            ProtSpec.PoiSpec mPoiSpec = new ProtSpec.PoiSpec();
            mPoiSpec.xy = new ProtCommon.GeoPoint();
            mPoiSpec.xy.x = mPoint.x;
            mPoiSpec.xy.y = mPoint.y;
            mPoiSpec.name = poiName;
            mPoiSpec.address = address;
            mPoiSpec.id = poiId;
            
            if(pcdInfo != null){
                mPoiSpec.pcd = pcdInfo;
            }
            com.belbetra.ols.module.search.parse.ProtGeo.RGeoItem rgeoItem = new com.belbetra.ols.module.search.parse.ProtGeo.RGeoItem();
            rgeoItem.pois = new ArrayList<ProtSpec.PoiSpec>();
            rgeoItem.pois.add(mPoiSpec);
            rgeoItem.pcd = pcdInfo;
            rgeoItem.xy = new ProtCommon.GeoPoint();
            // The rgeo item's coordinates are the POI's multiplied by 3.6 and truncated to int;
            // the POI itself keeps the unscaled values.
            rgeoItem.xy.x = (int) (mPoiSpec.xy.x * 3.6);
            rgeoItem.xy.y = (int) (mPoiSpec.xy.y * 3.6);

            searchResult.rgeo = rgeoItem;
            CldSearchResult cldPoiResult = new CldSearchResult();
            cldPoiResult.setCurrentPageCapacity(mPoiSearchOption.pageCapacity);
            cldPoiResult.setCurrentPageNum(pageNum);

            // The same converted POI is placed in both the result's POI list and its rgeo POI
            // list.
            cldPoiResult.pois.add((CldSearchSpec.CldPoiInfo) CldModelUtil
                    .convertPoi2Info(mPoiSpec));
            if (cldPoiResult.rgeo == null) {
                cldPoiResult.rgeo = new CldSearchGeo.CldRGeoItem();
            }
            cldPoiResult.rgeo.pois.addAll(cldPoiResult.pois);

            cldPoiResult.resultType =ProtSearch.SearchResultType.RESULT_RGEO;
            // Always reported with code 0 and the reverse-geocode result type.
            setPoiData(0, cldPoiResult);
        }
    }

    /**
     * 
     * 根据POI的唯一建索引查找详情
     */
    public void searchPOIDetail(PoiDetailOption option) {
        // A null option or empty poiId calls setNoPoiDetailData and sends nothing.
        if (option == null || TextUtils.isEmpty(option.poiId)) {
            setNoPoiDetailData();
        } else {
            CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
            param.keyword = option.poiId + "";
            // Only a CldPoiDetailOption sets the search source and asks for verbose detail; other
            // options keep the request's default detail level.
            if (option instanceof CldPoiDetailOption) {
                CldPoiDetailOption detailOption = (CldPoiDetailOption) option;
                param.searchFrom = detailOption.searchFrom;
                param.detailLevel = ProtSearch.DetailLevel.DETAIL_VERBOSE;
            }
            CldKSearchAPI.searchPoiDetail(param,
                    new CldKSearchAPI.ICldSearchResultListener() {

                        @Override
                        public void onResult(int resultcode,
                                ProtSearch.SearchResult result) {
                            parsePoiDetailData(resultcode, result);
                        }
                    });
        }

    }

    /**
     * Returns every field to its starting value; dropping the listener makes the next online
     * search create a new one.
     */
    protected void destroy() {
        searchResult = null;
        keyWords = "";
        mPoiSearchOption = null;
        mCitySearchOption = null;
        mBoundSearchOption = null;
        listener = null;
        pageNum = 0;
        totalCount = 0;
        mDetailLevel = ProtSearch.DetailLevel.DETAIL_REGULAR;
        mSortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        isOffsetEnable = false;
        start = 0;
        count = 0;
        mIsRange = false;
    }
}
