/*
 * Shows the results of a place search held by the shared CldPoiSearch instance, one page at a
 * time, in a pull-to-page list, and lets the user search again by typing, by voice, by switching
 * city or by tapping a suggested correction. onInit reads the current result and the search
 * option, then initControls binds the widgets and registers this screen as the search listener, so
 * every new search started here reports back through onGetPoiSearchResult on the UI thread. An
 * empty result switches to a second list (isSuggest) that shows city suggestions or correction
 * advice, paged locally ten at a time, or fixed hint rows. One gesture listener drives paging for
 * both lists through the shared currentPage, pageCount and pageCapacity fields. Tapping a row
 * either opens a detail screen or hands the chosen place to whichever selection listener
 * CldPoiSearchUtil holds.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFEditWidget.HFOnTextChangedInterface;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldLVWGestureListener;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil.PoiSelectedDistrictListner;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.cm.util.speach.CldSpeachUtils.SpeachListener;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.model.SearchType;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.SearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchGeo;
import com.belbetra.mapapi.search.app.model.CldSearchGeo.CldGeoInfo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PisitionListener;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionInfor;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionType;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.search.parse.ProtSearch.AdviceType;
import com.belbetra.ols.module.search.parse.ProtSearch.CitySuggestion;
import com.belbetra.ols.module.search.parse.ProtSearch.QueryAdvice;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchFrom;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：CldModeS31
 * 用途：S31.lay  搜索结果界面
 */
public class CldModeS31 extends BaseHFModeFragment implements CldOnPoiSearchResultListener {
	/**
	 * Each ID is passed to CldModeUtils.initControl with a layout widget name, and
	 * HMIOnCtrlClickListener switches on the same values. WIDGET_ID_BTN_SEARCH is bound to the
	 * "edtSearch" edit field rather than to a button.
	 */
	private final int WIDGET_ID_BTN_SEARCH = 1;
	private final int WIDGET_ID_EDIT_SEARCH = 2;
	private final int WIDGET_ID_BTN_BACK = 3;
	private final int WIDGET_ID_BTN_VOICE = 4;
	private final int WIDGET_ID_BTN_SWITCH_CITY = 5;
	private final int WIDGET_ID_BTN_CONFIRM = 6;
	private final int WIDGET_ID_IMG_PROMPTY = 7;
	private final int WIDGET_ID_IMG_PROMPTY_CLOSE = 8;
	private final int WIDGET_ID_LBL_FIND = 9;
	/**
	 * "ListHistory" holds the result rows through HMIHistoryAdapter. mNoresultListSearch
	 * ("ListSearch") holds the no-result hints or suggestions through HMISearchAdapter. Only one
	 * of their layers is visible at a time.
	 */
	private HFExpandableListWidget mHistoryLstCircum = null;
	private HFExpandableListWidget mNoresultListSearch = null;
	private HFLayerWidget layHistory1 = null;
	private HFEditWidget edtSearch = null;
	private HFLayerWidget layList = null;
	private HFLayerWidget layList1 = null;
	private HFLabelWidget lblLocal = null;
	private HFLabelWidget lblTry = null;
	HFBaseWidget.HFOnWidgetClickInterface mClickListener = null;
	private HMIHistoryAdapter historyAdapt = null;
	private HMISearchAdapter searchAdapt = null;
	/**
	 * Starts with a built-in default and is replaced by setSearchCity, switchCity or a tapped city
	 * suggestion. poiSearch sends the id as the city when it is positive and falls back to the
	 * name otherwise.
	 */
	private int districtId = 440300;
	private String districtName = "深圳市";
	private String shortName = "";
	/**
	 * Tracks the edit field on every change through CMOnTextChangedListener. oldSearchKey keeps
	 * the previous key so that onGetPoiSearchResult can restore it if a search fails.
	 */
	private String searchKey = "";
	/**
	 * Filled in onInit only when the search option carries positive coordinates. poiSearch2 sends
	 * it as the search location, and searchNoResult uses it to look up a district when an offline
	 * search had no city.
	 */
	HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();
	private int type = 0;
	private HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfoSelected = null;
	private boolean selectRoute = false;
	private int selectType = 0;
	/**
	 * These original tops and heights are captured once. movePosition and searchNoResult compute
	 * new bounds from the saved values instead of the current ones, so calling them repeatedly
	 * gives the same layout rather than shifting the widgets further each time.
	 */
	private int lblLocalTop = 0;
	private int lblLocalHeight = 0;
	private int lblTryTop = 0;
	private int mListSearchTop = 0;
	private int mListSearchHeight = 0;
	private int mlayListTop = 0;
	private int mlayListHeight = 0;
	private int mlayHistory1Top = 0;
	private int mlayHistory1Height = 0;
	/**
	 * True while the no-result/suggestion list is showing. The gesture listener uses it to choose
	 * between the n_ header and footer widgets with suggestList paging, and the result list with
	 * server paging.
	 */
	private boolean isSuggest = false;
	private HPDefine.HPWPoint locationPosition = null;
	/**
	 * Holds the full set of city suggestions or correction advices. updateSearchList receives only
	 * one slice of it per page.
	 */
	private List<Object> suggestList = new ArrayList<Object>();
	/**
	 * Set by suggestionList. movePosition shows the prompt strip (layHistory1) only when one of
	 * these flags is true, and the prompt click starts a corrected search only when isHaveAdvice
	 * is true.
	 */
	private boolean isHaveAdvice = false;
	private boolean isHaveLocCity = false;
	/**
	 * Refers to the option object returned by CldPoiSearch. poiSearch writes page, keyword,
	 * pattern and city into this same object, so later paging requests inherit those values.
	 */
	private CldPoiSearchOption mCldPoiSearchOption = null;
	private String oldSearchKey = "";
	private int oldDistrictId = 0;
	private String oldDistrictName = "";
	/**
	 * Selects how poiSearch fills the city and what onGetPoiSearchResult restores on failure. 0 is
	 * an ordinary search. 2 is set when the prompt strip's correction is tapped, and it keeps the
	 * current city.
	 */
	private int searchKind = 0;
	/**
	 * The district name from the launching intent. switchCity uses it as the last fallback for the
	 * city button text.
	 */
	private String currentDistrictName = "";
	@Override
	protected String getModeName() {
		return "S31.lay";
	}
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			return true;
		}
	});
	@Override
	protected boolean onInit() {
		// Keeps the soft keyboard hidden on entry even though initControls requests focus on the
		// edit field.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = getIntent();
		// searchKey must be read before initControls, because initControls writes it into the edit
		// field and setSearchStatus uses it to enable the confirm button.
		searchKey = CldPoiSearch.getInstance().getPoiSearchOption().keyword;
		pageCapacity = CldPoiSearch.getInstance().getPageCapacity();
		CldSearchResult searchResult = CldPoiSearch.getInstance().getSearchResult();
		if (intent != null) {
			selectRoute = intent.getBooleanExtra("selectRoute", false);
			selectType = intent.getIntExtra("selectType", 0);
		}
		mCldPoiSearchOption = CldPoiSearch.getInstance().getPoiSearchOption();
		locationPosition = CldLocator.getLocationPosition();
		// Fetches the cached POI list at index getPageNum()-1. It is used only in the
		// RESULT_SEARCH branch below.
		List<CldSearchSpec.CldPoiInfo> poiSpecs = CldPoiSearch.getInstance().getPoiList(CldPoiSearch.getInstance().getPageNum()-1);
		// initControls assigns the list, label and layer fields that everything below
		// dereferences, so it must run first.
		initControls();
		setSearchCity();
		// Coordinates are copied only when both are positive. Otherwise mCurrentPoint keeps its
		// default value.
		if(mCldPoiSearchOption.location != null){
			if(mCldPoiSearchOption.location.longitude>0 && mCldPoiSearchOption.location.latitude>0){
				mCurrentPoint.x = (long) mCldPoiSearchOption.location.longitude;
				mCurrentPoint.y =(long) mCldPoiSearchOption.location.latitude;
			}
		}
		currentPage = 1;
		List<Object> currentList = new ArrayList<Object>();
		// Each result type fills currentList and derives pageCount. All branches except
		// RESULT_SEARCH count pages from the list they hold locally.
		switch (searchResult.resultType) {
			// Routing candidates are used only when the screen was opened for route selection.
			// selectType 0 takes the origin candidates and any other value takes the destination
			// candidates.
			case RESULT_ROUTING:
				if (selectRoute) {
					if (searchResult.routingResult != null) {
						if (selectType == 0) {
							if (searchResult.routingResult.origin != null) {
								if (searchResult.routingResult.origin.pois != null) {
									currentList.addAll(searchResult.routingResult.origin.pois);
								}
							}
						} else {
							if (searchResult.routingResult.destination != null) {
								if (searchResult.routingResult.destination.pois != null) {
									currentList.addAll(searchResult.routingResult.destination.pois);
								}
							}
						}
					}
				}
				// Ceiling division: 23 items at capacity 10 give 23 % 10 = 3, so 2 + 1 = 3 pages,
				// while 20 items give exactly 2. pageCapacity must be non-zero here, because the
				// modulo throws ArithmeticException on zero.
				pageCount = (currentList.size() % pageCapacity == 0) ? currentList.size() / pageCapacity : currentList.size()
				        / pageCapacity + 1;
				break;

			// A location result is a single geo item, so this yields one page for any capacity of
			// 1 or more.
			case RESULT_LOCATION:
				CldGeoInfo mGeoItem = searchResult.geoInfo;
				currentList.add(mGeoItem);
				pageCount = (currentList.size() % pageCapacity == 0) ? currentList.size() / pageCapacity : currentList.size()
				        / pageCapacity + 1;
				break;

			// Only the current page's POIs are held locally, so pageCount comes from the server's
			// total count. For example, a total of 45 at capacity 10 gives 5 pages.
			case RESULT_SEARCH:
				if (poiSpecs != null)
					currentList.addAll(poiSpecs);
				int count = CldPoiSearch.getInstance().getTotalCount();
				pageCount = (count % pageCapacity == 0) ? count / pageCapacity : count / pageCapacity + 1;
				break;

			case RESULT_RGEO:
				currentList.addAll(searchResult.rgeo.pois);
				pageCount = (currentList.size() % pageCapacity == 0) ? currentList.size() / pageCapacity : currentList.size()
				        / pageCapacity + 1;
				break;
			default:
				break;
		}
		// Both lists share one gesture listener. The boolean passed to CldLVWGestureListener marks
		// the footer (pull up, true) versus the header (pull down, false), and it reaches
		// OnLVWGestureEvent as isPull.
		mHistoryLstCircum.setPullUpEnable(true);
		mHistoryLstCircum.setPullDownEnable(true);
		mHistoryLstCircum.setOnFootorPullUpListener(new CldLVWGestureListener(true, mOnLVWGestureEventListener));
		mHistoryLstCircum.setOnHeaderPullDownListener(new CldLVWGestureListener(false, mOnLVWGestureEventListener));
		View mFootView = mHistoryLstCircum.getFootorView();
		View mHeadView = mHistoryLstCircum.getHeaderView();
		// The footer and header views are layers. Their child labels and images are looked up by
		// layout name and kept in fields, so updateHeadAndFoot and the gesture listener can change
		// the text without searching again.
		mFootLayer = (HFLayerWidget) mFootView;
		mHeadLayer = (HFLayerWidget) mHeadView;
		lblDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull");
		lblMiddleDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull3");
		lblMiddleDrop.setText("当前是第一页，没有上一页~");
		imgDrop = (HFImageWidget) mHeadLayer.findWidgetByName("imgPull");
		lblPull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull1");
		lblMiddlePull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull2");
		lblMiddlePull.setText("没有更多结果啦~");
		imgPull = (HFImageWidget) (mFootLayer.findWidgetByName("imgPull1"));
		mNoresultListSearch.setPullUpEnable(true);
		mNoresultListSearch.setPullDownEnable(true);
		mNoresultListSearch.setOnFootorPullUpListener(new CldLVWGestureListener(true, mOnLVWGestureEventListener));
		mNoresultListSearch.setOnHeaderPullDownListener(new CldLVWGestureListener(false, mOnLVWGestureEventListener));
		View mNFootView = mNoresultListSearch.getFootorView();
		View mNHeadView = mNoresultListSearch.getHeaderView();
		// Same lookup for the no-result list, whose header and footer widgets carry different
		// layout names. These fill the n_ fields.
		mNFootLayer = (HFLayerWidget) mNFootView;
		mNHeadLayer = (HFLayerWidget) mNHeadView;
		n_lblDrop = (HFLabelWidget) mNHeadLayer.findWidgetByName("Label3");
		n_lblMiddleDrop = (HFLabelWidget) mNHeadLayer.findWidgetByName("Label6");
		n_lblMiddleDrop.setText("当前是第一页，没有上一页~");
		n_imgDrop = (HFImageWidget) (mNHeadLayer.findWidgetByName("Image1"));
		n_lblPull = (HFLabelWidget) mNFootLayer.findWidgetByName("lblPull4");
		n_lblMiddlePull = (HFLabelWidget) mNFootLayer.findWidgetByName("lblPull5");
		n_lblMiddlePull.setText("没有更多结果啦~");
		mNFootLayer.setBackgroundColor(getResources().getColor(R.color.six_1e242a));
		n_lblMiddlePull.getObject().setBackgroundColor(getResources().getColor(R.color.c_272f37));
		n_imgPull = (HFImageWidget) (mNFootLayer.findWidgetByName("imgPull3"));
		// The layers are fetched again and their original bounds recorded here. movePosition,
		// called just below, resizes them from these saved values.
		layHistory1 = getLayer("layHistory1");
		layList = getLayer("layList");
		mlayHistory1Top = layHistory1.getBound().getTop();
		mlayHistory1Height = layHistory1.getBound().getHeight();
		mlayListTop = layList.getBound().getTop();
		mlayListHeight = layList.getBound().getHeight();
		// The order matters: suggestionList sets isHaveAdvice and isHaveLocCity,
		// aotuTurnCityPrompty fills the prompt strip, and movePosition then lays out the list
		// depending on those flags.
		List<Object> resultList = suggestionList();
		aotuTurnCityPrompty(resultList);
		movePosition();
		// A single page is shown whole. With several pages, only the first pageCapacity entries
		// are passed on, and the rest are reached through the pull-up handler.
		if (currentList.size() > 0) {
			if(pageCount>1){
				if(currentList.size()>=pageCapacity){
					displayResultList(currentList.subList(0, pageCapacity));
				}
			}else{
				displayResultList(currentList);
			}
			updateHeadAndFoot();
		}else{
			// An empty first page shows the no-result screen, which also sets isSuggest.
			searchNoResult();
		}
		return super.onInit();
	}
	@Override
	public void onResume() {
		CldStatisticUtils.statisticSearchInit();
		super.onResume();
	}
	/**
	 * Collects the non-empty advice strings from every ADVICE_CORRECT and ADVICE_CITY entry, in
	 * order. For example, [CORRECT ["a", ""], CITY ["b"]] gives ["a", "b"] with isHaveAdvice true.
	 * Only ADVICE_CORRECT sets that flag. Both flags are cleared first, so a result without advice
	 * hides the prompt strip.
	 */
	private List<Object> suggestionList() {
		List<Object> resultList = new ArrayList<Object>();
		isHaveAdvice = false;
		isHaveLocCity = false;
		// size() is called directly on the advices list, so the result must carry a non-null list.
		List<QueryAdvice> adviceAll = CldPoiSearch.getInstance().getSearchResult().advices; // 建议纠错
		for (int i = 0; i < adviceAll.size(); i++) {
			QueryAdvice mQueryAdvice = adviceAll.get(i);
			AdviceType mAdviceType = adviceAll.get(i).type;
			if (mAdviceType == AdviceType.ADVICE_CORRECT || mAdviceType == AdviceType.ADVICE_CITY) {
				for (int j = 0; j < mQueryAdvice.advice.size(); j++) {
					if (!TextUtils.isEmpty(mQueryAdvice.advice.get(j))) {
						if(mAdviceType == AdviceType.ADVICE_CORRECT){
							isHaveAdvice = true;
						}
						resultList.add(mQueryAdvice.advice.get(j));
					}
				}
			}
		}
		return resultList;
	}
	@Override
	protected void changeOrientation(int orientation) {
		super.changeOrientation(orientation);
		// Reapplies the prompt-strip layout after the base class handles the orientation change.
		// Because movePosition works from saved bounds, this does not shift the list twice.
		movePosition();
	}
	/**
	 * With no advice to show, the strip is hidden and the list grows upward into its space. For
	 * example, a list at top 200 and height 600 with an 80-high strip moves to top 120 and height
	 * 680. Otherwise the saved bounds are restored and the strip is shown.
	 */
	private void movePosition() {
		if (!isHaveAdvice && !isHaveLocCity) {
			layHistory1.setVisible(false);
			HFWidgetBound mlayListBound = new HFWidgetBound();
			HFWidgetBound mlayListBound_1 = layList.getBound();
			// The current bound is copied first so that left and width are kept; only top and
			// height are then overridden.
			mlayListBound.setBound(mlayListBound_1);
			mlayListBound.setTop(mlayListTop - mlayHistory1Height);
			mlayListBound.setHeight(mlayListHeight + mlayHistory1Height);
			layList.setBound(mlayListBound);
			HFWidgetBound mHistoryLstCircumBound = new HFWidgetBound();
			HFWidgetBound mHistoryLstCircumBound_1 = mHistoryLstCircum.getBound();
			mHistoryLstCircumBound.setBound(mHistoryLstCircumBound_1);
			mHistoryLstCircumBound.setTop(mlayListTop - mlayHistory1Height);
			mHistoryLstCircumBound.setHeight(mlayListHeight + mlayHistory1Height);
			mHistoryLstCircum.setBound(mHistoryLstCircumBound);
		} else {
			HFWidgetBound mlayListBound = new HFWidgetBound();
			HFWidgetBound mlayListBound_1 = layList.getBound();
			mlayListBound.setBound(mlayListBound_1);
			mlayListBound.setTop(mlayListTop);
			mlayListBound.setHeight(mlayListHeight);
			layList.setBound(mlayListBound);
			HFWidgetBound mHistoryLstCircumBound = new HFWidgetBound();
			HFWidgetBound mHistoryLstCircumBound_1 = mHistoryLstCircum.getBound();
			mHistoryLstCircumBound.setBound(mHistoryLstCircumBound_1);
			mHistoryLstCircumBound.setTop(mlayListTop);
			mHistoryLstCircumBound.setHeight(mlayListHeight);
			mHistoryLstCircum.setBound(mHistoryLstCircumBound);
			layHistory1.setVisible(true);
		}
	}
	/**
	 * Shows the first collected suggestion in the prompt strip, preceded by a "did you mean"
	 * label. When isHaveLocCity is set, it also toasts the server-reported new city. An empty or
	 * null list hides the strip.
	 */
	private void aotuTurnCityPrompty(List<Object> resultList) {
		if (resultList != null && resultList.size() > 0) {
			if (isHaveLocCity) {
				String newCity = CldPoiSearch.getInstance().getSearchResult().searchInfo.new_city;
				if (!TextUtils.isEmpty(newCity)) {
					newCity = "已切换至" + newCity;
					Toast.makeText(getContext(), newCity, Toast.LENGTH_SHORT).show();
				}
			}
			if (resultList.get(0) instanceof String) {
				String promtyStr = (String) resultList.get(0);
				HFLabelWidget lblPrompt = getLabel("lblBeijing");
				HFLabelWidget lblFind = getLabel("lblFind");
				lblPrompt.setText(promtyStr);
				lblFind.setText("您是不是要找：");
			}
			layHistory1.setVisible(true);
		} else {
			layHistory1.setVisible(false);
		}
	}
	/**
	 * Chooses the search city in priority order. First come intent extras that carry both a name
	 * and a positive id. Next comes a city previously switched through CldPoiSearchUtil. Then the
	 * district of a valid location fix is used. Finally an asynchronous lookup of the location, or
	 * of the map centre, is made. The city button shows the short name when there is one and the
	 * full name otherwise.
	 */
	private void setSearchCity() {
		CldLog.i("-setSearchCity-");
		CldLog.p("getLocation CldLocator.isLocationValid()=" + CldLocator.isLocationValid());
		Intent intent = getIntent();
		currentDistrictName = intent.getStringExtra("districtName");
		String shortName_ = intent.getStringExtra("shortName");
		int districtId_ = intent.getIntExtra("districtId", 0);
		// Both extras are required. A missing id reads as 0 and sends control to the fallbacks.
		if (!TextUtils.isEmpty(currentDistrictName) && districtId_ > 0) {
			districtName = currentDistrictName;
			districtId = districtId_;
			HFButtonWidget btnCity = getButton("btnCity");
			if (!TextUtils.isEmpty(shortName_)) {
				shortName = shortName_;
				btnCity.setText(shortName);
			} else {
				btnCity.setText(districtName);
			}
		} else {
			if (CldPoiSearchUtil.isSwitchedCity()) {
				districtName = CldPoiSearchUtil.getHdistrictName();
				districtId = CldPoiSearchUtil.gethDistrictId();
				shortName = CldPoiSearchUtil.gethShortName();
				HFButtonWidget btnCity = getButton("btnCity");
				if (!TextUtils.isEmpty(shortName)) {
					btnCity.setText(shortName);
				} else {
					btnCity.setText(districtName);
				}
			} else {
				HFButtonWidget btnCity = getButton("btnCity");
				btnCity.setText(districtName);
				if (CldLocator.isLocationValid()) {
					HPDefine.HPWPoint mHPWPoint = CldLocator.getLocationPosition();
					int locationId = CldLocator.getLocationDistrictID();
					if (locationId <= 0) {
						getLocation(mHPWPoint);
					} else {
						// getSingleDistrict returns an array whose first element is read as the
						// district id and whose second as its name.
						districtId = (int) CldSearchUtils.getSingleDistrict(locationId, 2)[0];
						districtName = (String) CldSearchUtils.getSingleDistrict(locationId, 2)[1];
						shortName = CldSearchUtils.getDistrictShortName(districtId);
						if (!TextUtils.isEmpty(shortName)) {
							btnCity.setText(shortName);
						} else {
							btnCity.setText(districtName);
						}
					}
				} else {
					// Without a valid fix, the district of the current map centre is used instead.
					getLocation(CldMapApi.getNMapCenter());
				}
			}
		}
	}
	/**
	 * Resolves a district for a point asynchronously. The callback is posted to the UI thread
	 * because it updates widgets. Nothing happens if the fragment has lost its activity or the
	 * returned district id is not positive, and until then the button keeps its earlier text.
	 */
	private void getLocation(HPDefine.HPWPoint mHPWPoint) {
		CldLog.i("-getLocation-");
		CldPoiSearchUtil.getPoiInforByPoint(PositionType.POSITION_DISTRICT, mHPWPoint, getContext(), false,
				new PisitionListener() {
					@Override
					public void onPisitionCallBack(final PositionInfor mPositionInfor, boolean isSuccessGet) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mPositionInfor.districtId > 0) {
										districtId = (int) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[0];
										districtName = (String) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[1];
										shortName = CldSearchUtils.getDistrictShortName(districtId);
										HFButtonWidget btnCity = getButton("btnCity");
										if (!TextUtils.isEmpty(shortName)) {
											btnCity.setText(shortName);
										} else {
											btnCity.setText(districtName);
										}
									}
								}
							});
						}
					}
				}, true, false);
	}
	/**
	 * Binds every clickable widget to one click listener and registers this screen as the POI
	 * search listener, so results of the searches started here arrive in onGetPoiSearchResult. It
	 * also sets up both lists, the edit field and its keyboard action. The bounds recorded at the
	 * end are what searchNoResult offsets from.
	 */
	@Override
	protected boolean initControls() {
		CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		mClickListener = new HMIOnCtrlClickListener();
		CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
		CldModeUtils.initControl(WIDGET_ID_BTN_SEARCH, this, "edtSearch", mClickListener, true, false);
		CldModeUtils.initControl(WIDGET_ID_BTN_SWITCH_CITY, this, "btnCity", mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_CONFIRM, this, "btnConfirm", mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_IMG_PROMPTY, this, "lblBeijing", mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_IMG_PROMPTY_CLOSE, this, "imgUnfold", mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_LBL_FIND, this, "lblFind", mClickListener, true, true);
		HFButtonWidget btnSearch = getButton("btnCity");
		CldRouteUtil.setLineNum(btnSearch, 1);
		// Group clicks on the two lists share one listener class. Type 0 handles result rows and
		// type 1 handles no-result and suggestion rows.
		mHistoryLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListHistory");
		mHistoryLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener(0));
		mNoresultListSearch = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSearch");
		mNoresultListSearch.setOnGroupClickListener(new HMIPlaceListGroupClickListener(1));
		edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtSearch");
		CldModeUtils.editLoadInit(edtSearch, getContext());
		CldModeUtils.initEdit(WIDGET_ID_EDIT_SEARCH, this, "edtSearch", new CMOnTextChangedListener());
		List<Object> currentList = new ArrayList<Object>();
		if (!TextUtils.isEmpty(searchKey)) {
			currentList.addAll(CldPoiSearch.getInstance().getPoiList(0));
			edtSearch.setText(searchKey);
		}
		edtSearch.getObject().setEnabled(true);
		edtSearch.getObject().setFocusable(true);
		edtSearch.getObject().requestFocus();
		((EditText) edtSearch.getObject()).setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Each type code reported by CldPoiSearchUtil.getType() selects its own hint string, and
		// any other code gets the generic address hint.
		switch (CldPoiSearchUtil.getType()) {
			case 1:
				((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_started));
				break;
			case 2:
				((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_passed));
				break;
			case 3:
				((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_destination));
				break;
			case 5:
				((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_home));
				break;
			case 6:
				((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_company));
				break;
			case 4:
				((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_adress));
				break;
			default:
				((EditText) edtSearch.getObject()).setHint(getResources().getString(R.string.mode_m1_label_tips_input_adress));
				break;
		}
		((EditText) edtSearch.getObject()).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the search and the done keys start a search. Empty or blank input shows a
				// toast. A trimmed key shorter than 2 characters shows the key prompt. Otherwise a
				// progress dialog appears and page 0 is requested with the current searchKind.
				// Returning false leaves the default editor action handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					CldLog.i("-onEditorAction-");
					// The previous key is saved so that onGetPoiSearchResult can put it back if
					// this search fails.
					oldSearchKey = searchKey;
					searchKey = v.getText().toString();
					CldModeUtils.hideEdit(getContext(), edtSearch);
					if(!TextUtils.isEmpty(searchKey.trim())){
						if(searchKey.trim().length()<2){
							promptSearch(getResources().getString(R.string.keyprompty));
						}else{
							showProgress(getResources().getString(R.string.loading));
							poiSearch(0, searchKey, districtId, districtName, null);
						}
					}else{
						Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});
		// Original label and list bounds are captured here, before searchNoResult ever moves them,
		// and serve as its reference positions.
		layHistory1 = getLayer("layHistory1");
		layList = getLayer("layList");
		layList1 = getLayer("layList1");
		lblLocal = getLabel("lblLocal");
		lblTry = getLabel("lblTry");
		lblLocalTop = lblLocal.getBound().getTop();
		lblLocalHeight = lblLocal.getBound().getHeight();
		lblTryTop = lblTry.getBound().getTop();
		mListSearchTop = mNoresultListSearch.getBound().getTop();
		mListSearchHeight = mNoresultListSearch.getBound().getHeight();
		setSearchStatus();
		return true;
	}
	/**
	 * Replaces the result list contents and brings its layer to the front. A non-empty list also
	 * leaves suggestion mode and clears suggestList, while an empty one swaps the layers but keeps
	 * isSuggest. The adapter is created once and then reused, with its list refilled in place.
	 * After each fill the view scrolls back to the first row.
	 */
	private void displayResultList(List<Object> list) {
		if (list.size() > 0) {
			isSuggest = false;
			suggestList.clear();
		}
		layList1.setVisible(false);
		layList.setVisible(true);
		if (historyAdapt == null) {
			historyAdapt = new HMIHistoryAdapter();
			historyAdapt.getList().clear();
			historyAdapt.getList().addAll(list);
			mHistoryLstCircum.setAdapter(historyAdapt);
			mHistoryLstCircum.notifyDataChanged();
			mHistoryLstCircum.expandGroup(-1);
		} else {
			historyAdapt.getList().clear();
			historyAdapt.getList().addAll(list);
			mHistoryLstCircum.notifyDataChanged();
			mHistoryLstCircum.expandGroup(-1);
		}
		if (historyAdapt.getList().size() > 0)
			((ExpandableListView) mHistoryLstCircum.getObject()).setSelection(0);
	}
	/**
	 * Starts a fresh city search for the given key, used after speech input. It uses the current
	 * district (id when positive, otherwise name), mCurrentPoint as location, page 0, the
	 * online-then-offline pattern and the input-origin tag. Cancelling the progress dialog only
	 * sets cancelSearch. A null or empty key does nothing.
	 */
	public void poiSearch2(String searchKey) {
		if (!TextUtils.isEmpty(searchKey)) {
			CldStatisticUtils.startSearchInit();
			cancelSearch = false;
			CldProgress.showProgress(R.string.search_loading, new CldProgressListener() {
				@Override
				public void onCancel() {
					cancelSearch = true;
				}
			});
			CldPoiCitySearchOption mPoiNearbySearchOption = new CldPoiCitySearchOption();
			if (districtId > 0) {
				mPoiNearbySearchOption.city = "" + districtId;
			} else {
				mPoiNearbySearchOption.city = districtName;
			}
			mPoiNearbySearchOption.location.longitude = mCurrentPoint.x;
			mPoiNearbySearchOption.location.latitude = mCurrentPoint.y;
			mPoiNearbySearchOption.pageNum = 0;
			mPoiNearbySearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
			mPoiNearbySearchOption.keyword = searchKey;
			mPoiNearbySearchOption.isRoutEnd = true;
			mPoiNearbySearchOption.searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
			mPoiNearbySearchOption.searchFrom = SearchFrom.FROM_INPUT;
			CldPoiSearch.getInstance().searchJustPOI(mPoiNearbySearchOption); // 开始搜索地点
		}
	}
	/**
	 * The confirm button is enabled only when the key contains a non-whitespace character. For
	 * example, "  " disables it and " a" enables it.
	 */
	private void setSearchStatus() {
		HFButtonWidget btnConfirm = getButton("btnConfirm");
		if (!TextUtils.isEmpty(searchKey) && searchKey.trim().length() > 0) {
			btnConfirm.setEnabled(true);
		} else {
			btnConfirm.setEnabled(false);
		}
	}
	/**
	 * Registers a selection listener and then opens the city picker mode. When a city is chosen,
	 * the callback returns to S31, stores the district, updates the button and searches the
	 * current key again in that city on page 0. Keys shorter than 2 characters only show the key
	 * prompt.
	 */
	private void switchCity() {
		CldPoiSearchUtil.setPoiSelectedDistrictListner(new PoiSelectedDistrictListner() {
			@Override
			public void onPoiselected(final HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo) {
				CldLog.i("-switchCity-");
				HFModesManager.returnToMode("S31");
				if (mHPPSDistrictInfo != null) {
					mHPPSDistrictInfoSelected = mHPPSDistrictInfo;
					HFButtonWidget btnCity = getButton("btnCity");
					districtId = (int) mHPPSDistrictInfo.ID;
					districtName = mHPPSDistrictInfo.Name;
					// Button text falls back in order: the picked short name, then the picked full
					// name, then the district name the screen was launched with.
					if (!TextUtils.isEmpty(mHPPSDistrictInfoSelected.pShortName)) {
						btnCity.setText(mHPPSDistrictInfoSelected.pShortName);
					} else if (!TextUtils.isEmpty(mHPPSDistrictInfoSelected.Name)) {
						btnCity.setText(mHPPSDistrictInfoSelected.Name);
					} else if (!TextUtils.isEmpty(currentDistrictName)) {
						btnCity.setText(currentDistrictName);
					}
					if(searchKey.trim().length()<2){
						promptSearch(getResources().getString(R.string.keyprompty));
						return;
					}
					showProgress(getResources().getString(R.string.loading));
					// searchKind is reset so that the result callback handles this as an ordinary
					// search and poiSearch sets the city.
					searchKind = 0;
					poiSearch(0, searchKey, districtId, districtName, SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
				}
				// Reached when the picker returns a null district or after the new search is
				// started. It removes the listener registered above.
				CldPoiSearchUtil.setPoiSelectedDistrictListner(null);
			}
		});
		HFModesManager.createMode(CldModeS4_H.class);
	}

	/**
	 * Writes the request into the shared option object and then launches a city search with a
	 * field-by-field copy. An empty key falls back to searchKey, for example "" with searchKey
	 * "cafe" gives keyword "cafe". A null pattern keeps the option's existing pattern. For kinds 0
	 * and 1 a positive id wins over the name, and with neither the previous city stays. Kind 2
	 * never touches the city. The result arrives in onGetPoiSearchResult.
	 */
	public void poiSearch(int pageNum, String key, int in_districtId, String in_districtName, SearchPattern mSearchPattern) {
		CldStatisticUtils.startSearchInit();
		CldPoiSearchOption mPoiDistrictSearchOption = new CldPoiSearchOption();
		switch (searchKind) {
			case 0:
				mPoiDistrictSearchOption = mCldPoiSearchOption;
				mPoiDistrictSearchOption.pageNum = pageNum;
				if (!TextUtils.isEmpty(key)) {
					mPoiDistrictSearchOption.keyword = key;
				} else {
					mPoiDistrictSearchOption.keyword = searchKey;
				}
				if (mSearchPattern != null) {
					mPoiDistrictSearchOption.searchPattern = mSearchPattern;
				}
				if (in_districtId > 0) {
					mPoiDistrictSearchOption.city = "" + in_districtId;
				}else if (!TextUtils.isEmpty(in_districtName)) {
					mPoiDistrictSearchOption.city = in_districtName;
				} 
				break;
			case 1:
				mPoiDistrictSearchOption.pageNum = pageNum;
				mPoiDistrictSearchOption = mCldPoiSearchOption;
				if (!TextUtils.isEmpty(key)) {
					mPoiDistrictSearchOption.keyword = key;
				} else {
					mPoiDistrictSearchOption.keyword = searchKey;
				}
				if (mSearchPattern != null) {
					mPoiDistrictSearchOption.searchPattern = mSearchPattern;
				}
				if (in_districtId > 0) {
					mPoiDistrictSearchOption.city = "" + in_districtId;
				}else if (!TextUtils.isEmpty(in_districtName)) {
					mPoiDistrictSearchOption.city = in_districtName;
				} 
				break;
			case 2:
				mPoiDistrictSearchOption = mCldPoiSearchOption;
				mPoiDistrictSearchOption.pageNum = pageNum;
				if (!TextUtils.isEmpty(key)) {
					mPoiDistrictSearchOption.keyword = key;
				} else {
					mPoiDistrictSearchOption.keyword = searchKey;
				}
				if (mSearchPattern != null) {
					mPoiDistrictSearchOption.searchPattern = mSearchPattern;
				}
				break;
		}
		// Every field the search needs is copied into a new CldPoiCitySearchOption, so the request
		// carries the page, keyword and city just written above.
		CldPoiCitySearchOption citySearchOption = new CldPoiCitySearchOption();
		citySearchOption.city = mPoiDistrictSearchOption.city;
		citySearchOption.keyword = mPoiDistrictSearchOption.keyword;
		citySearchOption.isAutoExpand = mPoiDistrictSearchOption.isAutoExpand;
		citySearchOption.isHorizontal = mPoiDistrictSearchOption.isHorizontal;
		citySearchOption.isRoutEnd = mPoiDistrictSearchOption.isRoutEnd;
		citySearchOption.noJump = mPoiDistrictSearchOption.noJump;
		citySearchOption.location = mPoiDistrictSearchOption.location;
		citySearchOption.lstOfCatgory = mPoiDistrictSearchOption.lstOfCatgory;
		citySearchOption.pageCapacity = mPoiDistrictSearchOption.pageCapacity;
		citySearchOption.pageNum = mPoiDistrictSearchOption.pageNum;
		citySearchOption.searchFrom = mPoiDistrictSearchOption.searchFrom;
		citySearchOption.searchPattern = mPoiDistrictSearchOption.searchPattern;
		CldPoiSearch.getInstance().searchJustPOI(citySearchOption); // 开始搜索地点
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	protected boolean initLayers() {
		return false;
	}
	@Override
	protected boolean onReEnter() {
		// Makes this screen the search listener again when it is re-entered, then refreshes and
		// re-expands both lists before base handling.
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		if (mHistoryLstCircum != null) {
			mHistoryLstCircum.notifyDataChanged();
			mHistoryLstCircum.expandGroup(-1);
		}
		if (mNoresultListSearch != null) {
			mNoresultListSearch.notifyDataChanged();
			mNoresultListSearch.expandGroup(-1);
		}
		return super.onReEnter();
	}
	/**
	 * Shows a loading dialog whose cancel callback does nothing, so dismissing it does not stop
	 * the running search.
	 */
	private void showProgress(String msgStr) {
		CldProgress.showProgress(msgStr, new CldProgressListener() {
			@Override
			public void onCancel() {
			}
		});
	}
	/**
	 * Builds the no-result screen in one of three layouts. Type 1 is an offline search with no
	 * result and shows three fixed hint rows. Type 2 shows paged city suggestions or correction
	 * advice from the server. Type 0 shows a single hint row. Labels are repositioned from the
	 * bounds saved in initControls, and the chosen type is handed to the adapter, which decides
	 * row styling and what a tap does.
	 */
	private void searchNoResult() {
		// Enters suggestion mode and restarts paging at page 1, so the gesture listener now drives
		// this list.
		isSuggest = true;
		suggestList.clear();
		currentPage = 1;
		layList.setVisible(false);
		layList1.setVisible(true);
		lblTry.setVisible(true);
		lblLocal.setVisible(true);
		int type = 0;// 搜不到任何结果
		List<Object> list = new ArrayList<Object>();
		HFWidgetBound mNoresultListBound = new HFWidgetBound();
		HFWidgetBound mNoresultListBound_1 = mNoresultListSearch.getBound();
		mNoresultListBound.setBound(mNoresultListBound_1);
		HFWidgetBound mlblTryBound = new HFWidgetBound();
		HFWidgetBound mlblTryBound_1 = lblTry.getBound();
		mlblTryBound.setBound(mlblTryBound_1);
		CldPoiSearch.getInstance().getPoiSearchOption();
		// The offline branch is taken only when CldPoiSearch reports SearchType.OFFLINE as the
		// current search type.
		if (CldPoiSearch.getInstance().getCurrentSearchType() != null
				&& CldPoiSearch.getInstance().getCurrentSearchType() == SearchType.OFFLINE) {
			type = 1;// 离线搜索无结果
			// Without a city on the option, the district under mCurrentPoint is resolved
			// asynchronously and the "no result in <district>" text is filled in later on the UI
			// thread. If the lookup fails, the label keeps its previous text.
			if (TextUtils.isEmpty(CldPoiSearch.getInstance().getPoiSearchOption().city)) {
				CldPoiSearchUtil.getPoiInforByPoint(PositionType.POSITION_DISTRICT, mCurrentPoint, getContext(), false,
						new PisitionListener() {
							@Override
							public void onPisitionCallBack(final PositionInfor mPositionInfor, boolean isSuccessGet) {
								if (getActivity() != null && mPositionInfor.districtId > 0) {
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											String districtName = (String) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[1];
											String logcalStr = "在" + districtName + "搜索无结果";
											// formateName colours the district name inside the
											// message with the highlight colour.
											Spannable spanned = CldModeUtils.formateName(
													getContext().getResources().getColor(R.color.c_00C670), districtName, logcalStr, false);
											((TextView) lblLocal.getObject()).setText(spanned);
										}
									});
								}
							}
						}, false, false);
			} else {
				// A numeric city is turned into a district name through getSingleDistrict.
				// Non-empty city-button text then overrides it, so the message names the city the
				// user sees.
				String districtName = CldPoiSearch.getInstance().getPoiSearchOption().city;
				if (SearchUtils.isNumeric(districtName)) {
					try {
						districtName = (String) CldSearchUtils.getSingleDistrict(Integer.parseInt(districtName), 2)[1];
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				String cityName = getButton("btnCity").getText().toString();
				if (!TextUtils.isEmpty(cityName)) {
					districtName = cityName;
				}
				String logcalStr = "在" + districtName + "搜索无结果";
				Spannable spanned = CldModeUtils.formateName(getContext().getResources().getColor(R.color.c_00C670), districtName,
						logcalStr, false);
				((TextView) lblLocal.getObject()).setText(spanned);
			}
			// The row order is relied on by HMIPlaceListGroupClickListener for adapter type 1. Row
			// 0 opens the city switch, row 1 activates the edit field and row 2 does nothing.
			// Reordering these strings changes what each tap does.
			list.add("在  其他区域  搜索");
			list.add("换个词搜索看");
			list.add("连接网络后在线搜索");
			mlblTryBound.setTop(lblTryTop);
			lblTry.setBound(mlblTryBound);
			mNoresultListBound.setTop(mListSearchTop);
			mNoresultListBound.setHeight(mListSearchHeight);
			mNoresultListSearch.setBound(mNoresultListBound);
		} else {
			// Keeps only correction advices whose first string is non-empty, because
			// HMISearchAdapter and the click handler both read advice.get(0).
			List<QueryAdvice> adviceList = new ArrayList<QueryAdvice>();
			List<CitySuggestion> citySuggestionList = CldPoiSearch.getInstance().getSearchResult().city_suggestion;
			List<QueryAdvice> adviceAll = CldPoiSearch.getInstance().getSearchResult().advices; // 建议纠错
			for (int i = 0; i < adviceAll.size(); i++) {
				QueryAdvice mQueryAdvice = adviceAll.get(i);
				AdviceType mAdviceType = adviceAll.get(i).type;
				if (mAdviceType == AdviceType.ADVICE_CORRECT) {
					if (mQueryAdvice.advice.size() > 0 && !TextUtils.isEmpty(mQueryAdvice.advice.get(0))) {
						adviceList.add(mQueryAdvice);
					}
				}
			}
			// City suggestions take precedence over correction advice when the server returns
			// both.
			if (citySuggestionList != null && citySuggestionList.size() > 0) {
				type = 2;// 有其他城市和建议纠错结果
				lblTry.setText("当前区域没找到结果,试试其他区域吧");
				suggestList.addAll(citySuggestionList);
				lblLocal.setVisible(false);
				// lblLocal is hidden, so lblTry moves up into its slot and the list grows by the
				// gap. For example, with lblLocal at 100, lblTry at 150 and the list at top 200,
				// height 500, the list becomes top 150, height 550.
				mlblTryBound.setTop(lblLocalTop);
				lblTry.setBound(mlblTryBound);
				mNoresultListBound.setTop(mListSearchTop - (lblTryTop - lblLocalTop));
				mNoresultListBound.setHeight(lblTryTop - lblLocalTop + mListSearchHeight);
				mNoresultListSearch.setBound(mNoresultListBound);
			} else if (adviceList != null && adviceList.size() > 0) {
				type = 2;// 有其他城市和建议纠错结果
				lblTry.setText("您是不是要找:");
				suggestList.addAll(adviceList);
				lblLocal.setVisible(false);
				mlblTryBound.setTop(lblLocalTop);
				lblTry.setBound(mlblTryBound);
				mNoresultListBound.setTop(mListSearchTop - (lblTryTop - lblLocalTop));
				mNoresultListBound.setHeight(lblTryTop - lblLocalTop + mListSearchHeight);
				mNoresultListSearch.setBound(mNoresultListBound);
			} else {
				// With nothing to suggest, a single row remains. Tapping it (adapter type 0, row
				// 0) activates the edit field.
				type = 0;// 搜不到任何结果
				lblLocal.setText("抱歉,未找到结果");
				lblTry.setText("您可以试试：");
				list.add("换个词搜索看");
				mlblTryBound.setTop(lblTryTop);
				lblTry.setBound(mlblTryBound);
				mNoresultListBound.setTop(mListSearchTop);
				mNoresultListBound.setHeight(mListSearchHeight);
				mNoresultListSearch.setBound(mNoresultListBound);
			}
		}
		// Suggestions are paged locally with a fixed capacity of 10. This also overwrites the
		// shared pageCapacity until a successful result reloads it from CldPoiSearch. For example,
		// 23 suggestions give 3 pages, and page 1 shows indexes 0 to 9.
		if (type == 2) {
			int count = suggestList.size();
			pageCapacity = 10;
			pageCount = (count % pageCapacity == 0) ? count / pageCapacity : count / pageCapacity + 1;
			int i = suggestList.size() >(currentPage * pageCapacity) ? (currentPage * pageCapacity) : suggestList.size();
			mNoresultListSearch.setPullUpEnable(true);
			mNoresultListSearch.setPullDownEnable(true);
			mNFootLayer.setVisible(true);
			updateSearchList(type,suggestList.subList(0, i));
			updateSuggestHeadAndFoot();
		}else{
			mNoresultListSearch.setPullUpEnable(false);
			mNoresultListSearch.setPullDownEnable(false);
			mNFootLayer.setVisible(false);
			updateSearchList(type,list);
		}
	}
	/**
	 * Sets the adapter type before refilling, because getGroupData reads it while rendering rows.
	 * The adapter is created on first use and reused after that. Only suggestion lists (type 2)
	 * scroll back to their first row.
	 */
	private void updateSearchList(int type,List<Object> list){
		if (searchAdapt != null) {
			searchAdapt.setType(type);
			searchAdapt.getList().clear();
			searchAdapt.getList().addAll(list);
			mNoresultListSearch.notifyDataChanged();
			mNoresultListSearch.expandGroup(-1);
		} else {
			searchAdapt = new HMISearchAdapter();
			searchAdapt.setType(type);
			searchAdapt.getList().clear();
			searchAdapt.getList().addAll(list);
			mNoresultListSearch.setAdapter(searchAdapt);
			mNoresultListSearch.notifyDataChanged();
		}
		if(type==2 && searchAdapt.getList().size()>0){
			((ExpandableListView) mNoresultListSearch.getObject()).setSelection(0);
		}
	}
	/**
	 * Posts the toast to the UI thread, so it can be called from search and picker callbacks as
	 * well as from UI handlers.
	 */
	private void promptSearch(final String promptStr) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getContext(), promptStr, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Re-enables and focuses the edit field and then raises the soft keyboard, so the user can
	 * type a different key from a no-result hint.
	 */
	private void activateEdit() {
		edtSearch.getObject().setEnabled(true);
		edtSearch.getObject().setFocusable(true);
		edtSearch.getObject().requestFocus();
		// 显示软键
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edtSearch.getObject(), 3);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);// 在已经显示的情况下，隐藏键盘
	}
	/**
	 * Sets the result list's header and footer for the current page. With currentPage 2 of 5, the
	 * footer offers page 3 and the header page 1. On the last page the footer shows the "no more
	 * results" label instead, and on page 1 the header shows the "first page" label. A pageCount
	 * below 1 hides the footer.
	 */
	private void updateHeadAndFoot(){
		if(mFootLayer!=null){
			if(pageCount<1){
				mFootLayer.setVisibility(View.GONE);
			}else{
				mFootLayer.setVisible(true);
			}
		}
		if (currentPage >= pageCount) {
			// The list background switches between two colours depending on whether more pages
			// follow.
			layList.setBackgroundColor(Color.parseColor("#272f37"));
			lblMiddlePull.setVisible(true);
			imgPull.setVisible(false);
			lblPull.setVisible(false);
		} else {
			layList.setBackgroundColor(Color.parseColor("#171c21"));
			lblPull.setText("上拉加载第" + (currentPage + 1) + "页");
			imgPull.setImageDrawable(HFModesManager.getDrawable(44260));
			lblPull.setVisible(true);
			imgPull.setVisible(true);
			lblMiddlePull.setVisible(false);
		}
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
	 * Same header and footer logic as updateHeadAndFoot, applied to the n_ widgets of the
	 * suggestion list. It leaves the footer's visibility to searchNoResult.
	 */
	private void updateSuggestHeadAndFoot(){
		if (currentPage >= pageCount) {
			n_imgPull.setVisible(false);
			n_lblPull.setVisible(false);
			n_lblMiddlePull.setVisible(true);
			
		} else {
			n_lblPull.setText("上拉加载第" + (currentPage + 1) + "页");
			n_imgPull.setImageDrawable(HFModesManager.getDrawable(44260));
			n_imgPull.setVisible(true);
			n_lblPull.setVisible(true);
			n_lblMiddlePull.setVisible(false);
		}
		if (currentPage <= 1) {
			n_lblDrop.setVisible(false);
			n_imgDrop.setVisible(false);
			n_lblMiddleDrop.setVisible(true);
		} else {
			n_lblDrop.setText("下拉加载第" + (currentPage - 1) + "页");
			n_imgDrop.setImageDrawable(HFModesManager.getDrawable(44250));
			n_lblDrop.setVisible(true);
			n_imgDrop.setVisible(true);
			n_lblMiddleDrop.setVisible(false);
		}
	}
	@Override
	protected boolean onMessageProc(HPWidgetEventArgument event) {
		boolean retval = true;
		if (event.eventType == 1) {// 按键事件
			if (event.eventSubtype == 2) {
				HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
				if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
					// Outside route selection, a registered POI selection listener is told null.
					// Without one, message 1001 carries the current key back before the mode
					// returns. In route selection, a registered route listener is told null, or
					// else the mode returns.
					if (!selectRoute) {
						if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
							CldPoiSearchUtil.selectedPoi(null);
						} else {
							HFModesManager.sendMessage(null, 1001, searchKey, null);
							HFModesManager.returnMode();
						}
					} else {
						if (CldPoiSearchUtil.getPoiSelectedRoute() != null) {
							CldPoiSearchUtil.seleteRouteLocation(null);
						} else {
							HFModesManager.returnMode();
						}
					}
					return retval;
				}
			}
		}
		retval = super.onMessageProc(event);
		return retval;
	}
	@Override
	public void onGetPoiSearchResult(final int errorCode, final CldSearchResult result) {
		CldProgress.cancelProgress();
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CldStatisticUtils.statisticSearchInit();
					CldModeUtils.displayEditClear(edtSearch);
					// On failure, the key from before the search is restored as searchKind
					// requires; kind 2 also restores the keyword in the shared option. Then both
					// bookkeeping fields are reset, a network toast is shown, and the pull
					// animations are completed so the indicators do not stay in the loading state.
					if (errorCode != 0) {
						if (searchKind == 1) {
							mCldPoiSearchOption.city = mCldPoiSearchOption.city;
						} else if (searchKind == 2) {
							if (!TextUtils.isEmpty(oldSearchKey)) {
								searchKey = oldSearchKey;
								mCldPoiSearchOption.keyword = oldSearchKey;
								oldSearchKey = "";
							}
						} else {
							if (!TextUtils.isEmpty(oldSearchKey)) {
								searchKey = oldSearchKey;
							}
						}
						oldSearchKey = "";
						searchKind = 0;
						promptSearch(getResources().getString(
								R.string.common_network_abnormal));
						mHistoryLstCircum.onFooterRefreshComplete();
						mHistoryLstCircum.onHeaderRefreshComplete();
						updateHeadAndFoot();
					} else {
						if (errorCode != 0) {
							if (CldPoiSearch.getInstance().getPageNum() == 0) {
								searchNoResult();
							} else {
								Toast.makeText(
										getContext(),
										getResources().getString(
												R.string.common_network_abnormal),
												Toast.LENGTH_SHORT).show();
							}
						} else {
							// currentPage is taken from CldPoiSearch and never drops below 1.
							// pageCapacity is reloaded, which also undoes the fixed 10 set by
							// suggestion paging.
							currentPage = CldPoiSearch.getInstance().getPageNum();
							pageCapacity = CldPoiSearch.getInstance().getPageCapacity();
							if (currentPage <= 0) {
								currentPage = 1;
							}
							List<Object> currentList = new ArrayList<Object>();
							switch (result.resultType) {
								case RESULT_ROUTING:
									break;
		
								// A location result is recorded in the history by its key and
								// shown as a single page.
								case RESULT_LOCATION:
									CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null, null, false);
									CldGeoInfo mGeoItem = result.geoInfo;
									currentList.add(mGeoItem);
									pageCount = 1;
									currentPage = 1;
									break;
		
								case RESULT_SEARCH:
									// pageCount is recomputed from the total only when
									// CldPoiSearch reports page number 1. For other pages the
									// count from the first page is kept; for example, a total of
									// 45 at capacity 10 stays at 5.
									if (CldPoiSearch.getInstance().getPageNum() == 1) {
										int count = result.totalCount;
										pageCount = (count % pageCapacity == 0) ? count / pageCapacity : count / pageCapacity + 1;
										currentPage = CldPoiSearch.getInstance().getPageNum();
									}
									List<CldSearchSpec.CldPoiInfo> mPoiSpecList = result.pois;
									currentList.addAll(mPoiSpecList);
									// History records a single hit as a full place, with its
									// coordinates and the first routing point as navigation point
									// (0, 0 when there is none). Several hits are recorded as the
									// bare key, and an empty page records nothing.
									if (mPoiSpecList.size() > 0) {
										if (mPoiSpecList.size() == 1) {
											CldSearchSpec.CldPoiInfo poiInfo = result.pois.get(0);
											String POiName = poiInfo.name;
											String districtName = poiInfo.address;
											String poiId = poiInfo.uid;
											HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
											mPoint.x = poiInfo.getX();
											mPoint.y = poiInfo.getY();
											int naviPoiX = 0;
											int naviPoiY = 0;
											if (poiInfo.routingLatLngs.size() > 0) {
												// The routing coordinates are doubles and are
												// truncated to int by the cast.
												naviPoiX = (int) poiInfo.routingLatLngs.get(0).longitude;
												naviPoiY = (int) poiInfo.routingLatLngs.get(0).latitude;
											}
											HPDefine.HPWPoint navPoint = new HPDefine.HPWPoint();
											navPoint.x = naviPoiX;
											navPoint.y = naviPoiY;
											CldPoiSearchUtil.addSearchHistory(POiName, districtName, poiId, mPoint, navPoint, true);
										} else {
											CldPoiSearchUtil.addSearchHistory(searchKey, null, "", null, null, false);
										}
									}
									break;
		
								// A reverse-geocode result records its first POI in the history
								// and is shown as a single page.
								case RESULT_RGEO:
									if (result.rgeo != null) {
										if (result.rgeo.pois.size() > 0) {
											currentList.addAll(result.rgeo.pois);
											CldSearchSpec.CldPoiInfo poiInfo = result.rgeo.pois.get(0);
											String POiName = poiInfo.name;
											String districtName = poiInfo.address;
											String poiId = poiInfo.uid;
											HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
											mPoint.x = poiInfo.getX();
											mPoint.y = poiInfo.getY();
											int naviPoiX = 0;
											int naviPoiY = 0;
											if (poiInfo.routingLatLngs.size() > 0) {
												naviPoiX = (int) poiInfo.routingLatLngs.get(0).longitude;
												naviPoiY = (int) poiInfo.routingLatLngs.get(0).latitude;
											}
											HPDefine.HPWPoint navPoint = new HPDefine.HPWPoint();
											navPoint.x = naviPoiX;
											navPoint.y = naviPoiY;
											CldPoiSearchUtil.addSearchHistory(POiName, districtName, poiId, mPoint, navPoint, true);
											pageCount = 1;
											currentPage = 1;
										}
									}
									break;
								default:
									break;
							}
							oldSearchKey = "";
							// A first-page result refreshes mCldPoiSearchOption from CldPoiSearch,
							// so that later paging requests reuse the option of this search.
							if (currentPage == 1) {
								mCldPoiSearchOption = CldPoiSearch.getInstance().getPoiSearchOption();
							}
							if (currentList.size() > 0) {
								// The prompt strip is rebuilt only for first pages. Paging keeps
								// the strip chosen by the original search.
								if (currentPage == 1) {
									List<Object> resultList = suggestionList();
									aotuTurnCityPrompty(resultList);
									movePosition();
								}
								// Searches of kind 1 or 2 replaced the key in code rather than
								// through typing, so the edit field is updated and its cursor
								// moved to the end.
								if (searchKind==1
										|| searchKind==2) {
									if (!TextUtils.isEmpty(searchKey)) {
										edtSearch.setText(searchKey);
										edtSearch.setCursorPosition(searchKey.length());
									}
								}
								displayResultList(currentList);
							} else {
								// An empty list when CldPoiSearch reports page 0 switches to the
								// no-result screen and returns before the refresh calls, which
								// that screen does not need. An empty later page leaves the
								// current rows in place.
								if (CldPoiSearch.getInstance().getPageNum() == 0) {
									searchNoResult();
									return;
								}
							}
							mHistoryLstCircum.onFooterRefreshComplete();
							mHistoryLstCircum.onHeaderRefreshComplete();
							updateHeadAndFoot();
						}
					}
				}
			});
		}
	}
	/**
	 * Paging state shared by both lists. currentPage counts from 1, and pageCount is the ceiling
	 * of items over pageCapacity.
	 */
	int pageCount = 0;// 总页数
	int totalCount = 0;// 总结果数
	int currentPage = 0;// 当前页面
	int pageCapacity = 0;// 一页容量
	HFLayerWidget mNFootLayer = null;
	HFLayerWidget mNHeadLayer = null;
	HFLayerWidget mFootLayer = null;
	HFLayerWidget mHeadLayer = null;
	/**
	 * Header and footer widgets of the result list. The n_ fields below are the matching widgets
	 * of the no-result list.
	 */
	private HFLabelWidget lblDrop, lblPull, lblMiddleDrop, lblMiddlePull;
	private HFImageWidget imgPull, imgDrop;
	private HFLabelWidget n_lblDrop, n_lblPull, n_lblMiddleDrop, n_lblMiddlePull;
	private HFImageWidget n_imgPull, n_imgDrop;
	boolean cancelSearch = false;
	/**
	 * Handles pull gestures for both lists. isPull true means the footer (next page) and false the
	 * header (previous page). eventType 0 updates the prompt on release, 1 loads a page and 2
	 * resets the labels when a swipe starts. isSuggest picks the list and its widgets.
	 */
	CldLVWGestureListener.OnLVWGestureEventListener mOnLVWGestureEventListener = new CldLVWGestureListener.OnLVWGestureEventListener() {
		@Override
		public void OnLVWGestureEvent(int eventType, boolean isPull) {
			if (getActivity() != null) {
				Log.v("CLDLOG", "eventType:" + eventType);
				if (isPull) {// Pull Up
					switch (eventType) {
						case 0:// release
							// On release, the footer shows either the "no more" label on the last
							// page or a "release to load page N+1" prompt.
							if (currentPage >= pageCount) {
								if(isSuggest){
									n_imgPull.setVisible(false);
									n_lblPull.setVisible(false);
									n_lblMiddlePull.setVisible(true);
								}else{
									imgPull.setVisible(false);
									lblPull.setVisible(false);
									lblMiddlePull.setVisible(true);
								}
							} else {
								if(isSuggest){
									n_lblPull.setText("松开加载第" + (currentPage + 1) + "页");
									n_imgPull.setImageDrawable(HFModesManager.getDrawable(44250));
									n_imgPull.setVisible(true);
									n_lblPull.setVisible(true);
									n_lblMiddlePull.setVisible(false);
								}else{
									lblPull.setText("松开加载第" + (currentPage + 1) + "页");
									imgPull.setImageDrawable(HFModesManager.getDrawable(44250));
									imgPull.setVisible(true);
									lblPull.setVisible(true);
									lblMiddlePull.setVisible(false);
								}
							}
							break;
						case 1:// refresh
							// The suggestion list pages locally by slicing suggestList. At
							// currentPage 1 with capacity 10 and 23 suggestions, this shows
							// indexes 10 to 19 and moves to page 2. The next pull shows 20 to 22.
							if(isSuggest){
								n_lblPull.setText(getResources().getString(R.string.listloading));
								n_imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
								n_imgPull.setVisible(true);
								n_lblPull.setVisible(true);
								n_lblMiddlePull.setVisible(false);
								if (currentPage < pageCount) {
									int i = suggestList.size() >(currentPage + 1) * pageCapacity ? (currentPage + 1) * pageCapacity : suggestList.size();
									updateSearchList(2,suggestList.subList(currentPage * pageCapacity, i));
									currentPage++;
								}
								mNoresultListSearch.onFooterRefreshComplete();
								mNoresultListSearch.onHeaderRefreshComplete();
								updateSuggestHeadAndFoot();
							}else{
								lblPull.setText(getResources().getString(R.string.listloading));
								imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
								imgPull.setVisible(true);
								lblPull.setVisible(true);
								lblMiddlePull.setVisible(false);
								if (currentPage < pageCount) {
									List<Object> list = new ArrayList<Object>();
									// For ordinary searches, the next page is requested from the
									// server with currentPage passed as pageNum. From page 1 this
									// asks for pageNum 1. The method returns early because
									// onGetPoiSearchResult completes the refresh and updates the
									// header and footer.
									if (!selectRoute) {
										searchKind = 0;
										poiSearch(currentPage, searchKey, districtId, districtName, null);
										return;
									} else {
										// In route selection, all candidates are held locally, so
										// the next slice is cut from the routing result. For
										// example, page 1 at capacity 10 becomes items 10 to 19 of
										// the list.
										if (selectType == 0) {
											list.addAll(CldPoiSearch.getInstance().getSearchResult().routingResult.origin.pois);
										} else {
											list.addAll(CldPoiSearch.getInstance().getSearchResult().routingResult.destination.pois);
										}
									}
									int i = list.size() > ((currentPage + 1) * pageCapacity) ? ((currentPage + 1) * pageCapacity): list.size();
									displayResultList(list.subList((currentPage * pageCapacity), i));
									currentPage++;
								}
								mHistoryLstCircum.onFooterRefreshComplete();
								mHistoryLstCircum.onHeaderRefreshComplete();
								updateHeadAndFoot();
							}
							break;
						case 2:// swipe_startEvent
							if(isSuggest){
								updateSuggestHeadAndFoot();
							}else{
								updateHeadAndFoot();
							}
							break;
					}
				} else {
					switch (eventType) {
						case 0:// release
							if(isSuggest){
								if (currentPage <= 1) {
									n_imgDrop.setVisible(false);
									n_lblDrop.setVisible(false);
									n_lblMiddleDrop.setVisible(true);
								} else {
									n_lblDrop.setText("松开加载第" + (currentPage - 1) + "页");
									n_imgDrop.setImageDrawable(HFModesManager.getDrawable(44260));
									n_lblDrop.setVisible(true);
									n_imgDrop.setVisible(true);
									n_lblMiddleDrop.setVisible(false);
								}
							}else{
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
							}
							break;
						case 1:// refresh
							if(isSuggest){
								n_lblDrop.setText(getResources().getString(R.string.listloading));
								n_imgDrop.setImageDrawable(HFModesManager.getDrawable(41760));
								n_imgDrop.setVisible(true);
								n_lblDrop.setVisible(true);
								n_lblMiddleDrop.setVisible(false);
								// Stepping back in the suggestion list shows the slice before the
								// current page. From page 3 at capacity 10, this is indexes 10 to
								// 19, and the page becomes 2.
								if (currentPage >= 2) {
									int i = suggestList.size() >(currentPage + (pageCapacity * 1)) ? (currentPage + (pageCapacity * 1)) : suggestList.size();
									updateSearchList(2,suggestList.subList((currentPage - 2) * pageCapacity, (currentPage - 1) * pageCapacity));
									currentPage--;
								}
								mNoresultListSearch.onFooterRefreshComplete();
								mNoresultListSearch.onHeaderRefreshComplete();
								updateSuggestHeadAndFoot();
							}else{
								lblDrop.setText(getResources().getString(R.string.listloading));
								imgDrop.setImageDrawable(HFModesManager.getDrawable(41760));
								imgDrop.setVisible(true);
								lblDrop.setVisible(true);
								lblMiddleDrop.setVisible(false);
								List<Object> list = new ArrayList<Object>();
								// Route candidates step back locally. Ordinary searches request
								// pageNum currentPage-2 from the server, so from page 3 the
								// request is for pageNum 1, matching the pageNum used when page 2
								// was reached by pulling up.
								if (selectRoute) {
									if (selectType == 0) {
										list.addAll(CldPoiSearch.getInstance().getSearchResult().routingResult.origin.pois);
									} else {
										list.addAll(CldPoiSearch.getInstance().getSearchResult().routingResult.destination.pois);
									}
									if (currentPage >= 2) {
										displayResultList(list.subList((currentPage - 2) * pageCapacity, (currentPage - 1) * pageCapacity));
										currentPage--;
									}
								} else {
									if (currentPage >= 2) {
										searchKind = 0;
										poiSearch(currentPage-2, searchKey, districtId, districtName, null);
										return;
									}
								}
								mHistoryLstCircum.onFooterRefreshComplete();
								mHistoryLstCircum.onHeaderRefreshComplete();
								updateHeadAndFoot();
							}
							break;
						case 2:// swipe_startEvent
							if(isSuggest){
								updateSuggestHeadAndFoot();
							}else{
								updateHeadAndFoot();
							}
							break;
					}
				}
			}
		}
	};
	/**
	 * Keeps searchKey equal to the edit text on every change. Clearing the field completely hides
	 * the keyboard, sends message 1001 with the empty key and leaves the mode. The confirm button
	 * and clear icon are then refreshed.
	 */
	protected class CMOnTextChangedListener implements HFOnTextChangedInterface {
		@Override
		public void onTextChanged(HFEditWidget sender, Editable s) {
			searchKey = sender.getText().toString();
			if(TextUtils.isEmpty(searchKey)){
				CldModeUtils.hideEdit(getContext(), edtSearch);
				HFModesManager.sendMessage(null, 1001, searchKey, null);
				HFModesManager.returnMode();
			}
			setSearchStatus();
			CldModeUtils.displayEditClear(edtSearch);
		}
	}
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			// The shared land-screen handler is tried first, and only IDs it does not handle reach
			// this switch.
			if (!CldModeUtils.onCommClickLandHandler(CldModeS31.this, sender.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(),
					getApplication())) {
				switch (sender.getId()) {
					case WIDGET_ID_BTN_BACK:
						// When CldModeUtils.getSecondComeIn() is true, this button opens speech
						// input. Recognised text returns to mode S2 and starts poiSearch2 with
						// that text as the key, provided the fragment is still attached.
						if (CldModeUtils.getSecondComeIn()) {
							CldSpeachUtils.createSpeachMode(new SpeachListener() {
								@Override
								public void onSuccess(String msg) {
									HFModesManager.returnToMode("S2");
									if (getActivity() != null) {
										searchKey = msg;
										edtSearch.setText(searchKey);
										poiSearch2(searchKey);
									}
								}
								@Override
								public void onFailed() {
								}
								@Override
								public void onCancel() {
								}
							});
						} else {
							// Without speech input, the button leaves the screen through the same
							// selection-listener checks as the hardware back key.
							if (!selectRoute) {
								if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
									CldPoiSearchUtil.selectedPoi(null);
								} else {
									HFModesManager.sendMessage(null, 1001, searchKey, null);
									HFModesManager.returnMode();
								}
							} else {
								if (CldPoiSearchUtil.getPoiSelectedRoute() != null) {
									CldPoiSearchUtil.seleteRouteLocation(null);
								} else {
									HFModesManager.returnMode();
								}
							}
						}
						break;
					case WIDGET_ID_BTN_VOICE:
						CldNvStatistics.onEvent("eAllSpeech_Event", "eAllSpeech_S31Value");
						// Recognised speech returns to mode S1 and is written into the edit field.
						// If searchKey is then not blank, a page-0 search for the spoken text
						// starts; otherwise searchKey is set back to oldSearchKey.
						CldSpeachUtils.createSpeachMode(new SpeachListener() {
							@Override
							public void onSuccess(String msg) {
								HFModesManager.returnToMode("S1");
								if (getActivity() != null) {
									edtSearch.setText(msg);
									if (!TextUtils.isEmpty(searchKey.trim())) {
										oldSearchKey = searchKey;
										searchKey = msg;
										showProgress(getResources().getString(R.string.loading));
										searchKind = 0;
										poiSearch(0, searchKey, districtId, districtName, SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
									}else{
										searchKey = oldSearchKey;
									}
								}
							}
							@Override
							public void onFailed() {
							}
							@Override
							public void onCancel() {
							}
						});
						break;
					case WIDGET_ID_BTN_SWITCH_CITY:
						switchCity();
						break;
					case WIDGET_ID_BTN_CONFIRM:
						// The previous keyword comes from the shared option, so a rejected short
						// key puts back the key of the last search. The input rules match the
						// keyboard action: blank input gets a toast, fewer than 2 trimmed
						// characters get the key prompt, and anything else searches page 0.
						oldSearchKey = mCldPoiSearchOption.keyword;
						searchKey = edtSearch.getText().toString();
						CldModeUtils.hideEdit(getContext(), edtSearch);
						if(!TextUtils.isEmpty(searchKey.trim())){
							if(searchKey.trim().length()<2){
								searchKey = oldSearchKey;
								promptSearch(getResources().getString(R.string.keyprompty));
							}else{
								showProgress(getResources().getString(R.string.loading));
								searchKind = 0;
								poiSearch(0, searchKey, districtId, districtName, SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
							}
						}else{
							Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
						}
						break;
					case WIDGET_ID_IMG_PROMPTY:
					case WIDGET_ID_IMG_PROMPTY_CLOSE:
						CldUiRouteUtil.showCalStartToast(new CldProgressListener() {
							@Override
							public void onCancel() {
								CldDriveRouteUtil.cancleRoutePlan();
							}
						});
						// With a correction on offer, the first collected suggestion becomes the
						// key and is searched online only, as kind 2. Kind 2 keeps the current
						// city and lets a failure restore the old key.
						if (isHaveAdvice) {
							searchKind = 2;
							oldSearchKey = searchKey;
							List<Object> resultList = suggestionList();
							searchKey = (String) resultList.get(0);
							poiSearch(0, searchKey, districtId, districtName, SearchPattern.SEARCH_ONLINE);
						}
						break;
					case WIDGET_ID_LBL_FIND:
						break;
				}
			}
		}
	}

	/**
	 * Supplies rows for the result list as flat groups with no children. A CldPoiInfo row shows
	 * name, address and distance. A CldGeoInfo row shows its province, city and district joined
	 * together, with the distance worked out from the location fix. Other objects render as empty
	 * text. A row with an empty address uses the single lblHistory label instead of the name and
	 * area pair. Distance is shown only when a location position exists and the first location fix
	 * succeeded.
	 */
	private class HMIHistoryAdapter implements HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return list.size();
		}
		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}
		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			String poiName = "";
			String distrcitName = "";
			String distanceStr = "";
			if (list.get(groupIndex)  instanceof CldSearchSpec.CldPoiInfo) {
				CldSearchSpec.CldPoiInfo mPoiInfo = (CldSearchSpec.CldPoiInfo) list.get(groupIndex);
				poiName = mPoiInfo.name;
				distrcitName = mPoiInfo.address;
				if (locationPosition != null) {
					if (!CldNaviCtx.isFirstLocSuccess()) {
						distanceStr = "";
					}else {
						distanceStr = CldModeUtils.getDistanceByLoc(mPoiInfo.distance, false);
					}
				}
			}else if (list.get(groupIndex)  instanceof CldSearchGeo.CldGeoInfo) {
				CldSearchGeo.CldGeoInfo mGeoItem = (CldSearchGeo.CldGeoInfo) list.get(groupIndex);
				poiName = mGeoItem.pcd.province + mGeoItem.pcd.city + mGeoItem.pcd.district;
				distrcitName = "";
				if (locationPosition != null) {
					if (!CldNaviCtx.isFirstLocSuccess()) {
						distanceStr = "";
					}else {
						// The distance uses the location fix and the geo point, both truncated to
						// int.
						distanceStr = CldPoiSearchUtil.getDistance((int) locationPosition.x, (int) locationPosition.y,
								(int) mGeoItem.location.longitude, (int) mGeoItem.location.latitude, false);
					}
				}
			}
			HFImageWidget widget = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgHistory");
			HFLabelWidget lblHistory = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblHistory");
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName");
			HFLabelWidget lblArea = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblArea");
			HFLabelWidget lblDistense = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblDistense");
			if(TextUtils.isEmpty(distrcitName)){
				lblName.setVisible(false);
				lblArea.setVisible(false);
				lblHistory.setVisible(true);
			}else{
				lblName.setVisible(true);
				lblArea.setVisible(true);
				lblHistory.setVisible(false);
			}
			lblHistory.setText(poiName);
			lblName.setText(poiName);
			lblArea.setText(distrcitName);
			lblDistense.setText(distanceStr);
			return listItem;
		}
		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}
		public List<Object> getList() {
			return list;
		}
		private List<Object> list = new ArrayList<Object>();
	}
	protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		int type = 0;

		public HMIPlaceListGroupClickListener(int type) {
			this.type = type;
		}

		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
			// For the result list, when no selection listener is registered, the detail mode B52
			// opens with the tapped position. Otherwise the row becomes a PoiSelectedBean, with a
			// geo row first converted to a CldPoiInfo, and is delivered to the POI listener or
			// else the route listener.
			if (type == 0) {
				if (CldPoiSearchUtil.getmPoiSelectedListner() == null && CldPoiSearchUtil.getPoiSelectedRoute() == null) {
					Intent intent = new Intent(getContext(), CldModeB52.class);
					intent.putExtra("position", groupPosition);
					HFModesManager.createMode(intent);
				} else {
					PoiSelectedBean mPoiSelected = new PoiSelectedBean();
					// groupPosition indexes the adapter's current page only, not the whole result
					// set.
					Object object = historyAdapt.getList().get(groupPosition);
					CldPoiInfo mPoiSpec = null;
					if (object != null) {
						if (object instanceof CldSearchSpec.CldPoiInfo) {
							mPoiSpec = (CldSearchSpec.CldPoiInfo) object;
						} else if(object instanceof CldSearchGeo.CldGeoInfo) {
							CldSearchGeo.CldGeoInfo geoInfo = (CldSearchGeo.CldGeoInfo) object;
							mPoiSpec = new CldPoiInfo();
							if (geoInfo.pcd != null) {
								mPoiSpec.name = geoInfo.pcd.province + geoInfo.pcd.city + geoInfo.pcd.district;
							}
							mPoiSpec.address = geoInfo.address;
							mPoiSpec.location = geoInfo.location;

						}
					}
					if (mPoiSpec != null) {
						mPoiSelected.setPoiName(mPoiSpec.name);
						mPoiSelected.setDistrictName(mPoiSpec.address);
						mPoiSelected.setTypeCode(mPoiSpec.typeCode);
						int poiX = mPoiSpec.getX();
						int poiY = mPoiSpec.getY();
						HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
						mPoint.x = poiX;
						mPoint.y = poiY;
						int naviPoiX = 0;
						int naviPoiY = 0;
						if (mPoiSpec.routingLatLngs.size() > 0) {
							naviPoiX = (int) mPoiSpec.routingLatLngs.get(0).longitude;
							naviPoiY = (int) mPoiSpec.routingLatLngs.get(0).latitude;
						}
						// The first routing point is preferred as the selected coordinate when
						// both of its values are positive. Otherwise the place's own coordinates
						// are used.
						if (naviPoiX > 0 && naviPoiY > 0) {
							mPoiSelected.setPoiX(naviPoiX);
							mPoiSelected.setPoiY(naviPoiY);
						} else {
							mPoiSelected.setPoiX(poiX);
							mPoiSelected.setPoiY(poiY);
						}
						if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
							CldPoiSearchUtil.selectedPoi(mPoiSelected);
						} else if (CldPoiSearchUtil.getPoiSelectedRoute() != null) {
							CldPoiSearchUtil.getPoiSelectedRoute().onPoiselected(mPoiSelected);
						}
					}
				}
			} else {
				if (searchAdapt != null) {
					// Rows of the no-result list act by adapter type. Type 0 row 0 activates the
					// edit field. Type 1 rows follow the order of the three hints built in
					// searchNoResult. Type 2 rows re-search with the tapped advice or city.
					switch (searchAdapt.getType()) {
						case 0:
							if (groupPosition == 0) {
								activateEdit();
							}
							break;
						case 1:
							switch (groupPosition) {
								case 0:
									switchCity();
									break;
								case 1:
									activateEdit();
									break;
								case 2:
									break;
							}
							break;
						case 2:
							Object object = searchAdapt.getList().get(groupPosition);
							if (object != null) {
								if (object instanceof QueryAdvice) {
									QueryAdvice mQueryAdvice = (QueryAdvice) object;
									showProgress(getResources().getString(R.string.loading));
									searchKind = 0;
									// Passing id 0 and an empty name means poiSearch leaves the
									// option's city unchanged, so the corrected key is searched in
									// the same city.
									poiSearch(0, mQueryAdvice.advice.get(0), 0, "", SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
									break;
								} else if (object instanceof CitySuggestion) {
									CitySuggestion mCitySuggestion = (CitySuggestion) object;
									CldLog.p("mCitySuggestion.getAdcode()=" + mCitySuggestion.adcode);
									CldLog.p("mCitySuggestion.getName()=" + mCitySuggestion.name);
									// The suggested city is stored in CldPoiSearchUtil as the
									// switched city, so setSearchCity picks it up on the next
									// entry. The same keyword is then searched in that city.
									CldPoiSearchUtil.sethDistrictId(mCitySuggestion.adcode);
									CldPoiSearchUtil.setHdistrictName(mCitySuggestion.name);
									districtName = CldPoiSearchUtil.getHdistrictName();
									districtId = CldPoiSearchUtil.gethDistrictId();
									HFButtonWidget btnCity = getButton("btnCity");
									btnCity.setText(districtName);
									showProgress(getResources().getString(R.string.loading));
									searchKind = 0;
									poiSearch(0, CldPoiSearch.getInstance().getPoiSearchOption().keyword,
											mCitySuggestion.adcode, mCitySuggestion.name, SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
									break;
								}
							}
							break;
					}
				}
			}
		}
	};
	/**
	 * Renders the no-result list. A CitySuggestion shows "name(count)", an advice shows its first
	 * string, and both show the arrow image. Plain strings show as they are. The type set by
	 * updateSearchList chooses the styling: type 0 uses the highlight colour, type 1 highlights
	 * the "other area" phrase in row 0 and colours row 1, and type 2 uses a muted colour.
	 */
	private class HMISearchAdapter implements HFExpandableAdapterWidget {

		private int type = 0;

		@Override
		public int getGroupCount() {
			return list.size();
		}
		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}
		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFLabelWidget lblSearch = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblSearch");
			HFImageWidget imgAn = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAn");
			imgAn.setVisible(false);
			String mName = "";
			if (list.get(groupIndex) instanceof CitySuggestion) {
				CitySuggestion mPoiInfo = (CitySuggestion) list.get(groupIndex);
				mName = mPoiInfo.name + "(" + mPoiInfo.count + ")";
				imgAn.setVisible(true);
			} else if (list.get(groupIndex) instanceof QueryAdvice) {
				QueryAdvice mPoiInfo = (QueryAdvice) list.get(groupIndex);
				mName = mPoiInfo.advice.get(0);
				imgAn.setVisible(true);
			} else if (list.get(groupIndex) instanceof String) {
				mName = (String) list.get(groupIndex);
			}
			switch (type) {
				case 0:
					lblSearch.setText(mName);
					((TextView) lblSearch.getObject()).setTextColor(getResources().getColor(R.color.c_00C670));
					break;
				case 1:
					switch (groupIndex) {
						case 0:
							Spannable spanned = CldModeUtils.formateName(getContext().getResources().getColor(R.color.c_00C670), "其他区域", mName, true);
							((TextView) lblSearch.getObject()).setText(spanned);
							break;
						case 1:
							lblSearch.setText(mName);
							((TextView) lblSearch.getObject()).setTextColor(getResources().getColor(R.color.c_00C670));
							break;
						case 2:
							lblSearch.setText(mName);
							break;
					}
					break;
				case 2:
					lblSearch.setText(mName);
					((TextView) lblSearch.getObject()).setTextColor(getResources().getColor(R.color.c_8996a2));
					break;
			}
			return listItem;
		}
		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}
		public List<Object> getList() {
			return list;
		}
		private List<Object> list = new ArrayList<Object>();

		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
	}
}
