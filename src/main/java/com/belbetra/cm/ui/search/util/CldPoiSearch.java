/*
 * Merges keyword POI results from the navigation search layer with optional Baidu results into one
 * paged list that is delivered to a single listener. Each search method runs init, getOption and
 * getCacheData, which reset per-search state, fix the page capacity and either deliver the page
 * from cachePois or set up an offset request. It then queues a 20 s timeout, starts the local
 * search and, on page 0, may also start a Baidu search. Both sources report through
 * MultiCallBackHandler, which merges and deduplicates them into cachePois with sort and calls
 * getData. getData acts only once both sources are finished; it then adjusts the total and
 * delivers one page.
 */
package com.belbetra.cm.ui.search.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.PoiInfo;
import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.app.api.CldOnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiDetailOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.poi.AbsSearchOption;
import com.belbetra.nv.api.hotword.CldHotWordUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.utils.CldPackage;

import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * POI检索封装类
 */
public class CldPoiSearch {

    /**
     * Codes that MultiCallBackHandler switches on: the timeout, a finished local search (obj is
     * the local POI list) and a finished Baidu search (obj is the Baidu PoiInfo list).
     */
    public static final int MESSAGE_ID_TIMEOUT = 3;
    public static final int MESSAGE_ID_SCHFINISHED_CLD = 4;
    public static final int MESSAGE_ID_SCHFINISHED_BD = 5;

    /**
     * Milliseconds, so 20 s. When it elapses, the handler marks both sources finished and delivers
     * whatever has been gathered.
     */
    private static final int TIME_OUT = 20000; // 检索超时时间
    /**
     * Created lazily by getInstance; all of the search state below lives in this one instance.
     */
    private static CldPoiSearch mCldPoiSearch = null;
    /**
     * The caller's listener. Every result, whether cached or fresh, is delivered to it; while it
     * is null, results are gathered but not delivered.
     */
    private CldOnPoiSearchResultListener poiSearchListner = null; // 导航内核搜索请求回调接口
    /**
     * Forwarding listener, registered once with the lower search layer in init; it posts each
     * local result to the handler.
     */
    private MyOnPoiSearchResultListener poiSearchListnerBase = null;
    private CldOnPoiDetailSearchResultListener poiDetailSearchListnerBase = null;
    private CldOnPoiDetailSearchResultListener poiDetailSearchListner = null;
    /**
     * Both must be true before getData delivers. init clears them at each search; they are set by
     * the result handlers, by the timeout, or by the search methods when no Baidu search is
     * started.
     */
    private boolean isBdSearchFinished = false;
    private boolean isCldSearchFinished = false;
    /**
     * Merged local and Baidu POIs for the current keyword, filled from page 0 onward and sliced
     * into pages of pageCapacity; cleared when page 0 is requested again.
     */
    private List<CldPoiInfo> cachePois = new ArrayList<CldPoiInfo>();
    /**
     * Last local result. Its pois list is overwritten with the page being delivered, and getData
     * adjusts its total after merging.
     */
    private CldSearchResult poiResult = null;
    private BdPoiSearch mBdPoiSearch;
    private MultiCallBackHandler backHandler;
    private HPSysEnv sysEnv;
    private HPCommonAPI hApi;
    private String keyword;
    /**
     * -1 until the first search sets it. It is fixed from page 0's option and then forced onto
     * later pages' options, so cache slicing and server offsets use one size.
     */
    private int pageCapacity = -1; // 每页数据数
    /**
     * When true, getData serves the page from cachePois instead of passing poiResult through
     * unchanged.
     */
    private boolean addResult2Cache = false; // 是否把搜索数据添加到缓存
    private int mErrorCode = 0;
    private int pageNum = 0;
    /**
     * Set in getData to the cache size in pages, rounded to the nearest whole page.
     */
    private int maxCachePage = 0;
    /**
     * Number of local POIs in the page 0 response. getData subtracts it from the server total so
     * that merged points are counted instead.
     */
    private int dataCountCld = 0;
    /**
     * Incremented per local response and per wholly uncached page request, and reset at page 0.
     * Once it exceeds 2, the handler passes local results straight through without caching.
     */
    private int tagRequestTime = 0;
    /**
     * False only when page 0 already returned all local POIs, which lets getCacheData serve any
     * page from the cache without requesting more.
     */
    private boolean hasMoreData = true;
    /**
     * Running count of local POIs received since page 0, used as the server start offset for pages
     * that lie beyond the cache.
     */
    private int firstPageCount = 0;
    /**
     * Together with start and count, set by getCacheData to make the search methods use the
     * offset-based search calls.
     */
    private boolean isOffsetEnable = false;
    private int start = 0;
    private int count = 0;
    /**
     * Deduplicated Baidu POIs of the current search, kept so that a local page 0 response arriving
     * later can be merged with them.
     */
    private List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();
    public static final int PAGE_CAPACITY_BD = 50;
    public static final int PAGE_CAPACITY_CLD = 50;
    /**
     * Parent district ID seen on the last updateHotWord call; hot words are refreshed only when it
     * changes.
     */
    private static int cityID = 0;

    /**
     * Creates the instance on the first call; no locking is done.
     */
    public static CldPoiSearch getInstance() {
        if (null == mCldPoiSearch) {
            mCldPoiSearch = new CldPoiSearch();
        }
        return mCldPoiSearch;
    }

    /**
     * 创建智能搜索参数
     */
    public CldPoiSmartSearchOption getPoiBoundSearchOption() {
        return com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().getPoiSmartSearchOption();
    }

    /**
     * 创建城市搜索参数，并获取上一次请求的保留参数
     * 
     * @return 检索参数
     */
    public CldPoiCitySearchOption getPoiCitySearchOption() {
        return com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().getPoiCitySearchOption();
    }

    /**
     * 获取上一次搜索结果
     * 
     * @return 检索结果
     */
    public CldSearchResult getSearchResult() {
        return com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().getSearchResult();
    }

    /**
     * 设置poi搜索监听接口
     * 
     * @param poiSearchListner
     */
    public void setPoiSearchListner(CldOnPoiSearchResultListener poiSearchListner) {
        this.poiSearchListner = poiSearchListner;
    }

    /**
     * Stored for the forwarding detail listener and also passed straight to the lower search
     * layer.
     */
    public void setPoiDetailSearchListner(CldOnPoiDetailSearchResultListener poiSearchListner) {
        this.poiDetailSearchListner = poiSearchListner;
        com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().setOnPoiDetailSearchListner(poiSearchListner);
    }

    /**
     * 检索某个poi的详情
     * 
     * @param option 详情检索参数
     */
    public void searchPOIDetail(CldPoiDetailOption option) {
        com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().searchPOIDetail(option);
    }

    /**
     * 创建poi搜索参数，并获取上一次请求的保留参数
     * 
     * @return 检索参数
     */
    public CldPoiSearchOption getPoiSearchOption() {
        return com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().getPoiSearchOption();
    }

    /**
     * 获取当前的页码
     * 
     * @return 页码
     */
    public int getPageNum() {
        return pageNum;
    }

    /**
     * 获取上一次的搜索的结果总数
     * 
     * @return 搜索结果总数
     */
    public int getTotalCount() {

        // Falls back to the lower layer's count until a local result has arrived here. After that,
        // the total may include merged Baidu points (see getData).
        return poiResult == null ? com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().getTotalCount()
                : poiResult.getTotalPoiNum();
    }

    /**
     * 获取优选项对应的结果数
     * 
     * @return int 优选项的结果数，-1代表没有优选项
     */
    public int getPreferredCount() {

        // preferredIndex is zero-based, so an index of 2 gives 3 preferred results. Returns -1
        // when no local result has arrived.
        return poiResult != null ? poiResult.preferredIndex + 1 : -1;
    }

    /**
     * 获取上一次搜索类型
     * 
     * @return 搜索类型
     */
    public SearchType getCurrentSearchType() {
        return com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().getCurrentSearchType();
    }

    /**
     * 获取用户设置的页面容量
     * 
     * @return 容量
     */
    public int getPageCapacity() {
        return pageCapacity;
    }

    /**
     * 获取第pageIndex页的poi信息数据
     * 
     * @param pageIndex 页索引
     * @return 该页的poi列表
     */
    public List<CldPoiInfo> getPoiList(int pageIndex) {
        // Negative indexes are read as page 0. The page comes from cachePois only when the Baidu
        // switch is on and the page lies within the cache; otherwise the lower layer's last result
        // list is returned as is.
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        int firstPage = pageCapacity * pageIndex;
        int lastPage = pageCapacity * (pageIndex + 1);
        List<CldPoiInfo> result = null;
        if (cachePois != null) {
            int count = cachePois.size();
            boolean isCache = false;
            if (!isBdSwitchOpen()) {
                isCache = false;
            } else if (pageIndex > count / pageCapacity) {
                isCache = false;
            } else if (count > 0) {
                // With capacity 10 and 20 cached POIs, pages 0 and 1 are cached and page 2 is not.
                // With 25 cached, page 2 also counts and holds only items 20 to 24.
                if (count % pageCapacity == 0) {
                    isCache = pageIndex < count / pageCapacity ? true : false; // 刚好在最后一页的index之前
                } else {
                    isCache = pageIndex <= count / pageCapacity ? true : false; // 后者指的是最后一页
                }

            }
            // The cached branch builds a new list, while the uncached branch returns the pois
            // field of the lower layer's result itself.
            if (!isCache) {
                result = com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().getSearchResult().pois;
            } else {
                ArrayList<CldPoiInfo> poiSpecs = new ArrayList<CldPoiInfo>();
                for (int i = firstPage; i < lastPage && i < count; i++) {
                    poiSpecs.add(cachePois.get(i));
                }
                result = poiSpecs;
            }
        } else {
            result = new ArrayList<CldPoiInfo>();
        }
        return result;
    }

    /**
     * 发起poi搜索
     * 
     * @param option 搜索参数
     */
    public void search(CldPoiSearchOption option) {
        // Returns without searching when the option is null (the listener then gets -1) or when
        // the page is served from the cache. Otherwise it runs the local search, by city when a
        // city is given and by bound when it is empty, and on page 0 may start a Baidu search too.
        init();
        option = (CldPoiSearchOption) getOption(option);
        boolean isCacheData = getCacheData(option);
        if (!isCacheData) {
            setTimeOut();
            // The offset calls fetch count items from server position start, as computed in
            // getCacheData for pages that extend past the cache.
            if (isOffsetEnable) {
                if (TextUtils.isEmpty(option.city)) {
                    com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().searchInCityByBound(
                            new CldPoiSmartSearchOption(option), start, count);
                } else {
                    com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().searchInCity(
                            new CldPoiCitySearchOption(option), start, count);
                }
            } else {
                if (TextUtils.isEmpty(option.city)) {
                    com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().searchInCityByBound(
                            new CldPoiSmartSearchOption(option));
                } else {
                    com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().searchInCity(
                            new CldPoiCitySearchOption(option));
                }
            }

            // Baidu is queried only for page 0, only with the switch on and only for an allowed
            // keyword. Later pages are built from the cache and from local offset requests.
            if (option.pageNum == 0 && isBdSwitchOpen() && mBdPoiSearch != null
                    && isBdSearchEanble(option.keyword)) {
                if (!TextUtils.isEmpty(option.city)) {
                    mBdPoiSearch.setCityName(option.city);
                    mBdPoiSearch.setKeyword(option.keyword);
                    mBdPoiSearch.searchInCity();
                } else if (option.latLngBounds != null) {
                    // Without a city, the Baidu search needs a bounding box, so the relevant
                    // fields are copied into a fresh bound option.
                    CldPoiSmartSearchOption boundOption = new CldPoiSmartSearchOption();
                    boundOption.isRoutEnd = option.isRoutEnd;
                    boundOption.keyword = option.keyword;
                    boundOption.latLngBounds = option.latLngBounds;
                    boundOption.lstOfCatgory = option.lstOfCatgory;
                    boundOption.pageCapacity = option.pageCapacity;
                    boundOption.pageNum = option.pageNum;
                    boundOption.location = option.location;
                    mBdPoiSearch.searchInBound(boundOption);
                } else {
                    // Marking Baidu finished when no Baidu search starts lets getData deliver on
                    // the local result alone.
                    isBdSearchFinished = true;
                }

            } else {
                isBdSearchFinished = true;
            }
        }
    }

    /**
     * 发起仅poi的城市搜索
     * 
     * @param poiOption 搜索参数
     */
    public void searchJustPOI(CldPoiCitySearchOption poiOption) {
        // Same sequence as search, except that the local call is the POI-only city search and
        // Baidu is queried only when a city is named.
        init();
        poiOption = (CldPoiCitySearchOption) getOption(poiOption);
        boolean isCacheData = getCacheData(poiOption);
        if (!isCacheData) {
            setTimeOut();
            if (isOffsetEnable) {
                com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().searchJustPOI(poiOption, start, count);
            } else {
                com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().searchJustPOI(poiOption);
            }
            if (poiOption.pageNum == 0 && isBdSwitchOpen() && mBdPoiSearch != null
                    && isBdSearchEanble(poiOption.keyword)) {
                if (!TextUtils.isEmpty(poiOption.city)) {
                    mBdPoiSearch.setCityName(poiOption.city);
                    mBdPoiSearch.setKeyword(poiOption.keyword);
                    mBdPoiSearch.searchInCity();
                } else {
                    isBdSearchFinished = true;
                }

            } else {
                isBdSearchFinished = true;
            }
        }
    }

    /**
     * 发起城市搜索
     * 
     * @param option 搜索参数
     */
    public void searchInCity(CldPoiCitySearchOption option) {
        // Same sequence as searchJustPOI, using the plain city search.
        init();
        option = (CldPoiCitySearchOption) getOption(option);
        boolean isCacheData = getCacheData(option);
        if (!isCacheData) {
            setTimeOut();
            if (isOffsetEnable) {
                com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().searchInCity(option, start, count);
            } else {
                com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().searchInCity(option);
            }
            if (option.pageNum == 0 && isBdSwitchOpen() && mBdPoiSearch != null
                    && isBdSearchEanble(option.keyword)) {
                if (!TextUtils.isEmpty(option.city)) {
                    mBdPoiSearch.setCityName(option.city);
                    mBdPoiSearch.setKeyword(option.keyword);
                    mBdPoiSearch.searchInCity();
                } else {
                    isBdSearchFinished = true;
                }

            } else {
                isBdSearchFinished = true;
            }
        }
    }

    /**
     * 发起区域搜索
     * 
     * @param option 搜索参数
     */
    public void searchInBound(CldPoiSmartSearchOption option) {
        // Same sequence as search, using the bound search; the Baidu search receives the caller's
        // option object itself.
        init();
        option = (CldPoiSmartSearchOption) getOption(option);
        boolean isCacheData = getCacheData(option);

        if (!isCacheData) {
            setTimeOut();
            if (isOffsetEnable) {
                com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().searchInCityByBound(option, start, count);
            } else {
                com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().searchInCityByBound(option);
            }
            if (option.pageNum == 0 && isBdSwitchOpen() && mBdPoiSearch != null
                    && isBdSearchEanble(option.keyword)) {
                mBdPoiSearch.searchInBound(option);
            } else {
                isBdSearchFinished = true;
            }
        }
    }

    /**
     * 发起poi详情搜索
     * 
     * @param option 参数
     */
    public void getDetail(CldPoiDetailOption option) {
        com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().searchPOIDetail(option);
    }

    /**
     * Removes any pending timeout first, so only the latest search's timeout stays queued.
     * backHandler must already exist, which init ensures.
     */
    private void setTimeOut() {
        backHandler.removeMessages(MESSAGE_ID_TIMEOUT);
        Message message = backHandler.obtainMessage();
        message.what = MESSAGE_ID_TIMEOUT;
        backHandler.sendMessageDelayed(message, TIME_OUT);
    }

    /**
     * Records the page and keyword, sets the Baidu-data flag from server switch 17 and fixes the
     * page capacity. On a null option it reports -1 with an empty result to the listener.
     */
    private AbsSearchOption getOption(AbsSearchOption option) {
        if (option == null) {
            if (poiSearchListner != null) {
                poiSearchListner.onGetPoiSearchResult(-1, new CldSearchResult());
            }
        } else {
            pageNum = option.pageNum;
            keyword = option.keyword;
            int swi = CldKConfigAPI.getInstance().getSvrSwitch(17);

            // Switch values 0 and 2 clear the Baidu-data config flag; any other value sets it.
            if (swi == 0 || swi == 2) {
                CldKConfigAPI.getInstance().setUseBaiduData(false);

            } else {
                CldKConfigAPI.getInstance().setUseBaiduData(true);
            }
            // Page 0 starts a new result set, so the cache, the offset base and the request
            // counter are reset.
            if (option.pageNum == 0) {
                cachePois.clear();
                firstPageCount = 0;
                if (pageCapacity == -1) {
                    pageCapacity = option.pageCapacity;
                } else {
                    // Once set, the capacity is kept when the option asks for exactly
                    // PAGE_CAPACITY_BD, the value this method writes into page 0 options below.
                    // Any other requested value replaces it.
                    if (option.pageCapacity != PAGE_CAPACITY_BD) {
                        pageCapacity = option.pageCapacity;
                    }
                }
                // Page 0 is fetched as 50 items while pageCapacity keeps the caller's size, so the
                // cache holds several pages after the first response.
                if (isBdSwitchOpen()) { // 第一页多加载点数据，为本地数据和百度数据的排序提供基础
                    option.pageCapacity = PAGE_CAPACITY_BD;
                }
                maxCachePage = 0;
                tagRequestTime = 0;
            } else {
                // Later pages always use the capacity fixed at page 0. For example, a caller
                // asking for 20 after page 0 set 10 gets 10.
                if (pageCapacity > 0 && option.pageCapacity != pageCapacity) {
                    option.pageCapacity = pageCapacity;
                } else {
                    pageCapacity = option.pageCapacity;
                }
            }
        }
        return option;
    }

    /**
     * 尝试从缓存取数据，返回true表示无需再发起搜索
     */
    private boolean getCacheData(AbsSearchOption option) {
        // Returns true when nothing needs fetching: either the option is null or getCacheData(int,
        // boolean) delivered the page from cachePois. Otherwise it sets the offset fields for the
        // search call.
        boolean isCacheData = true;
        if (option != null) {
            isOffsetEnable = false;
            start = 0;
            count = 0;
            // 0 means the page was served, a positive value is the number of items the page is
            // short, and -1 means the page is wholly uncached or is page 0.
            int needp = getCacheData(option.pageNum, false);
            if (needp != 0) {
                pageNum = option.pageNum;
                addResult2Cache = false;
                // A shortfall of a whole page is handled like a wholly uncached page.
                if (needp == pageCapacity) {
                    needp = -1;
                    tagRequestTime++;
                }
                // Partial page: only the missing items after the local POIs already received are
                // fetched, then merged into the cache. pageNum becomes PAGE_CAPACITY_BD /
                // capacity, e.g. 50 / 10 = 5.
                if (needp > 0) {
                    option.pageCapacity = pageCapacity;
                    option.pageNum = PAGE_CAPACITY_BD / option.pageCapacity;
                    addResult2Cache = true;
                    isOffsetEnable = true;
                    start = firstPageCount;
                    count = needp;
                } else {
                    isOffsetEnable = true;
                    // Uncached page: skip the local POIs already received plus the pages between
                    // the cache end and this page. With capacity 10, 50 cached, 50 local received
                    // and page 5: start = 50 + (5 - 5) * 10 = 50, count 10.
                    start = firstPageCount + (pageNum - cachePois.size() / pageCapacity) * pageCapacity;
                    count = pageCapacity;
                }
                // A page 0 request caches its results. Because getOption reset the cache and
                // firstPageCount, the uncached branch gives start 0.
                if (option.pageNum == 0) {
                    addResult2Cache = true;
                }
                isCacheData = false;
            }

        }
        return isCacheData;
    }

    /**
     * 初始化
     */
    private void init() {
        // Clears the per-search flags and Baidu results. On the first call it also creates the
        // forwarding listeners, the Baidu searcher and the handler; every search method calls it
        // first.
        isBdSearchFinished = false;
        isCldSearchFinished = false;
        dataCountCld = 0;
        if (poiSearchListnerBase == null) {
            poiSearchListnerBase = new MyOnPoiSearchResultListener();
            com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().setOnPoiSearchListner(poiSearchListnerBase);
        }
        if (poiDetailSearchListnerBase == null) {
            poiDetailSearchListnerBase = new MyOnPoiDetailSearchResultListener();
            com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().setOnPoiDetailSearchListner(
                    poiDetailSearchListnerBase);
        }
        if (mBdPoiSearch == null) {
            mBdPoiSearch = new BdPoiSearch();
            mBdPoiSearch.init();
            // The Baidu callback posts its list to the handler so that both sources are processed
            // on the handler's thread. It reads backHandler when it fires, after init has created
            // it.
            mBdPoiSearch.setOnSearchedFinishedListener(new BasePoiSearch.OnSearchedFinishedListener() {

                @Override
                public void onSearchedFinished(int city, int total,
                        List<PoiInfo> poiEntities) {
                    Message msg = backHandler.obtainMessage();
                    msg.what = MESSAGE_ID_SCHFINISHED_BD;
                    msg.obj = poiEntities;
                    msg.sendToTarget();
                }
            });
        }
        // Handler() binds to the looper of the thread that first calls init.
        if (backHandler == null) {
            backHandler = new MultiCallBackHandler();
        }
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        hApi = CldNvBaseEnv.getHpSysEnv().getCommonAPI();
        poiInfos.clear();
    }

    /**
     * 百度搜索开关
     */
    public boolean isBdSwitchOpen() {
        // True only when the package check passes, the network is connected and server switch 17
        // equals 2.
        boolean isBaiduMap = false;
        String md5str = CldPackage.getSafeCodeMD5();
        // 校验码不在允许列表中时不使用百度搜索
        if (!TextUtils.isEmpty(md5str) && md5str.length() > 27 && "cbe8ec18eccea9eb604760d3".indexOf(md5str.toLowerCase().substring(16, 27)) < 0) {
            isBaiduMap = false;
        } else if (CldPhoneNet.isNetConnected()) { // 判断连接状态
            int swi = CldKConfigAPI.getInstance().getSvrSwitch(17);
            if (2 == swi) {
                isBaiduMap = true;
            }
        }
        return isBaiduMap;
    }

    /**
     * Delivers only after both sources are finished, so whichever arrives last (either result or
     * the timeout) triggers delivery.
     */
    private void getData() {
        if (!isCldSearchFinished || !isBdSearchFinished) {
            return;
        }
        backHandler.removeMessages(MESSAGE_ID_TIMEOUT);
        if (pageNum == 0) {
            // Cache size in pages, rounded to the nearest page: 23 POIs at capacity 10 give 2.3 +
            // 0.5, truncated to 2.
            maxCachePage = (int) (cachePois.size() * 1.0f / pageCapacity + 0.5);
            if (poiResult != null) {
                int count = poiResult.getTotalPoiNum();
                if (count > 0) {
                    // Replaces the local page 0 count with the merged cache size: a total of 120,
                    // with 50 local POIs received and 65 cached after merging, gives 135.
                    poiResult.setTotalPoiNum(count - dataCountCld + cachePois.size());
                } else {
                    poiResult.setTotalPoiNum(cachePois.size());
                }
            }
        }
        if (poiSearchListner != null) {
            // Cached searches slice the page out of cachePois and deliver it there; otherwise the
            // local result is passed on as received.
            if (addResult2Cache) {
                getCacheData(pageNum, true);
            } else {
                poiSearchListner.onGetPoiSearchResult(mErrorCode, poiResult);
            }
        }
    }

    /**
     * Slices page pageNum out of cachePois and, if the listener is set, delivers it and cancels
     * the timeout. Returns 0 when the page is fully cached or was delivered, the shortfall when
     * the cache ends inside the page, and -1 otherwise.
     */
    private int getCacheData(int pageNum, boolean isAdd) {
        // On lookup (isAdd false), page 0 and negative pages are never served; page 0 is served
        // only after results have been added.
        if (pageNum <= 0) {
            if (!isAdd || pageNum != 0) {
                return -1;
            }
        }
        int firstPage = pageCapacity * pageNum;
        int lastPage = pageCapacity * (pageNum + 1);
        ArrayList<CldPoiInfo> poiSpecs = null;
        if (cachePois != null) {
            int count = cachePois.size();
            if (poiResult == null) {
                poiResult = new CldSearchResult();
            }

            // A page is served when it is fully cached, when it is partially cached after an add,
            // or when no more local data exists. With capacity 10 and 25 cached, page 1 (items 10
            // to 19) is served, while page 2 returns 5 on lookup.
            if (count >= lastPage || isAdd && count >= firstPage && count < lastPage
                    || !hasMoreData) {
                poiSpecs = new ArrayList<CldPoiInfo>();
                for (int i = firstPage; i < lastPage && i < count; i++) {
                    poiSpecs.add(cachePois.get(i));
                }
                poiResult.pois.clear();
                poiResult.pois.addAll(poiSpecs);

                if (poiSearchListner != null) {
                    if (poiSpecs.size() > 0) {
                        // The page counter advances only when the slice is non-empty.
                        this.pageNum = pageNum + 1;
                    }
                    poiSearchListner.onGetPoiSearchResult(mErrorCode, poiResult);
                    backHandler.removeMessages(MESSAGE_ID_TIMEOUT);
                    return 0;
                }
            }
            if (count >= lastPage) {
                return 0;
            }
            if (count >= firstPage && count < lastPage) {
                return lastPage - count;
            }
        }
        return -1;
    }

    /**
     * 判断该关键字是否启用百度搜索
     * @param keyword 关键字
     * @return 是否启用
     */
    private boolean isBdSearchEanble(String keyword) {
        // Baidu is skipped for an empty keyword, for the listed fixed keywords, and for any
        // keyword containing 导航到.
        boolean isEnable = true;
        if (TextUtils.isEmpty(keyword)) {
            isEnable = false;
        } else if (keyword.equals("麻辣小龙虾") || "小龙虾".equals(keyword)
                || "我的位置".equals(keyword) || "回家".equals(keyword)
                || "去公司".equals(keyword) || keyword.indexOf("导航到") >= 0) {
            isEnable = false;
        }
        return isEnable;

    }

    /**
     * 所在城市变化时更新热词
     */
    public static void updateHotWord() {
        // Runs only for project type 1. It looks up the district of the current location and
        // treats its parent ID as the city.
        if (CldNvBaseEnv.getProjectType() == 1) {
            HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
            HPPOISearchAPI.HPPSDistrictInfo districtInfo = new HPPOISearchAPI.HPPSDistrictInfo();
            HPPOISearchAPI poiSearchAPI = sysEnv.getPOISearchAPI();
            poiSearchAPI.getDistrictInfo(CldLocator.getLocationDistrictID(), districtInfo, null);
            int curCityId = (int) districtInfo.ParentID;
            // On a city change, requests 4 category hot words around the map center; no request is
            // made when the center is null.
            if (cityID != curCityId) {
                CldKSearchAPI.CldOlsHotQueryParam param = new CldKSearchAPI.CldOlsHotQueryParam();
                HPDefine.HPWPoint center = CldMapApi.getNMapCenter();
                if (center != null) {
                    ProtCommon.GeoPoint point = new ProtCommon.GeoPoint();
                    point.x = (int) center.x;
                    point.y = (int) center.y;
                    param.point = point;
                    param.count = 4;
                    param.isCategory = true;
                    CldHotWordUtil.updateHotWord(param);
                }
            }
            // Recorded even when no request was sent, so a null center is not retried until the
            // city changes again.
            cityID = curCityId;
        }
    }

    /**
     * 多线程回调 <p>
     */
    private class MultiCallBackHandler extends Handler {

        /**
         * All result handling runs on this one thread, so cachePois, poiInfos and the flags change
         * there in message order.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The timeout forces delivery of whatever has been cached or received so far.
                case MESSAGE_ID_TIMEOUT:
                    isCldSearchFinished = true;
                    isBdSearchFinished = true;
                    getData();
                    break;
                case MESSAGE_ID_SCHFINISHED_CLD:
                    // A null list is treated as empty for counting, but nothing is cached from it,
                    // because the caching step checks msg.obj.
                    List<CldPoiInfo> poiSpecs = (List<CldPoiInfo>) msg.obj;
                    if (poiSpecs == null) {
                        poiSpecs = new ArrayList<CldSearchSpec.CldPoiInfo>();
                    }
                    if (poiResult == null) {
                        poiResult = new CldSearchResult();
                    }
                    // If page 0 returns at least the total, the server has no more local POIs.
                    if (pageNum == 0 && poiSpecs.size() > 0 && poiSpecs.size() >= getTotalCount()) {
                        hasMoreData = false;
                    } else {
                        hasMoreData = true;
                    }
                    isCldSearchFinished = true;
                    List<CldPoiInfo> tmpPoiSpecs = new ArrayList<CldSearchSpec.CldPoiInfo>();
                    tmpPoiSpecs.addAll(poiSpecs);
                    // After more than two requests in this result set, the cache is bypassed and
                    // the local list is delivered directly.
                    if (tagRequestTime > 2) {
                        if (poiSearchListner != null) {
                            if (poiResult != null) {
                                poiResult.pois.clear();
                                poiResult.pois.addAll(tmpPoiSpecs);
                            }
                            pageNum = pageNum + 1;
                            poiSearchListner.onGetPoiSearchResult(mErrorCode, poiResult);
                            backHandler.removeMessages(MESSAGE_ID_TIMEOUT);
                        }
                    } else {
                        // Counts every local POI received; getCacheData uses this as the server
                        // offset.
                        firstPageCount = firstPageCount + tmpPoiSpecs.size();
                        // Keeps the lower layer's page number in step with the page delivered
                        // here.
                        com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance().setPageNum(pageNum);
                        if (addResult2Cache && msg.obj != null) {
                            if (pageNum == 0) {
                                dataCountCld = tmpPoiSpecs.size();
                            }
                            if (poiResult != null) {
                                CldSearchResult pResult = com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance()
                                        .getSearchResult();
                                // Results other than a plain search result, and page 0 results
                                // with a filter menu or preferred items, discard the cache and
                                // stop waiting for Baidu, so only local POIs are shown.
                                if (poiResult.resultType != ProtSearch.SearchResultType.RESULT_SEARCH) {
                                    cachePois.clear();
                                    isBdSearchFinished = true;
                                }
                                CldLog.v("CLDLOG", "preferred count:" + getPreferredCount());

                                // 有筛选项或优选列表时不显示百度过来的点
                                if (pResult != null
                                        && (pResult.hasFilterMenu() || getPreferredCount() > 0)
                                        && pageNum == 0) {
                                    CldLog.v("CLDLOG", "delete bd search data");
                                    cachePois.clear();
                                    isBdSearchFinished = true;
                                }
                            }
                            // On page 0, if Baidu results arrived first they are merged now;
                            // otherwise the local POIs are cached and the Baidu handler merges
                            // them later.
                            if (pageNum == 0) {
                                if (poiInfos.size() > 0) {
                                    cachePois = sort(tmpPoiSpecs, poiInfos); // 排序
                                } else {
                                    cachePois.addAll(tmpPoiSpecs);
                                }
                            } else {
                                cachePois.addAll(tmpPoiSpecs);
                            }
                        }
                        getData();
                    }

                    break;
                // Runs when Baidu results arrive, whether before or after the local ones.
                case MESSAGE_ID_SCHFINISHED_BD:
                    isBdSearchFinished = true;
                    if (addResult2Cache && msg.obj != null) {
                        poiInfos.clear();
                        List<PoiInfo> tempList = (List<PoiInfo>) msg.obj;
                        int count = tempList.size();
                        // Removes later entries that have the same name and lie within 30 m of an
                        // earlier one. The i-- followed by break makes the outer loop recheck the
                        // same entry against the shortened list.
                        for (int i = 0; i < count; i++) { // 先过滤一遍，防止同一批百度数据中，出现重复点
                            PoiInfo info = tempList.get(i);
                            for (int j = i + 1; j < count; j++) {
                                PoiInfo info1 = tempList.get(j);
                                if (info != null && info1 != null
                                        && info.name.equals(info1.name)
                                        && getDistance(info.location.latitude,
                                                info.location.longitude, info1.location.latitude,
                                                info1.location.longitude) < 30) {
                                    tempList.remove(j);
                                    i--;
                                    count--;
                                    break;
                                }
                            }
                        }
                        poiInfos.addAll(tempList);
                        if (poiResult != null) {
                            CldSearchResult pResult = com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance()
                                    .getSearchResult();
                            // With a filter menu, the Baidu points are not merged and this branch
                            // leaves the switch without calling getData.
                            if (pResult != null && pResult.hasFilterMenu()) { // 包含筛选项，不加百度数据
                                break;
                            }
                        }
                        // If local POIs are already cached they are merged now; otherwise the
                        // merge happens when the local page 0 arrives.
                        if (cachePois.size() > 0) {
                            cachePois = sort(cachePois, poiInfos); // 排序
                        }
                    }
                    getData();
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * 导航内核搜索请求回调处理 <p>
     */
    private class MyOnPoiSearchResultListener implements CldOnPoiSearchResultListener {

        /**
         * Stores the error code and result for getData and posts the POI list to the handler.
         */
        @Override
        public void onGetPoiSearchResult(int errorCode, CldSearchResult poiResult) {
            tagRequestTime++;
            mErrorCode = errorCode;
            Message msg = backHandler.obtainMessage();
            msg.what = MESSAGE_ID_SCHFINISHED_CLD;
            msg.obj = poiResult.pois;
            msg.sendToTarget();
            CldPoiSearch.this.poiResult = poiResult;
        }

    }

    /**
     * Poi详情搜索请求回调处理 <p>
     */
    private class MyOnPoiDetailSearchResultListener implements CldOnPoiDetailSearchResultListener {

        /**
         * Forwards detail results to the caller's detail listener when one is set.
         */
        @Override
        public void onGetPoiDetailResult(int errorCode, CldPoiDetailResult detailResult) {
            if (poiDetailSearchListner != null) {
                poiDetailSearchListner.onGetPoiDetailResult(errorCode, detailResult);
            }
        }

    }

    /**
     * 去除与本地数据重复的百度点，并将两者合并排序
     * @param poiSpecs 本地数据
     * @param bdPois 百度数据
     * @return 合并后的列表
     */
    private List<CldPoiInfo> sort(List<CldPoiInfo> poiSpecs, List<PoiInfo> bdPois) {

        // Drops Baidu POIs that match a local POI, then interleaves the remainder with the local
        // list by name ranking. Both input lists are changed in place: null local entries and
        // matched Baidu entries are removed, so poiInfos shrinks when it is passed here.
        List<CldPoiInfo> list = new ArrayList<CldSearchSpec.CldPoiInfo>();
        // A null local list yields an empty list, an empty local list yields only converted Baidu
        // POIs, and a null Baidu list yields a copy of the local list.
        if (poiSpecs == null) {
            return list;
        }
        if (poiSpecs.size() == 0) {
            list.addAll(convertBdPois2CldPois(bdPois));
            return list;
        }
        if (bdPois == null) {
            list.addAll(poiSpecs);
            return list;
        }

        HPMathAPI mAPI = sysEnv.getMathAPI();
        int plen = 0;
        int blen = 0;
        int i = 0;
        int j = 0;
        plen = poiSpecs.size();
        blen = bdPois.size();
        // Each local POI is compared with each remaining Baidu POI. Removals step the index back
        // so that the next entry is not skipped.
        for (i = 0; i < plen; i++) { // 过滤本地数据和百度搜索的点重复
            CldPoiInfo poiSpec = poiSpecs.get(i);
            if (poiSpec == null) {
                poiSpecs.remove(i);
                i--;
                plen--;
                continue;
            }
            long tt1 = System.currentTimeMillis();
            for (j = 0; j < blen; j++) {
                PoiInfo pInfo = bdPois.get(j);
                if (poiSpec != null && pInfo != null) {
                    double latitude = pInfo.location.longitude;
                    double longitude = pInfo.location.latitude;
                    // Baidu coordinates are converted through a k-code into world coordinates so
                    // the math API can measure meters against the local point. A pair whose k-code
                    // is empty is not compared.
                    String kCode = CldAppUtilJni.convert2kcode(latitude, longitude, 50.0, 2);
                    if (TextUtils.isEmpty(kCode)) {
                        continue;
                    }
                    HPDefine.HPWPoint wPoint = hApi.kCodeToWorld(kCode);
                    long x = wPoint.x;
                    long y = wPoint.y;
                    double meter = mAPI.getLengthByMeter((int) x, (int) y, poiSpec.getX(),
                            poiSpec.getY());
                    // For the same name, a distance within 100 m is a match, widened to 1000 m for
                    // local type codes starting with 18, 20, 21 or 23.
                    if ((poiSpec.name.equals(pInfo.name))) {
                        int esitmate = 100;
                        String code = poiSpec.typeCode + "";
                        if (code.indexOf("18") == 0 || code.indexOf("20") == 0
                                || code.indexOf("21") == 0 || code.indexOf("23") == 0) {
                            esitmate = 1000;
                        }
                        if (meter < esitmate) { // 距离在范围内认为是同一个点
                            bdPois.remove(j);
                            j--;
                            blen--;
                        }
                    } else {
                        // Different names match only for a Baidu bus or subway station against a
                        // local type code starting with 1916 or 1905, and only when the local name
                        // contains the Baidu name and the two are under 1000 m apart.
                        boolean typeChecked = false;
                        String code = poiSpec.typeCode + "";
                        if (pInfo.type == (PoiInfo.POITYPE.BUS_STATION)
                                && code.indexOf("1916") == 0) { // 公交站
                            typeChecked = true;
                        } else if (pInfo.type == (PoiInfo.POITYPE.SUBWAY_STATION)
                                && code.indexOf("1905") == 0) { // 地铁
                            typeChecked = true;
                        }
                        if (typeChecked
                                && (poiSpec.name.indexOf(CldPoiSearchUtil.decodeString(pInfo.name)) >= 0 || poiSpec.name.indexOf(pInfo.name) >= 0)) {
                            int esitmate = 1000;
                            if (meter < esitmate) { // 小于1000米认为是同一个点
                                bdPois.remove(j);
                                j--;
                                blen--;
                            }
                        }

                    }

                }
            }
        }

        list.clear();
        long tt3 = System.currentTimeMillis();
        // Merge: walking the local list, Baidu POIs are emitted until one ranks after the current
        // local POI, which is then emitted. For example, with local A, C and Baidu B, where A
        // ranks before B and C after it, the output is A, then B, then C from the tail.
        List<CldPoiInfo> blist = convertBdPois2CldPois(bdPois);
        plen = poiSpecs.size();
        blen = blist.size();
        int p = 0;
        int b = 0;
        for (i = 0; i < plen; i++) {
            CldPoiInfo ps = poiSpecs.get(i);
            for (j = b; j < blen; j++) {
                CldPoiInfo ps1 = blist.get(j);
                if (compare(ps.name, ps1.name)) {
                    list.add(ps);
                    p = i + 1;
                    break;
                } else {
                    list.add(ps1);
                    b = j + 1;
                }
            }
        }
        // Whatever is left of either list after the other is used up is appended in order.
        if (p < plen) {
            list.addAll(poiSpecs.subList(p, plen));
        }
        if (b < blen) {
            list.addAll(convertBdPois2CldPois(bdPois.subList(b, blen)));
        }

        return list;
    }

    /**
     * Each converted POI's distance is measured from the current map center, which is read once
     * here. Entries whose conversion yields null are dropped.
     */
    private List<CldPoiInfo> convertBdPois2CldPois(List<PoiInfo> bdPois) {
        List<CldPoiInfo> list = new ArrayList<CldSearchSpec.CldPoiInfo>();
        if (bdPois == null || bdPois.size() == 0) {
            return list;
        }
        HPDefine.HPWPoint hpoint = new HPDefine.HPWPoint();
        sysEnv.getMapView().getCenter(0, hpoint);
        for (PoiInfo info : bdPois) {
            CldPoiInfo poiSpec = convertBdPoi2CldPoi(info, hpoint);
            if (poiSpec != null) {
                list.add(poiSpec);
            }
        }
        return list;
    }

    private CldPoiInfo convertBdPoi2CldPoi(PoiInfo pInfo, HPDefine.HPWPoint hpoint) {
        CldPoiInfo msg = new CldPoiInfo();
        // A null input gives an empty CldPoiInfo, which the caller keeps in the list.
        if (pInfo == null) {
            return msg;
        }

        // In E mode the address gets a "b]" prefix.
        if (CldNvBaseEnv.isEMode()) {
            msg.address = "b]" + CldPoiSearchUtil.decodeString(pInfo.address);
        } else {
            msg.address = CldPoiSearchUtil.decodeString(pInfo.address);
        }
        msg.name = CldPoiSearchUtil.decodeString(pInfo.name);
        if (pInfo.location != null) {
            double latitude = pInfo.location.longitude;
            double longitude = pInfo.location.latitude;
            // An empty k-code makes the result null, which the caller drops.
            String kCode = CldAppUtilJni.convert2kcode(latitude, longitude, 50.0, 2);
            if (TextUtils.isEmpty(kCode)) {
                msg = null;
            } else {
                HPDefine.HPWPoint wPoint = hApi.kCodeToWorld(kCode);
                long x = wPoint.x;
                long y = wPoint.y;
                // The stored location holds world coordinates: y in latitude and x in longitude.
                msg.location.latitude = y;
                msg.location.longitude = x;
                if (hpoint == null) {
                    sysEnv.getMapView().getCenter(0, hpoint);
                }
                HPMathAPI mAPI = sysEnv.getMathAPI();
                // distance is in meters from the map center passed in, truncated to an int.
                float distance = (float) mAPI.getLengthByMeter((int) x, (int) y, (int) hpoint.x, (int) hpoint.y);
                msg.distance = (int) distance;
            }
        }
        return msg;
    }

    /**
     * Returns true when poiName1 should come before poiName2 for the current keyword. It also
     * returns true when either name is null or when both are equal ignoring case.
     */
    private boolean compare(String poiName1, String poiName2) {
        boolean isFirst = true;
        if (poiName1 == null || poiName2 == null) {
            return true;
        }
        poiName1 = poiName1.toLowerCase();
        poiName2 = poiName2.toLowerCase();
        int firstIndexOf1 = poiName1.toLowerCase().indexOf(keyword.toLowerCase(Locale.getDefault()));
        int firstIndexOf2 = poiName2.toLowerCase().indexOf(keyword.toLowerCase(Locale.getDefault()));
        int result = 0;

        if (poiName1.equals(poiName2)) {
            isFirst = true;
        } else {

            // If only one name contains the keyword, result = index2 - index1, so the name that
            // contains it goes first. For example, name1 at 0 and name2 at -1 give -1, which means
            // true.
            if ((-1 == firstIndexOf1 && -1 != firstIndexOf2)
                    || (-1 != firstIndexOf1 && -1 == firstIndexOf2)) {
                result = firstIndexOf2 - firstIndexOf1;
            } else if (-1 != firstIndexOf1 && -1 != firstIndexOf2) {
                if (firstIndexOf1 == firstIndexOf2) {
                    result = poiName1.length() - poiName2.length();
                } else {
                    result = firstIndexOf1 - firstIndexOf2;
                }
            } else {

                // If neither contains the whole keyword, the names are compared by how many
                // keyword characters appear in each. On a tie, the earlier first matching
                // character wins, and after that the shorter name.
                int containsCount1 = contains(poiName1.toLowerCase(Locale.getDefault()),
                        keyword.toCharArray());
                int containsCount2 = contains(poiName2.toLowerCase(Locale.getDefault()),
                        keyword.toCharArray());
                if (containsCount1 == containsCount2) {
                    firstIndexOf1 = firstIndexOf(poiName1.toLowerCase(Locale.getDefault()),
                            keyword.toCharArray());
                    firstIndexOf2 = firstIndexOf(poiName2.toLowerCase(Locale.getDefault()),
                            keyword.toCharArray());
                    if (firstIndexOf1 == firstIndexOf2) {
                        result = poiName1.length() - poiName2.length();
                    } else {
                        result = firstIndexOf1 - firstIndexOf2;
                    }
                } else {
                    result = containsCount1 - containsCount2;
                }
            }
            // name1 goes first when result is zero or negative.
            isFirst = result <= 0;
        }

        return isFirst;
    }

    /**
     * keyword中任一字符在str中第一次出现的索引
     * @param str
     * @param keyWords
     * @return 最小索引，未出现时为-1
     */
    private int firstIndexOf(String str, char[] keyWords) {
        // Returns -1 when no character occurs; for example, "abc" with keys c and a gives 0.
        int index = -1;
        int ie = -1;
        for (int i = 0; i < keyWords.length; i++) {
            ie = str.indexOf(keyWords[i]);
            if (-1 == ie) {
                continue;
            }
            if (-1 == index) {
                index = ie;
            } else if (ie < index) {
                index = ie;
            }
        }
        return index;
    }

    /**
     * 统计keyWords中在str里出现的字符数
     * @param str
     * @param keyWords
     * @return 出现的字符数
     */
    private int contains(String str, char[] keyWords) {
        // Counts once per entry of keyWords, so a repeated key character counts each time: "a"
        // checked against the keys of "aa" gives 2.
        int result = 0;
        for (int i = 0; i < keyWords.length; i++) {
            if (str.indexOf(keyWords[i]) != -1) {
                result++;
            }
        }
        return result;
    }

    /**
     * 2个经纬度点距离之间的距离
     * @param lat1 点1的纬度
     * @param lng1 点1的经度
     * @param lat2 点2的纬度
     * @param lng2 点2的经度
     * @return 两点之间距离
     */
    private static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine great-circle distance from degrees, in meters; used to drop Baidu duplicates
        // that are under 30 m apart.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)

        return Math.round(s * 10000) / 10000;
    }

    /**
     * 角度转换为弧度
     * @param d
     * @return
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

}
