/*
 * Runs a POI search screen. Typing a keyword filters the stored search history and merges it with
 * online suggestions in a second list. Submitting the keyword runs a full POI search, and the
 * chosen or single matching point goes to CldPoiSearchUtil.selectedPoi. Control flows from
 * CMOnTextChangedListener through searchAssociate and associateSearch to displayAssociateList, and
 * from a submit through poiSearch to onGetPoiSearchResult. That callback selects a point, opens a
 * result list, or opens a district picker whose choice onReEnter uses for a district-bound search.
 * The fields searchKey, the two display flags and mHPPSDistrictInfoSelected are shared by all
 * these paths; onInit must register the search listener and set mCurrentPoint before initControls
 * starts the district lookup.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeM41A;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.ui.search.util.SearchHistoryBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnSuggestSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldSuggestSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchGeo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSuggestionResult;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.mapapi.search.suggest.CldSuggestSearch;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode fragment that is also the POI search result listener; onInit and onReEnter register it with
 * CldPoiSearch, and onClose clears it again.
 */
public class CldModeS2 extends BaseHFModeFragment implements CldOnPoiSearchResultListener {
    /**
     * Expandable list inside layList that shows the full search history, with one header row first
     * and one clear-history row last.
     */
    private HFExpandableListWidget mHistoryLstCircum = null;

    /**
     * Adapter for mHistoryLstCircum; searchAssociate empties its list, so it holds items only
     * while the history view is active.
     */
    private HMIHistoryAdapter historyAdapt = null;
    /**
     * Adapter for the suggestion list; displayAssociateList creates it lazily on first use, so it
     * stays null until text is typed or the mode is re-entered with text.
     */
    private HMIAssociateAdapter associateAdapt = null;

    private HFExpandableListWidget mAssociateLstCircum = null;/* 联想展示 */
    private HFEditWidget edtSearch = null;

    private HFLayerWidget layList = null;
    private HFLayerWidget layList1 = null;
    private HFLayerWidget layLayer1 = null;
    private HFLayerWidget layLocation = null;
    /**
     * Maximum keyword length; longer input is cut to this many characters in
     * CMOnTextChangedListener.
     */
    private final int searchCount = 31;

    /**
     * Copy of the stored history that the typed text is matched against; it is reloaded in
     * initControls and displaySearchHistory.
     */
    private List<SearchHistoryBean> historyPoiInfo = new ArrayList<SearchHistoryBean>();
    /**
     * Rows for the suggestion list, rebuilt on each keystroke and again on each suggestion result:
     * matching history entries first, then suggestions that are not already among them.
     */
    private List<Object> displayPoiInfo = new ArrayList<Object>();// 联想数据源

    /**
     * Widget ids passed to CldModeUtils.initControl and switched on in
     * CMOnCtrlClickListener.onClick.
     */
    private final int WIDGET_ID_BTN_SEARCH = 1;// 搜索按钮
    private final int WIDGET_ID_EDIT_SEARCH = 2;// 搜索框
    private final int WIDGET_ID_BTN_BACK = 3;// 返回按钮
    private final int WIDGET_ID_BTN_MYPOSITION = 4;// 我的位置
    private final int WIDGET_ID_BTN_COLLECT = 5;// 收藏
    private final int WIDGET_ID_BTN_SELECTPOINT = 6;// 地图选点
    private final int WIDGET_ID_BTN_VOICE = 7;
    private final int WIDGET_ID_BTN_ROUTE = 8;// 路线规划
    private final int WIDGET_ID_BTN_NAVIGATION = 9;// 实时导航
    private final int WIDGET_ID_BTN_CHILDPOI = 10;

    int count = 0;
    private HFBaseWidget.HFOnWidgetClickInterface listener = null;

    /**
     * Reused for every selection made from a list row; onGetPoiSearchResult builds fresh beans
     * instead.
     */
    private PoiSelectedBean mPoiSelected = null;
    /**
     * Search centre: the point passed in the intent, or the map centre. It feeds the district
     * lookup and the location of every POI search.
     */
    HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
    /**
     * Default district id and name, used until the getCurrentDistrict callback replaces them with
     * a positive district.
     */
    private int districtId = 440300;
    private String districtName = "深圳市";

    /**
     * Current keyword. It is set from typing, from the editor action, from voice input, and from a
     * clicked row in getSearchItemInfor. Every search and every name highlight reads it.
     */
    private String searchKey = "";

    /**
     * The two flags pick the list mode: history only (true, false), suggestions only (false,
     * true), or suggestions with a trailing clear-history row after onReEnter (true, true).
     */
    private boolean isDisplayHistoryResult = true;// 搜索历史
    private boolean isDispalyAssociateResult = false;// 联想和结果

    private int selectPoiType = 0;

    /**
     * District picked in CldModeS11 after a search with no result; poiSearch uses it once and then
     * clears it.
     */
    private HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfoSelected = null;

    /**
     * Mark the first keystroke so associateSearch can log the time from it to the first suggestion
     * result, and then the time between results.
     */
    private boolean bFirstInput = true;
    private long lFirstInputMs = 0;
    /**
     * Origin tag sent with each POI search; it is set before the search by the input, voice and
     * row-click paths.
     */
    private ProtSearch.SearchFrom searchFrom = ProtSearch.SearchFrom.FROM_UNKNOWN;

    /**
     * Finger y positions at touch down and up on either list; the scroll listener compares them to
     * decide whether to hide the keyboard.
     */
    private float startY = 0;
    private float endY = 0;

    /**
     * Handles a row tap on both lists; it tells them apart by the display flags, not by the
     * sender.
     */
    protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {

            // Log which kind of row was tapped with its raw group position.
            if (isDispalyAssociateResult) {
                CldNvStatistics.onEvent("eSugClick_Event", groupPosition + "");
            } else {
                CldNvStatistics.onEvent("eHistoryClick_Event", groupPosition + "");
            }
            CldStatisticUtils.startSearchInit();
            Object object = null;
            CldModeUtils.hideEdit(getContext(), edtSearch);
            int groupRealIndex;
            // Suggestions plus clear row: rows map straight onto the adapter list, and the row at
            // index list.size() is the clear button. For example, with 4 items, position 4 clears
            // the history.
            if (isDispalyAssociateResult && isDisplayHistoryResult) {// 搜索
                groupRealIndex = groupPosition;
                if (associateAdapt.getList().size() == groupRealIndex) {// 清除搜索历史按钮
                    clearSearchHistory();
                    return;
                }
                object = associateAdapt.getList().get(groupRealIndex);
            } else if (isDisplayHistoryResult && !isDispalyAssociateResult) {// 搜索历史
                // 历史按钮占了一个，去除
                if (groupPosition < 1) { // 去頭
                    // Position 0 is the header row of the history list, so it does nothing.
                    return;
                }
                // Skip the header row. With 3 history items, position 1 maps to index 0, and
                // position 4 maps to index 3, which equals the size and so is the clear row.
                groupRealIndex = groupPosition - 1;
                if (historyAdapt.getList().size() == groupRealIndex) {// 清除搜索历史按钮
                    clearSearchHistory();
                    return;
                }
                object = historyAdapt.getList().get(groupRealIndex);
            } else if (isDispalyAssociateResult && !isDisplayHistoryResult) {// 联想结果
                // Suggestion-only mode has no extra rows, so the position is the list index.
                groupRealIndex = groupPosition;
                object = associateAdapt.getList().get(groupRealIndex);
            }
            if (object != null) {

                // The array order is x, y, district, name, id, routing x, routing y. The call also
                // overwrites searchKey and searchFrom with the row's name and origin.
                Object[] objects = getSearchItemInfor(object);
                int poiX = (Integer) objects[0];
                int poiY = (Integer) objects[1];
                String districtName = (String) objects[2];
                String poiName = (String) objects[3];
                String poiId = (String) objects[4];
                int naviPoiX = (Integer) objects[5];
                int naviPoiY = (Integer) objects[6];

                // With no positive point and no positive routing point, the row can't be selected
                // directly, so its name (now searchKey) is searched in full instead. For example,
                // a history entry with x 0, routing 0 triggers a search.
                if ((poiX <= 0 || poiY <= 0) && !(naviPoiX > 0 && naviPoiY > 0)) {
                    // Show the row's name in the box with the cursor at its end before the search
                    // runs.
                    edtSearch.setText(searchKey);
                    edtSearch.setCursorPosition(searchKey.length());
                    showProgress(getResources().getString(R.string.loading));
                    poiSearch(0, SearchPattern.SEARCH_ONLINE_TO_OFFLINE, districtId, districtName);
                } else {
                    // The routing point wins when both of its coordinates are positive. For
                    // example, poi (100, 0) with routing (120, 80) selects (120, 80).
                    if (naviPoiX > 0 && naviPoiY > 0) {
                        mPoiSelected.setPoiX(naviPoiX);
                        mPoiSelected.setPoiY(naviPoiY);
                    } else {
                        mPoiSelected.setPoiX(poiX);
                        mPoiSelected.setPoiY(poiY);
                    }
                    // The bean keeps the typed key as its name and the row's name as the display
                    // name.
                    mPoiSelected.setDistrictName(districtName);
                    mPoiSelected.setPoiName(searchKey);
                    mPoiSelected.setDisplayName(poiName);

                    // History stores both the display point and the routing point, even when one
                    // is zero.
                    HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
                    mPoint.x = poiX;
                    mPoint.y = poiY;

                    HPDefine.HPWPoint navPoint = new HPDefine.HPWPoint();
                    navPoint.x = naviPoiX;
                    navPoint.y = naviPoiY;
                    // Record the selection in history before handing it on, so the next display of
                    // the history shows it.
                    CldPoiSearchUtil.addSearchHistory(searchKey, districtName, poiId, mPoint, navPoint, true);

                    CldPoiSearchUtil.selectedPoi(mPoiSelected);
                }
            }
        }

    }

    /**
     * Reacts to every change in the search box and switches between the history view and
     * suggestions.
     */
    protected class CMOnTextChangedListener implements HFEditWidget.HFOnTextChangedInterface {
        @Override
        public void onTextChanged(HFEditWidget sender, Editable s) {
            // Only the first change after onInit sets the time used by associateSearch's
            // elapsed-time statistic.
            if (bFirstInput) {
                lFirstInputMs = System.currentTimeMillis();
                bFirstInput = false;
            }
            // A repeated non-empty value, such as the box being set to the text it already holds,
            // only refreshes the clear icon and does not search again.
            String contentstr = sender.getText().toString();
            // 如果是同一个字符就不让它再去取地图显示了
            if (!TextUtils.isEmpty(contentstr) && searchKey.equals(contentstr)) {
                CldModeUtils.displayEditClear(edtSearch);
            } else {
                // Store the new text before branching, so later code sees the current input.
                searchKey = contentstr;
                if (contentstr != null && !contentstr.equals("") && contentstr.length() > 0) {
                    // Whitespace-only input, such as the single space onResume writes, empties the
                    // box and returns to the history view.
                    if (contentstr.trim().length() <= 0) {
                        sender.setText("");
                        isDisplayHistoryResult = true;
                        isDispalyAssociateResult = false;
                        displaySearchHistory();
                    } else if (contentstr.length() > searchCount) {
                        promptSearch(getResources().getString(R.string.keyprompty));
                        sender.setText(contentstr.subSequence(0, searchCount));
                        sender.setCursorPosition(searchCount);
                        CldModeUtils.displayEditClear(edtSearch);
                    } else {
                        // Normal text of 1 to 31 characters, with something other than spaces,
                        // starts the suggestion path.
                        searchAssociate(searchKey);
                    }
                } else if (contentstr == null || contentstr.equals("")) {
                    // An empty box returns to the history view.
                    isDisplayHistoryResult = true;
                    isDispalyAssociateResult = false;
                    displaySearchHistory();
                }
            }
        }
    }

    /**
     * Layout name that the base mode loads for this screen.
     */
    @Override
    protected String getModeName() {
        return "S2.lay";
    }

    /**
     * Runs when the mode opens. It must set the listener and mCurrentPoint before initControls,
     * because initControls starts the district lookup with that point.
     */
    @Override
    protected boolean onInit() {
        // Static flag held true while this mode is open; onClose resets it.
        CldNvStatistics.mbSearch = true;
        bFirstInput = true;
        Intent intent = getIntent();
        // Register for POI results before any search can be started.
        CldPoiSearch.getInstance().setPoiSearchListner(this);
        // A missing or zero coordinate in the intent falls back to CldModeUtils.getCenter(2).
        int poiX = intent.getIntExtra("poiX", 0);
        int poiY = intent.getIntExtra("poiY", 0);
        if (poiX == 0 || poiY == 0) {
            HPDefine.HPWPoint mHPWPoint = CldModeUtils.getCenter(2);
            poiX = (int) mHPWPoint.x;
            poiY = (int) mHPWPoint.y;
        }

        mCurrentPoint.x = poiX;
        mCurrentPoint.y = poiY;
        // Build widgets, adapters and listeners, then let the base class finish.
        initControls();
        return super.onInit();
    }

    /**
     * Finds the widgets, wires the listeners, sets the hint for the selection type, fills the
     * history list and starts the district lookup. The edit widget must exist before
     * setSearchStatus at the end.
     */
    @Override
    protected boolean initControls() {
        // Route-planning messages are handled by HMIOnMessageListener.
        setOnMessageListener(new HMIOnMessageListener());
        mHistoryLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListHistory");
        mAssociateLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListHistory1");
        layList = CldModeUtils.findLayerByName(this, "layList");
        layList1 = CldModeUtils.findLayerByName(this, "layList1");
        layLayer1 = CldModeUtils.findLayerByName(this, "layLayer1");
        layLocation = CldModeUtils.findLayerByName(this, "layLocation");
        // The location layer starts hidden in this mode.
        layLocation.setVisible(false);

        listener = new CMOnCtrlClickListener();

        // The back, voice and search buttons share one click listener and are told apart by these
        // ids.
        CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", listener);
        CldModeUtils.initControl(WIDGET_ID_BTN_VOICE, this, "btnVoice", listener, true, true);
        CldModeUtils.initControl(WIDGET_ID_BTN_SEARCH, this, "btnSearch", listener, false, false);
        // Hide the search icon image.
        getImage("imgSearch").setVisible(false);
        initCatogoryLay();
        // Touch, scroll and padding are set on the underlying ExpandableListView; the bottom
        // padding with clipToPadding false lets the last row scroll clear of the bottom edge.
        mHistoryLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener());

        ((ExpandableListView) mHistoryLstCircum.getObject()).setOnScrollListener(new ListViewScrollListener());
        ((ExpandableListView) mHistoryLstCircum.getObject()).setOnTouchListener(new ListViewOnTouchListener());

        ((ExpandableListView) mHistoryLstCircum.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30));// 解决listview遮挡问题
        ((ExpandableListView) mHistoryLstCircum.getObject()).setClipToPadding(false);

        // The suggestion list gets the same click, scroll and touch handling as the history list.
        mAssociateLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListHistory1");
        // 联想接口
        mAssociateLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener());

        ((ExpandableListView) mAssociateLstCircum.getObject()).setOnScrollListener(new ListViewScrollListener());
        ((ExpandableListView) mAssociateLstCircum.getObject()).setOnTouchListener(new ListViewOnTouchListener());

        ((ExpandableListView) mAssociateLstCircum.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30)); // 解决listview遮挡问题
        ((ExpandableListView) mAssociateLstCircum.getObject()).setClipToPadding(false);

        // The soft keyboard shows a search action, handled by the editor action listener further
        // down.
        edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtSearch");
        ((EditText) edtSearch.getObject()).setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        CldModeUtils.initEdit(WIDGET_ID_EDIT_SEARCH, this, "edtSearch", new CMOnTextChangedListener());
        edtSearch.getObject().setEnabled(true);
        edtSearch.getObject().setFocusable(true);
        // Give the box focus so the keyboard opens on it.
        edtSearch.getObject().requestFocus();
        CldModeUtils.editLoadInit(edtSearch, getContext());

        // Set the hint from the selection type; types 1, 3 and 2 also set selectPoiType to 0, 1
        // and 2. Other types leave the default hint.
        switch (CldPoiSearchUtil.getType()) {
            case 5:
                ((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_home));
                break;
            case 6:
                ((EditText) edtSearch.getObject()).setHint(getResources()
                        .getString(R.string.mode_m1_label_tips_company));
                break;
            case 4:
                ((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_adress));
                break;
            case 1:
                ((EditText) edtSearch.getObject()).setHint(getResources()
                        .getString(R.string.mode_m1_label_tips_started));
                selectPoiType = 0;
                break;
            case 3:
                ((EditText) edtSearch.getObject()).setHint(getResources().getString(
                        R.string.mode_m1_label_tips_destination));
                selectPoiType = 1;
                break;
            case 2:
                selectPoiType = 2;
                ((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_passed));
                break;
        }

        // Ask the input method to show the keyboard for the focused box right away.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(edtSearch.getObject(), InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Start in the history view.
        layList.setVisible(true);
        layList1.setVisible(false);

        // Load the stored history into both the shared copy and the adapter, then set the group
        // mapping before the adapter is attached.
        historyAdapt = new HMIHistoryAdapter();
        historyAdapt.getList().clear();
        historyPoiInfo.addAll(CldPoiSearchUtil.getSearchHistoryLst());
        historyAdapt.getList().addAll(historyPoiInfo);
        // The mapping must match getGroupCount (list size plus 2), or be null when empty.
        setSearchHistoryList(historyAdapt.getList());
        mHistoryLstCircum.setAdapter(historyAdapt);
        // An index of -1 is passed to expand every group.
        mHistoryLstCircum.expandGroup(-1);// 展開所有的group

        // Bean reused by row clicks; it must exist before any row can be tapped.
        mPoiSelected = new PoiSelectedBean();
        EditText editText = (EditText) edtSearch.getObject();// 终点进入

        // A PoiName extra fills the box and keyword on entry; setting the text also runs
        // CMOnTextChangedListener.
        Intent intent = getIntent();
        if (intent != null) {
            String poiName = intent.getStringExtra("PoiName");
            if (!TextUtils.isEmpty(poiName)) {
                searchKey = poiName;
                editText.setText(poiName);
                edtSearch.setCursorPosition(searchKey.length());
            }
        }

        ((EditText) edtSearch.getObject()).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Handles the keyboard's search or done key the same way as the search button.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Read the keyword from the box, because the listener may not have stored it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    searchKey = v.getText().toString();
                    CldModeUtils.hideEdit(getContext(), edtSearch);

                    // Empty or whitespace-only input shows a short toast.
                    if (!TextUtils.isEmpty(searchKey.trim())) {
                        // A trimmed keyword must be at least 2 characters; a single character
                        // shows the key prompt.
                        if (searchKey.trim().length() < 2) {
                            // 搜索输入框只有1个字符
                            promptSearch(getResources().getString(R.string.keyprompty));
                        } else {
                            // Mark the search as coming from the keyboard before it is sent.
                            searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
                            showProgress(getResources().getString(R.string.loading));
                            // The untrimmed text is what gets searched.
                            searchKey = edtSearch.getText().toString();
                            poiSearch(0, SearchPattern.SEARCH_ONLINE_TO_OFFLINE, districtId, districtName);
                        }

                    } else {
                        Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
                    }

                }
                // Returning false lets the editor run its default handling after this one.
                return false;
            }
        });
        // Resolve the district for the search centre in the background, then set the button state
        // from the current text.
        getCurrentDistrict();
        setSearchStatus();
        return true;
    }

    /**
     * Looks up the district containing mCurrentPoint and replaces the default district id and name
     * when a positive id comes back.
     */
    private void getCurrentDistrict() {
        CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, mCurrentPoint,
                getContext(), false, new CldPositonInfos.PisitionListener() {
            @Override
            public void onPisitionCallBack(CldPositonInfos.PositionInfor mPositionInfor, boolean isSuccessGet) {
                // Non-positive ids keep the previous district.
                if (mPositionInfor.districtId > 0) {
                    // getSingleDistrict(id, 2) returns an array whose element 0 is the id and
                    // element 1 is the name; it is called once for each value.
                    districtId = (Integer) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[0];
                    districtName = (String) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[1];
                    CldLog.p("onPisitionCallBack districtId =" + districtId);
                    CldLog.p("onPisitionCallBack districtName =" + districtName);
                }

            }
        }, false, false);
    }

    /**
     * 设置历史信息分组
     *
     * @param list1
     */
    private void setSearchHistoryList(List<Object> list1) {
        // Builds the group-type mapping for the history list: type 0 for the header row and 1 for
        // each item and the clear row. For example, 3 items give 0,1,1,1,1.
        int[] map = null;
        // An empty history passes a null mapping, matching getGroupCount's 0.
        if (list1.size() > 0) {
            // Size is the list plus the header row and the clear row.
            map = new int[list1.size() + 2];
            map[0] = 0; // 搜索历史分割
            for (int i = 1; i < list1.size() + 2; i++) {
                map[i] = 1;
            }
        }
        mHistoryLstCircum.setGroupIndexsMapping(map);
    }

    /**
     * 开始规划或导航
     *
     * @param type
     *            0规划 1导航
     * @param poiName
     *            目的地名称
     * @param poiX
     *            目的地
     * @param poiY
     *            目的地
     */
    private void playRoute(int type, String poiName, int poiX, int poiY) {

        // Plans a route to the given point (type 0), or calculates a drive route from the map
        // centre (any other type).
        HPRoutePlanAPI.HPRPPosition mPassed = CldRouteCacheUtil.mPassed;
        HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
        mDestination.uiName = poiName;
        HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
        mHPWPoint.x = poiX;
        mHPWPoint.y = poiY;
        mDestination.setPoint(mHPWPoint);
        ArrayList<HPRoutePlanAPI.HPRPPosition> passLst = null;
        // Type 0 hands the destination to the home page's planner.
        if (type == 0) {
            CldUiRouteUtil.jumpHomePageToPlan(mDestination);
        } else {
            // Other types start from the current map centre, with no via points.
            HPRoutePlanAPI.HPRPPosition mStarted = new HPRoutePlanAPI.HPRPPosition();
            mStarted.setPoint(CldMapApi.getNMapCenter());
            mStarted.uiName = "我的位置";
            CldDriveRouteUtil.calRoute(mStarted, mDestination, passLst);
        }
    }

    /**
     * Shows a confirm dialog; on confirm every stored SearchHistoryBean is deleted and the history
     * view is rebuilt. Cancel does nothing.
     */
    private void clearSearchHistory() {
        CldPromptDialog.createPromptDialog(getContext(), null, "确定要清空历史记录吗?", "确定", "取消",
                new CldPromptDialog.PromptDialogListener() {

            @Override
            public void onSure() {
                // After the delete, displaySearchHistory reloads an empty list, so the clear row
                // disappears too.
                CldDbUtils.deleteAll(SearchHistoryBean.class);
                displaySearchHistory();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 提取联想项属性值
     *
     * @param object
     */
    private Object[] getSearchItemInfor(Object object) {
        // Reads a row's coordinates and names into a 7-element array. As a side effect it sets
        // searchKey and searchFrom to match the row.
        String poiName = "", districtName = "", poiId = "";
        int poiX = 0, poiY = 0;
        int naviPoiX = 0, naviPoiY = 0;
        // History rows supply stored display and routing points.
        if (object instanceof SearchHistoryBean) {
            SearchHistoryBean mSearchHistoryBean = ((SearchHistoryBean) object);
            searchKey = mSearchHistoryBean.getPoiName();
            searchFrom = ProtSearch.SearchFrom.FROM_HISTORY;
            poiX = mSearchHistoryBean.getPoiX();
            poiY = mSearchHistoryBean.getPoiY();
            naviPoiX = mSearchHistoryBean.getNavPoiX();
            naviPoiY = mSearchHistoryBean.getNavPoiY();
            districtName = mSearchHistoryBean.getDistrictName();
            poiName = mSearchHistoryBean.getPoiName();
            poiId = mSearchHistoryBean.getPoiId();
        } else if (object instanceof CldSearchSpec.CldPoiInfo) {
            CldSearchSpec.CldPoiInfo mPoiSpec = ((CldSearchSpec.CldPoiInfo) object);
            searchKey = mPoiSpec.name;
            searchFrom = ProtSearch.SearchFrom.FROM_SUGGEST;
            poiX = (int) mPoiSpec.getX();
            poiY = (int) mPoiSpec.getY();
            districtName = mPoiSpec.address;
            poiName = mPoiSpec.name;
            poiId = mPoiSpec.uid;
            // With no routing coordinates, the routing point stays 0,0 and the display point is
            // used.
            if (mPoiSpec.routingLatLngs.size() > 0) {
                naviPoiX = (int) mPoiSpec.routingLatLngs.get(0).longitude;
                naviPoiY = (int) mPoiSpec.routingLatLngs.get(0).latitude;
            }
        }
        // Order is x, y, district, name, id, routing x, routing y; the caller unpacks by these
        // positions.
        return new Object[] { poiX, poiY, districtName, poiName, poiId, naviPoiX, naviPoiY };
    }

    /**
     * Draws the history list as a header row, then the items, then a clear-history row; it has no
     * child rows.
     */
    private class HMIHistoryAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private List<Object> list = new ArrayList<Object>();

        public List<Object> getList() {
            return list;
        }

        @Override
        public int getGroupCount() {
            // Each item plus the header and clear rows. For example, 3 items give 5 groups, and an
            // empty list gives 0, so the header and clear rows vanish too.
            return list.size() > 0 ? list.size() + 2 : 0;

        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            // Row 0 is the header and is returned without changes.
            HFLayerWidget layer = (HFLayerWidget) listItem;
            if (groupIndex > 0) {
                String poiName = "";
                String poiDistrcit = "";
                HFImageWidget imgHistory = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgHistory");
                HFLabelWidget lblHistory = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblHistory");
                HFImageWidget imgRubbish = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgRubbish");
                HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName");
                HFLabelWidget lblArea = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblArea");
                HFLabelWidget lblNavigationHistory = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                        "lblNavigationHistory");
                ((ImageView) imgHistory.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
                // Hide every part first, then show only what this row needs, because row views can
                // be reused.
                lblNavigationHistory.setVisible(false);
                imgRubbish.setVisible(false);
                lblName.setVisible(false);
                lblArea.setVisible(false);
                imgHistory.setVisible(false);
                lblHistory.setVisible(false);
                // Background by position: with a single item, the first and last shapes are the
                // same, so a combined shape is used.
                if (getGroupCount() == 2) {
                    layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle_last_1));
                } else if (groupIndex == 1) {
                    layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top2));
                } else if (groupIndex == getGroupCount() - 1) {
                    layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_last));
                } else {
                    layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.mid));
                }
                // The last group (index list.size() + 1) is the clear-history row.
                if (groupIndex >= (list.size() + 1)) {
                    // 清除搜索历史按钮
                    lblNavigationHistory.setVisible(true);
                    imgRubbish.setVisible(true);
                } else {
                    // Item rows use one icon id, replaced below when the entry has a positive
                    // point.
                    HFModesManager.setDrawable(imgHistory, 52210);
                    // Group index minus one skips the header row.
                    Object object = list.get(groupIndex - 1);
                    boolean isDisplayRoute = false;
                    if (object instanceof SearchHistoryBean) {
                        SearchHistoryBean mSearchHistoryBean = ((SearchHistoryBean) object);
                        poiName = mSearchHistoryBean.getPoiName();
                        poiDistrcit = mSearchHistoryBean.getDistrictName();
                        // Only entries with both coordinates positive get the other icon.
                        if (mSearchHistoryBean.getPoiX() > 0 && mSearchHistoryBean.getPoiY() > 0) {
                            isDisplayRoute = true;
                        }
                    } else if (object instanceof CldSearchSpec.CldPoiInfo) {
                        CldSearchSpec.CldPoiInfo mPoiSpec = ((CldSearchSpec.CldPoiInfo) object);
                        poiName = mPoiSpec.name;
                        poiDistrcit = mPoiSpec.address;
                        if (mPoiSpec.getX() > 0 && mPoiSpec.getY() > 0) {
                            isDisplayRoute = true;
                        }
                    }
                    if (isDisplayRoute) {
                        HFModesManager.setDrawable(imgHistory, 44240);
                    }
                    imgHistory.setVisible(true);
                    // Without a district the name shows on the single-line label; otherwise the
                    // name and area labels are used.
                    if (TextUtils.isEmpty(poiDistrcit)) {
                        lblName.setVisible(false);
                        lblArea.setVisible(false);
                        lblHistory.setVisible(true);
                    } else {
                        lblName.setVisible(true);
                        lblArea.setVisible(true);
                        lblHistory.setVisible(false);
                    }
                    lblArea.setText(poiDistrcit);
                    // The keyword is highlighted in the name with a fixed colour, and the same
                    // text goes on both labels.
                    Spannable spanned = CldModeUtils.formateName(getContext().getResources().getColor(R.color.c_00C670),
                            searchKey, poiName, true);
                    ((TextView) lblName.getObject()).setText(spanned);
                    ((TextView) lblHistory.getObject()).setText(spanned);
                }
            }
            // The same view is returned after being filled in place.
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
     * 设置控件状态
     */
    private void setSearchStatus() {
        // Shows the voice button when the box is empty and the search button when it holds any
        // text, including spaces.
        HFButtonWidget btnRight = getButton("btnVoice");
        HFButtonWidget btnSearch = getButton("btnSearch");
        if (edtSearch.getText().toString().length() > 0) {
            btnRight.setEnabled(false);
            btnRight.setVisible(false);
            btnSearch.setEnabled(true);
            btnSearch.setVisible(true);
        } else {
            btnRight.setEnabled(true);
            btnRight.setVisible(true);
            btnSearch.setEnabled(false);
            btnSearch.setVisible(false);
        }
    }

    /***
     * 显示搜索历史的内容
     */

    private void displaySearchHistory() {
        // Switches to the history view and reloads stored history into the shared copy and the
        // adapter.
        layList.setVisible(true);
        layList1.setVisible(false);
        layLayer1.setVisible(true);
        CldModeUtils.displayEditClear(edtSearch);
        historyPoiInfo.clear();
        historyPoiInfo.addAll(CldPoiSearchUtil.getSearchHistoryLst());
        layList.setVisible(true);
        historyAdapt.getList().clear();
        historyAdapt.getList().addAll(historyPoiInfo);
        // Rebuild the group mapping before notifying, so row types match the new count.
        setSearchHistoryList(historyAdapt.getList());
        mHistoryLstCircum.notifyDataChanged();
        // Expand all groups again after the data change.
        mHistoryLstCircum.expandGroup(-1);
        setSearchStatus();
    }

    /**
     * Always returns false; this mode builds no layers here.
     */
    protected boolean initLayers() {
        return false;
    }

    /**
     * Hides the keyboard and detaches the POI and suggestion listeners, so late results do not
     * reach a closed mode.
     */
    @Override
    protected boolean onClose() {
        CldModeUtils.hideEdit(getContext(), edtSearch);
        CldNvStatistics.mbSearch = false;
        CldPoiSearch.getInstance().setPoiSearchListner(null);
        CldSuggestSearch.getInstance().setOnSuggestSearchResultListener(null);
        return false;
    }

    /**
     * An empty box is set to a single space, which CMOnTextChangedListener turns back into an
     * empty box with the history view.
     */
    @Override
    public void onResume() {
        if (TextUtils.isEmpty(edtSearch.getText().toString())) {
            edtSearch.setText(" ");
        }
        super.onResume();
    }

    /**
     * Hide the keyboard and refresh the clear icon when the mode leaves the foreground.
     */
    @Override
    public void onPause() {
        CldModeUtils.hideEdit(getContext(), edtSearch);
        CldModeUtils.displayEditClear(edtSearch);
        super.onPause();
    }

    /**
     * Wires the shortcut buttons; two pairs of buttons share the COLLECT and SELECTPOINT ids and
     * so behave the same.
     */
    private void initCatogoryLay() {
        CldModeUtils.initControl(WIDGET_ID_BTN_MYPOSITION, this, "btnLocation", listener);
        CldModeUtils.initControl(WIDGET_ID_BTN_COLLECT, this, "btnPoint", listener);
        CldModeUtils.initControl(WIDGET_ID_BTN_SELECTPOINT, this, "btnCollection", listener);
        CldModeUtils.initControl(WIDGET_ID_BTN_COLLECT, this, "btnPoint1", listener);
        CldModeUtils.initControl(WIDGET_ID_BTN_SELECTPOINT, this, "btnCollection1", listener);
    }

    /**
     * Runs on return from another mode and re-registers the POI listener, which a search from this
     * mode needs.
     */
    @Override
    protected boolean onReEnter() {
        CldPoiSearch.getInstance().setPoiSearchListner(this);
        // With text in the box, both flags are set, so the suggestion adapter adds the clear row.
        if (edtSearch.getText().length() > 0) {
            isDisplayHistoryResult = true;
            isDispalyAssociateResult = true;
            // A district picked after a search with no result triggers an offline search within
            // it; that search clears the pick.
            if (mHPPSDistrictInfoSelected != null) {
                CldLog.p("onReEnter 111");
                showProgress(getResources().getString(R.string.loading));
                poiSearch(0, SearchPattern.SEARCH_OFFLINE, (int) mHPPSDistrictInfoSelected.ID,
                        mHPPSDistrictInfoSelected.Name);
                return true;
            } else {
                // Without a pick, the suggestion list shows the whole stored history.
                List<Object> list = new ArrayList<Object>();
                list.addAll(CldPoiSearchUtil.getSearchHistoryLst());
                displayAssociateList(list);
                return super.onReEnter();
            }
        } else {
            // With an empty box, the history view is shown.
            isDisplayHistoryResult = true;
            isDispalyAssociateResult = false;
        }

        displaySearchHistory();// 展示搜索历史结果
        return super.onReEnter();
    }

    /**
     * Opens the district picker after a search finds nothing; the picked district is then used by
     * onReEnter.
     */
    private void searchNoResult() {
        Intent intent = new Intent();
        CldModeUtils.displayEditClear(edtSearch);
        // The listener is one-shot: it stores the district, unregisters itself and returns to this
        // mode, whose onReEnter then searches.
        CldPoiSearchUtil.setPoiSelectedDistrictListner(new CldPoiSearchUtil.PoiSelectedDistrictListner() {
            @Override
            public void onPoiselected(HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo) {
                mHPPSDistrictInfoSelected = mHPPSDistrictInfo;
                CldPoiSearchUtil.setPoiSelectedDistrictListner(null);

                HFModesManager.returnToMode("S2");
            }
        });
        intent.setClass(getContext(), CldModeS11.class);
        HFModesManager.createMode(intent, 0);
    }

    /**
     * Dispatches clicks from the buttons wired with the WIDGET_ID_ constants.
     */
    private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {

            switch (widget.getId()) {
                // Search button: same checks as the keyboard action, but the length test reads
                // searchKey, not the box text.
                case WIDGET_ID_BTN_SEARCH: {
                    CldModeUtils.hideEdit(getContext(), edtSearch);
                    if (!TextUtils.isEmpty(edtSearch.getText().toString().trim())) {
                        if (searchKey.trim().length() < 2) {
                            // 搜索输入框只有1个字符
                            promptSearch(getResources().getString(R.string.keyprompty));
                        } else {
                            showProgress(getResources().getString(R.string.loading));
                            searchKey = edtSearch.getText().toString();
                            poiSearch(0, SearchPattern.SEARCH_ONLINE_TO_OFFLINE, districtId, districtName);
                        }
                    } else {
                        Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
                    break;
                // Back hands control back through the selection callback.
                case WIDGET_ID_BTN_BACK: {
                    CldPoiSearchUtil.selectPoiCallBack();
                }
                    break;

                case WIDGET_ID_BTN_COLLECT: {

                    HFModesManager.createMode(CldModeM41A.class);

                }
                    break;
                case WIDGET_ID_BTN_SELECTPOINT: {
                    HFModesManager.createMode(CldModeB5.class, 0);

                }
                    break;

                // Without a first location fix, the no-location handler runs and nothing else
                // happens.
                case WIDGET_ID_BTN_MYPOSITION: {
                    if (!CldNaviCtx.isFirstLocSuccess()) {
                        CldLocationUtil.dealClickNoLoc();
                        return;
                    }
                    CldPoiSearchUtil.getMyLocation();
                }
                    break;
                // Voice: the recognized text becomes the keyword and is searched at once; failure
                // and cancel do nothing.
                case WIDGET_ID_BTN_VOICE: {
                    CldNvStatistics.onEvent("eAllSpeech_Event", "eAllSpeech_S2Value");
                    CldSpeachUtils.createSpeachMode(new CldSpeachUtils.SpeachListener() {
                        @Override
                        public void onSuccess(String msg) {
                            searchKey = msg;
                            searchFrom = ProtSearch.SearchFrom.FROM_VOICE;
                            // Return to this mode first; the search only runs if the fragment is
                            // still attached.
                            HFModesManager.returnToMode("S2");
                            if (getActivity() != null) {
                                edtSearch.setText(searchKey);
                                setSearchStatus();
                                showProgress(getResources().getString(R.string.loading));
                                poiSearch(0, SearchPattern.SEARCH_ONLINE_TO_OFFLINE, districtId, districtName);
                            }
                        }

                        @Override
                        public void onFailed() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                }
                    break;
                // Route and navigation share one path; the widget tag must hold an Integer index
                // into historyAdapt's list.
                case WIDGET_ID_BTN_ROUTE:
                case WIDGET_ID_BTN_NAVIGATION: {
                    int index = ((Integer) widget.getTag()).intValue();
                    Object object = historyAdapt.getList().get(index);
                    String poiName = "";
                    int poiX = 0;
                    int poiY = 0;
                    if (object instanceof SearchHistoryBean) {
                        SearchHistoryBean mSearchHistoryBean = ((SearchHistoryBean) object);
                        poiName = mSearchHistoryBean.getPoiName();
                        poiX = mSearchHistoryBean.getPoiX();
                        poiY = mSearchHistoryBean.getPoiY();
                    } else if (object instanceof CldSearchSpec.CldPoiInfo) {
                        CldSearchSpec.CldPoiInfo mPoiSpec = ((CldSearchSpec.CldPoiInfo) object);
                        poiName = mPoiSpec.name;
                        poiX = (int) mPoiSpec.getX();
                        poiY = (int) mPoiSpec.getY();
                        // Suggestion rows also fill the route statistics with the POI type and a
                        // search selection type.
                        CldNvStatistics.mRoute.EndPOIType = mPoiSpec.typeCode;
                        CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
                    } else if (object instanceof CldSearchSpec.CldPoiInfo) {
                        CldSearchSpec.CldPoiInfo mPoiSpec = ((CldSearchSpec.CldPoiInfo) object);
                        poiName = mPoiSpec.name;
                        poiX = (int) mPoiSpec.getX();
                        poiY = (int) mPoiSpec.getY();
                        CldNvStatistics.mRoute.EndPOIType = mPoiSpec.typeCode;
                        CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
                    }
                    // The route button plans the route; the navigation button calculates a drive
                    // route from the map centre.
                    if (widget.getId() == WIDGET_ID_BTN_ROUTE) {
                        playRoute(0, poiName, poiX, poiY);
                    } else if (widget.getId() == WIDGET_ID_BTN_NAVIGATION) {
                        playRoute(1, poiName, poiX, poiY);
                    }
                }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Shows a progress dialog whose cancel does nothing; onGetPoiSearchResult closes it.
     */
    private void showProgress(String msgStr) {
        CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Draws the suggestion list; in the combined mode it appends a clear-history row after the
     * items.
     */
    private class HMIAssociateAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private List<Object> list = new ArrayList<Object>();

        public List<Object> getList() {
            return list;
        }

        @Override
        public int getGroupCount() {
            // An empty list gives 0 in every mode.
            if (list.size() == 0) {
                return 0;
            } else {
                // The combined mode adds one clear row, so 3 items give 4 groups.
                if (isDisplayHistoryResult && isDispalyAssociateResult) {// 搜索
                    return list.size() + 1;
                } else if (!isDisplayHistoryResult && isDispalyAssociateResult) {// 联想结果
                    return list.size();
                }
            }
            // The history-only mode gives 0 rows, because that list is hidden then.
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;
            String poiDistrcit = "";
            String poiName = "";
            HFImageWidget imgHistory = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgHistory1");
            HFLabelWidget lblHistory = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblHistory1");
            HFImageWidget imgRubbish = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgRubbish1");
            HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName1");
            HFLabelWidget lblArea = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblArea1");
            HFLabelWidget lblNavigationHistory = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,
                    "lblNavigationHistory1");
            // Hide the clear parts first, because rows are reused.
            imgRubbish.setVisible(false);
            lblNavigationHistory.setVisible(false);
            // A single group gets the combined top-and-bottom shape.
            if (getGroupCount() == 1) {
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle_last_1));
            } else if (groupIndex == 0) {
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top2));
            } else if (groupIndex == getGroupCount() - 1) {
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_last));
            } else {
                layer.setBackgroundDrawable(getResources().getDrawable(R.drawable.mid));
            }
            // In the combined mode, the row at index list.size() is the clear row and shows only
            // the clear parts.
            if (isDisplayHistoryResult && isDispalyAssociateResult && (groupIndex == list.size())) {// 清空历史按钮
                lblNavigationHistory.setVisible(true);
                imgRubbish.setVisible(true);
                lblName.setVisible(false);
                lblArea.setVisible(false);
                imgHistory.setVisible(false);
                lblHistory.setVisible(false);
            } else {
                // 搜索历史按钮
                HFModesManager.setDrawable(imgHistory, 52210);
                // Item rows map groupIndex straight onto the list, with no header offset.
                imgHistory.setVisible(true);
                Object object = list.get(groupIndex);
                ((ImageView) imgHistory.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
                boolean isDisplayRoute = false;
                if (object instanceof SearchHistoryBean) {
                    SearchHistoryBean mSearchHistoryBean = ((SearchHistoryBean) object);
                    poiName = mSearchHistoryBean.getPoiName();
                    poiDistrcit = mSearchHistoryBean.getDistrictName();
                    if (mSearchHistoryBean.getPoiX() > 0 && mSearchHistoryBean.getPoiY() > 0) {
                        isDisplayRoute = true;
                    }
                } else if (object instanceof CldSearchSpec.CldPoiInfo) {
                    CldSearchSpec.CldPoiInfo mPoiSpec = ((CldSearchSpec.CldPoiInfo) object);
                    poiName = mPoiSpec.name;
                    poiDistrcit = mPoiSpec.address;
                    // A suggestion whose address equals its name has its address dropped, so it
                    // shows on the single-line label.
                    if (poiName.equals(poiDistrcit)) {
                        poiDistrcit = "";
                    }
                    if (mPoiSpec.getX() > 0 && mPoiSpec.getY() > 0) {
                        isDisplayRoute = true;
                    }

                }
                // Rows with both coordinates positive get the other icon id.
                if (isDisplayRoute) {
                    HFModesManager.setDrawable(imgHistory, 44240);
                }
                if (TextUtils.isEmpty(poiDistrcit)) {
                    lblName.setVisible(false);
                    lblArea.setVisible(false);
                    lblHistory.setVisible(true);
                } else {
                    lblName.setVisible(true);
                    lblArea.setVisible(true);
                    lblHistory.setVisible(false);
                }
                // Highlight the current keyword inside the name on both labels.
                Spannable spanned = CldModeUtils.formateName(getContext().getResources().getColor(R.color.c_00C670),
                        searchKey, poiName, true);
                ((TextView) lblName.getObject()).setText(spanned);
                ((TextView) lblHistory.getObject()).setText(spanned);
                lblArea.setText(poiDistrcit);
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
     * 跳转实时导航
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        /**
         * Handles route-planning messages from the planner started by playRoute.
         */
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                // While planning, hide the keyboard and show a toast whose cancel stops the plan.
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:// 主动规划的过程中
                {
                    // 隐藏软键盘
                    CldModeUtils.hideEdit(getContext(), edtSearch);
                    CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                            CldDriveRouteUtil.cancleRoutePlan();
                        }
                    });
                }
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:// 规划成功
                {
                    // On success, close the progress dialog and enter navigation mode 1.
                    CldProgress.cancelProgress();
                    CldModeUtils.enterNaviGationMode(1);
                }
                    break;
                // On failure, show the failure toast built from the message.
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:// 规划失败
                {
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 处理POI搜索结果
     */
    public void onGetPoiSearchResult(final int errorCode, final CldSearchResult searchResult) {
        // Close the progress dialog on the calling thread before any UI work.
        CldProgress.cancelProgress();
        // The POI list is read without a null check, so results must always carry one; bus lines
        // fall back to an empty list.
        final List<CldSearchSpec.CldPoiInfo> mPoiSpecList = searchResult.pois;
        final List<CldSearchSpec.CldBusLine> mBuslinesList;
        if (searchResult.busLineResult != null && searchResult.busLineResult.buslines != null) {
            mBuslinesList = searchResult.busLineResult.buslines;
        } else {
            mBuslinesList = new ArrayList<CldSearchSpec.CldBusLine>();
        }

        // UI work runs only while attached, and on the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    CldModeUtils.displayEditClear(edtSearch);
                    // Any non-zero code shows the network-error toast and nothing else.
                    if (errorCode != 0) {
                        promptSearch(getResources().getString(R.string.common_network_abnormal));

                    } else {
                        switch (searchResult.resultType) {
                            // A location result selects the geocoded point directly, or opens the
                            // district picker when no geo info came back.
                            case RESULT_LOCATION: {
                                if (searchResult.geoInfo == null) {
                                    searchNoResult();
                                    break;
                                }
                                CldSearchGeo.CldGeoInfo mGeoItem = searchResult.geoInfo;
                                // The location's longitude and latitude are truncated to int to
                                // make the point.
                                int cld_xyz[] = { (int) mGeoItem.location.longitude, (int) mGeoItem.location.latitude };
                                HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
                                mPoint.x = cld_xyz[0];
                                mPoint.y = cld_xyz[1];
                                // The name is province, city and district joined together; if that
                                // is empty, the keyword is used instead.
                                String poiName = (mGeoItem.pcd.province + mGeoItem.pcd.city + mGeoItem.pcd.district);
                                PoiSelectedBean mPoiSelectedBean = new PoiSelectedBean();
                                if (CldRouteUtil.isEmpty(poiName)) {
                                    mPoiSelectedBean.setPoiName(searchKey);
                                    mPoiSelectedBean.setDisplayName(searchKey);
                                } else {
                                    mPoiSelectedBean.setPoiName(poiName);
                                    mPoiSelectedBean.setDisplayName(poiName);
                                }

                                // The district name is left empty for a location selection.
                                mPoiSelectedBean.setDistrictName("");
                                mPoiSelectedBean.setPoiX((int) mPoint.x);
                                mPoiSelectedBean.setPoiY((int) mPoint.y);
                                CldPoiSearchUtil.selectedPoi(mPoiSelectedBean);
                                break;
                            }

                            case RESULT_SEARCH:
                                // No POIs and no bus lines together count as no result.
                                if (mPoiSpecList.size() <= 0 && mBuslinesList.size() <= 0) {
                                    searchNoResult();
                                } else {
                                    List<Object> currentList = new ArrayList<Object>();
                                    currentList.addAll(mPoiSpecList);
                                    currentList.addAll(mBuslinesList);

                                    // Exactly one POI is selected at once and added to history,
                                    // whatever bus lines came back.
                                    if (mPoiSpecList.size() == 1) {
                                        CldSearchSpec.CldPoiInfo mPoiSpec = searchResult.pois.get(0);
                                        String name = mPoiSpec.name;
                                        String districtName = mPoiSpec.address;
                                        String poiId = mPoiSpec.uid;

                                        HPDefine.HPWPoint mPoint1 = new HPDefine.HPWPoint();
                                        mPoint1.x = (int) mPoiSpec.getX();
                                        mPoint1.y = (int) mPoiSpec.getY();

                                        // As in row clicks, a positive routing point replaces the
                                        // display point in the selection.
                                        int naviPoiX = 0, naviPoiY = 0;
                                        if (mPoiSpec.routingLatLngs.size() > 0) {
                                            naviPoiX = (int) mPoiSpec.routingLatLngs.get(0).longitude;
                                            naviPoiY = (int) mPoiSpec.routingLatLngs.get(0).latitude;
                                        }
                                        HPDefine.HPWPoint navPoint = new HPDefine.HPWPoint();
                                        navPoint.x = naviPoiX;
                                        navPoint.y = naviPoiY;
                                        CldPoiSearchUtil.addSearchHistory(name, districtName, poiId, mPoint1, navPoint,
                                                true);

                                        PoiSelectedBean mPoiSelectedBean1 = new PoiSelectedBean();
                                        mPoiSelectedBean1.setPoiName(name);
                                        mPoiSelectedBean1.setDisplayName(name);
                                        mPoiSelectedBean1.setDistrictName(districtName);
                                        if (naviPoiX > 0 && naviPoiY > 0) {
                                            mPoiSelectedBean1.setPoiX(naviPoiX);
                                            mPoiSelectedBean1.setPoiY(naviPoiY);
                                        } else {
                                            mPoiSelectedBean1.setPoiX((int) mPoint1.x);
                                            mPoiSelectedBean1.setPoiY((int) mPoint1.y);
                                        }
                                        mPoiSelectedBean1.setTypeCode(mPoiSpec.typeCode);
                                        CldPoiSearchUtil.selectedPoi(mPoiSelectedBean1);
                                    } else {
                                        // Two or more POIs, or only bus lines, open the result
                                        // list mode CldModeF4.
                                        Intent intent = new Intent();// 返回模式返回一个数据到模式栈中
                                        HFModesManager.addMode(intent, 0, 6, CldModeF4.class, false);
                                    }

                                }
                                break;
                            // A reverse-geocoding result selects its first POI; with no data or no
                            // POIs it opens the district picker.
                            case RESULT_RGEO: {
                                List<Object> currentList2 = new ArrayList<Object>();
                                if (searchResult.rgeo == null) {
                                    searchNoResult();
                                    break;
                                } else {
                                    currentList2.addAll(searchResult.rgeo.pois);
                                    if (searchResult.rgeo.pois.size() > 0) {
                                        // The first reverse-geocoded POI is stored in history and
                                        // selected like a single search hit.
                                        CldSearchSpec.CldPoiInfo poi = searchResult.rgeo.pois.get(0);
                                        String name = poi.name;
                                        String districtName = poi.address;
                                        String poiId = poi.uid;

                                        HPDefine.HPWPoint mPoint1 = new HPDefine.HPWPoint();
                                        mPoint1.x = (int) poi.getX();
                                        mPoint1.y = (int) poi.getY();

                                        int naviPoiX = 0, naviPoiY = 0;
                                        if (poi.routingLatLngs.size() > 0) {
                                            naviPoiX = (int) poi.routingLatLngs.get(0).longitude;
                                            naviPoiY = (int) poi.routingLatLngs.get(0).latitude;
                                        }

                                        HPDefine.HPWPoint navPoint = new HPDefine.HPWPoint();
                                        navPoint.x = naviPoiX;
                                        navPoint.y = naviPoiY;
                                        CldPoiSearchUtil.addSearchHistory(name, districtName, poiId, mPoint1, navPoint,
                                                true);
                                        PoiSelectedBean mPoiSelectedBean = new PoiSelectedBean();
                                        mPoiSelectedBean.setPoiName(name);
                                        mPoiSelectedBean.setDisplayName(name);
                                        mPoiSelectedBean.setDistrictName(districtName);
                                        mPoiSelectedBean.setTypeCode(poi.typeCode);
                                        if (naviPoiX > 0 && naviPoiY > 0) {
                                            mPoiSelectedBean.setPoiX(naviPoiX);
                                            mPoiSelectedBean.setPoiY(naviPoiY);
                                        } else {
                                            mPoiSelectedBean.setPoiX((int) mPoint1.x);
                                            mPoiSelectedBean.setPoiY((int) mPoint1.y);
                                        }

                                        CldPoiSearchUtil.selectedPoi(mPoiSelectedBean);
                                    } else {
                                        searchNoResult();
                                    }
                                }
                            }
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows history entries that match the keyword right away, then asks for online suggestions
     * when a network is connected.
     */
    private synchronized void searchAssociate(String contentstr) {
        // Switch to suggestion-only mode, so the suggestion adapter adds no clear row.
        isDisplayHistoryResult = false;
        isDispalyAssociateResult = true;
        if (getActivity() != null) {
            // Rebuild from the full history copy, keeping entries whose name matches the keyword
            // according to isContains.
            displayPoiInfo.clear();
            // 加入历史搜索
            for (int i = 0; i < historyPoiInfo.size(); i++) {
                if (CldPoiSearchUtil.isContains(historyPoiInfo.get(i).getPoiName(), contentstr)) {
                    displayPoiInfo.add(historyPoiInfo.get(i));
                }
            }

            setSearchStatus();
            // Empty the history adapter so the hidden list holds nothing.
            historyAdapt.getList().clear();
            // 先显示，再查询
            displayAssociateList(displayPoiInfo);
            // Offline, only the matching history is shown.
            if (!CldPhoneNet.isNetConnected()) {
                CldModeUtils.displayEditClear(edtSearch);
                return;
            }
            associateSearch();
        }

    }

    /**
     * Registers a fresh suggestion listener, replacing the previous one, then requests suggestions
     * for searchKey within the screen's map bounds.
     */
    private void associateSearch() {
        CldSuggestSearch.getInstance().setOnSuggestSearchResultListener(new CldOnSuggestSearchResultListener() {
            @Override
            public void onSuggestResult(int errorCode, CldSuggestionResult result) {
                // Log the time since the first keystroke, or since the previous result, then
                // restart the timer.
                long lCurMs = System.currentTimeMillis();
                CldNvStatistics.onEvent("eSearchClock_Event",
                        (System.currentTimeMillis() - lFirstInputMs) + "");
                lFirstInputMs = lCurMs;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The result is filtered with the keyword current when it arrives; if
                            // the box was cleared meanwhile, the history view returns instead.
                            if (!TextUtils.isEmpty(searchKey)) {
                                List<SearchHistoryBean> selectHistoryData = new ArrayList<SearchHistoryBean>();
                                // Matching history goes first in the merged list.
                                displayPoiInfo.clear();
                                for (int i = 0; i < historyPoiInfo.size(); i++) {
                                    if (CldPoiSearchUtil.isContains(historyPoiInfo.get(i).getPoiName(), searchKey)) {
                                        selectHistoryData.add(historyPoiInfo.get(i));
                                    }
                                }
                                displayPoiInfo.addAll(selectHistoryData);

                                // Append each suggestion unless a matching history entry has the
                                // same name and integer x and y. For example, a suggestion named A
                                // at (100, 200) is dropped when history holds A at (100, 200).
                                List<CldSearchSpec.CldPoiInfo> mPoiSpecList = result.pois;
                                if (mPoiSpecList.size() > 0) {
                                    for (int i = 0; i < mPoiSpecList.size(); i++) {
                                        boolean isExsit = false;
                                        CldSearchSpec.CldPoiInfo mPoiSpec = mPoiSpecList.get(i);
                                        // 已经存在历史数据中，则不需要再显示在联想中
                                        for (int j = 0; j < selectHistoryData.size(); j++) {
                                            SearchHistoryBean mHistoryPoiInfo = selectHistoryData.get(j);
                                            if (mPoiSpec.name.equals(mHistoryPoiInfo.getPoiName())
                                                    && (int) mPoiSpec.getX() == mHistoryPoiInfo.getPoiX()
                                                    && (int) mPoiSpec.getY() == mHistoryPoiInfo.getPoiY()) {
                                                isExsit = true;
                                            }
                                        }
                                        if (!isExsit) {
                                            displayPoiInfo.add(mPoiSpec);
                                        }
                                    }
                                }
                                // Refresh the clear icon and show the merged rows.
                                CldModeUtils.displayEditClear(edtSearch);
                                displayAssociateList(displayPoiInfo);
                            } else {
                                displaySearchHistory();
                            }

                        }
                    });
                }
            }
        });
        CldSuggestSearchOption option = new CldSuggestSearchOption();
        option.keyword = searchKey;
        // The screen rectangle is mapped to world coordinates; bounds[0] becomes the southwest
        // corner and bounds[1] the northeast corner.
        HPDefine.HPLRect rect = CldBaseGlobalvas.getInstance().screenRect;
        HPDefine.HPWPoint[] bounds = CldMapApi.getWinWorldRect(0, 0, rect.right, rect.bottom);

        LatLngBounds latLngBounds = new LatLngBounds();
        latLngBounds.northeast.longitude = bounds[1].x;
        latLngBounds.northeast.latitude = bounds[1].y;
        latLngBounds.southwest.longitude = bounds[0].x;
        latLngBounds.southwest.latitude = bounds[0].y;
        option.latLngBounds = latLngBounds;
        // The result arrives later through the listener registered above.
        CldSuggestSearch.getInstance().requestSuggestion(option);

    }

    /**
     * POI搜索
     */
    public void poiSearch(int pageNum, SearchPattern mSearchPattern, int districtId1, String cityName) {
        // Builds the search options from the keyword, page, screen bounds, search centre and
        // origin, then sends them; the result comes back through onGetPoiSearchResult.
        CldStatisticUtils.startSearchInit();
        CldPoiSearchOption boundSearchOption = new CldPoiSearchOption();
        HPDefine.HPLRect rect = CldBaseGlobalvas.getInstance().screenRect;
        HPDefine.HPWPoint[] bounds = CldMapApi.getWinWorldRect(0, 0, rect.right, rect.bottom);

        LatLngBounds latLngBounds = new LatLngBounds();
        latLngBounds.northeast.latitude = bounds[1].y;
        latLngBounds.northeast.longitude = bounds[1].x;
        latLngBounds.southwest.latitude = bounds[0].y;
        latLngBounds.southwest.longitude = bounds[0].x;
        boundSearchOption.latLngBounds = latLngBounds;
        boundSearchOption.keyword = searchKey;
        // The page size comes from CldPoiSearchUtil; callers in this file always ask for page 0.
        boundSearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
        boundSearchOption.pageNum = pageNum;
        // The search centre is mCurrentPoint, set in onInit.
        boundSearchOption.location.longitude = mCurrentPoint.x;
        boundSearchOption.location.latitude = mCurrentPoint.y;
        // The origin tag is whatever the calling path set last.
        boundSearchOption.searchFrom = searchFrom;
        boundSearchOption.isRoutEnd = true;
        boundSearchOption.searchPattern = mSearchPattern;
        // A picked district is searched as the city; otherwise the screen's bounds choose it.
        if (mHPPSDistrictInfoSelected != null) {
            boundSearchOption.city = districtId1 > 0 ? districtId1 + "" : cityName;
        }
        // Send the request; the arguments districtId1 and cityName matter only when a district was
        // picked.
        CldPoiSearch.getInstance().search(boundSearchOption);
        // Clear the pick after sending it, so it applies to one search only.
        if (mHPPSDistrictInfoSelected != null) {
            mHPPSDistrictInfoSelected = null;
        }
    }

    /**
     * Hides the history layers, shows the suggestion layer and replaces the adapter's rows with a
     * copy of the given list.
     */
    private void displayAssociateList(List<Object> list) {
        layLayer1.setVisible(false);
        layList.setVisible(false);
        layList1.setVisible(true);
        List<Object> list1 = new ArrayList<Object>();
        list1.size();
        // The first call creates and attaches the adapter; later calls refill it.
        if (associateAdapt == null) {
            associateAdapt = new HMIAssociateAdapter();
            associateAdapt.getList().addAll(list);
            mAssociateLstCircum.setAdapter(associateAdapt);
        } else {
            associateAdapt.getList().clear();
            associateAdapt.getList().addAll(list);
        }
        // Notify after refilling so the group count reflects both the list and the current flags.
        mAssociateLstCircum.notifyDataChanged();
        mAssociateLstCircum.expandGroup(-1);// 展開所有的group
    }

    /**
     * Handles the hardware back key like the back button.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Every event of type 1 and subtype 2 is consumed here, back key or not; other events go
        // to the base class.
        boolean ret = true;
        if (event.eventType == 1 && event.eventSubtype == 2) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
                CldPoiSearchUtil.selectPoiCallBack();
            }
        } else {
            ret = super.onMessageProc(event);
        }
        return ret;
    }

    /**
     * Records where a finger went down and up on a list; it returns false so the list still
     * scrolls and clicks.
     */
    class ListViewOnTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                endY = event.getY();
            }
            return false;
        }
    }

    /**
     * Hides the keyboard when scrolling stops after a drag of more than 50 pixels.
     */
    private class ListViewScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            CldLog.p("ListViewScrollListener 滚动监听  scrollState =" + scrollState);
            // The check needs both a stopped scroll and a large drag. For example, down at 400 and
            // up at 320 gives 80, which hides the keyboard; down at 400 and up at 380 gives 20,
            // which keeps it.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && Math.abs(startY - endY) > 50) {
                CldModeUtils.hideEdit(getContext(), edtSearch);
            }
        }

    }

    /**
     * Shows a short toast on the UI thread; getActivity must not be null, because no check is made
     * here.
     */
    private void promptSearch(final String promptStr) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getContext(), promptStr, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
