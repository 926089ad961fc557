/*
 * Shows the page for a POI search that came back empty, and lets the user start a new search from
 * it. onInit reads the keyword and the option object from the CldPoiSearch singleton, registers
 * this fragment as its result listener, then calls searchNoResult to build either the offline view
 * or the online view. The offline view is a fixed three-row list. The online view is a paged list
 * of city suggestions or advice strings that changes page through pull gestures. Tapping a row, or
 * the gesture and click listeners, calls poiSearch, and onGetPoiSearchResult either redraws this
 * page or moves to a result, detail or selection page.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldLVWGestureListener;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.SearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 无结果搜索页
 */
public class CldModeS11 extends BaseHFModeFragment implements CldOnPoiSearchResultListener {

    /**
     * Ids passed to CldModeUtils.initControl in initControls and matched again by
     * HMIOnCtrlClickListener.onClick, so each pair of values must stay in step.
     */
    private final int WIDGET_ID_BTN_RETURN = 1; //返回按钮
    private final int WIDGET_ID_BTN_CLOSE = 2; //关闭按钮
    private final int WIDGET_ID_BTN_OTHER = 3; //切换城市搜索按钮
    private final int WIDGET_ID_BTN_NEW = 4; //新建地址搜索按钮
    /**
     * Starts as the keyword of the search option, is replaced by poiSearch whenever a non-empty
     * keyword is passed, and is used for the title, the feedback entry and the search history.
     */
    private String searchKey = ""; //搜索关键字
    private ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;
    private SearchType currentSearchType = SearchType.OFFLINE;

    /**
     * List shown only when an offline search has no result; it is filled by HMILstAdapter.
     */
    private HFExpandableListWidget mListSearch = null;
    /**
     * List shown only when an online search has no result; it is filled by HMINoResultLstAdapter
     * with one page taken from displayList.
     */
    private HFExpandableListWidget mListSearch2 = null;

    /**
     * mAdapter feeds the offline list; mResultAdapter feeds the online list and is created lazily
     * by displayResultList.
     */
    private HMILstAdapter mAdapter = null;
    private HMINoResultLstAdapter mResultAdapter = null;

    private HFLabelWidget lblDrop; //下拉加载label
    private HFImageWidget imgDrop;//下拉加载图标
    private HFLabelWidget lblPull; //上拉加载label
    private HFImageWidget imgPull;//上拉加载图标

    /**
     * Derived in searchNoResult as the ceiling of item count over pageCapacity; 23 items at 10 per
     * page gives 3 pages.
     */
    int pageCount = 0; //总页数
    int totalCount = 0; //总数量
    int currentPage = 0; //当前页码,从1开始
    int pageCapacity = 10; //每页数量
    /**
     * Holds every city suggestion or advice string of the current online result; each page shown
     * is a subList of it.
     */
    List<Object> displayList = new ArrayList<Object>();//显示数据源	
    /**
     * Footer and header views of the online list, cast to layers so their pull labels and icons
     * can be looked up by name.
     */
    HFLayerWidget mFootLayer = null;
    HFLayerWidget mHeadLayer = null;
    /**
     * Search option taken from CldPoiSearch; poiSearch writes the new keyword, city and source
     * into it before searching again.
     */
    private CldPoiSearchOption option = null;

    /**
     * Text shown in place of the pull prompt when there is no next page (footer) or no previous
     * page (header).
     */
    private HFLabelWidget lblMiddlePull;
    private HFLabelWidget lblMiddleDrop;

    /**
     * Name of the layout file this mode is built from.
     */
    @Override
    protected String getModeName() {
        return "S11.lay";
    }

    @Override
    protected boolean onInit() {
        // The keyword and option must be read before initControls and the drawing calls, because
        // searchNoResult uses both the option and the list widgets found by initControls.
        searchKey = CldPoiSearch.getInstance().getPoiSearchOption().keyword;
        searchFrom = CldPoiSearch.getInstance().getPoiSearchOption().searchFrom;
        option = CldPoiSearch.getInstance().getPoiSearchOption();
        this.initControls();
        // Registers this page as the receiver of onGetPoiSearchResult before any search can start
        // from it.
        CldPoiSearch.getInstance().setPoiSearchListner(this);
        displayPoiInfor();
        searchNoResult();
        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
        // Registers this page as the result listener again each time it is re-entered, then
        // refreshes both lists and calls expandGroup(-1) on them.
        CldPoiSearch.getInstance().setPoiSearchListner(this);
        if (mListSearch != null) {
            mListSearch.notifyDataChanged();
            mListSearch.expandGroup(-1);
        }
        if (mListSearch2 != null) {
            mListSearch2.notifyDataChanged();
            mListSearch2.expandGroup(-1);
        }
        return super.onReEnter();
    }

    @Override
    protected boolean onUpdate() {

        return super.onUpdate();

    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
        // Both lists get the same kind of group-click listener; HMIPlaceListGroupClickListener
        // decides by the current search type whether the click is an offline row or an online
        // suggestion.
        mListSearch = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSearch");
        mListSearch.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        mListSearch2 = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSearch2");
        mListSearch2.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        // Binds each named button to its widget id and the shared click listener.
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", mClickListener,
                true, true);
        CldModeUtils
                .initControl(WIDGET_ID_BTN_CLOSE, this, "btnRight", mClickListener, true, true);
        CldModeUtils.initControl(WIDGET_ID_BTN_OTHER, this, "btnOther", mClickListener, false, true);
        CldModeUtils.initControl(WIDGET_ID_BTN_NEW, this, "btnNew", mClickListener, true, true);
        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * 绘制搜索信息
     * */
    private void displayPoiInfor() {
        // Shows the keyword as the title on at most two lines.
        HFLabelWidget lblTitle = getLabel("lblTitle");
        lblTitle.setText(searchKey);
        CldRouteUtil.setLineNum(lblTitle, 2);
    }

    /**
     * 查无结果
     * */
    private void searchNoResult() {

        HFLabelWidget lblTitle = getLabel("lblTitle");
        lblTitle.setText(searchKey);
        HFLabelWidget lblLocal = getLabel("lblLocal");
        HFLabelWidget lblResult = getLabel("lblResult");
        HFLabelWidget lblTry = getLabel("lblTry");
        HFButtonWidget btnOther = getButton("btnOther");
        HFLayerWidget layNew = getLayer("layNew");
        HFLayerWidget layList2 = getLayer("layList2");

        // Hides every optional part first so that each later call, including one made again after
        // a new search, shows only the parts its own case turns on.
        lblTry.setVisible(false);
        lblLocal.setVisible(false);
        layList2.setVisible(false);
        mListSearch.setVisible(false);
        btnOther.setVisible(false);
        layNew.setVisible(false);
        lblResult.setVisible(false);
        // A null search type counts as online; only SearchType.OFFLINE takes the offline branch.
        if (CldPoiSearch.getInstance().getCurrentSearchType() == null
                || CldPoiSearch.getInstance().getCurrentSearchType() != SearchType.OFFLINE) { //在线搜索无结果
            CldPoiSearch.getInstance().getSearchResult();
            ProtSearch.AdviceType mCurrentAdviceType = ProtSearch.AdviceType.ADVICE_CORRECT;
            
            
            
            // The result type decides which advices to keep: RESULT_LOCATION keeps location
            // advices, and every other type keeps correction advices.
            switch (CldPoiSearch.getInstance().getSearchResult().resultType) {
                case RESULT_LOCATION:
                    mCurrentAdviceType = ProtSearch.AdviceType.ADVICE_LOCATION;
                    break;
                case RESULT_SEARCH:
                    mCurrentAdviceType = ProtSearch.AdviceType.ADVICE_CORRECT;
                    break;
                default:
                    break;
            }
            
            List<String> adviceList = new ArrayList<String>();
            List<ProtSearch.CitySuggestion> citySuggestionList = new ArrayList<ProtSearch.CitySuggestion>();
            // Null city suggestions are treated as an empty list.
            List<ProtSearch.CitySuggestion> suggestionList=CldPoiSearch.getInstance().getSearchResult().city_suggestion;
            if(suggestionList!=null){
                citySuggestionList.addAll(suggestionList);
            }
            

            // Keeps only advices whose type matches the chosen one, and drops empty strings from
            // their texts.
            List<ProtSearch.QueryAdvice> adviceAll = CldPoiSearch.getInstance().getSearchResult().advices;
            for (int i = 0; i < adviceAll.size(); i++) { // 筛选无结果类型的advice
                ProtSearch.QueryAdvice mQueryAdvice = adviceAll.get(i);
                ProtSearch.AdviceType mAdviceType = adviceAll.get(i).type;
                if (mAdviceType == mCurrentAdviceType) {
                    for (int j = 0; j < mQueryAdvice.advice.size(); j++) {
                        if (!TextUtils.isEmpty(mQueryAdvice.advice.get(j)))
                            adviceList.add(mQueryAdvice.advice.get(j));
                    }
                }
            }

            // Every redraw starts again from page one.
            currentPage = 1; //初始化页码
            // City suggestions take priority over advices; with 3 suggestions and 5 advices only
            // the 3 cities are listed, and the title shows their number.
            if (citySuggestionList != null && citySuggestionList.size() > 0) {
                layNew.setVisible(true);
                layList2.setVisible(true);
                lblResult.setText("当前城市没找到结果,试试以下" + citySuggestionList.size() + "个城市吧");
                lblResult.setVisible(true);
                
                displayList.clear();
                displayList.addAll(citySuggestionList);
                
                // With 23 suggestions: 23 % 10 is 3, so pageCount is 23 / 10 + 1 = 3.
                int count = citySuggestionList.size();
                pageCount = count % pageCapacity == 0 ? count / pageCapacity : count
                        / pageCapacity + 1;// 总页数
                // End index of page one, capped by the item count: 10 for 23 items, and 4 for 4
                // items.
                int max = currentPage * pageCapacity > count ? count : currentPage * pageCapacity;
                displayResultList(displayList.subList(0, max), false);
            }else if (adviceList != null && adviceList.size() > 0) {
                lblResult.setText("您是不是要找:");
                layList2.setVisible(true);
                lblResult.setVisible(true);
                int count = adviceList.size();// 数量
                pageCount = count % pageCapacity == 0 ? count / pageCapacity : count
                        / pageCapacity + 1;// 总页数
                int max = currentPage * pageCapacity > count ? count : currentPage * pageCapacity;
                displayList.clear();
                displayList.addAll(adviceList);
                // Location advices are passed with the flag true, which displayResultList stores
                // on the adapter.
                if (mCurrentAdviceType == ProtSearch.AdviceType.ADVICE_LOCATION) {
                    displayResultList(displayList.subList(0, max), true);
                } else {
                    displayResultList(displayList.subList(0, max), false);
                }
            } else {
                layNew.setVisible(true);
                lblTry.setVisible(true);
                lblLocal.setText("抱歉,未找到结果");
                lblLocal.setVisible(true);
                btnOther.setVisible(true);
            }
            // Pull-up sends footer gestures (flag true) and pull-down sends header gestures (flag
            // false) to mOnLVWGestureEventListener; updateHeadAndFoot then corrects the pull-up
            // setting by page count.
            mListSearch2.setPullUpEnable(true);
            mListSearch2.setPullDownEnable(true);
            mListSearch2.setOnFootorPullUpListener(new CldLVWGestureListener(true, mOnLVWGestureEventListener));
            mListSearch2.setOnHeaderPullDownListener(new CldLVWGestureListener(false, mOnLVWGestureEventListener));
            // Header and footer widgets are looked up here, so updateHeadAndFoot and the gesture
            // listener can only run after this online branch has run.
            View mFootView = mListSearch2.getFootorView();
            View mHeadView = mListSearch2.getHeaderView();
            mFootLayer = (HFLayerWidget) mFootView;
            mHeadLayer = (HFLayerWidget) mHeadView;
            lblDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull");
            imgDrop = (HFImageWidget) mHeadLayer.findWidgetByName("imgPull");
            lblPull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull1");
            imgPull = (HFImageWidget) mFootLayer.findWidgetByName("imgPull1");
            lblDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull");
            lblMiddleDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull2");
            // Fixed texts shown when no page lies before the first or after the last.
            lblMiddleDrop.setText("当前是第一页，没有上一页~");
            imgDrop = (HFImageWidget) mHeadLayer.findWidgetByName("imgPull");
            lblPull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull1");
            lblMiddlePull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull3");
            lblMiddlePull.setText("没有更多结果啦~");
            imgPull = (HFImageWidget) mFootLayer.findWidgetByName("imgPull1");
            updateHeadAndFoot();
            // Reloads the option from CldPoiSearch so that the next poiSearch writes into the
            // current option.
            option = CldPoiSearch.getInstance().getPoiSearchOption();
            return;
        } else { //离线搜索无结果
            // Offline view: a fixed three-row list under a line telling in which district nothing
            // was found.
            mAdapter = new HMILstAdapter();
            lblTry.setVisible(true);
            lblLocal.setVisible(true);
            mListSearch.setVisible(true);
            // Without a city in the option, the district is found from a point instead.
            if ((TextUtils.isEmpty(CldPoiSearch.getInstance().getPoiSearchOption().city))) {
                HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
                // The option location is used only when both coordinates are non-zero; its values
                // are truncated to int.
                if (option.location.longitude != 0 && option.location.latitude != 0) {
                    mCurrentPoint.x = (int) option.location.longitude;
                    mCurrentPoint.y = (int) option.location.latitude;
                } else {
                    // Otherwise the point comes from CldModeUtils.getCenter(2).
                    HPDefine.HPWPoint mHPWPoint = CldModeUtils.getCenter(2);
                    mCurrentPoint.x = (int) mHPWPoint.x;
                    mCurrentPoint.y = (int) mHPWPoint.y;
                }
                // The district lookup reports back through a callback, so the offline list adapter
                // is bound only after the district name is known.
                CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, mCurrentPoint, getContext(),
                        false, new CldPositonInfos.PisitionListener() {
                            @Override
                            public void onPisitionCallBack(final CldPositonInfos.PositionInfor mPositionInfor, boolean isSuccessGet) {
                                // The callback may arrive after the fragment has left its
                                // activity; it is then ignored.
                                if (getActivity() == null) {
                                    return;
                                }
                                // A district id of zero or below leaves the label and the list
                                // untouched.
                                if (mPositionInfor.districtId > 0) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Element 1 of the array from getSingleDistrict is
                                            // taken as the district name.
                                            String districtName = (String) CldSearchUtils.getSingleDistrict(
                                                    mPositionInfor.districtId, 2)[1];
                                            // The district name is highlighted inside the message
                                            // through formateName.
                                            String logcalStr = "在" + districtName + "搜索无结果";
                                            Spannable spanned = CldModeUtils.formateName(getContext()
                                                    .getResources().getColor(R.color.c_212121), districtName,
                                                    logcalStr, false);
                                            ((TextView) lblLocal.getObject()).setText(spanned);
                                            // UI changes run on the UI thread, because the
                                            // callback thread is not known here.
                                            mListSearch.setAdapter(mAdapter);
                                            mListSearch.notifyDataChanged();
                                        }
                                    });
                                }
                            }
                        }, false, false);
            } else {
                // A city value made only of digits is treated as a district id and turned into its
                // name.
                String districtName = CldPoiSearch.getInstance().getPoiSearchOption().city;
                if (SearchUtils.isNumeric(districtName)) {
                    try {
                        districtName = (String) CldSearchUtils.getSingleDistrict(Integer.parseInt(districtName), 2)[1];
                    } catch (NumberFormatException e) {
                        // If parsing fails, for example when the digits overflow an int, the
                        // digits themselves are shown as the name.
                        e.printStackTrace();
                    }
                }
                // Unlike the point-based message, this one puts spaces around the district name.
                String logcalStr = "在 " + districtName + " 搜索无结果";
                Spannable spanned = CldModeUtils.formateName(getContext().getResources()
                        .getColor(R.color.c_212121), districtName, logcalStr, false);
                ((TextView) lblLocal.getObject()).setText(spanned);
                mListSearch.setAdapter(mAdapter);
                mListSearch.notifyDataChanged();
            }
        }
    }

    /**
     * 刷新head layer和foot layer的isvisible状态
     * **/
    private void updateHeadAndFoot() {
        // With one page or none, the footer is hidden and pull-up is turned off; otherwise both
        // are turned on.
        if (mFootLayer != null) {
            if (pageCount <= 1) {
                mFootLayer.setVisibility(View.GONE);
                mListSearch2.setPullUpEnable(false);
            } else {
                mFootLayer.setVisible(true);
                mListSearch2.setPullUpEnable(true);
            }
        }
        // On the last page the footer shows the "no more results" text; otherwise it prompts to
        // pull up for page currentPage + 1.
        if (currentPage >= pageCount) {
            lblMiddlePull.setVisible(true);
            imgPull.setVisible(false);
            lblPull.setVisible(false);
        } else {
            lblPull.setText("上拉加载第" + (currentPage + 1) + "页");
            imgPull.setImageDrawable(HFModesManager.getDrawable(44260));
            lblPull.setVisible(true);
            imgPull.setVisible(true);
            lblMiddlePull.setVisible(false);
        }

        // On page one the header shows the "first page" text; otherwise it prompts to pull down
        // for page currentPage - 1.
        if (currentPage <= 1) {
            lblDrop.setVisible(false);
            imgDrop.setVisible(false);
            lblMiddleDrop.setVisible(true);
        } else {
            lblDrop.setText("下拉加载第" + (currentPage - 1) + "页");
            imgDrop.setImageDrawable(HFModesManager.getDrawable(44250));
            imgDrop.setVisible(true);
            lblDrop.setVisible(true);
            lblMiddleDrop.setVisible(false);
        }
    }

    /**
     * Starts a new search from this page by writing into the stored option and calling
     * CldPoiSearch.search; the result comes back through onGetPoiSearchResult. A districtId above
     * zero wins over districtName, and either one marks the search as coming from a city
     * suggestion with noJump set; with neither, the search counts as an advice correction over an
     * empty city. An empty keyword keeps the previous one, so a city search repeats the last
     * keyword in the new city.
     */
    public void poiSearch(int pageNum, String searchKey,int districtId, String districtName, final SearchPattern mSearchPattern) {
        // The progress dialog stays until onGetPoiSearchResult cancels it; its cancel callback
        // does nothing.
        showProgress(getResources().getString(R.string.loading));
        if (option == null) {
            option = CldPoiSearch.getInstance().getPoiSearchOption();
        }
        if(!TextUtils.isEmpty(searchKey)){
            this.searchKey=searchKey;
            option.keyword = searchKey;
        }
        // Every caller shown passes page 0.
        option.pageNum = pageNum;
        
        if (districtId > 0) {
            option.searchFrom = ProtSearch.SearchFrom.FROM_CITY_SUGGESTION;
            option.noJump=true;
            // The district id is stored in the city field as a decimal string, which
            // searchNoResult turns back into a name.
            option.city = districtId + "";
        } else if(!TextUtils.isEmpty(districtName)){
            option.searchFrom = ProtSearch.SearchFrom.FROM_CITY_SUGGESTION;
            option.noJump=true;
            option.city = districtName;
        }else {
            option.searchFrom = ProtSearch.SearchFrom.FROM_ADVICE_CORRECT;
            option.noJump=false;
            option.city="";
        }
        // A null pattern keeps the option's previous search pattern.
        if (mSearchPattern != null)
            option.searchPattern = mSearchPattern;
        CldPoiSearch.getInstance().search(option);
    }

    /**
     * Handles the footer (isPull true) and header (isPull false) gestures of the online list.
     * Event 0 updates the prompt while dragging, event 1 shows the next or previous page, and
     * event 2 restores the prompts. A page change replaces the list contents with that page and
     * does not append to them.
     */
    CldLVWGestureListener.OnLVWGestureEventListener mOnLVWGestureEventListener = new CldLVWGestureListener.OnLVWGestureEventListener() {

        @Override
        public void OnLVWGestureEvent(int eventType, boolean isPull) {
            Log.v("CLDLOG", "eventType:" + eventType);
            // Gestures that arrive after the fragment has left its activity are ignored.
            if (getActivity() == null) {
                return;
            }
            if (isPull) {
                switch (eventType) {
                    case 0: //拖动中
                        // While dragging on the last page only the "no more results" text shows;
                        // otherwise it prompts to release for the next page.
                        if (currentPage >= pageCount) {
                            imgPull.setVisible(false);
                            lblPull.setVisible(false);
                            lblMiddlePull.setVisible(true);
                        } else {
                            lblPull.setText("松开加载第" + (currentPage + 1) + "页");
                            imgPull.setImageDrawable(HFModesManager.getDrawable(44250));
                            imgPull.setVisible(true);
                            lblPull.setVisible(true);
                            lblMiddlePull.setVisible(false);
                        }
                        break;
                    case 1://加载下一页
                        // Nothing is loaded past the last page, but the refresh is still completed
                        // below so the list leaves its loading state.
                        if (currentPage < pageCount) {
                            lblPull.setText(getResources().getString(R.string.listloading));
                            imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
                            imgPull.setVisible(true);
                            lblPull.setVisible(true);
                            lblMiddlePull.setVisible(false);
                            // End index of the next page, capped by the list size: with 23 items
                            // on page 2, (2 + 1) * 10 is 30, which is above 23, so page 3 shows
                            // items 20 to 22.
                            int i = displayList.size() > (currentPage + 1) * pageCapacity ? (currentPage + 1) * pageCapacity
                                    : displayList.size();
                            displayResultList(displayList.subList(currentPage * pageCapacity, i), false);
                            currentPage++;
                        }
                        // Both refreshes are completed whichever end was pulled, and the prompts
                        // are then reset for the new page.
                        mListSearch2.onFooterRefreshComplete();
                        mListSearch2.onHeaderRefreshComplete();
                        updateHeadAndFoot();
                        break;
                    case 2://恢复状态
                        updateHeadAndFoot();
                        break;
                    default:
                        break;
                }
            } else {

                switch (eventType) {
                    case 0: //拖动中
                        // Page one has no earlier page, so only the "first page" text shows while
                        // dragging.
                        if (currentPage <= 1) {
                            imgDrop.setVisible(false);
                            lblDrop.setVisible(false);
                            lblMiddleDrop.setVisible(true);
                        } else {
                            lblDrop.setText("松开加载第" + (currentPage - 1) + "页");
                            imgDrop.setImageDrawable(HFModesManager.getDrawable(44260));
                            imgDrop.setVisible(true);
                            lblDrop.setVisible(true);
                            lblMiddleDrop.setVisible(false);
                        }
                        break;
                    case 1://加载上一页
                        lblDrop.setText(getResources().getString(R.string.listloading));
                        imgDrop.setImageDrawable(HFModesManager.getDrawable(41760));
                        imgDrop.setVisible(true);
                        lblDrop.setVisible(true);
                        lblMiddleDrop.setVisible(false);
                        // Earlier pages are always full: from page 3 it shows items 10 to 19 and
                        // becomes page 2. On page one only the refresh is completed.
                        if (currentPage >= 2) {
                            lblDrop.setText("下拉加载第" + (currentPage - 1) + "页");
                            displayResultList(
                                    displayList.subList((currentPage - 2) * pageCapacity,
                                            (currentPage - 1) * pageCapacity), false);
                            currentPage--;
                        }
                        mListSearch2.onFooterRefreshComplete();
                        mListSearch2.onHeaderRefreshComplete();
                        updateHeadAndFoot();
                        break;
                    case 2://恢复状态
                        updateHeadAndFoot();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Shows a loading dialog whose cancel callback does nothing.
     */
    private void showProgress(String msgStr) {
        CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Adapter for the offline list: always three groups with no children, whose row contents come
     * from the layout; only row 0 has its text changed.
     */
    private class HMILstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private String textColor = "#00be3a";
        public HMILstAdapter() {

        }

        @Override
        public int getGroupCount() {
            // A fixed count of three rows.
            return 3;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {

            // The row background follows its position: first row top, last row bottom, the row
            // between middle, and a fully rounded shape for a single row.
            HFLayerWidget layer = (HFLayerWidget) listItem;
            if (getGroupCount() == 1) {
                layer.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.all_circle_last_1));
            } else if (groupIndex == 0) {
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top2));
            } else if (groupIndex == getGroupCount() - 1) {
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_last));
            } else {
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.mid));
            }
            // In row 0 the words "其他区域" are shown in the colour given by textColor, inside the
            // label's existing text.
            if (groupIndex == 0) {
                HFLabelWidget lblSearch = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                        "lblSearch");
                String content = lblSearch.getText().toString();
                Spannable spanned = CldModeUtils.formateName(Color.parseColor(textColor), "其他区域", content, false);
                ((TextView) lblSearch.getObject()).setText(spanned);
            }
            return listItem;
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return listItem;
        }
    }

    private class HMINoResultLstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        /**
         * Items of the current page only, either Strings or CitySuggestion objects;
         * displayResultList replaces them.
         */
        private List<Object> list = new ArrayList<Object>();
        /**
         * Set from the isLoc argument of displayResultList.
         */
        private boolean isLoc = false;

        public boolean isLoc() {
            return isLoc;
        }

        public void setLoc(boolean isLoc) {
            this.isLoc = isLoc;
        }

        public List<Object> getList() {
            return list;
        }

        @Override
        public int getGroupCount() {
            // One group per item and no children, so the number of rows equals the page size.
            return list.size();
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;
            HFLabelWidget lblText = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblText");
            // With 3 items, rows 0, 1 and 2 get the top, middle and bottom backgrounds; a single
            // item gets the fully rounded one.
            if (getGroupCount() == 1) {
                layer.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.all_circle_last_1));
            } else if (groupIndex == 0) {
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top2));
            } else if (groupIndex == getGroupCount() - 1) {
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_last));
            } else {
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.mid));
            }
            // A String is shown as it is; a CitySuggestion is shown as its name followed by its
            // count, so a count of 12 gives "name  (12)". Empty names and a missing label leave
            // the row text unchanged.
            if (list.get(groupIndex) instanceof String) {
                String name = list.get(groupIndex).toString();
                if (!TextUtils.isEmpty(name) && lblText != null)
                    lblText.setText(name);
            } else if (list.get(groupIndex) instanceof ProtSearch.CitySuggestion) {
                ProtSearch.CitySuggestion mCitySuggestion = (ProtSearch.CitySuggestion) list.get(groupIndex);
                int count = mCitySuggestion.count;
                String name = mCitySuggestion.name;
                if (!TextUtils.isEmpty(name) && lblText != null)
                    lblText.setText(name + "  (" + count + ")");
            }
            return listItem;
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return listItem;
        }
    }

    /**
     * Return and other-city go back one mode, close exits the mode, and new-address opens the
     * search feedback for the current keyword.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_RETURN: //返回按钮
                case WIDGET_ID_BTN_OTHER:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_CLOSE: //关闭按钮
                    HFModesManager.exitMode();
                    break;
                // The feedback entry gets the keyword currently stored in searchKey.
                case WIDGET_ID_BTN_NEW:
                    CldFeedbackUtils.createFeedback_Searchpage(searchKey);
                default:
                    break;
            }
        }

    }

    /**
     * Handles row taps on both lists, choosing the list by the current search type, the same rule
     * searchNoResult uses.
     */
    protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
            // Here the offline list is used only when the type is exactly OFFLINE; a null type
            // goes to the online branch.
            if (CldPoiSearch.getInstance().getCurrentSearchType() != null
                    && CldPoiSearch.getInstance().getCurrentSearchType() == SearchType.OFFLINE) { //离线搜索无结果      	
                switch (groupPosition) {
                    case 0: //跳转城市搜索
                        // Row 0 opens the district chooser (CldModeS8) with a one-time listener
                        // that searches offline in the chosen district, then returns to this page.
                        CldPoiSearchUtil.setPoiSelectedDistrictListner(new CldPoiSearchUtil.PoiSelectedDistrictListner() {

                            @Override
                            public void onPoiselected(HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo) {
                                poiSearch(0, "", (int) mHPPSDistrictInfo.ID, mHPPSDistrictInfo.Name,
                                        SearchPattern.SEARCH_OFFLINE);
                                // The listener is cleared after its first use so that later
                                // selections elsewhere do not trigger this search.
                                CldPoiSearchUtil.setPoiSelectedDistrictListner(null);
                                HFModesManager.returnToMode("S11");
                            }
                        });
                        HFModesManager.createMode(CldModeS8.class);
                        break;
                    // Row 1 goes back one mode; row 2 does nothing.
                    case 1:
                        HFModesManager.returnMode();
                        break;
                    default:
                        break;
                }
            } else { //在线搜索无结果
    
                // The group position is used as the index into the current page held by the
                // adapter.
                Object object = mResultAdapter.getList().get(groupPosition);
                if (object instanceof String) {
                    // An advice string becomes the new keyword and is searched online with no
                    // city.
                    poiSearch(0, object.toString(), 0, "", SearchPattern.SEARCH_ONLINE);
                } else if (object instanceof ProtSearch.CitySuggestion) {
                    ProtSearch.CitySuggestion mCitySuggestion = (ProtSearch.CitySuggestion) object;
                    CldLog.p("mCitySuggestion.getAdcode()=" + mCitySuggestion.adcode);
                    CldLog.p("mCitySuggestion.getName()=" + mCitySuggestion.name);
                    // A city suggestion keeps the keyword and searches online in the city given by
                    // its adcode.
                    poiSearch(0, "", mCitySuggestion.adcode, mCitySuggestion.name, SearchPattern.SEARCH_ONLINE);
    
                }
            }

        }

    }

    /**
     * Returns x, y, address, name and uid, in that order, for a CldPoiInfo; for any other object
     * it returns zeros and empty strings.
     */
    private Object[] getSearchItemInfor(Object object) {
        int poiX = 0;
        int poiY = 0;
        String districtName = "";
        String poiName = "";
        String poiId = "";
        if (object instanceof CldSearchSpec.CldPoiInfo) {
            CldSearchSpec.CldPoiInfo mPoiSpec = (CldSearchSpec.CldPoiInfo) object;
            poiName = mPoiSpec.name;
            poiX = mPoiSpec.getX();
            poiY = mPoiSpec.getY();
            districtName = mPoiSpec.address;
            poiId = mPoiSpec.uid;
        } else if (object instanceof CldSearchSpec.CldPoiInfo) {
            CldSearchSpec.CldPoiInfo mPoiSpec = (CldSearchSpec.CldPoiInfo) object;
            poiName = mPoiSpec.name;
            poiX = mPoiSpec.getX();
            poiY = mPoiSpec.getY();
            districtName = mPoiSpec.address;
            poiId = mPoiSpec.uid;
        }
        return new Object[] { poiX, poiY, districtName, poiName, poiId };
    }

    /**
     * Shows one page in the online list, creating and binding the adapter on the first call. Later
     * calls replace the adapter's items and refresh the list.
     */
    private void displayResultList(List<Object> list, boolean isLoc) {
        if (mResultAdapter == null) {
            mResultAdapter = new HMINoResultLstAdapter();
            mResultAdapter.getList().clear();
            mResultAdapter.getList().addAll(list);
            mResultAdapter.setLoc(isLoc);
            mListSearch2.setAdapter(mResultAdapter);
            mListSearch2.notifyDataChanged();
            mListSearch2.expandGroup(-1);
        } else {
            mResultAdapter.getList().clear();
            mResultAdapter.getList().addAll(list);

            mListSearch2.notifyDataChanged();
            mListSearch2.expandGroup(-1);
        }
        // Scrolls back to the first row whenever the new page has items.
        if (mResultAdapter.getList().size() > 0) {
            ((ExpandableListView) mListSearch2.getObject()).setSelection(0);
        }
    }

    /**
     * Receives the result of a search started by poiSearch: it cancels the loading dialog, then on
     * the UI thread either shows a network error, redraws this page, or leaves it for the matching
     * result.
     */
    @Override
    public void onGetPoiSearchResult(final int errorCode, final CldSearchResult searchResult) {
        CldProgress.cancelProgress();
        // Without an activity the result is dropped after the dialog has been cancelled.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The error check uses the current option's pattern, so a negative error code
                    // shows the network message only for online searches.
                    CldPoiSearchOption mCldPoiSearchOption = CldPoiSearch.getInstance().getPoiSearchOption();
                    if (mCldPoiSearchOption.searchPattern == SearchPattern.SEARCH_ONLINE
                            && errorCode < 0) {
                        Toast.makeText(getContext(),
                                getResources().getString(R.string.common_network_abnormal),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Counts of POIs and bus lines decide below between the no-result view, a
                        // single-POI detail page and the result list.
                        int poiCount = searchResult.pois.size();
                        int busCount = searchResult.busLineResult.buslines.size();
                        switch (searchResult.resultType) {
                            case RESULT_LOCATION:
                                Intent intent;
                                // A location result without geographic info is handled as no
                                // result and redraws this page.
                                if (searchResult.geoInfo != null) {
                            // When a POI-selection listener is registered, the location goes back
                            // to it as a picked point instead of opening a new page.
                            if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
                                int cld_xyz[] = new int[] { (int) searchResult.geoInfo.location.longitude,
                                            (int) searchResult.geoInfo.location.latitude };
                                HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
                                mPoint.x = cld_xyz[0];
                                mPoint.y = cld_xyz[1];
                                // The name is the province, city and district joined without
                                // separators; the coordinates are truncated to int.
                                String poiName = new StringBuilder(String.valueOf(searchResult.geoInfo.pcd.province))
                                                    .append(searchResult.geoInfo.pcd.city)
                                                    .append(searchResult.geoInfo.pcd.district)
                                                    .toString();
                                        PoiSelectedBean mPoiSelectedBean = new PoiSelectedBean();
                                        mPoiSelectedBean.setPoiName(poiName);
                                        mPoiSelectedBean.setDistrictName("");
                                        mPoiSelectedBean.setPoiX((int) mPoint.x);
                                        mPoiSelectedBean.setPoiY((int) mPoint.y);
                                        CldPoiSearchUtil.selectedPoi(mPoiSelectedBean);
                                    } else { //正常搜索流程
                                        // In the normal flow the keyword is saved to history, this
                                        // mode exits, and the whole search result is sent as a
                                        // city-location message.
                                        CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null, null, false);
                                        HFModesManager.exitMode();
                                        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_SERCH_CITY_LOCATION,
                                                CldPoiSearch.getInstance().getSearchResult(), null);
                                    }
                                } else {
                                    searchNoResult();
                            }

                                break;
                            case RESULT_SEARCH:
                                // No POIs and no bus lines redraw this page, which resets it to
                                // page one.
                                if (poiCount <= 0 && busCount <= 0) {
                                    searchNoResult();
                                    break;
                                }
                                // Exactly one POI and no bus lines stores that POI in history with
                                // its point; its navigation point is the first routing coordinate,
                                // or (0, 0) when there is none.
                                if (poiCount == 1 && busCount == 0) { //只有1个poi, 直接跳转B4
                                    String POiName = searchResult.pois.get(0).name;
                                    String districtName = searchResult.pois.get(0).address;
                                    String poiId = searchResult.pois.get(0).uid;
                                    HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
                                    mPoint.x = searchResult.pois.get(0).getX();
                                    mPoint.y = searchResult.pois.get(0).getY();
                                    int naviPoiX = 0;
                                    int naviPoiY = 0;
                                    if (searchResult.pois.size() > 0 && searchResult.pois.get(0).routingLatLngs.size() > 0) {
                                        naviPoiX = (int) searchResult.pois.get(0).routingLatLngs.get(0).longitude;
                                        naviPoiY = (int) searchResult.pois.get(0).routingLatLngs.get(0).latitude;
                                    }
                                    HPDefine.HPWPoint navPoint = new HPDefine.HPWPoint();
                                    navPoint.x = naviPoiX;
                                    navPoint.y = naviPoiY;
                                    CldPoiSearchUtil.addSearchHistory(POiName, districtName, poiId, mPoint, navPoint,
                                            true);
                                } else {
                                    // Any other mix of results stores only the keyword in history.
                                    CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null, null, false);
                                }
                                // With a selection listener registered, the corrected result opens
                                // F4 for picking a point, whatever the counts are.
                                if (CldPoiSearchUtil.getmPoiSelectedListner() != null) { //纠错后选择点，带回F4
                                    intent = new Intent();
                                    intent.putExtra("searchType", 0);
                                    HFModesManager.addMode(intent, 0, 6, CldModeF4.class, false);
                                } else {
                                    // One POI opens the detail page B4 and more results open the
                                    // list page B1; both first go back one mode and then create
                                    // the new mode under the "B1" name.
                                    if (poiCount == 1 && busCount == 0) { //只有1个poi, 直接跳转B4
                                        intent = new Intent();
                                        intent.setClass(getContext(), CldModeB4.class);
                                        intent.putExtra("searchType", 0);
                                        intent.putExtra("isDetail", false);
                                        HFModesManager.returnMode(true);
                                        HFModesManager.createMode(intent, 0, "B1");
                                    } else {
                                        intent = new Intent();
                                        intent.putExtra("searchType", 0);
                                        intent.setClass(getContext(), CldModeB1.class);
                                        HFModesManager.returnMode(true);
                                        HFModesManager.createMode(intent, 0, "B1");
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }
}
