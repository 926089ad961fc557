/*
 * Drives a search-result screen that shows POIs and bus lines from a keyword, nearby or bus-line
 * search, picked by the "searchType" intent extra, both as map markers with a swipeable detail
 * pager and as a pull-to-refresh list. onInit pulls the cached result from the matching search
 * singleton through updateSearchData into displayMapData, which fills markers, pager and list.
 * Paging, filter picks and advice taps start new searches through searchByKey; answers return in
 * onGetPoiSearchResult on the UI thread and reuse displayMapData. Selection state (currentIndex,
 * currentChildIndex and the group, child and current lists) is shared by pager callbacks, marker
 * clicks and onReEnter.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListGroupClickInterface;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity.HFOnMessageInterface;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.mode.CldModeP3;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.SearchAdapt;
import com.belbetra.cm.ui.view.PullToRefreshLayout;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.app.api.CldOnBuslineSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldBusLine;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.busline.BusLineDetailSearchOption;
import com.belbetra.mapapi.search.busline.CldBuslineSearch;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.search.parse.ProtCommon.KVPair;
import com.belbetra.ols.module.search.parse.ProtSearch.AdviceType;
import com.belbetra.ols.module.search.parse.ProtSearch.FilterMenu;
import com.belbetra.ols.module.search.parse.ProtSearch.FilterMenuType;
import com.belbetra.ols.module.search.parse.ProtSearch.QueryAdvice;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchFrom;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for both POI and bus-line results. onInit registers it with
 * CldBuslineSearch, CldPoiSearch and CldPoiNearSearch, and onReEnter registers it again, so
 * results from searches started elsewhere still land here after returning to this mode.
 */
public class CldModeB1 extends BaseHFModeFragment implements CldOnBuslineSearchResultListener,
        CldOnPoiSearchResultListener {
    /**
     * Remembers the last non-null filter menu passed to a nearby search. searchByKey falls back to
     * it when paging calls arrive with a null menu, so the active filter carries over to later
     * pages. Being static, it is shared by every instance of this class and outlives the instance
     * that set it.
     */
    private static FilterMenu filterMenu;
    /**
     * gpsLocAni spins a full turn. mArrowAnim and mArrowReverseAnim flip the pull-to-refresh
     * arrows by 180 degrees and back.
     */
    private RotateAnimation gpsLocAni, mArrowAnim, mArrowReverseAnim;
    private TextView lblDrop, lblPull;
    private ImageView imgPull, imgDrop;
    private boolean nearby;
    /**
     * Snapshot of the nearby-search option taken in onInit. searchNear uses it in place of the
     * singleton's option when that option is missing or its keyword no longer matches
     * searchNearKey.
     */
    private CldPoiNearSearchOption nearSearchOption;
    private PullToRefreshLayout refreshLayout;
    /**
     * Keyword recorded when a result carries a named filter menu. searchNear compares it with the
     * current option's keyword, and it is cleared to "" whenever a filter menu is applied.
     */
    private String searchNearKey;
    /** 返回按钮控件ID */
    private final int WIDGET_ID_BTN_RETURN = 1;
    /**
     * Ids passed to bindControl and initControl. HMIOnCtrlClickListener switches on these values,
     * so each one must stay unique among the ids bound in initControls.
     */
    private final int WIDGET_ID_BTN_MAP = 2;
    private final int WIDGET_ID_BTN_LIST = 3;
    private final int WIDGET_ID_BTN_CLOSE = 4;
    /**
     * Bound to both imgPrompt and lblPrompt in initControls, so a tap on the advice image or on
     * its text runs the same advice search.
     */
    private final int WIDGET_ID_IMG_PROMPTY = 5;
    private final int WIDGET_ID_IMG_PROMPTY_CLOSE = 6;
    private final int WIDGET_ID_IMG_ASHES = 7;
    /**
     * Base id of the five filter buttons. btnNear, btnAll, btnSort, btnCity and btnSort1 take 8 to
     * 12 in that order. The click handler pairs 8 with 11 and 9 with 12 because the three-button
     * and two-button filter bars share one dropdown slot per index.
     */
    private final int WIDGET_ID_BTN_FILTER = 8;
    private HFLayerWidget layPOI = null;
    private HFLayerWidget layResults = null;
    private HFLayerWidget layInformation = null;
    private HFLayerWidget layInformation2 = null;
    private HFLayerWidget layList = null;
    private HFLayerWidget layList1 = null;
    private HFLayerWidget layList2 = null;
    private HFLayerWidget layListLeft = null, layListRight = null;
    private HFLayerWidget layMiddle = null;
    private HFLayerWidget layPage = null;
    private HFLayerWidget layBottom = null;
    private HFLayerWidget layPrompt = null;
    private HFImageWidget imgAshes = null;
    private HFImageWidget layAshes = null;
    private HPSysEnv mSysEnv = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    private HFExpandableListWidget lstLeft, lstRight, lstList;
    /**
     * Height of the result pager layer as laid out, captured once in initControls and logged.
     */
    private int layResultsHeight = 0;
    private FilterAdapter lFilterAdapter, rFilterAdapter, fFilterAdapter;
    private SearchAdapt adapt;
    private ListView listview;
    /**
     * Item now highlighted on the map and in the pager. It starts as a plain Object, so every
     * instanceof CldPoiInfo check fails, and nothing is centered, until a result has been shown.
     */
    private Object mCurrentPoiInfo = new Object();
    /**
     * Chooses the data source everywhere: 0 reads CldPoiSearch, 1 reads CldPoiNearSearch, 2 reads
     * CldBuslineSearch. It is set once from the intent in onInit.
     */
    private int searchType = 0;
    private HFImageWidget imgBGNavigation;
    /**
     * True when the current result carries a filter menu with sub-menus. It feeds
     * getMovePositionType and setFuctionTab, which use it to decide where the list sits and which
     * filter bar shows.
     */
    private boolean isExsitFilter = false;
    private int titleBottom = 0;
    private int screenWidth = 0;
    /**
     * True while the map tab is active. cursor flips it, and displayList uses it to hide the list
     * layers while the map is shown.
     */
    boolean isShowMap = true;
    /**
     * Computed as a ceiling division of the total count by pageCapacity. For example, 23 results
     * at 10 per page give 3 pages, and 20 give 2.
     */
    int pageCount = 0;// 搜索结果的总页数
    /**
     * Counts from 1. It is set from the search singleton's page number after each successful
     * result.
     */
    int currentPage = 0;// 搜索的页码
    /**
     * Page size used for pageCount. It must be non-zero, or the division in the pageCount formula
     * throws ArithmeticException.
     */
    int pageCapacity = 0;
    /**
     * Index of the selected group item in currentGroupPoiList. When a child is selected, it still
     * holds the parent's index.
     */
    private int currentIndex = 0;// 当前选中项的下标
    private int currentChildIndex = -1;// 当前子元素的下标，-1表示查看的是父元素
    /**
     * Non-empty advice strings from the first page of a keyword search. Only element 0 is shown
     * and searched when the prompt is tapped.
     */
    private List<Object> adviceList = new ArrayList<Object>();
    /**
     * List the pager currently shows. It holds the group list, or a parent's sub-POIs while a
     * child is selected.
     */
    private List<Object> currentPoiList = new ArrayList<Object>();// 当前POI项
    private List<Object> currentChildPoiList = new ArrayList<Object>();// 当前POI的所属项
    private List<Object> currentGroupPoiList = new ArrayList<Object>();//父元素列表
    /**
     * Pixel rectangle of the map left uncovered by controls and panels. It is passed to
     * isMoveToMapCenter to decide whether a selected point needs recentering.
     */
    private int mapLeft = 0, mapRight = 0, mapTop = 0, mapBottom = 0;
    boolean isHavePrompty = false;// 是否有纠错提示
    /**
     * These tops and heights are the layout values captured in initControls. movePosition places
     * layers from these base values instead of the live bounds, so repeated moves do not add up.
     */
    private int layPromptTop = 0, layPromptHeight = 0;
    private int layInformation2Top = 0, layInformation2Height = 0;
    private int layInformationTop = 0, layInformationHeight = 0;
    private int layListTop = 0, layListHeight = 0;
    private int layListLeftTop = 0, layListLeftHeight = 0;
    private int layListRightTop = 0, layListRightHeight = 0;
    private int layList1Top = 0, layList1Height = 0;
    private int layList2Top = 0, layList2Height = 0;
    private int lstListTop = 0, lstListHeight = 0;
    private int lstLeftTop = 0, lstLeftHeight = 0;
    private int lstRightTop = 0, lstRightHeight = 0;
    private int layMiddleTop = 0, layMiddleHeight = 0;
    private int imgSwitchLeft = 0;
    /**
     * Option of the last keyword search. poiSearchKey copies from it, or, for paging and
     * filtering, reuses and changes it in place.
     */
    private CldPoiSearchOption mCldPoiSearchOption = null;// 搜索条件
    /**
     * Filter menu of the current result. getFilterData reads it to build the dropdown contents,
     * and setFuctionTab reads its size to pick the three- or two-button bar.
     */
    private FilterMenu mFilterMenu = null;// 过滤条件
    /**
     * Filter key/value pairs sent with the pending search. lastKVPairList keeps the pairs of the
     * last search that returned results, and it is copied back into selectKVPairList when a search
     * fails or comes back empty.
     */
    List<KVPair> selectKVPairList = new ArrayList<KVPair>();
    List<KVPair> lastKVPairList = new ArrayList<KVPair>();
    /**
     * onGetPoiSearchResult resets it to 2 after every result, so an advice search only changes how
     * the single answer that follows it is treated.
     */
    private int searchKind = 2;// 0表示按推荐城市搜索，1表示按纠错关键字搜索，2表示翻页或筛选搜索
    private String searchKey = "";// 关键字搜索时存储上次搜索的搜索内容
    private boolean isFirstSearch = false;// 是否是第一次搜索或者推荐结果搜索
    private boolean isHaveAdvice = false;// 是否纠错
    private boolean isHaveLocCity = false;// 是否推荐城市
    private int type = 0;
    /**
     * what-codes for the handler below: refresh from stored lists, recenter on the selection,
     * scroll the list to the top, and reload the whole search result.
     */
    private final int updateMsg = 0;
    private final int MSG_LOCATION = 1;
    private final int MSG_SCROLL_TOP = 2;
    private final int MSG_UPDATE_INIT = 3;
    /**
     * The handler overrides dispatchMessage rather than handleMessage, so these cases run first
     * and the default dispatch still follows. MSG_LOCATION lets recentering run on a later pass
     * after a zoom change, and MSG_SCROLL_TOP is posted with a delay by displayList.
     */
    Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case updateMsg:
                updateData();
                break;
            case MSG_LOCATION:
                // The check lets the recenter be skipped when the selection is still the initial
                // placeholder or is a non-POI item.
                if (mCurrentPoiInfo != null && mCurrentPoiInfo instanceof CldPoiInfo) {
                    setMapCenter(((CldPoiInfo) mCurrentPoiInfo).getX(), ((CldPoiInfo) mCurrentPoiInfo).getY(), true);
                }
                break;
            case MSG_SCROLL_TOP:
                // Second step of displayList's scroll reset. The list first jumps to its last row,
                // then this delayed message jumps to row 0.
                listview.setSelection(0);
                break;
            case MSG_UPDATE_INIT:
                // Rebuilds everything from the singleton's cached result and restores the
                // nearby-center marker, as onInit does.
                updateSearchData();
                displayNearImg();
                break;
            }
            super.dispatchMessage(msg);

        }
    };
    private boolean isReturn = false;
    /**
     * Callback from the result pager and list rows. It branches on the item's class: a CldBusLine
     * fetches line detail and opens CldModeP3; a String is a "view all" entry; anything else is
     * treated as a POI selection at group index position, with childIndex >= 0 marking a sub-POI.
     */
    CldPoiSearchUtil.OnUpdateActivity mOnUpdateActivity = new CldPoiSearchUtil.OnUpdateActivity() {

        @Override
        public void onUpdate(Object mPoiInfo, int position, int childIndex, int type) {

            if (mPoiInfo != null) {
                if (mPoiInfo instanceof CldBusLine) {
                    // Counts a bus-line tap for usage statistics before any network check.
                    CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_BusValue");
                    CldBusLine mBusLineSpec = (CldBusLine) mPoiInfo;

                    // Without a connection only a toast is shown; no request is sent and no
                    // progress dialog opens.
                    if (CldPhoneNet.isNetConnected()) {
                        CldProgress.showProgress(CldNaviUtil.getString(R.string.loading_data));
                        BusLineDetailSearchOption option = new BusLineDetailSearchOption();
                        option.id = mBusLineSpec.id;
                        // A new anonymous listener is registered before each detail request, so
                        // only the latest one receives the answer. The first returned line is
                        // stored for CldModeP3 before that mode is created.
                        CldBuslineSearch.getInstance().setOnBuslineDetailSearchResultListener(
                                new CldOnBuslineSearchResultListener() {

                                    @Override
                                    public void onGetBuslineSearchResult(int errCode, CldBuslineResult result) {
                                        CldProgress.cancelProgress();
                                        // A detail result counts as a success only with code 0, a
                                        // non-null result and at least one line; anything else
                                        // shows a failure toast.
                                        if ((errCode == 0) && (result != null) && (result.buslines.size() > 0)) {

                                            CldSearchBusLineUtil.getInstance().setmBusLineSpec(result.buslines.get(0));
                                            HFModesManager.createMode(CldModeP3.class);
                                        } else {
                                            ToastDialog.showToast(getContext(), "获取数据失败");
                                        }

                                    }

                                });
                        CldBuslineSearch.getInstance().searchBusLineDetail(option);
                    } else {
                        ToastDialog.showToast(getContext(), getResources().getString(R.string.common_network_abnormal));
                    }

                } else if (mPoiInfo instanceof String) {
                    String str = (String) mPoiInfo;

                    // Matches the "view all N results" entry that displayMapData appends after the
                    // preferred subset. Clearing isFirstSearch first makes the displayMapData call
                    // below skip the subset branch and show the whole page.
                    if (str.startsWith("点击")) {
                        isFirstSearch = false;
                        List<Object> mList = new ArrayList<Object>();
                        List<Object> busList = new ArrayList<Object>();
                        switch (searchType) {
                        case 0:
                            // getPoiList is indexed from zero while getPageNum counts from one, so
                            // page 1 reads list index 0; updateSearchData reads the list the same
                            // way.
                            mList.addAll(CldPoiSearch.getInstance().getPoiList(
                                    CldPoiSearch.getInstance().getPageNum() - 1));
                            busList.addAll(CldPoiSearch.getInstance().getSearchResult().busLineResult.buslines);
                            displayMapData(mList, busList, CldPoiSearch.getInstance().getSearchResult().busLineResult.totalCount, false);
                            break;
                        case 1:
                            mList.addAll(CldPoiNearSearch.getInstance().getSearchResult().pois);
                            busList.addAll(CldPoiNearSearch.getInstance().getSearchResult().busLineResult.buslines);
                            // Passing -1 as the bus count makes displayMapData's "count <= 2" rule
                            // show every returned nearby bus line, with no "view all lines" entry.
                            displayMapData(mList, busList, -1, false);
                            break;
                        }
                    } else {

                        // Any other string is the "view all lines" entry, so a transit search is
                        // run over the current search area.
                        showProgress("正在搜索");

                        if (mCldPoiSearchOption != null) {
                            LatLngBounds latLngBounds = mCldPoiSearchOption.latLngBounds;

                            // With no stored bounds, the whole screen rectangle is turned into
                            // world coordinates. bounds[0] is used as the southwest corner and
                            // bounds[1] as the northeast corner.
                            if (latLngBounds == null) {
                                HPLRect rect = CldBaseGlobalvas.getInstance().screenRect;
                                HPWPoint[] bounds = CldMapApi.getWinWorldRect(0L, 0L, rect.right, rect.bottom);
                                latLngBounds = new LatLngBounds();
                                latLngBounds.northeast.latitude = bounds[1].y;
                                latLngBounds.northeast.longitude = bounds[1].x;
                                latLngBounds.southwest.latitude = bounds[0].y;
                                latLngBounds.southwest.longitude = bounds[0].x;
                            }
                            CldPoiSearchUtil.searchTransit(latLngBounds, 0, mCldPoiSearchOption.city);
                        }
                    }

                } else {
                    // When type is 1, the map tab is forced and the list and filter layers are
                    // hidden before the selection is applied.
                    if (type == 1) {
                            setFuctionTab(true);
                            layResults.setVisible(true);
                            layList.setVisible(false);
                            layList1.setVisible(false);
                            layList2.setVisible(false);
                            imgBGNavigation.setVisible(false);
                            layMiddle.setVisible(true);
                            layInformation.setVisible(false);
                            layInformation2.setVisible(false);
                    }
                    boolean isUpdate = true;
                    // A child index of 0 or more means a sub-POI row was tapped. position then
                    // indexes its parent in currentGroupPoiList, and the range checks below skip
                    // taps whose indexes no longer fit the stored lists.
                    if (childIndex >= 0) {// 点击了子项
                        if (position >= 0 && (currentGroupPoiList.size() > 0)
                                && (currentGroupPoiList.size() > position)) {
                            Object groupObject = currentGroupPoiList.get(position);
                            if (groupObject instanceof CldPoiInfo) {
                                CldPoiInfo mCldPoiInfo = (CldPoiInfo) groupObject;
                                if ((mCldPoiInfo.subPois != null && mCldPoiInfo.subPois.pois != null)
                                        && (mCldPoiInfo.subPois.pois.size() > 0)
                                        && (mCldPoiInfo.subPois.pois.size() > (childIndex % mCldPoiInfo.subPois.pois.size()))) {
                                    if (type == 1) {
                                        List<Object> mList = new ArrayList<Object>();
                                        mList.addAll(mCldPoiInfo.subPois.pois);
                                        zoomToFitSize(mList, true);
                                    }
                                    // The child becomes the map selection before the pager state
                                    // is changed, so the later recentering uses the sub-POI's
                                    // coordinates.
                                    mCurrentPoiInfo = mCldPoiInfo.subPois.pois.get(childIndex);
                                    // 如果相同的父元素下又点击子元素，则只是选中子项
                                    if ((currentIndex == position) && (currentChildPoiList.size() != 0)
                                            && (currentChildIndex >= 0)) {
                                        currentChildIndex = childIndex;
                                        currentIndex = position;
                                        // The pager already lists this parent's children, so only
                                        // the page index moves; the pager is not rebuilt.
                                        CldPoiSearchUtil.displayPageIndex(childIndex, layResults, currentPoiList);
                                    } else {
                                        currentChildIndex = childIndex;
                                        currentIndex = position;
                                        currentChildPoiList.clear();
                                        currentChildPoiList.addAll(mCldPoiInfo.subPois.pois);// 记录当前子元素
                                        currentPoiList.clear();
                                        currentPoiList.addAll(mCldPoiInfo.subPois.pois);
                                        // When the parent changes, the pager is rebuilt from that
                                        // parent's sub-POIs. currentChildPoiList and
                                        // currentPoiList both receive the same children.
                                        CldPoiSearchUtil.addSearchChildLsv(layResults, currentPoiList, getContext(),
                                                layResults.getBound().getHeight(), position, childIndex,
                                                mOnUpdateActivity, null);
                                        CldPoiSearchUtil.displayPageIndex(childIndex, layResults, currentPoiList);
                                    }

                                    // Highlights the child's marker under its parent, using the
                                    // parent and child pair of indexes.
                                    CldSearchResultUtil.setSelectImg(position, childIndex);
                                }
                            }
                        }
                    } else {
                        // Group-level selection. The tapped object itself becomes the map
                        // selection.
                        mCurrentPoiInfo = mPoiInfo;
                        // A parent with sub-POIs zooms to fit its children and clears isUpdate, so
                        // the zoom-and-recenter step further down is skipped for it.
                        if ((type == 1) && (mCurrentPoiInfo != null)
                                && (mCurrentPoiInfo instanceof CldPoiInfo)) {
                            CldPoiInfo mCldPoiInfo = (CldPoiInfo) mCurrentPoiInfo;
                            if ((mCldPoiInfo.subPois != null && mCldPoiInfo.subPois.pois != null)
                                    && (mCldPoiInfo.subPois.pois.size() > 0)) {
                                isUpdate = false;
                                List<Object> mList = new ArrayList<Object>();
                                mList.addAll(mCldPoiInfo.subPois.pois);
                                zoomToFitSize(mList, true);
                            }
                        }
                        int size = currentGroupPoiList.size();
                        if (size > 0) {// 用来区别查看全部时回退点击不高亮的情况
                            CldSearchResultUtil.setSelectImg(position, -1);
                        }
                        // Leaving a child view restores the group list into the pager and marks
                        // the selection with -1, the value every child check treats as "no child".
                        if (currentChildIndex >= 0) {// 如果是子项则回退到父项
                            currentChildPoiList.clear();
                            currentPoiList.clear();
                            currentPoiList.addAll(currentGroupPoiList);
                            currentIndex = position;
                            currentChildIndex = -1;
                            CldPoiSearchUtil.addSearchDetailLsv(layResults, currentPoiList, getContext(), layResults
                                    .getBound().getHeight(), mOnUpdateActivity, false, position, null);
                        } else {// 如果父项回退，list不变动,其他不变动，只是改变选中项
                            currentChildIndex = -1;
                            currentIndex = position;
                            // The pager keeps its pages; it is only moved, without animation, to
                            // the page that holds the group item, as mapped by getViewPageIndex.
                            if (size > 0 && layResults.getChildCount() > 0) {
                                ViewPager viewPager = ((ViewPager) layResults.getChildAt(0).findViewById(R.id.viewPager));
                                int viewPageIndex = CldPoiSearchUtil.getViewPageIndex(position, currentGroupPoiList);
                                viewPager.setCurrentItem(viewPageIndex, false);
                            }
                        }
                    }
                    // Redraws the map so the new marker highlight shows before any recentering.
                    mMapWidget.update(true);
                    if (type == 1) {
                        if (childIndex >= 0) {
                            currentChildIndex = childIndex;
                        } else {
                            currentChildIndex = -1;
                        }
                    }
                    // Cursor mode 0 is switched to 1 before centering. setMapCenter always forces
                    // mode 1 anyway, and here the map is centered on the selection right away. The
                    // casts require the selection to be a CldPoiInfo.
                    if (mMapView.getCursorMode() == 0) {
                        mMapView.setCursorMode(1);
                        CldLocationUtil.setPositionDrawable(CldModeB1.this, 0);
                        setMapCenter(((CldPoiInfo) mCurrentPoiInfo).getX(), ((CldPoiInfo) mCurrentPoiInfo).getY(), true);
                        CldLocationUtil.setPositionDrawable(CldModeB1.this, 0);
                    } else {
                        CldLocationUtil.setPositionDrawable(CldModeB1.this, 0);
                        if (isUpdate) {
                            if (type == 1) {
                                // Zooms to level 2, redraws the scale, then queues MSG_LOCATION,
                                // so the centering happens on a later handler pass instead of
                                // inside this callback.
                                CldMapApi.setZoomLevel(2);
                                updateScal();
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_LOCATION;
                                handler.sendMessage(msg);
                            } else {
                                // For other types the map moves only when isMoveToMapCenter
                                // reports it for the uncovered rectangle; otherwise the view stays
                                // put.
                                if (CldPoiSearchUtil.isMoveToMapCenter(mapLeft, mapRight, mapTop, mapBottom,
                                        ((CldPoiInfo) mCurrentPoiInfo).getX(), ((CldPoiInfo) mCurrentPoiInfo).getY())) {
                                    setMapCenter(((CldPoiInfo) mCurrentPoiInfo).getX(),
                                            ((CldPoiInfo) mCurrentPoiInfo).getY(), true);
                                }
                            }
                        } else {
                            mMapWidget.update(true);
                        }
                    }
                }
            }
        }

    };
    /**
     * Set before filter and page-0 nearby searches and reset after every result.
     * onGetPoiSearchResult uses it to choose the filter path for nearby results and the toast for
     * empty keyword results.
     */
    boolean isFilter = false;// 是否由筛选事件引起的搜索
    /**
     * Set when the chosen filter item is a range item, so the "range was widened" toast is not
     * shown for a range the user picked.
     */
    private boolean isSelectRange = false;//是否选择范围
    /**
     * Which filter dropdown is open: -1 none, 0 near/city, 1 all/sort1, 2 sort. Clicking the same
     * button again sets it back to -1.
     */
    private int displayIndex = -1;// 上次点击当前控件的索引

    @Override
    protected String getModeName() {
        return "B1.lay";
    }

    @Override
    protected boolean onInit() {
        CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
        CldStatisticUtils.startSearchResult();
        // Defaults to the keyword search when the extra is missing.
        searchType = getIntent().getIntExtra("searchType", 0);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        CldLog.p("S1S1S1S1--searchType =" + searchType + "-nearby-" + nearby);
        initMapView();
        initControls();
        // The fragment registers as listener on all three singletons, whatever searchType is, so a
        // result from any of them reaches this mode.
        CldBuslineSearch.getInstance().setOnBuslineSearchResultListener(this);
        CldPoiSearch.getInstance().setPoiSearchListner(this);
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        gpsLocAni = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        gpsLocAni.setDuration(650);
        gpsLocAni.setRepeatCount(0);
        gpsLocAni.setFillAfter(true);
        gpsLocAni.setInterpolator(new LinearInterpolator());
        // 下拉、上拉刷新箭头动画
        Interpolator interpolator = new LinearInterpolator();
        // Arrows turn to -180 degrees in 250 ms and stay there; mArrowReverseAnim turns them back
        // the same way.
        mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(interpolator);
        mArrowAnim.setDuration(250);
        mArrowAnim.setRepeatCount(0);
        mArrowAnim.setFillAfter(true);
        mArrowReverseAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowReverseAnim.setInterpolator(interpolator);
        mArrowReverseAnim.setDuration(250);
        mArrowReverseAnim.setFillAfter(true);
        HFButtonWidget btnZoomIn = getButton("btnZoomIn");
        HFLabelWidget lblScale = getLabel("lblScale");
        // The horizontal band for recentering runs from the right edge of the scale label to the
        // left edge of the zoom-in button.
        mapRight = btnZoomIn.getBound().getLeft();
        mapLeft = lblScale.getBound().getLeft() + lblScale.getBound().getWidth();
        // Replaces the values initControls took from layPrompt with layInformation2's top and
        // height.
        layPromptTop = layInformation2.getBound().getTop();
        layPromptHeight = layInformation2.getBound().getHeight();
        // Resets to page 1 with the first item selected and no filter pairs. isFirstSearch is set
        // so displayMapData may show only the preferred subset and the "view all" entry.
        currentPage = 1;
        currentIndex = 0;
        selectKVPairList.clear();
        lastKVPairList.clear();
        mFilterMenu = null;
        isFirstSearch = true;
        updateSearchData();
        displayNearImg();
        // The bottom of the recentering band sits 50 px above the result pager.
        mapBottom = layResults.getBound().getTop() - 50;
        // Copies the singleton's nearby option field by field into a new object. Nested objects
        // such as location, the lists and the menu stay shared references, so only reassigning
        // them on the original leaves this copy unchanged.
        CldPoiNearSearchOption option = CldPoiNearSearch.getInstance().getPoiNearbySearchOption();
        if (option != null) {
            nearSearchOption = new CldPoiNearSearchOption();
            nearSearchOption.keyword = option.keyword;
            nearSearchOption.pageNum = option.pageNum;
            nearSearchOption.location = option.location;
            nearSearchOption.lstOfCatgory = option.lstOfCatgory;
            nearSearchOption.lstOfKv = option.lstOfKv;
            nearSearchOption.menu = option.menu;
            nearSearchOption.pageCapacity = option.pageCapacity;
            nearSearchOption.radius = option.radius;
            nearSearchOption.searchFrom = option.searchFrom;
            nearSearchOption.searchPattern = option.searchPattern;
            nearSearchOption.sortType = option.sortType;
        }

        return super.onInit();
    }

    /**
     * Only in portrait does this set the top of the recentering band: 100 px below whichever list
     * layer holds the list, layList2 when there is neither filter nor advice, layList1 otherwise.
     * It depends on the advice flags, so it must run after setSuggestionList.
     */
    private void setMapSize() {
        if (CldModeUtils.isPortraitScreen()) {// 竖屏显示时
            CldModeUtils.findLayerByName(this, "layList1");
            CldModeUtils.findLayerByName(this, "layList2");
            if (isAddTolayList2()) {
                mapTop = layList2Top + 100;
            } else {
                mapTop = layList1Top + 100;
            }
        }
    }

    /**
     * 显示N搜索地图中心图标
     */
    private void displayNearImg() {
        // Only nearby searches with a known location show the center marker. The double
        // coordinates are cast to long, which drops any fraction.
        if (searchType == 1
                && (CldPoiNearSearch.getInstance().getPoiNearbySearchOption() != null && CldPoiNearSearch
                        .getInstance().getPoiNearbySearchOption().location != null)) {

            HPWPoint near_center_wPoint = new HPWPoint();
            near_center_wPoint.x = (long) CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.longitude;
            near_center_wPoint.y = (long) CldPoiNearSearch.getInstance().getPoiNearbySearchOption().location.latitude;

            CldMapSurround.setNear_center_wPoint(near_center_wPoint);
            CldMapSurround.setIsDisplayNear(true);
        }
    }

    /**
     * Clears the previous search markers first, then rebuilds title, paging, filters and display
     * from the cached result for searchType. The map tab is the default unless the result's
     * show_map flag says otherwise, and the tab is applied last.
     */
    private void updateSearchData() {
        CldSearchResultUtil.clearSearchResultData();
        boolean isDisplayMap = true;
        switch (searchType) {
        case 0:
            CldSearchResult mCldSearchResult = CldPoiSearch.getInstance().getSearchResult();

            List<Object> mList = new ArrayList<Object>();
            List<Object> busList = new ArrayList<Object>();
            if (mCldSearchResult != null) {
                // A filter menu with a name supplies the title and is remembered in searchNearKey;
                // otherwise the plain keyword becomes the title and searchKey.
                if (mCldSearchResult.filter_menu != null
                        && !TextUtils.isEmpty(mCldSearchResult.filter_menu.name)) {
                    getLabel("lblTitle").setText(mCldSearchResult.filter_menu.name);
                    CldLog.d("B1", "title=" + mCldSearchResult.filter_menu.name);
                    searchNearKey = CldPoiSearch.getInstance().getPoiSearchOption().keyword;
                } else {
                    searchKey = CldPoiSearch.getInstance().getPoiSearchOption().keyword;
                    getLabel("lblTitle").setText(searchKey);
                }
                mList.addAll(CldPoiSearch.getInstance().getPoiList(CldPoiSearch.getInstance().getPageNum() - 1));
                int buslineCount = 0;
                if (mCldSearchResult.busLineResult != null) {
                    busList.addAll(mCldSearchResult.busLineResult.buslines);
                    buslineCount = mCldSearchResult.busLineResult.totalCount;
                }
                // The server's show_map flag is honored only for online keyword searches; other
                // search types keep the map tab.
                if (CldPoiSearch.getInstance().getCurrentSearchType() == SearchType.ONLINE) {
                    if(mCldSearchResult.searchInfo != null) {
                        isDisplayMap = mCldSearchResult.searchInfo.show_map;
                    }
                }
                FilterMenu filtMenu = mCldSearchResult.filter_menu;
                if (filtMenu != null && filtMenu.sub_menus != null && filtMenu.sub_menus.size() > 0) {
                    isExsitFilter = true;
                    mFilterMenu = filtMenu;
                }
                pageCapacity = CldPoiSearch.getInstance().getPageCapacity();
                int count = CldPoiSearch.getInstance().getTotalCount();
                // Example: a total of 45 at 10 per page gives 45 % 10 = 5, so 45 / 10 + 1 = 5
                // pages.
                pageCount = (count % pageCapacity == 0) ? (count / pageCapacity) : (count / pageCapacity) + 1;
                // Order matters: setSuggestionList sets the advice flags that setMapSize,
                // aotuTurnCityPrompty and updateListPosition read, and displayMapData runs last so
                // the list goes into the layer those steps chose.
                initFilter();
                setSuggestionList();
                setMapSize();
                aotuTurnCityPrompty(adviceList);
                mCldPoiSearchOption = CldPoiSearch.getInstance().getPoiSearchOption();
                updateListPosition();
                displayMapData(mList, busList, buslineCount, false);
            }
            break;
        case 1:
            // Nearby results never show the advice prompt.
            layPrompt.setVisible(false);
            mCldSearchResult = CldPoiNearSearch.getInstance().getSearchResult();
            if (mCldSearchResult != null) {
                if (mCldSearchResult.filter_menu != null
                        && !TextUtils.isEmpty(mCldSearchResult.filter_menu.name)) {
                    getLabel("lblTitle").setText(mCldSearchResult.filter_menu.name);
                    CldLog.d("B1", "title=" + mCldSearchResult.filter_menu.name);
                    searchNearKey = CldPoiNearSearch.getInstance().getPoiNearbySearchOption().keyword;
                } else {
                    searchKey = CldPoiNearSearch.getInstance().getPoiNearbySearchOption().keyword;
                    getLabel("lblTitle").setText(searchKey);
                }
                List<Object> currentList = new ArrayList<Object>();
                currentList.addAll(mCldSearchResult.pois);
                mList = new ArrayList<Object>();
                busList = new ArrayList<Object>();

                mList.addAll(mCldSearchResult.pois);
                if (mCldSearchResult.busLineResult != null) {
                    busList.addAll(mCldSearchResult.busLineResult.buslines);
                }
                pageCapacity = CldPoiNearSearch.getInstance().getPoiNearbySearchOption().pageCapacity;
                int count = CldPoiNearSearch.getInstance().getTotalCount();
                pageCount = (count % pageCapacity == 0) ? (count / pageCapacity) : (count / pageCapacity) + 1;
                FilterMenu filtMenu = mCldSearchResult.filter_menu;
                if (filtMenu != null && filtMenu.sub_menus != null && filtMenu.sub_menus.size() > 0) {
                    isExsitFilter = true;
                }
                // Unlike the keyword case, mFilterMenu is taken even when it is null or has no
                // sub-menus. initFilter then hides both filter bars for a null menu.
                mFilterMenu = filtMenu;
                initFilter();
                setMapSize();
                displayMapData(mList, busList, -1, false);
                // Without a network connection the nearby result always opens on the list tab.
                if(CldPhoneNet.isNetConnected()) {
                    if(mCldSearchResult.searchInfo != null) {
                        isDisplayMap = mCldSearchResult.searchInfo.show_map;
                    } 
                } else {
                    isDisplayMap = false;
                }
            }
            break;
        // Bus-line results have no POIs, so displayMapData gets an empty POI list and returns
        // early without drawing anything, and the list tab is chosen.
        case 2:
            searchNearKey = CldBuslineSearch.getInstance().getBusLineSearchOption().keyword;
            getLabel("lblTitle").setText(CldBuslineSearch.getInstance().getBusLineSearchOption().keyword);
            CldBuslineSearch.getInstance().setOnBuslineSearchResultListener(this);

            List<Object> mPoiList = new ArrayList<Object>();
            busList = new ArrayList<Object>();
            CldBuslineResult buslineResult = CldBuslineSearch.getInstance().getLastBusLines();
            if (buslineResult != null) {
                busList.addAll(buslineResult.buslines);
                int busLineCount = buslineResult.totalCount;
                displayMapData(mPoiList, busList, busLineCount, false);
                isDisplayMap = false;
            }
            break;
        }
        setFuctionTab(isDisplayMap);
    }

    /**
     * Shows the advice bar when there is at least one advice string. A new-city toast appears when
     * the search switched cities. The label is filled only when the first entry is a String and
     * one of the two advice flags is set; otherwise the previous label text stays.
     */
    private void aotuTurnCityPrompty(List<Object> resultList) {
        if (resultList == null) {
            layPrompt.setVisible(false);
            return;
        }
        if (resultList.size() > 0) {
            if (isHaveLocCity) {// 推荐城市时弹出Toast进行提示
                // Reads new_city through searchInfo without a null check, so this path expects
                // searchInfo to be present whenever city advice exists.
                String newCity = CldPoiSearch.getInstance().getSearchResult().searchInfo.new_city;
                if (!TextUtils.isEmpty(newCity)) {
                    newCity = "已切换至" + newCity;
                    Toast.makeText(getContext(), newCity, Toast.LENGTH_SHORT).show();
                }
            }
            Object object = resultList.get(0);
            if (object instanceof String) {
                String promtyStr = (String) object;
                HFLabelWidget lblPrompt = getLabel("lblPrompt");
                Spannable spanned = null;
                if (isHaveAdvice) {// 纠错提示
                    String promtyContent = "您是不是要找:  " + promtyStr;
                    spanned = CldModeUtils.formateName(getContext().getResources().getColor(R.color.white),
                            promtyStr, promtyContent, true);
                } else if (isHaveLocCity) {// 推荐城市搜索
                    String promtyContent = "点击切换到  " + promtyStr + "  搜索";
                    spanned = CldModeUtils.formateName(getContext().getResources().getColor(R.color.white),
                            promtyStr, promtyContent, true);
                }
                if (spanned != null) {
                    lblPrompt.setText(spanned);
                }
            }
            layPrompt.setVisible(true);
        } else {
            layPrompt.setVisible(false);
        }
    }

    /**
     * Maps the filter and advice flags to a layout case. Filter plus city comes first, then
     * filter, city, correction, and finally none. A filter combined with correction advice maps to
     * case 1.
     */
    private int getMovePositionType() {
        int currentType;
        // 0,search+all
        // 1,search
        // 2,city
        // 3,advice
        // 4,no
        if (isExsitFilter && isHaveLocCity) {
            currentType = 0;
        } else if (isExsitFilter) {
            currentType = 1;
        } else if (isHaveLocCity) {
            currentType = 2;
        } else if (isHaveAdvice) {
            currentType = 3;
        } else {
            currentType = 4;
        }
        return currentType;
    }

    /**
     * Only the "no filter, no advice" case puts the list into layList2; every other case uses
     * layList1.
     */
    private boolean isAddTolayList2() {
        boolean isAddTolayList2 = false;
        if (getMovePositionType() == 4) {
            isAddTolayList2 = true;
        }
        return isAddTolayList2;
    }

    /**
     * getMovePositionType returns only 0 to 4, so the check always passes and the layers are
     * always repositioned.
     */
    private int updateListPosition() {
        int currentType = getMovePositionType();
        if (currentType >= 0) {
            movePosition(currentType);
        }
        return currentType;
    }

    /**
     * Applies each layout case's tops and heights, starting from the base values captured in
     * initControls. Case 0 shifts the filter and list layers down by layInformationHeight and
     * shrinks layList1 by the same amount. Example: layList1 at top 200 with height 800 and a 60
     * px information layer ends at top 260 with height 740. Cases 2 and 3 apply the same values.
     */
    private void movePosition(int currentType) {
        HFLayerWidget[] layers = null;
        int[] layHeights = null;
        int[] layTops = null;
        HFBaseWidget[] baseWidgets = null;
        int[] baseHeights = null;
        int[] baseTops = null;
        switch (currentType) {
        case 0:// 筛选+推荐城市
            layers = new HFLayerWidget[] { layInformation2, layInformation, layList, layListLeft, layListRight,
                    layList1, layMiddle };
            baseWidgets = new HFBaseWidget[] { lstList, lstLeft, lstRight };
            layHeights = new int[] { layInformation2Height, layInformationHeight, layListHeight, layListLeftHeight,
                    layListRightHeight, layList1Height - layInformationHeight, layMiddleHeight };
            baseHeights = new int[] { lstListHeight, lstLeftHeight, lstRightHeight };
            layTops = new int[] { layInformation2Top + layInformationHeight, layInformationTop + layInformationHeight,
                    layListTop + layInformationHeight, layListLeftTop + layInformationHeight,
                    layListRightTop + layInformationHeight, layList1Top + layInformationHeight,
                    layMiddleTop + layInformationHeight };
            baseTops = new int[] { lstListTop + layInformationHeight, lstLeftTop + layInformationHeight,
                    lstRightTop + layInformationHeight };
            break;
        case 1:// 筛选
            layers = new HFLayerWidget[] { layInformation2, layInformation, layList, layListLeft, layListRight,
                    layList1 };
            baseWidgets = new HFBaseWidget[] { lstList, lstLeft, lstRight };
            layHeights = new int[] { layInformation2Height, layInformationHeight, layListHeight, layListLeftHeight,
                    layListRightHeight, layList1Height };
            baseHeights = new int[] { lstListHeight, lstLeftHeight, lstRightHeight };
            layTops = new int[] { layInformation2Top, layInformationTop, layListTop, layListLeftTop,
                    layListRightTop, layList1Top };
            baseTops = new int[] { lstListTop, lstLeftTop, lstRightTop };
            break;
        case 2:// 推荐城市
            layers = new HFLayerWidget[] { layList1, layMiddle };
            layHeights = new int[] { layList1Height, layMiddleHeight };
            layTops = new int[] { layList1Top, layMiddleTop + layInformationHeight };
            break;
        case 3:// 纠错
            layers = new HFLayerWidget[] { layList1, layMiddle };
            layHeights = new int[] { layList1Height, layMiddleHeight };
            layTops = new int[] { layList1Top, layMiddleTop + layInformationHeight };
            break;
        case 4:// 无筛选和提示
            layers = new HFLayerWidget[] { layList2 };
            layHeights = new int[] { layList2Height };
            layTops = new int[] { layList2Top };
            break;
        }
        // A fresh bound is copied from the current one and only top and height are replaced, so
        // left and width stay as laid out.
        if (layers != null && layHeights != null && layTops != null) {
            for (int i = 0; i < layers.length; i++) {
                HFLayerWidget layerWidget = layers[i];
                HFWidgetBound layerBound = new HFWidgetBound();
                HFWidgetBound layerBoundSource = layerWidget.getBound();
                layerBound.setBound(layerBoundSource);
                layerBound.setTop(layTops[i]);
                layerBound.setHeight(layHeights[i]);
                layerWidget.setBound(layerBound);
            }
        }
        // Only cases 0 and 1 move the three filter list widgets; in the other cases they keep
        // their current bounds.
        if (baseWidgets != null && baseHeights != null && baseTops != null) {
            for (int i = 0; i < baseWidgets.length; i++) {
                HFBaseWidget baseWidget = baseWidgets[i];
                HFWidgetBound baseBound = new HFWidgetBound();
                HFWidgetBound baseBoundSource = baseWidget.getBound();
                baseBound.setBound(baseBoundSource);
                baseBound.setTop(baseTops[i]);
                baseBound.setHeight(baseHeights[i]);
                baseWidget.setBound(baseBound);
            }
        }
    }

    /**
     * Rebuilt only on page 1 of a keyword search. Both advice flags reset first. Only correction
     * and city advice types count, and empty strings are skipped. If advices is null, the previous
     * adviceList is kept, and on later pages it is returned unchanged.
     */
    private List<Object> setSuggestionList() {
        if (searchType == 0 && currentPage == 1) {
            isHaveAdvice = false;
            isHaveLocCity = false;
            if (CldPoiSearch.getInstance().getSearchResult() != null) {
                List<QueryAdvice> adviceAll = CldPoiSearch.getInstance().getSearchResult().advices;
                if (adviceAll != null) {
                    adviceList.clear();
                    for (int i = 0; i < adviceAll.size(); i++) {
                        QueryAdvice mQueryAdvice = adviceAll.get(i);
                        AdviceType mAdviceType = adviceAll.get(i).type;
                        if (mAdviceType == AdviceType.ADVICE_CORRECT
                                || mAdviceType == AdviceType.ADVICE_CITY) {
                            for (int j = 0; j < mQueryAdvice.advice.size(); j++) {
                                if (!TextUtils.isEmpty(mQueryAdvice.advice.get(j))) {
                                    if (mAdviceType == AdviceType.ADVICE_CORRECT) {
                                        isHaveAdvice = true;
                                    } else {
                                        isHaveLocCity = true;
                                    }
                                    adviceList.add(mQueryAdvice.advice.get(j));
                                }
                            }
                        }
                    }
                }
            }
        }
        return adviceList;
    }

    /**
     * Routes a page, filter or advice request to the searcher for searchType; bus-line mode starts
     * no search.
     */
    private void searchByKey(int pageNum, String searchCity, String searchKey,
            FilterMenu mFilterMenu) {
        switch (searchType) {
        case 0:
            poiSearchKey(pageNum, searchCity, searchKey, mFilterMenu);
            break;
        case 1:
            CldLog.i("-searchNearKey-" + searchNearKey);
            // A non-null menu is stored in the static field so later paging calls, which pass
            // null, reuse it.
            if (null != mFilterMenu) {
                filterMenu = mFilterMenu;
                searchNear(pageNum, mFilterMenu);
            } else {
                searchNear(pageNum, filterMenu);
            }
            break;
        case 2:
            break;
        }
    }

    /**
     * Reuses the singleton's nearby option unless it is missing or its keyword differs from
     * searchNearKey, then falls back to the onInit snapshot. Page size is fixed at 10. The
     * filter's params replace the key/value list, and the menu is set even when null, which clears
     * any earlier menu.
     */
    private void searchNear(int pageNum, FilterMenu mFilterMenu) {
        CldPoiNearSearchOption poiNearbySearchOption = CldPoiNearSearch.getInstance()
                .getPoiNearbySearchOption();
        if (poiNearbySearchOption == null || !poiNearbySearchOption.keyword.equals(searchNearKey)) {
            poiNearbySearchOption = nearSearchOption;
        }
        poiNearbySearchOption.pageCapacity = 10;
        poiNearbySearchOption.pageNum = pageNum;
        if (mFilterMenu != null) {
            searchNearKey = "";
        }
        if (mFilterMenu != null) {
            poiNearbySearchOption.lstOfKv = mFilterMenu.params;
        }
        // Filter searches ask for page 0. Paging asks for currentPage or currentPage - 2, both at
        // least 1 when currentPage >= 2, so a zero page number marks a filter request.
        if ((pageNum == 0)) {
            isFilter = true;
        } else {
            isFilter = false;
        }
        poiNearbySearchOption.menu = mFilterMenu;
        CldPoiNearSearch.getInstance().searchNearby(poiNearbySearchOption);
    }

    @Override
    public void onResume() {
        CldLog.p("onResumeonResumeonResume");
        CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("searchResultTag", true);
        CldKclanUtil.initTmcSwitch(this);
        CldMapSurround.setIsDisplayNear(true);
        CldSearchResultUtil.setSearchMarkerShowVisible(true);
        CldStatisticUtils.statisticSearchInit();
        super.onResume();
    }

    @Override
    protected boolean onReEnter() {
        setTabStatus();
        if (mMapView.getCursorMode() == 0) {
            mMapView.setCursorMode(1);
            CldLocationUtil.setPositionDrawable(CldModeB1.this, 0);
            if (mCurrentPoiInfo != null && mCurrentPoiInfo instanceof CldPoiInfo) {
                setMapCenter(((CldPoiInfo) mCurrentPoiInfo).getX(), ((CldPoiInfo) mCurrentPoiInfo).getY(), true);
                CldLocationUtil.setPositionDrawable(CldModeB1.this, 0);
            }
        }
        setMapSize();
        CldSearchResultUtil.clearSearchResultData();
        // Markers are redrawn from the group list, so even when the pager shows a parent's
        // children, the map keeps the group's markers.
        if (currentGroupPoiList != null && currentGroupPoiList.size() > 0) {
            CldSearchResultUtil.searchResult(currentGroupPoiList);
        }
        int size = currentPoiList.size();
        if (size > 0) {
            // With a child selected, currentPoiList holds the children, so the child index is
            // used; otherwise the group index is used. Out-of-range indexes leave the earlier
            // selection in place.
            if (currentChildIndex >= 0) {
                if (currentPoiList.size() > currentChildIndex) {
                    mCurrentPoiInfo = currentPoiList.get(currentChildIndex);
                }
            } else {
                if (currentPoiList.size() > currentIndex) {
                    mCurrentPoiInfo = currentPoiList.get(currentIndex);
                }
            }
        }
        CldSearchResultUtil.setSelectImg(currentIndex, currentChildIndex);
        if (mCurrentPoiInfo != null && mCurrentPoiInfo instanceof CldPoiInfo) {
            setMapCenter(((CldPoiInfo) mCurrentPoiInfo).getX(), ((CldPoiInfo) mCurrentPoiInfo).getY(), true);
        }
        CldKclanUtil.setKFellowVisible(false);
        CldKclanUtil.setRcEventVisible(false);
        CldLog.p("onReEnteronReEnter");
        // From now on cursor moves imgSwitch instantly and fixes its bound, instead of animating
        // for 200 ms.
        isReturn = true;
        CldSearchResultUtil.setSearchMarkerShowVisible(true);
        CldMapSurround.setIsDisplayNear(true);
        switch (searchType) {
        case 0:
            CldPoiSearch.getInstance().setPoiSearchListner(this);
            break;
        case 1:
            CldPoiNearSearch.getInstance().setPoiSearchListner(this);
            break;
        }
        CldBuslineSearch.getInstance().setOnBuslineSearchResultListener(this);
        mMapWidget.update(true);
        setFuctionTab(isShowMap);
        return super.onReEnter();
    }

    /**
     * Rebuilds markers and pager selection from currentPoiList at currentIndex. currentPoiList
     * must hold more than currentIndex items, or the get call throws.
     */
    private void updateData() {
        setFuctionTab(isShowMap);
        switch (searchType) {
        case 0:
            CldPoiNearSearch.getInstance().setPoiSearchListner(this);
            break;
        case 1:
            CldPoiNearSearch.getInstance().setPoiSearchListner(this);
            break;
        }
        CldBuslineSearch.getInstance().setOnBuslineSearchResultListener(this);

        CldSearchResultUtil.clearSearchResultData();
        CldSearchResultUtil.searchResult(currentPoiList);
        mCurrentPoiInfo = currentPoiList.get(currentIndex);
        CldSearchResultUtil.setSelectImg(currentIndex, -1);
        CldPoiSearchUtil.displayPageIndex(currentIndex, layResults, currentPoiList);

        mMapWidget.update(true);
        onUpdate();
    }

    /**
     * Map setup: cursor mode 1, angle view 0 and 3D buildings off. The message listener is set
     * even when no map widget exists.
     */
    private void initMapView() {
        mMapWidget = getMapWidget();
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1);
            CldMapApi.setMapAngleView(0);
            CldModeUtils.updateBuildShow(false);
        }
        CldKclanUtil.setKFellowVisible(false);
        CldKclanUtil.setRcEventVisible(false);
        setOnMessageListener(new HMIOnMessageListener());
    }

    /** 关闭推荐城市、纠错 */
    private void closeAdvice() {
        isHaveAdvice = false;
        isHaveLocCity = false;
        boolean isDisplayMap = false;
        // The map tab is shown only when neither list layer is both visible and non-empty, so a
        // user already on the list stays on it.
        if ((!layList1.getVisible() || layList1.getChildCount() <= 0)
                && (!layList2.getVisible() || layList2.getChildCount() <= 0)) {
            isDisplayMap = true;
        }
        boolean isDisplayFoot = true;
        if (imgPull.getVisibility() != View.VISIBLE || lblPull.getVisibility() != View.VISIBLE) {
            isDisplayFoot = false;
        }
        if (isExsitFilter) {
            movePosition(1);
            // Setting adapt to null makes displayList inflate a new list view and add it to the
            // layer isAddTolayList2 now picks, since the advice flags are already cleared.
            if (layList1.getChildCount() == 0 && adapt != null) {
                List<Object> list = new ArrayList<Object>();
                list.addAll(adapt.getList());
                int busItem = adapt.getDisplayBusItem();
                adapt = null;
                displayList(list, busItem);
            }
        } else {
            movePosition(4);
            if (layList2.getChildCount() == 0 && adapt != null) {
                List<Object> list = new ArrayList<Object>();
                list.addAll(adapt.getList());
                int busItem = adapt.getDisplayBusItem();
                adapt = null;
                displayList(list, busItem);
            }
        }
        if (!isDisplayFoot) {
            imgPull.setVisibility(View.GONE);
            lblPull.setVisibility(View.GONE);
        } else {
            imgPull.setVisibility(View.VISIBLE);
            lblPull.setVisibility(View.VISIBLE);
        }
        setFuctionTab(isDisplayMap);
        layPrompt.setVisible(false);
    }

    /**
     * Handles a tap on a result marker. The first marker's bundle says which item it is: drawIndex
     * for a group item, or parentIndex with childIndex for a sub-POI. The pager and selection are
     * then synced the same way the pager callback syncs them, and the map is recentered if needed.
     */
    private void onClickSearchResultMark(List<MapMarker> list) {
        MapMarker mMapMarker = list.get(0);
        mCurrentPoiInfo = mMapMarker.getDataEx();
        Bundle b = mMapMarker.getBundle();
        int parentIndex = b.getInt("parentIndex", -1);
        int childIndex = b.getInt("childIndex", -1);
        int drawIndex = b.getInt("drawIndex", -1);
        if (parentIndex >= 0 || childIndex >= 0 || drawIndex >= 0) {
            if (drawIndex >= 0) {
                // When a child list is open, a group marker tap first restores the group list into
                // the pager.
                if (currentChildIndex >= 0) {
                    currentChildPoiList.clear();
                    currentPoiList.clear();
                    currentPoiList.addAll(currentGroupPoiList);
                    currentChildIndex = -1;
                    currentIndex = drawIndex;
                    CldPoiSearchUtil.addSearchDetailLsv(layResults, currentPoiList, getContext(), layResults
                            .getBound().getHeight(), mOnUpdateActivity, false, drawIndex, null);
                } else {
                    // Tapping the marker that is already selected returns at once, without
                    // recentering or redrawing.
                    if (currentIndex == drawIndex) {
                        return;
                    }
                    currentIndex = drawIndex;
                    currentChildIndex = -1;
                }
                CldPoiSearchUtil.displayPageIndex(drawIndex, layResults, currentPoiList);
                CldSearchResultUtil.setSelectImg(drawIndex, -1);
                mCurrentPoiInfo = currentPoiList.get(drawIndex);
            } else if (parentIndex >= 0 && childIndex >= 0) {
                if ((currentGroupPoiList.size() > 0) && (currentGroupPoiList.size() > parentIndex)
                        && (currentGroupPoiList.get(parentIndex) instanceof CldPoiInfo)) {
                    CldPoiInfo mCldPoiInfo = (CldPoiInfo) currentGroupPoiList.get(parentIndex);
                    // 如果相同的父元素下又点击子元素，则只是选中子项
                    if ((currentIndex == parentIndex) && (currentChildPoiList.size() != 0) && (currentChildIndex >= 0)) {
                        currentIndex = parentIndex;
                        currentChildIndex = childIndex;
                        CldPoiSearchUtil.displayPageIndex(childIndex, layResults, currentPoiList);
                    } else {
                        // A parent without sub-POIs leaves the selection unchanged.
                        if (mCldPoiInfo.subPois.pois.size() <= 0) {
                            return;
                        }
                        currentChildPoiList.clear();
                        currentChildPoiList.addAll(mCldPoiInfo.subPois.pois);// 记录当前子元素
                        currentPoiList.clear();
                        currentPoiList.addAll(mCldPoiInfo.subPois.pois);
                        currentIndex = parentIndex;
                        currentChildIndex = childIndex;
                        CldPoiSearchUtil.addSearchChildLsv(layResults, currentPoiList, getContext(),
                                layResults.getBound().getHeight(), parentIndex, childIndex, mOnUpdateActivity, null);
                        CldPoiSearchUtil.displayPageIndex(childIndex, layResults, currentPoiList);
                    }
                    CldSearchResultUtil.setSelectImg(parentIndex, childIndex);
                    mCurrentPoiInfo = currentPoiList.get(childIndex);
                }
            }
            if (mMapView.getCursorMode() == 0) {
                mMapView.setCursorMode(1);
            }
            // The cast expects the marker data to be a CldPoiInfo. The view recenters only when
            // isMoveToMapCenter asks for it; otherwise it just redraws.
            if (CldPoiSearchUtil.isMoveToMapCenter(mapLeft, mapRight, mapTop, mapBottom,
                    ((CldPoiInfo) mCurrentPoiInfo).getX(), ((CldPoiInfo) mCurrentPoiInfo).getY())) {
                setMapCenter(((CldPoiInfo) mCurrentPoiInfo).getX(), ((CldPoiInfo) mCurrentPoiInfo).getY(), true);
            } else {
                mMapWidget.update(true);
            }
        }
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
        CldModeUtils.initCommonControls(this, mClickListener);
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft");
        bindControl(WIDGET_ID_BTN_MAP, "btnMap");
        bindControl(WIDGET_ID_BTN_LIST, "btnList");
        bindControl(WIDGET_ID_BTN_CLOSE, "btnRight");

        bindControl(WIDGET_ID_BTN_FILTER, "btnNear");
        bindControl(WIDGET_ID_BTN_FILTER + 1, "btnAll");
        bindControl(WIDGET_ID_BTN_FILTER + 2, "btnSort");
        bindControl(WIDGET_ID_BTN_FILTER + 3, "btnCity");
        bindControl(WIDGET_ID_BTN_FILTER + 4, "btnSort1");
        // 纠错图片
        CldModeUtils.initControl(WIDGET_ID_IMG_PROMPTY, this, "imgPrompt", mClickListener);
        CldModeUtils.initControl(WIDGET_ID_IMG_PROMPTY_CLOSE, this, "btnClose2", mClickListener);
        // Reuses the prompt image id, so tapping the advice text acts like tapping its image.
        CldModeUtils.initControl(WIDGET_ID_IMG_PROMPTY, this, "lblPrompt", mClickListener);
        // 背景
        CldModeUtils.initControl(WIDGET_ID_IMG_ASHES, this, "imgAshes", mClickListener);
        imgAshes = getImage("imgAshes");
        // 层
        layInformation2 = getLayer("layInformation2");
        layListRight = getLayer("LayListRight");
        layListLeft = getLayer("LayListLeft");
        layList = getLayer("layList");
        layInformation2.setVisible(false);
        imgBGNavigation = getImage("imgBGNavigation");
        layResults = getLayer("layResults");
        layPOI = getLayer("layPOI");
        layInformation = getLayer("layInformation");
        layList1 = getLayer("layList1");
        layList2 = getLayer("layList2");
        layMiddle = getLayer("layMiddle");
        layBottom = getLayer("layBottom");
        layPage = getLayer("layPage");
        layPrompt = getLayer("layPrompt");
        lstLeft = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstLeft");
        lstRight = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstRight");
        lstList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstList");

        // The constructor argument tells the listener which list it serves: 0 middle, 1 left, 2
        // right.
        lstLeft.setOnGroupClickListener(new HMIPlaceListGroupClickListener(1));
        lstRight.setOnGroupClickListener(new HMIPlaceListGroupClickListener(2));
        lstList.setOnGroupClickListener(new HMIPlaceListGroupClickListener(0));
        layResults.setVisible(true);
        imgAshes.setVisible(false);
        layList1.setVisible(false);
        layPage.setVisible(false);
        layList2.setVisible(false);
        layPOI.setVisible(false);
        layInformation.setVisible(false);
        layList.setVisible(false);
        layListLeft.setVisible(false);
        layListRight.setVisible(false);
        layResultsHeight = layResults.getBound().getHeight();
        imgBGNavigation.setVisible(false);
        CldLog.p("layResultsHeight  =" + layResultsHeight);
        HFLayerWidget layTitlebar = getLayer("layTitlebar");
        titleBottom = layTitlebar.getBottom();
        layPromptTop = layPrompt.getBound().getTop();
        layPromptHeight = layPrompt.getBound().getHeight();
        layInformation2Top = layInformation2.getBound().getTop();
        layInformation2Height = layInformation2.getBound().getHeight();
        layInformationTop = layInformation.getBound().getTop();
        layInformationHeight = layInformation.getBound().getHeight();
        layListTop = layList.getBound().getTop();
        layListHeight = layList.getBound().getHeight();
        layListLeftTop = layListLeft.getBound().getTop();
        layListLeftHeight = layListLeft.getBound().getHeight();
        layListRightTop = layListRight.getBound().getTop();
        layListRightHeight = layListRight.getBound().getHeight();
        layList1Top = layList1.getBound().getTop();
        layList1Height = layList1.getBound().getHeight();
        layList2Top = layList2.getBound().getTop();
        layList2Height = layList2.getBound().getHeight();
        lstListTop = lstList.getBound().getTop();
        lstListHeight = lstList.getBound().getHeight();
        lstLeftTop = lstLeft.getBound().getTop();
        lstLeftHeight = lstLeft.getBound().getHeight();
        lstRightTop = lstRight.getBound().getTop();
        lstRightHeight = lstRight.getBound().getHeight();
        layMiddleTop = layMiddle.getBound().getTop();
        layMiddleHeight = layMiddle.getBound().getHeight();
        HFImageWidget imgSwitch = getImage("imgSwitch");
        // Resting left edge of the tab cursor under the map tab; the list position is this value
        // plus half the screen width.
        imgSwitchLeft = imgSwitch.getBound().getLeft();

        return true;
    }

    // 地图和列表互相切换
    private void setFuctionTab(boolean isMap) {
        HFButtonWidget btnMap = ((HFButtonWidget) this.findWidgetById(WIDGET_ID_BTN_MAP));
        HFButtonWidget btnList = ((HFButtonWidget) this.findWidgetById(WIDGET_ID_BTN_LIST));
        if (isMap) {
            btnMap.setSelected(true);
            btnList.setSelected(false);
            cursor(0);
            layList.setVisible(false);
            layListLeft.setVisible(false);
            layListRight.setVisible(false);
            layResults.setVisible(true);
            layList1.setVisible(false);
            layList2.setVisible(false);
            imgBGNavigation.setVisible(false);
            layMiddle.setVisible(true);
            layBottom.setVisible(true);
            layInformation.setVisible(false);
            layInformation2.setVisible(false);
        } else {
            btnMap.setSelected(false);
            btnList.setSelected(true);
            cursor(1);
            layList.setVisible(false);
            layResults.setVisible(false);
            layMiddle.setVisible(false);
            // Only menus with exactly 3 or 2 sub-menus show a filter bar; any other count leaves
            // both bars as they were.
            if (isExsitFilter) {
                if(mFilterMenu != null && mFilterMenu.sub_menus != null) {
                if(mFilterMenu.sub_menus.size() == 3) {
                    layInformation2.setVisible(false);
                    layInformation.setVisible(true);
                } else if(mFilterMenu.sub_menus.size() == 2) {
                    layInformation2.setVisible(true);
                    layInformation.setVisible(false);
                }
                }
            } 
            if (isExsitFilter && isHaveLocCity) {
                layList1.setVisible(true);
                layList2.setVisible(false);
            } else if (isExsitFilter) {
                layList1.setVisible(true);
                layList2.setVisible(false);
            } else if (isHaveLocCity) {
                layList1.setVisible(true);
                layList2.setVisible(false);
            } else if (isHaveAdvice) {
                layList1.setVisible(true);
                layList2.setVisible(false);
            } else {
                layList1.setVisible(true);
                layList2.setVisible(true);
            }
            layBottom.setVisible(false);
            imgBGNavigation.setVisible(true);
        }
        // Closes any open dropdown so switching tabs never leaves one showing.
        displayIndex = -1;
        setSelectFilter();
        imgAshes.setVisible(false);
    }

    /**
     * 地图和列表互相切换时光标移动动画
     * 
     * @param index
     */
    private void cursor(int index) {
        int len = screenWidth / 2;
        HFImageWidget imgSwitch = getImage("imgSwitch");
        int left = imgSwitch.getBound().getLeft();
        CldLog.p("len=" + len + "----left = " + left);
        HFWidgetBound imgSwitchBound = new HFWidgetBound();
        HFWidgetBound imgSwitchBoundSource = imgSwitch.getBound();
        imgSwitchBound.setBound(imgSwitchBoundSource);
        if (index == 0) {
            if (!isShowMap) {
                isShowMap = true;
                float fromX = len;
                float toX = 0;
                TranslateAnimation switchAnim = new TranslateAnimation(fromX, toX, 0, 0);
                // After onReEnter the move is instant and the bound is set directly, so the
                // cursor's real bound matches where it is drawn.
                if (isReturn) {
                    switchAnim.setDuration(0);
                } else {
                    switchAnim.setDuration(200);
                }
                switchAnim.setFillAfter(true);
                 ((ImageView) imgSwitch.getObject()).startAnimation(switchAnim);
                 if (isReturn) {
                     imgSwitchBound.setLeft(imgSwitchLeft);
                     imgSwitch.setBound(imgSwitchBound);
                }
            }
        } else {
            if (isShowMap) {
                isShowMap = false;
                float fromX = 0;
                float toX = len;
                TranslateAnimation switchAnim = new TranslateAnimation(fromX, toX, 0, 0);
                if (isReturn) {
                    switchAnim.setDuration(0);
                } else {
                    switchAnim.setDuration(200);
                }
                switchAnim.setFillAfter(true);
                 ((ImageView) imgSwitch.getObject()).startAnimation(switchAnim);
                 if (isReturn) {
                     imgSwitchBound.setLeft(imgSwitchLeft + len);
                     imgSwitch.setBound(imgSwitchBound);
                }
            }
        }
    }

    @Override
    public boolean onUpdate() {
        CldMapSurround.drawScal();
        mMapWidget.update(true);
        return super.onUpdate();
    }

    private void updateScal() {
        CldMapSurround.drawScal();
        mMapWidget.update(true);
    }

    /**
     * Builds the dropdown data for the open filter button as {items, type, selected index,
     * right-hand items}. It returns null without a menu. type becomes 1 when any item has
     * sub-menus; an item with a checked sub-menu entry returns at once with that item's index and
     * its sub-menus as the right-hand list. Example: a checked entry under item 2 gives {items, 1,
     * 2, item 2's sub-menus}.
     */
    private Object[] getFilterData() {
        Object[] objects = new Object[4];
        List<Object> list = new ArrayList<Object>();
        List<Object> rlist = new ArrayList<Object>();
        int selectIndex = -1;
        switch (searchType) {
        case 0:
            if (mFilterMenu == null) {
                mFilterMenu = CldPoiSearch.getInstance().getSearchResult().filter_menu;
            }
            break;
        case 1:
            if (mFilterMenu == null) {
                mFilterMenu = CldPoiNearSearch.getInstance().getSearchResult().filter_menu;
            }
            break;
        }
        if (mFilterMenu == null) {
            return null;
        }
        int type = 0;
        List<FilterMenu> subMenuList = mFilterMenu.sub_menus;
        // With no dropdown open (displayIndex -1), an empty list with type 0 and index -1 is
        // returned.
        if (subMenuList != null && subMenuList.size() > 0 && subMenuList.size() > displayIndex && displayIndex >= 0) {
            FilterMenu secondFilter = subMenuList.get(displayIndex);
            list.addAll(secondFilter.sub_menus);
            for (int i = 0; i < secondFilter.sub_menus.size(); i++) {
                FilterMenu thirdFilter = secondFilter.sub_menus.get(i);
                if (thirdFilter.checked) {
                    selectIndex = i;
                }
                if (thirdFilter.sub_menus != null && thirdFilter.sub_menus.size() > 0) {
                    if (type != 1) {
                        type = 1;
                    }
                    for (int j = 0; j < thirdFilter.sub_menus.size(); j++) {
                        FilterMenu fourFilter = thirdFilter.sub_menus.get(j);
                        if (fourFilter.checked) {
                            rlist.addAll(thirdFilter.sub_menus);
                            objects[0] = list;
                            objects[1] = type;
                            objects[2] = i;
                            objects[3] = rlist;
                            return objects;
                        }
                    }
                }
            }
        }
        objects[0] = list;
        objects[1] = type;
        objects[2] = selectIndex;
        objects[3] = rlist;
        return objects;
    }

    /**
     * Shows one page of results. On a first search with a preferred count smaller than the page,
     * only the first preferredCount POIs go to markers and pager, and the list gets them plus a
     * "view all N results" entry. Otherwise the whole page is used. Bus lines always come first in
     * the list, and the first POI is selected and centered.
     */
    private void displayMapData(List<Object> poiList, List<Object> busList, int busLineCount, boolean isUpdate) {
        CldLog.i("cldlog cp---", "busLineCount=" + busLineCount);
        List<Object> displayList = new ArrayList<Object>();
        int displayBusCount = 0;
        // An empty POI list returns before any state changes, so the previous markers, pager and
        // list stay.
        if (poiList == null || poiList.size() <= 0) {
            return;
        }
        int preferredCount = -1;
        int count = -1;
        switch (searchType) {
        case 0:
            preferredCount = CldPoiSearch.getInstance().getPreferredCount();
            count = CldPoiSearch.getInstance().getTotalCount();
            break;
        case 1:
            preferredCount = CldPoiNearSearch.getInstance().getPreferredCount();
            count = CldPoiNearSearch.getInstance().getTotalCount();
            break;
        case 2:
            break;
        }
        currentIndex = 0;
        if ((preferredCount > 0 && preferredCount < (poiList.size())) || preferredCount <= 0) {
            if (isFirstSearch) {
                if (busList != null && busList.size() > 0) {
                    // At most two bus lines are listed. Example: a total of 5 shows the first two
                    // plus the "view all lines" entry, so displayBusCount is 3. A total of 2 or
                    // less lists every returned line.
                    if (busLineCount <= 2) {
                        displayBusCount = busList.size();
                        displayList.addAll(busList);
                    } else {
                        displayList.addAll(busList.subList(0, 2));
                        displayList.add("查看全部相关线路>>");
                        displayBusCount = 3;
                    }
                }
                // Example: preferredCount 3 with 10 POIs shows 3 markers and 3 pager pages, with
                // the list holding 3 POIs and "view all" with the total count.
                if (preferredCount > 0 && (poiList.size()) > preferredCount) {
                    currentPoiList.clear();
                    currentPoiList.addAll(poiList.subList(0, preferredCount));
                    currentGroupPoiList.clear();
                    currentGroupPoiList.addAll(poiList.subList(0, preferredCount));
                    currentChildPoiList.clear();
                    displayList.addAll(poiList.subList(0, preferredCount));
                    displayList.add("点击查看全部" + count + "条结果");
                    CldSearchResultUtil.searchResult(poiList.subList(0, preferredCount));
                    CldPoiSearchUtil.addSearchDetailLsv(layResults, poiList.subList(0, preferredCount),
                            getContext(), layResults.getBound().getHeight(), mOnUpdateActivity, false,
                            poiList.subList(0, preferredCount).size(), null);
                    mCurrentPoiInfo = poiList.get(0);
                    CldSearchResultUtil.setSelectImg(0, -1);
                    zoomToFitSize(poiList.subList(0, preferredCount), false);
                    CldSearchSpec.CldPoiInfo poi = (CldSearchSpec.CldPoiInfo) mCurrentPoiInfo;
                    setMapCenter(poi.getX(), poi.getY(), isUpdate);
                    displayList(displayList, displayBusCount);
                    return;
                } else if (preferredCount <= 0) {
                    if (displayList.size() > 0) {
                        displayList.add("点击查看全部" + count + "条结果");
                        displayList(displayList, displayBusCount);
                        return;
                    }
                }
            }
        }
        // Full-page path. The group and current lists both get the page, and any child list is
        // dropped.
        currentPoiList.clear();
        currentPoiList.addAll(poiList);
        currentGroupPoiList.clear();
        currentGroupPoiList.addAll(poiList);
        currentChildPoiList.clear();
        CldSearchResultUtil.searchResult(poiList);
        CldPoiSearchUtil.addSearchDetailLsv(layResults, poiList, getContext(), layResults.getBound().getHeight(),
                mOnUpdateActivity, false, 0, null);
        mCurrentPoiInfo = poiList.get(0);
        CldSearchResultUtil.setSelectImg(0, -1);
        zoomToFitSize(poiList, false);
        CldSearchSpec.CldPoiInfo poi = (CldSearchSpec.CldPoiInfo) mCurrentPoiInfo;
        setMapCenter(poi.getX(), poi.getY(), isUpdate);
        if (busList != null && busList.size() > 0) {
            if (busLineCount <= 2) {
                displayBusCount = busList.size();
                displayList.addAll(busList);
            } else {
                displayList.addAll(busList.subList(0, 2));
                displayList.add("查看全部相关线路>>");
                displayBusCount = 3;
            }
            displayList.addAll(poiList);
        } else {
            displayList.addAll(poiList);
        }
        displayList(displayList, displayBusCount);
    }

    /**
     * Fits the map to the bounding box of the first item's sub-POIs and of every item in the list;
     * all items must be CldPoiInfo. The usable height is the screen height minus the list layer's
     * top and the pager's height. With isAdd, one item zooms to level 2 and several zoom to the
     * fitted scale plus one.
     */
    private void zoomToFitSize(List<Object> list, boolean isAdd) {
        if (list.size() > 0) {
            CldPoiInfo mPoiInfo = (CldPoiInfo) list.get(0);
            int maxX = mPoiInfo.getX();
            int minX = maxX;
            int maxY = mPoiInfo.getY();
            int minY = maxY;
            if ((mPoiInfo.subPois != null && mPoiInfo.subPois.pois != null) && (mPoiInfo.subPois.pois.size() > 0)) {
                for (int i = 0; i < mPoiInfo.subPois.pois.size(); i++) {
                    CldPoiInfo subPoi = mPoiInfo.subPois.pois.get(i);
                    if (subPoi.getX() < minX) {
                        minX = subPoi.getX();
                    }
                    if (subPoi.getX() > maxX) {
                        maxX = subPoi.getX();
                    }
                    if (subPoi.getY() < minY) {
                        minY = subPoi.getY();
                    }
                    if (subPoi.getY() > maxY) {
                        maxY = subPoi.getY();
                    }
                }
            }
            // Starts at index 1 because the first item already seeded the box; the sub-POIs of
            // other items are not included.
            for (int i = 1; i < list.size(); i++) {
                CldPoiInfo poiInfo = (CldPoiInfo) list.get(i);
                if (poiInfo.getX() < minX) {
                    minX = poiInfo.getX();
                }
                if (poiInfo.getX() > maxX) {
                    maxX = poiInfo.getX();
                }
                if (poiInfo.getY() < minY) {
                    minY = poiInfo.getY();
                }
                if (poiInfo.getY() > maxY) {
                    maxY = poiInfo.getY();
                }
            }
            HFWidgetBound bound = null;
            if (layList1.getVisible()) {
                bound = layList1.getBound();
            } else {
                bound = layList2.getBound();
            }
            if (isAdd) {
                if (list.size() == 1) {
                    CldMapApi.setZoomLevel(2);
                } else if (list.size() > 1) {
                    int scalLevel = CldMapApi.getProperScal(minX, maxX, minY, maxY, HFModesManager.getScreenWidth(),
                            HFModesManager.getScreenHeight() - bound.getTop() - layResults.getBound().getHeight(), 8);
                    CldMapApi.zoomProperScal(minX, maxX, minY, maxY, HFModesManager.getScreenWidth(),
                            HFModesManager.getScreenHeight() - bound.getTop() - layResults.getBound().getHeight(),
                            true, 8);
                    CldMapApi.setZoomLevel(scalLevel + 1);
                }
            } else {
                CldMapApi.zoomProperScal(minX, maxX, minY, maxY, HFModesManager.getScreenWidth(),
                        HFModesManager.getScreenHeight() - bound.getTop() - layResults.getBound().getHeight(), true, 8);
            }
            updateScal();
        }
    }

    @Override
    protected boolean onClose() {
        CldMapSurround.setIsDisplayNear(false);
        CldMapSurround.setNear_center_wPoint(null);
        CldSearchResultUtil.setSearchMarkerShowVisible(true);
        CldSearchResultUtil.clearSearchResultData();
        CldKclanUtil.setKFellowVisible(true);
        CldKclanUtil.setRcEventVisible(true);
        Long costTime = CldStatisticUtils.getSearchExitTime();
        if (CldNvStatistics.mbSearch)
        	CldNvStatistics.onEvent("eSearchExit_Time_Event", costTime.toString());
        CldNvStatistics.setPOISearch(-1, null);
        CldLog.i("B1", "onClose search cost time = " + costTime);
        CldVoiceApi.PlayVoice(".", -1);
        CldStatisticUtils.onExitRouteResult();
        return super.onClose();
    }

    /**
     * Resets the pull-to-refresh header and footer text for currentPage. The footer is left alone
     * on the first page when setFootStatus has hidden it. The last page says there is nothing
     * more, and page 1 says there is no previous page.
     */
    private void updateHeadAndFoot() {
        if (imgPull == null || imgDrop == null) {
            return;
        }
        imgPull.clearAnimation();
        imgDrop.clearAnimation();
        setFootStatus();
        // setFootStatus runs first because its hide decision is what this check reads.
        if (!(currentPage == 1
                && imgPull.getVisibility() == View.GONE && lblPull.getVisibility() == View.GONE)) {
            if (currentPage >= pageCount) {
                lblPull.setText("没有更多结果啦~");
                imgPull.setVisibility(View.GONE);
            } else {
                lblPull.setText("上拉加载第" + (currentPage + 1) + "页");
                imgPull.setImageDrawable(HFModesManager.getDrawable(44250));
                imgPull.setVisibility(View.VISIBLE);
                imgPull.startAnimation(mArrowAnim);
            }
        }
        if (currentPage <= 1) {
            lblDrop.setText("当前是第一页，没有上一页~");
            imgDrop.setVisibility(View.GONE);
        } else {
            lblDrop.setText("下拉加载第" + (currentPage - 1) + "页");
            imgDrop.setImageDrawable(HFModesManager.getDrawable(44260));
            imgDrop.setVisibility(View.VISIBLE);
            imgDrop.startAnimation(mArrowAnim);
        }
    }

    /**
     * On the first call, or after adapt is set to null, inflates the list view, wires the
     * pull-to-refresh states and adds it to layList1 or layList2. Later calls only replace the
     * adapter's items. In both cases the first POI's sub-POIs are pre-expanded and the list is
     * scrolled back to the top.
     */
    private void displayList(List<Object> list, int displayBusCount) {
        if (adapt == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.r1_listview_layout, null);
            listview = (ListView) view.findViewById(R.id.content_view);
            refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
            lblPull = (TextView) refreshLayout.findViewById(R.id.loadstate_tv);
            imgPull = (ImageView) refreshLayout.findViewById(R.id.pullup_icon);
            lblDrop = (TextView) refreshLayout.findViewById(R.id.state_tv);
            imgDrop = (ImageView) refreshLayout.findViewById(R.id.pull_icon);
            // The states are handled by effect: 0 resets the header and footer, 1 and 3 show
            // "release to load" hints, 2 loads the previous page, and 4 loads the next page. Each
            // state first ends the gesture at once when the first-page preferred view has hidden
            // the footer.
            refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void changeState(int state, View refreshView, View loadMoreView) {
                    CldLog.p("changeState  state =" + state);
                    switch (state) {
                    case 0:
                        if (isFirstSearch && currentPage == 1 && imgPull.getVisibility() == View.GONE
                                && lblPull.getVisibility() == View.GONE) {
                            CldLog.p("changeState  PullToRefreshLayout.INIT =0");
                            refreshLayout.refreshFinish(0);
                            refreshLayout.loadmoreFinish(0);
                        } else {
                            updateHeadAndFoot();
                        }
                        break;
                    case 1:
                        if (currentPage <= 1) {
                            lblDrop.setText("当前是第一页，没有上一页~");
                            imgDrop.setVisibility(View.GONE);
                            imgDrop.clearAnimation();
                        } else {
                            lblDrop.setText("松开加载第" + (currentPage - 1) + "页");
                            imgDrop.setImageDrawable(HFModesManager.getDrawable(44250));
                            imgDrop.setVisibility(View.VISIBLE);
                            imgDrop.startAnimation(mArrowAnim);
                        }
                        break;
                    case 2:
                        CldLog.i("cldlog cp---", ":refresh");
                        if (isFirstSearch && currentPage == 1 && imgPull.getVisibility() == View.GONE
                                && lblPull.getVisibility() == View.GONE) {
                            refreshLayout.refreshFinish(0);
                            refreshLayout.loadmoreFinish(0);
                        } else {
                            if (currentPage <= 1) {
                                lblDrop.setText("当前是第一页，没有上一页~");
                            } else {
                                lblDrop.setText("松开加载第" + (currentPage - 1) + "页");
                            }
                            imgDrop.setImageDrawable(HFModesManager.getDrawable(41760));
                            imgDrop.setVisibility(View.VISIBLE);
                            imgDrop.clearAnimation();
                            imgDrop.startAnimation(CldPoiSearchUtil.loadAnimarion());
                            // Example: on page 3 the previous page is requested with pageNum 1; on
                            // page 1 the gesture just ends and the labels are reset.
                            if (currentPage >= 2) {
                                searchKind = 2;
                                searchByKey(currentPage - 2, "", "", null);
                            } else {
                                refreshLayout.refreshFinish(0);
                                refreshLayout.loadmoreFinish(0);
                                updateHeadAndFoot();
                            }
                        }
                        break;
                    case 3:
                        if (isFirstSearch && currentPage == 1 && imgPull.getVisibility() == View.GONE
                                && lblPull.getVisibility() == View.GONE) {
                            refreshLayout.refreshFinish(0);
                            refreshLayout.loadmoreFinish(0);
                        } else {
                            if (currentPage >= pageCount) {
                                lblPull.setText("没有更多结果啦~");
                                imgPull.setVisibility(View.GONE);
                                imgPull.clearAnimation();
                            } else {
                                lblPull.setText("松开加载第" + (currentPage + 1) + "页");
                                imgPull.setImageDrawable(HFModesManager.getDrawable(44260));
                                imgPull.setVisibility(View.VISIBLE);
                                imgPull.startAnimation(mArrowAnim);
                            }
                        }
                        break;
                    case 4:
                        CldLog.i("cldlog cp---loading");
                        if (isFirstSearch && currentPage == 1 && imgPull.getVisibility() == View.GONE
                                && lblPull.getVisibility() == View.GONE) {
                            refreshLayout.refreshFinish(0);
                            refreshLayout.loadmoreFinish(0);
                        } else {
                            lblPull.setText(getResources().getString(R.string.listloading));
                            imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
                            imgPull.clearAnimation();
                            imgPull.startAnimation(CldPoiSearchUtil.loadAnimarion());
                            imgPull.setVisibility(View.VISIBLE);
                            // On page 3 of 5 the next request uses pageNum 3. On the last page the
                            // gesture just ends.
                            if (currentPage < pageCount) {
                                searchKind = 2;
                                searchByKey(currentPage, "", "", null);
                            } else {
                                refreshLayout.refreshFinish(0);
                                refreshLayout.loadmoreFinish(0);
                                updateHeadAndFoot();
                            }
                        }
                        break;
                    }
                }
            });
            layList2.removeAllViews();
            layList1.removeAllViews();
            // The list goes into the layer that matches the current filter and advice state, after
            // both layers are emptied so it is never added twice.
            if (!isAddTolayList2()) {
                layList1.addView(view);
            } else {
                layList2.addView(view);
            }
            adapt = new SearchAdapt(getContext());
            adapt.setOnUpdateActivity(mOnUpdateActivity);
            adapt.getList().addAll(list);
            // The sub-item map is static and shared, so it is cleared before the first row's
            // expansion is stored under key "0".
            SearchAdapt.getSubMap().clear();
            if (list.size() > 0 && list.get(0) instanceof CldPoiInfo) {
                CldPoiInfo mCldPoiInfo = (CldPoiInfo) list.get(0);
                if ((mCldPoiInfo.subPois != null && mCldPoiInfo.subPois.pois != null)
                        && (mCldPoiInfo.subPois.pois.size() > 0)) {
                    adapt.getExpandList().add(String.valueOf(0));
                    List<Object> sublist = new ArrayList<Object>();
                    // At most nine sub-POIs are listed. Example: 12 sub-POIs show 9 plus a "view
                    // all (12)" entry.
                    if (mCldPoiInfo.subPois.pois.size() > 9) {
                        sublist.addAll(mCldPoiInfo.subPois.pois.subList(0, 9));
                        sublist.add("查看全部(共" + mCldPoiInfo.subPois.pois.size() + "个)");
                    } else {
                        sublist.addAll(mCldPoiInfo.subPois.pois);
                    }
                    SearchAdapt.getSubMap().put(String.valueOf(0), sublist);
                }
            }
            adapt.setType(searchType);
            adapt.setDisplayBusItem(displayBusCount);
            updateHeadAndFoot();
            // 列表不在顶部时滚动回顶部
            listview.setAdapter(adapt);
            // Jumping to the last row and then, 400 ms later, to row 0 brings a scrolled list back
            // to the top after its content changes.
            if (listview.getFirstVisiblePosition() > 0) {
                listview.setSelection(adapt.getCount() - 1);
                handler.sendEmptyMessageDelayed(MSG_SCROLL_TOP, 400);
            }
        } else {
            adapt.getList().clear();
            adapt.getList().addAll(list);
            adapt.getExpandList().clear();
            SearchAdapt.getSubMap().clear();
            if (list.size() > 0 && list.get(0) instanceof CldPoiInfo) {
                CldPoiInfo mCldPoiInfo = (CldPoiInfo) list.get(0);
                if ((mCldPoiInfo.subPois != null && mCldPoiInfo.subPois.pois != null)
                        && (mCldPoiInfo.subPois.pois.size() > 0)) {
                    adapt.getExpandList().add(String.valueOf(0));
                    List<Object> sublist = new ArrayList<Object>();
                    if (mCldPoiInfo.subPois.pois.size() > 9) {
                        sublist.addAll(mCldPoiInfo.subPois.pois.subList(0, 9));
                        sublist.add("查看全部(共" + mCldPoiInfo.subPois.pois.size() + "个)");
                    } else {
                        sublist.addAll(mCldPoiInfo.subPois.pois);
                    }
                    SearchAdapt.getSubMap().put(String.valueOf(0), sublist);
                }
            }
            updateHeadAndFoot();
            adapt.setDisplayBusItem(displayBusCount);
            adapt.notifyDataSetChanged();
            // 列表不在顶部时滚动回顶部
            if (listview.getFirstVisiblePosition() > 0) {
                listview.setSelection(adapt.getCount() - 1);
                handler.sendEmptyMessageDelayed(MSG_SCROLL_TOP, 400);
            }
        }
        // The list layers stay hidden on the map tab even though they hold the new content.
        if (isShowMap) {
            layList2.setVisibility(View.GONE);
            layList1.setVisibility(View.GONE);
        } else {
            layList2.setVisibility(View.VISIBLE);
            layList1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the footer on page 1 of a first search when the preferred subset or bus-only view is
     * shown. When preferredCount is not positive and bus lines exist, it also disables the map
     * button and returns early; in every other case the button is enabled again.
     */
    private void setFootStatus() {
        int preferredCount = -1;
        List<Object> poiList = new ArrayList<Object>();
        List<Object> busList = new ArrayList<Object>();
        switch (searchType) {
        case 0:
            preferredCount = CldPoiSearch.getInstance().getPreferredCount();
            poiList.addAll(CldPoiSearch.getInstance().getPoiList(CldPoiSearch.getInstance().getPageNum() - 1));
            busList.addAll(CldPoiSearch.getInstance().getSearchResult().busLineResult.buslines);
            break;
        case 1:
            preferredCount = CldPoiNearSearch.getInstance().getPreferredCount();
            poiList.addAll(CldPoiNearSearch.getInstance().getSearchResult().pois);
            busList.addAll(CldPoiNearSearch.getInstance().getSearchResult().busLineResult.buslines);
            break;
        case 2:
            break;
        }
        if (((currentPage == 1)
                && ((preferredCount <= 0 && busList.size() > 0) || (preferredCount > 0 && (preferredCount < (poiList
                        .size())))) && isFirstSearch)) {
            imgPull.setVisibility(View.GONE);
            lblPull.setVisibility(View.GONE);
            if (preferredCount <= 0 && busList.size() > 0) {
                getButton(WIDGET_ID_BTN_MAP).setEnabled(false);
                return;
            }
        } else {
            imgPull.setVisibility(View.VISIBLE);
            lblPull.setVisibility(View.VISIBLE);
        }
        getButton(WIDGET_ID_BTN_MAP).setEnabled(true);
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * 设置地图的中心点
     * 
     * @param poiX
     *            POI的X坐标值
     * @param poiY
     *            POI的Y坐标值
     */
    private void setMapCenter(int poiX, int poiY, boolean isUpdate) {
        if (mMapView.getCursorMode() != 1)
            mMapView.setCursorMode(1);
        if (isUpdate) {
            HPDefine.HPWPoint in_wPoint = new HPWPoint();
            in_wPoint.x = poiX;
            in_wPoint.y = poiY;
            mMapView.setCenter(1, in_wPoint);
            mMapWidget.update(true);
        }
    }

    @Override
    public void onGetBuslineSearchResult(int errorCode, CldBuslineResult result) {
        CldProgress.cancelProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (errorCode == 0) {
                        CldBuslineResult buslineResult = CldBuslineSearch.getInstance().getLastBusLines();
                        if ((buslineResult != null) && (buslineResult.buslines != null)
                                && (buslineResult.buslines.size() > 0)) {
                            HFModesManager.createMode(CldModeS61.class);
                        } else {
                            Toast.makeText(getContext(), getResources().getString(R.string.searchnoresult),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /** 查询关键字 */
    public void poiSearchKey(int pageNum, String searchCity, String searchKey, FilterMenu mFilterMenu) {
        if (mFilterMenu != null && mFilterMenu.params != null && mFilterMenu.params.size() > 0) {
            selectKVPairList.clear();
            selectKVPairList.addAll(mFilterMenu.params);
        }
        CldPoiSearchOption boundSearchOption = new CldPoiSearchOption();
        switch (searchKind) {
        case 0:
            boundSearchOption.searchPattern = SearchPattern.SEARCH_ONLINE;
            boundSearchOption.pageNum = pageNum;
            boundSearchOption.city = searchCity;
            boundSearchOption.keyword = mCldPoiSearchOption.keyword;
            boundSearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
            boundSearchOption.location = mCldPoiSearchOption.location;
            // A city-advice search sets noJump, while a correction search clears it.
            boundSearchOption.noJump = true;
            boundSearchOption.searchFrom = SearchFrom.FROM_ADVICE_CITY;
            break;
        case 1:
            boundSearchOption.searchPattern = SearchPattern.SEARCH_ONLINE;
            boundSearchOption.pageNum = pageNum;
            boundSearchOption.keyword = searchKey;
            boundSearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
            boundSearchOption.location = mCldPoiSearchOption.location;
            boundSearchOption.noJump = false;
            boundSearchOption.latLngBounds = mCldPoiSearchOption.latLngBounds;
            boundSearchOption.searchFrom = SearchFrom.FROM_ADVICE_CORRECT;
            break;
        case 2:
            // Paging reuses the stored option object itself, so its page number, key/value list
            // and menu stay changed after this call.
            boundSearchOption = mCldPoiSearchOption;
            boundSearchOption.pageNum = pageNum;
            boundSearchOption.lstOfKv = selectKVPairList;
            boundSearchOption.menu = this.mFilterMenu;
            break;
        }
        CldLog.i("cldlog cp---", "搜索：pagenum=" + pageNum + ";keyword=" + searchKey);
        CldPoiSearch.getInstance().search(boundSearchOption);
    }

    /***
     * 显示进度条
     * 
     * @param msgStr
     */
    private void showProgress(String msgStr) {
        CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 返回Ａ模式
     */
    private void reTurnToA() {
        HPWPoint wPoint = new HPWPoint();
        mMapView.getCenter(1, wPoint);
        mMapView.setCursorMode(0);
        mMapView.setCenter(0, wPoint);
        mMapWidget.update(true);
    }

    // 选中指定的筛选按钮，取消其他按钮的选中状态
    private void setSelectFilter() {
        HFButtonWidget btnNear = this.getButton("btnNear");
        HFButtonWidget btnAll = this.getButton("btnAll");
        HFButtonWidget btnSort = this.getButton("btnSort");
        HFButtonWidget btnCity = this.getButton("btnCity");
        HFButtonWidget btnSort1 = this.getButton("btnSort1");
        ((Button) btnNear.getObject()).setTextColor(getResources()
                .getColor(R.color.six_a9c0ff));
        ((Button) btnAll.getObject()).setTextColor(getResources()
                .getColor(R.color.six_a9c0ff));
        ((Button) btnSort.getObject()).setTextColor(getResources()
                .getColor(R.color.six_a9c0ff));
        ((Button) btnCity.getObject()).setTextColor(getResources()
                .getColor(R.color.six_a9c0ff));
        ((Button) btnSort1.getObject()).setTextColor(getResources()
                .getColor(R.color.six_a9c0ff));
        btnNear.setSelected(false);
        btnAll.setSelected(false);
        btnSort.setSelected(false);
        btnCity.setSelected(false);
        btnSort1.setSelected(false);
        switch (displayIndex) {
        case 0:
            ((Button) btnNear.getObject())
                    .setTextColor(getResources().getColor(R.color.white));
            ((Button) btnCity.getObject())
                    .setTextColor(getResources().getColor(R.color.white));
            btnNear.setSelected(true);
            btnCity.setSelected(true);
            break;
        case 1:
            ((Button) btnAll.getObject())
                    .setTextColor(getResources().getColor(R.color.white));
            ((Button) btnSort1.getObject())
                    .setTextColor(getResources().getColor(R.color.white));
            btnAll.setSelected(true);
            btnSort1.setSelected(true);
            break;
        case 2:
            ((Button) btnSort.getObject())
                    .setTextColor(getResources().getColor(R.color.white));
            btnSort.setSelected(true);
            break;
        }

    }

    /**地图和列表筛选项*/
    private void initFilter() {
        if (mFilterMenu == null) {
            layInformation.setVisible(false);
            layInformation2.setVisible(false);
            selectKVPairList.clear();
            lastKVPairList.clear();
        } else {
            HFButtonWidget btnNear = this.getButton("btnNear");
            HFButtonWidget btnAll = this.getButton("btnAll");
            HFButtonWidget btnSort = this.getButton("btnSort");
            HFButtonWidget btnCity = this.getButton("btnCity");
            HFButtonWidget btnSort1 = this.getButton("btnSort1");
            CldRouteUtil.setLineNum(btnNear, 1);
            CldRouteUtil.setLineNum(btnAll, 1);
            CldRouteUtil.setLineNum(btnSort, 1);
            CldRouteUtil.setLineNum(btnCity, 1);
            CldRouteUtil.setLineNum(btnSort1, 1);
            switch (searchType) {
            case 0:
                List<FilterMenu> subMenuList = mFilterMenu.sub_menus;
                if (subMenuList.size() > 0) {
                    isExsitFilter = true;
                    if (subMenuList.size() == 3) {
                        layInformation.setVisible(true);
                        layInformation2.setVisible(false);
                        FilterMenu childFilter = subMenuList.get(0);
                        FilterMenu childFilter1 = subMenuList.get(1);
                        FilterMenu childFilter2 = subMenuList.get(2);
                        btnNear.setText(childFilter.name);
                        btnAll.setText(childFilter1.name);
                        btnSort.setText(childFilter2.name);
                    } else if (subMenuList.size() == 2) {
                        layInformation.setVisible(false);
                        layInformation2.setVisible(true);
                        FilterMenu childFilter = subMenuList.get(0);
                        FilterMenu childFilter1 = subMenuList.get(1);
                        btnCity.setText(childFilter.name);
                        btnSort1.setText(childFilter1.name);
                    }
                } else {
                    isExsitFilter = false;
                    layInformation.setVisible(false);
                    layInformation2.setVisible(false);
                    layListRight.setVisible(false);
                    layListLeft.setVisible(false);
                    layList.setVisible(false);
                }
                break;
            case 1:
                subMenuList = mFilterMenu.sub_menus;
                if (subMenuList != null && subMenuList.size() > 0) {
                    isExsitFilter = true;
                    if (subMenuList.size() == 3) {
                        layInformation.setVisible(true);
                        layInformation2.setVisible(false);
                        FilterMenu childFilter = subMenuList.get(0);
                        FilterMenu childFilter1 = subMenuList.get(1);
                        FilterMenu childFilter2 = subMenuList.get(2);
                        btnNear.setText(childFilter.name);
                        btnAll.setText(childFilter1.name);
                        btnSort.setText(childFilter2.name);
                    } else if (subMenuList.size() == 2) {
                        layInformation.setVisible(false);
                        layInformation2.setVisible(true);
                        FilterMenu childFilter = subMenuList.get(0);
                        FilterMenu childFilter1 = subMenuList.get(1);
                        btnCity.setText(childFilter.name);
                        btnSort1.setText(childFilter1.name);
                    }
                } else {
                    isExsitFilter = false;
                    layInformation.setVisible(false);
                    layInformation2.setVisible(false);
                    layListRight.setVisible(false);
                    layListLeft.setVisible(false);
                    layList.setVisible(false);
                }
                break;
            case 2:
                break;
            }

        }
    }

    /***
     * 展示筛选列表表
     * 
     * @param objects
     */
    private void updateFilterList(Object[] objects) {
        if (displayIndex == -1) {
            if (lFilterAdapter != null) {
                lFilterAdapter.getList().clear();
                lFilterAdapter.setSelectIndex(-1);
            }
            if (fFilterAdapter != null) {
                fFilterAdapter.getList().clear();
            }
            if (rFilterAdapter != null) {
                rFilterAdapter.getList().clear();
            }
            layList.setVisible(false);
            layListLeft.setVisible(false);
            layListRight.setVisible(false);
        } else {
            List<Object> list = (List<Object>) objects[0];
            int type = (Integer) objects[1];
            displayFilterType(type, list, (Integer) objects[2], (List<Object>) objects[3]);
        }
    }

    /***
     * 展示筛选列表
     * 
     * @param type
     * @param list
     * @param groupIndex
     *            列表选中项
     * @param rlist
     *            右侧列表数据
     */
    private void displayFilterType(int type, List<Object> list, int groupIndex, List<Object> rlist) {
        switch (type) {
        case 0:
            if (fFilterAdapter != null) {
                fFilterAdapter.getList().clear();
                fFilterAdapter.getList().addAll(list);
            } else {
                fFilterAdapter = new FilterAdapter();
                fFilterAdapter.setType(0);
                fFilterAdapter.getList().addAll(list);
                lstList.setAdapter(fFilterAdapter);
            }
            lstList.notifyDataChanged();
            lstList.expandGroup(-1);
            layList.setVisible(true);
            layListLeft.setVisible(false);
            layListRight.setVisible(false);
            break;
        case 1:
            layList.setVisible(false);
            layListLeft.setVisible(true);
            if (lFilterAdapter != null) {
                lFilterAdapter.getList().clear();
                if (groupIndex >= 0) {
                    lFilterAdapter.setSelectIndex(groupIndex);
                }
                lFilterAdapter.getList().addAll(list);
            } else {
                lFilterAdapter = new FilterAdapter();
                lFilterAdapter.setType(1);
                lFilterAdapter.getList().addAll(list);
                if (groupIndex >= 0) {
                    lFilterAdapter.setSelectIndex(groupIndex);
                }
                lstLeft.setAdapter(lFilterAdapter);
            }
            lstLeft.notifyDataChanged();
            layListRight.setVisible(true);
            if (rFilterAdapter != null) {
                rFilterAdapter.getList().clear();
                rFilterAdapter.getList().addAll(rlist);
            } else {
                rFilterAdapter = new FilterAdapter();
                rFilterAdapter.getList().clear();
                rFilterAdapter.getList().addAll(rlist);
                rFilterAdapter.setType(2);
                lstRight.setAdapter(rFilterAdapter);
            }
            lstRight.notifyDataChanged();
            break;
        case 2:
            if (rFilterAdapter != null) {
                rFilterAdapter.getList().clear();
                rFilterAdapter.getList().addAll(list);
            } else {
                rFilterAdapter = new FilterAdapter();
                rFilterAdapter.setType(2);
                rFilterAdapter.getList().addAll(list);
                lstRight.setAdapter(rFilterAdapter);
            }
            if (lFilterAdapter != null) {
                if (groupIndex >= 0) {
                    lFilterAdapter.setSelectIndex(groupIndex);
                }
                lstLeft.notifyDataChanged();
            }
            lstRight.notifyDataChanged();
            layListRight.setVisible(true);
            layList.setVisible(false);
            break;
        }
    }

    @Override
    public void onPause() {
        setTabStatus();
        CldKclanUtil.setKFellowVisible(true);
        CldKclanUtil.setRcEventVisible(true);
        CldMapSurround.setIsDisplayNear(false);
        CldSearchResultUtil.setSearchMarkerShowVisible(false);
        super.onPause();
    }

    @Override
    public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {
        CldLog.i("cldlog cp---", "onGetPoiSearchResult errorCode=" + errorCode + ";result is null"
                + (result == null) + ";currentpage=" + currentPage);
        if (result != null) {
            CldLog.i("cldlog cp---", "result size=" + result.totalCount);
        }
        CldProgress.cancelProgress();
        CldNvStatistics.POISerachClass(true);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result != null && result.filter_menu != null && !TextUtils.isEmpty(result.filter_menu.name)) {
                        getLabel("lblTitle").setText(result.filter_menu.name);
                        CldLog.d("B1", "title=" + result.filter_menu.name);
                    }
                    // Both pull gestures are ended before the result is checked, so a failed page
                    // load does not leave the spinner running.
                    if (refreshLayout != null) {
                        refreshLayout.refreshFinish(0);
                        refreshLayout.loadmoreFinish(0);
                    }
                    // On failure a correction search puts the old keyword back, the filter pairs
                    // roll back to the last ones that worked, and the screen keeps its current
                    // results.
                    if (errorCode != 0) {
                        if (searchKind == 1) {
                            mCldPoiSearchOption.keyword = searchKey;
                        }
                        selectKVPairList.clear();
                        selectKVPairList.addAll(lastKVPairList);
                        Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        CldLog.p("arg0.getPoisList().size() =" + result.pois.size());
                        List<Object> poiList = new ArrayList<Object>();
                        List<Object> busList = new ArrayList<Object>();
                        poiList.addAll(result.pois);
                        int busLineCount = -1;
                        // Bus lines are taken only for page 1 of a keyword search; later pages
                        // pass -1 so displayMapData lists every returned line.
                        if (searchType == 0 && errorCode == 0 && CldPoiSearch.getInstance().getPageNum() <= 1
                                && result.busLineResult != null && result.busLineResult.buslines != null) {
                            busList.addAll(result.busLineResult.buslines);
                            busLineCount = CldPoiSearch.getInstance().getSearchResult().busLineResult.totalCount;
                        }
                        if (searchType == 0) {
                            // An empty keyword result rolls back the filter pairs. An advice
                            // search that found nothing also sends the close-advice message, the
                            // same id HMIOnMessageListener answers with closeAdvice, and returns
                            // before the shared reset at the end of run.
                            if (busList.size() <= 0 && poiList.size() <= 0) {
                                selectKVPairList.clear();
                                selectKVPairList.addAll(lastKVPairList);
                                if (isFilter) {
                                    Toast.makeText(getContext(), getResources().getString(R.string.searchnoresult),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    if (searchKind == 1) {
                                        mCldPoiSearchOption.keyword = searchKey;
                                        Toast.makeText(getContext(),
                                                getResources().getString(R.string.searchnoresult),
                                                Toast.LENGTH_SHORT).show();
                                        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_CLOSE_ADVICE, null, null);
                                        return;
                                    }
                                    if (searchKind == 0) {
                                        Toast.makeText(getContext(),
                                                getResources().getString(R.string.searchnoresult),
                                                Toast.LENGTH_SHORT).show();
                                        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_CLOSE_ADVICE, null, null);
                                        return;
                                    }
                                }
                            } else {
                                lastKVPairList.clear();
                                lastKVPairList.addAll(selectKVPairList);
                                currentPage = CldPoiSearch.getInstance().getPageNum();
                                // Page 1 means a new search or a filter change, so paging and
                                // filters are recomputed. An advice search also drops the adapter
                                // so the list is rebuilt in the layer chosen for the new advice
                                // state.
                                if (currentPage == 1) {
                                    if (searchKind == 0 || searchKind == 1) {
                                        isFirstSearch = true;
                                        adapt = null;
                                        lastKVPairList.clear();
                                        selectKVPairList.clear();
                                        setSuggestionList();
                                        setMapSize();
                                        aotuTurnCityPrompty(adviceList);
                                    }
                                    int count = CldPoiSearch.getInstance().getTotalCount();
                                    pageCount = (count % pageCapacity == 0) ? (count / pageCapacity)
                                            : (count / pageCapacity) + 1;
                                    mCldPoiSearchOption = CldPoiSearch.getInstance().getPoiSearchOption();
                                    searchKey = mCldPoiSearchOption.keyword;
                                    FilterMenu filtMenu = CldPoiSearch.getInstance().getSearchResult().filter_menu;
                                    if (filtMenu != null && filtMenu.sub_menus != null && filtMenu.sub_menus.size() > 0) {
                                        // When the server returns a different range name than the
                                        // one previously shown, and the user did not pick the
                                        // range, a toast reports the widened range. Example: old
                                        // "1km" and new "3km" differ, so the toast shows.
                                        if (mFilterMenu != null && !isSelectRange) {// 范围被自动扩大时提示
                                            String oldRange = "";
                                            String newRange = "";
                                            if (mFilterMenu.sub_menus.size() > 0) {
                                                for (int i = 0; i < mFilterMenu.sub_menus.size(); i++) {
                                                    FilterMenu rangeMenu = mFilterMenu.sub_menus.get(i);
                                                    if (rangeMenu.type == FilterMenuType.FILTER_MENU_RANGE
                                                            && !TextUtils.isEmpty(rangeMenu.name)) {
                                                        oldRange = rangeMenu.name;
                                                        break;
                                                    }
                                                }
                                            }
                                            for (int i = 0; i < filtMenu.sub_menus.size(); i++) {
                                                FilterMenu rangeMenu = filtMenu.sub_menus.get(i);
                                                if (rangeMenu.type == FilterMenuType.FILTER_MENU_RANGE
                                                        && !TextUtils.isEmpty(rangeMenu.name)) {
                                                    newRange = rangeMenu.name;
                                                    break;
                                                }
                                            }
                                            if (!TextUtils.isEmpty(oldRange) && !TextUtils.isEmpty(newRange)
                                                    && !oldRange.equals(newRange)) {
                                                String promtyStr = "已自动从" + oldRange + "扩大至" + newRange + "搜索";
                                                Toast.makeText(getContext(), promtyStr, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        isExsitFilter = true;
                                        mFilterMenu = filtMenu;
                                    } else {
                                        isExsitFilter = false;
                                        mFilterMenu = null;
                                    }
                                    initFilter();
                                    updateListPosition();
                                } else {
                                    isFirstSearch = false;
                                }
                            }
                        } else if (isFilter) {
                            if (poiList.size() > 0) {
                                currentPage = CldPoiNearSearch.getInstance().getPageNum();
                                if (currentPage == 1) {
                                    int count = CldPoiNearSearch.getInstance().getTotalCount();
                                    pageCount = (count % pageCapacity == 0) ? (count / pageCapacity)
                                            : (count / pageCapacity) + 1;
                                    FilterMenu filtMenu = CldPoiNearSearch.getInstance().getSearchResult().filter_menu;
                                    if (filtMenu != null && filtMenu.sub_menus != null && filtMenu.sub_menus.size() > 0) {
                                        if (mFilterMenu != null && !isSelectRange) {// 范围被自动扩大时提示
                                            String oldRange = "";
                                            String newRange = "";
                                            if (mFilterMenu.sub_menus.size() > 0) {
                                                for (int i = 0; i < mFilterMenu.sub_menus.size(); i++) {
                                                    FilterMenu rangeMenu = mFilterMenu.sub_menus.get(i);
                                                    if (rangeMenu.type == FilterMenuType.FILTER_MENU_RANGE
                                                            && !TextUtils.isEmpty(rangeMenu.name)) {
                                                        oldRange = rangeMenu.name;
                                                        break;
                                                    }
                                                }
                                            }
                                            for (int i = 0; i < filtMenu.sub_menus.size(); i++) {
                                                FilterMenu rangeMenu = filtMenu.sub_menus.get(i);
                                                if (rangeMenu.type == FilterMenuType.FILTER_MENU_RANGE
                                                        && !TextUtils.isEmpty(rangeMenu.name)) {
                                                    newRange = rangeMenu.name;
                                                    break;
                                                }
                                            }
                                            if (!TextUtils.isEmpty(oldRange) && !TextUtils.isEmpty(newRange)
                                                    && !oldRange.equals(newRange)) {
                                                String promtyStr = "已自动从" + oldRange + "扩大至" + newRange + "搜索";
                                                Toast.makeText(getContext(), promtyStr, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        isExsitFilter = true;
                                        mFilterMenu = filtMenu;
                                    } else {
                                        mFilterMenu = null;
                                        isExsitFilter = false;
                                    }
                                    initFilter();
                                }
                            } else {
                                selectKVPairList.clear();
                                selectKVPairList.addAll(lastKVPairList);
                                Toast.makeText(getContext(), getResources().getString(R.string.searchnoresult),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A nearby page turn only records the new page number.
                            currentPage = CldPoiNearSearch.getInstance().getPageNum();
                        }
                        CldLog.p("searchType =" + searchType + "---currentPage=" + currentPage);
                        // A new page always returns from child view to the group, since
                        // displayMapData rebuilds the group list.
                        if (poiList.size() > 0) {
                            if (currentChildIndex >= 0) {
                                currentChildIndex = -1;
                            }
                            displayMapData(poiList, busList, busLineCount, true);
                        }
                    }
                    isFilter = false;
                    updateHeadAndFoot();
                    // After page 1 of an advice search, a message carrying the server's show_map
                    // flag is scheduled 300 ms later.
                    if ((searchKind == 0 || searchKind == 1) && currentPage == 1) {
                        boolean isDisplayMap = false;
                        CldSearchResult searchResult = CldPoiSearch.getInstance().getSearchResult();
                        if (searchResult != null && searchResult.searchInfo != null) {
                            isDisplayMap = CldPoiSearch.getInstance().getSearchResult().searchInfo.show_map;
                        }
                        HFModesManager.sendMessageDelayed(null, 2222, isDisplayMap, null, 300L);
                    }
                    searchKind = 2;
                    isSelectRange = false;
                }
            });
            CldLog.i("cldlog cp---", "搜索结果完成;currentPage=" + currentPage);
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        boolean isHandled = true;
        if (event.eventType == 1 && event.eventSubtype == 2) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
                if (CldRoute.isPlanningRoute()) {
                    isHandled = false;
                } else {
                    HFModesManager.returnMode();
                }
            }
        } else {
            isHandled = super.onMessageProc(event);
        }
        return isHandled;
    }

    // 按当前显示的地图或列表设置切换光标位置
    private void setTabStatus() {
        int len = screenWidth / 2;
        HFImageWidget imgSwitch = getImage("imgSwitch");
        HFWidgetBound imgSwitchBound = new HFWidgetBound();
        HFWidgetBound imgSwitchBoundSource = imgSwitch.getBound();
        imgSwitchBound.setBound(imgSwitchBoundSource);
        if (isShowMap) {
            imgSwitchBound.setLeft(imgSwitchLeft);
            imgSwitch.setBound(imgSwitchBound);
        } else {
            imgSwitchBound.setLeft(imgSwitchLeft + len);
            imgSwitch.setBound(imgSwitchBound);
        }
    }

    /***
     * 分装展开筛选列表适配器
     */
    private class FilterAdapter implements HFExpandableAdapterWidget {

        private List<Object> list = new ArrayList<Object>();
        /**
         * Left-list row to highlight. -1 means none; displayFilterType and the click handlers set
         * it.
         */
        private int selectIndex = -1;
        private int type = 0;// 0表示中间列表，1表示左侧列表，2表示右侧列表

        public int getSelectIndex() {
            return selectIndex;
        }

        public void setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<Object> getList() {
            return list;
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;
            HFLabelWidget lblFilter = null;
            HFImageWidget imgPitch = null;
            String filterName = "";
            boolean isCheck = false;
            if (list.get(groupIndex) instanceof FilterMenu) {
                FilterMenu mFilterMenu = (FilterMenu) list.get(groupIndex);
                filterName = mFilterMenu.name;
                isCheck = mFilterMenu.checked;
            }
            switch (type) {
            case 0:
                lblFilter = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName");
                imgPitch = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgPitch");
                if (lblFilter != null) {
                    if (isCheck) {
                    ((TextView) lblFilter.getObject()).setTextColor(getContext().getResources().getColor(
                            R.color.six_2962ff));
                    } else {
                        ((TextView) lblFilter.getObject()).setTextColor(getContext().getResources().getColor(
                                R.color.six_434343));
                    }
                }
                break;
            case 1:
                lblFilter = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblClasses");
                HFImageWidget imgArrows = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgArrows");
                if (selectIndex == groupIndex) {
                    if (layListRight.getVisible()) {
                        imgArrows.setVisible(true);
                    } else {
                        imgArrows.setVisible(false);
                    }
                    if (lblFilter != null) {
                    ((TextView) lblFilter.getObject()).setTextColor(getContext().getResources().getColor(
                            R.color.six_2962ff));
                    }
                } else {
                    if (lblFilter != null) {
                    ((TextView) lblFilter.getObject()).setTextColor(getContext().getResources().getColor(
                            R.color.six_434343));
                    }
                    imgArrows.setVisible(false);
                }
                break;
            case 2:
                lblFilter = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName1");
                imgPitch = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgPitch1");
                if (lblFilter != null) {
                    if (isCheck) {
                    ((TextView) lblFilter.getObject()).setTextColor(getContext().getResources().getColor(
                            R.color.six_2962ff));
                    } else {
                        ((TextView) lblFilter.getObject()).setTextColor(getContext().getResources().getColor(
                                R.color.six_434343));
                    }
                }
                break;
            }
            if (lblFilter != null) {
                lblFilter.setText(filterName);
            }
            if (imgPitch != null) {
                if (isCheck) {
                    HFModesManager.setDrawable(imgPitch, 44311);
                    imgPitch.setVisible(true);
                } else {
                    imgPitch.setVisible(false);
                }
            }
            return listItem;
        }

        @Override
        public int getChildCount(int groudIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groudIndex, int childIndex, View listItem) {
            return listItem;
        }

    }

    /**
     * 点击事件的响应函数
     * 
     */
    protected class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {
        /**
         * Shared controls are tried first through onCommClickHandler; only when it does not handle
         * the click does the switch over this mode's ids run.
         */
        public void onClick(HFBaseWidget sender) {
            if (CldModeUtils.onCommClickHandler(CldModeB1.this, sender.getId(), mSysEnv, getResources(),
                    getApplication()))
                return;

            switch (sender.getId()) {
            case WIDGET_ID_BTN_RETURN:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_MAP:
                setFuctionTab(true);
                CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_MapScriptValue");
                CldNvStatistics.setPOISearch(1, "地图");
                CldNvStatistics.POISerachClass(true);
                break;
            case WIDGET_ID_BTN_LIST:
                setFuctionTab(false);
                CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_ListScriptValue");
                CldNvStatistics.setPOISearch(1, "列表");
                CldNvStatistics.POISerachClass(true);
                break;
            case WIDGET_ID_BTN_CLOSE:
                // In E mode the map center is carried over to cursor mode 0 before the A layer is
                // hidden and the mode exits.
                if (CldNvBaseEnv.isEMode()) {
                    reTurnToA();
                }
                CldModeUtils.hideALayer();
                HFModesManager.exitMode();
                break;
            // Advice taps start a new search only for keyword results with advice. A correction
            // search uses the suggested keyword with searchKind 1, and a city search uses the
            // suggested city with searchKind 0, both on page 0.
            case WIDGET_ID_IMG_PROMPTY:
                if (searchType == 0) {
                    if (adviceList.size() > 0) {
                        showProgress(getResources().getString(R.string.loading));
                        if (isHaveAdvice) {
                            searchKind = 1;
                            searchByKey(0, "", (String) adviceList.get(0), null);
                        } else if (isHaveLocCity) {
                            showProgress(getResources().getString(R.string.loading));
                            searchKind = 0;
                            searchByKey(0, (String) adviceList.get(0), "", null);
                        }
                    }
                }
                break;
            case WIDGET_ID_IMG_PROMPTY_CLOSE:
                closeAdvice();
                break;
            // Tapping the dimmed background closes any open dropdown and clears the button
            // highlights.
            case WIDGET_ID_IMG_ASHES:
                displayIndex = -1;
                setSelectFilter();
                layList.setVisible(false);
                layListLeft.setVisible(false);
                layListRight.setVisible(false);
                imgAshes.setVisible(false);
                break;
            // btnNear and btnCity toggle dropdown 0. The left list's selection is cleared before
            // getFilterData rebuilds the dropdown contents.
            case WIDGET_ID_BTN_FILTER + 3:
            case WIDGET_ID_BTN_FILTER:// 查看附近
                if (displayIndex == 0) {
                    displayIndex = -1;
                    imgAshes.setVisible(false);
                } else {
                    displayIndex = 0;
                    imgAshes.setVisible(true);
                }
                setSelectFilter();
                if (lFilterAdapter != null) {
                    lFilterAdapter.setSelectIndex(-1);
                }
                updateFilterList(getFilterData());
                break;
            case WIDGET_ID_BTN_FILTER + 1:
            case WIDGET_ID_BTN_FILTER + 4:// 全城
                if (displayIndex == 1) {
                    displayIndex = -1;
                    imgAshes.setVisible(false);
                } else {
                    displayIndex = 1;
                    imgAshes.setVisible(true);
                }
                if (lFilterAdapter != null) {
                    lFilterAdapter.setSelectIndex(-1);
                }
                setSelectFilter();
                updateFilterList(getFilterData());
                break;
            case WIDGET_ID_BTN_FILTER + 2:// 排序
                // setSelectFilter runs before and after the toggle; only the second call reflects
                // the new displayIndex.
                setSelectFilter();
                if (displayIndex == 2) {
                    displayIndex = -1;
                    imgAshes.setVisible(false);
                } else {
                    displayIndex = 2;
                    imgAshes.setVisible(true);
                }
                setSelectFilter();
                if (lFilterAdapter != null) {
                    lFilterAdapter.setSelectIndex(-1);
                }
                updateFilterList(getFilterData());
                break;
            }

        }
    }

    /** 消息于事件实现 */
    protected class HMIOnMessageListener implements HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {

            switch (msg.what) {

            case CldModeUtils.CLDMessageId.MSG_TILE_MAP_UPDATE:
                mMapWidget.update(true);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
                mMapWidget.update(true);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVING:
                CldLocationUtil.setPositionDrawable(CldModeB1.this, 0);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:// 路线规划开始
                CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
                    @Override
                    public void onCancel() {
                        CldDriveRouteUtil.cancleRoutePlan();
                    }
                });
                break;
            // A successful route plan clears the search markers before entering navigation.
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS: { // 路线规划成功
                CldProgress.cancelProgress();
                CldSearchResultUtil.clearSearchResultData();
                CldModeUtils.enterNaviGationMode(1);
                break;
            }
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL: // 路线规划失败
                CldUiRouteUtil.showCalFailToast(CldModeB1.this.getContext(), msg);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK_SEARCHRESULT:// 点击地图上的搜索结果标注
                CldLog.p("B1B1 MSG_ID_HOTSPOT_CLICK_SEARCHRESULT");
                @SuppressWarnings("unchecked")
                List<MapMarker> list = (ArrayList<MapMarker>) msg.obj;
                onClickSearchResultMark(list);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_SERCH_RESULT_FINISH:
            case 2061:
                mMapWidget.update(true);
                break;
            // The switch clicks the real map or list button, so statistics and the tab change run
            // exactly as for a user tap. The list branch also forces both list layers visible.
            case CldModeUtils.CLDMessageId.MSG_ID_SWITCH_MAP_LIST:// 搜索结束后自动切换列表或地图
                boolean isDisplayMap = (Boolean) msg.obj;
                if (isDisplayMap) {
                    ((Button) getButton(WIDGET_ID_BTN_MAP).getObject()).performClick();
                } else {
                    ((Button) getButton(WIDGET_ID_BTN_LIST).getObject()).performClick();
                    if (layList2 != null) {
                        layList2.setVisibility(View.VISIBLE);
                    }
                    if (layList1 != null) {
                        layList1.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_CLOSE_ADVICE:// 纠错完,关闭纠错框
                closeAdvice();
                break;
            }
        }
    }

    /**
     * 功能设置列表事件的响应函数
     * 
     * */
    protected class HMIPlaceListGroupClickListener implements HFOnListGroupClickInterface {
        private int type = 0;// 0表示中间，1表示左边，2表示右边

        public HMIPlaceListGroupClickListener(int type) {
            this.type = type;
        }

        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
            // Taps are ignored while no dropdown is open.
            if (displayIndex >= 0) {
                if (layList.getVisible() && type == 0) {
                    layList.setVisible(false);
                    layListLeft.setVisible(false);
                    layListRight.setVisible(false);
                    // The dropdowns close and a progress dialog opens before the search starts on
                    // page 0 with the chosen menu.
                    FilterMenu mFilterMenu = (FilterMenu) fFilterAdapter.getList().get(groupPosition);
                    CldProgress.showProgress(CldNaviUtil.getString(R.string.search_loading));
                    isFilter = true;
                    if(mFilterMenu.type == FilterMenuType.FILTER_MENU_RANGE) {
                        isSelectRange = true;
                    }
                    imgAshes.setVisible(false);
                    CldNvStatistics.setPOISearch(mFilterMenu.type.ordinal() + 1, mFilterMenu.name);
                    searchByKey(0, "", "", mFilterMenu);
                    displayIndex = -1;
                    if (lFilterAdapter != null) {
                        lFilterAdapter.setSelectIndex(-1);
                    }
                    setSelectFilter();
                } else if (layListRight.getVisible()) {
                    if (type == 2) {
                        FilterMenu mFilterMenu = (FilterMenu) rFilterAdapter.getList().get(groupPosition);
                        layList.setVisible(false);
                        layListLeft.setVisible(false);
                        layListRight.setVisible(false);
                        CldProgress.showProgress(CldNaviUtil.getString(R.string.search_loading));
                        isFilter = true;
                        if(mFilterMenu.type == FilterMenuType.FILTER_MENU_RANGE) {
                            isSelectRange = true;
                        }
                        if (lFilterAdapter != null) {
                            lFilterAdapter.setSelectIndex(-1);
                        }
                        imgAshes.setVisible(false);
                        searchByKey(0, "", "", mFilterMenu);
                        displayIndex = -1;
                        setSelectFilter();
                    } else if (type == 1) {
                        FilterMenu mFilterMenu = (FilterMenu) lFilterAdapter.getList().get(groupPosition);
                        CldNvStatistics.setPOISearch(mFilterMenu.type.ordinal() + 1, mFilterMenu.name);
                        if (mFilterMenu.sub_menus != null && mFilterMenu.sub_menus.size() > 0) {
                            layListRight.setVisible(true);
                            List<Object> list = new ArrayList<Object>();
                            List<Object> rlist = new ArrayList<Object>();
                            list.addAll(mFilterMenu.sub_menus);
                            // Passes the tapped position so the left list highlights the item
                            // whose sub-menus now fill the right list.
                            displayFilterType(2, list, groupPosition, rlist);
                        } else {
                            layList.setVisible(false);
                            layListLeft.setVisible(false);
                            layListRight.setVisible(false);
                            if (lFilterAdapter != null) {
                                lFilterAdapter.setSelectIndex(-1);
                            }
                            CldProgress.showProgress(CldNaviUtil.getString(R.string.search_loading));
                            isFilter = true;
                            if(mFilterMenu.type == FilterMenuType.FILTER_MENU_RANGE) {
                                isSelectRange = true;
                            }
                            imgAshes.setVisible(false);
                            searchByKey(0, "", "", mFilterMenu);
                            displayIndex = -1;
                            setSelectFilter();
                        }
                    }
                } else if (layListLeft.getVisible()) {
                    FilterMenu mFilterMenu = (FilterMenu) lFilterAdapter.getList().get(groupPosition);
                    CldNvStatistics.setPOISearch(mFilterMenu.type.ordinal() + 1, mFilterMenu.name);
                    if (mFilterMenu.sub_menus != null && mFilterMenu.sub_menus.size() > 0) {
                        layListRight.setVisible(true);
                        List<Object> list = new ArrayList<Object>();
                        List<Object> rlist = new ArrayList<Object>();
                        list.addAll(mFilterMenu.sub_menus);
                        displayFilterType(2, list, groupPosition, rlist);
                    } else {
                        layList.setVisible(false);
                        layListLeft.setVisible(false);
                        layListRight.setVisible(false);
                        if (lFilterAdapter != null) {
                            lFilterAdapter.setSelectIndex(-1);
                        }
                        CldProgress.showProgress(CldNaviUtil.getString(R.string.search_loading));
                        isFilter = true;
                        imgAshes.setVisible(false);
                        searchByKey(0, "", "", mFilterMenu);
                        displayIndex = -1;
                        setSelectFilter();
                    }
                }
            }
        }
    }
}
