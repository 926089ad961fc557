/*
 * Drives a search screen: typed text is handed through a Handler to history filtering and online
 * suggestion requests, and submitted searches go to shared POI, nearby and bus-line search
 * singletons whose callbacks land in onGetPoiSearchResult and onGetBuslineSearchResult. The intent
 * picks the screen kind: searchType 0 is a general keyword search with hot-word category buttons,
 * and searchType 1 searches around a given point. Results lead to the result-list or detail modes,
 * route planning through selectRoute, bus-line detail, or a district chooser when nothing is
 * found. The fields searchKey, searchFrom, currentSearchType and the two display flags are shared
 * by every path, and movePosition reads the flags to lay out the layers. onInit must register the
 * search listeners and run initControls before any search, because every result callback uses
 * edtSearch, the layers and the list adapters that initControls sets up.
 */
package com.belbetra.hy.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFEditWidget.HFOnTextChangedInterface;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.emode.CldEModeActivity;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.ui.route.mode.CldModeP3;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeB1;
import com.belbetra.cm.ui.search.mode.CldModeB4;
import com.belbetra.cm.ui.search.mode.CldModeF4;
import com.belbetra.cm.ui.search.mode.CldModeS11;
import com.belbetra.cm.ui.search.mode.CldModeS61;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.ui.search.util.SearchHistoryBean;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnBuslineSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnSuggestSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldSuggestSearchOption;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.app.model.CldProtSearch;
import com.belbetra.mapapi.search.app.model.CldSearchGeo.CldGeoInfo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldBusLine;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.app.model.CldSuggestionResult;
import com.belbetra.mapapi.search.busline.BusLineDetailSearchOption;
import com.belbetra.mapapi.search.busline.CldBuslineSearch;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PisitionListener;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionInfor;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionType;
import com.belbetra.mapapi.search.suggest.CldSuggestSearch;
import com.belbetra.nv.api.hotword.CldHotWordUtil;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.ols.module.logo.CldBllKLogo.CldWebActivity;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.ols.module.search.parse.ProtCommon.RoutingType;
import com.belbetra.ols.module.search.parse.ProtCommon.SortType;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchFrom;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the POI, nearby and bus-line search singletons in onInit and again in onReEnter,
 * so whichever search was last started on them reports back through this instance.
 */
public class CldModeS1 extends BaseHFModeFragment implements
		CldOnPoiSearchResultListener, CldOnBuslineSearchResultListener {
	/**
	 * Route end built by selectRoute from a parsed routing query or from a point picked in the
	 * chooser mode, or the car position when the destination is the user's own location.
	 */
	private HPRPPosition mDestination;
	private HPRPPosition mPassed;
	/**
	 * Route start built by selectRoute; selectRoute resets it to null at the start of each new
	 * resolution, and a null value makes the later steps open route planning with only the
	 * destination.
	 */
	private HPRPPosition mStarted;
	/**
	 * Ids that CMOnCtrlClickListener.onClick switches on; several widgets can share one id (all
	 * hot-word buttons get WIDGET_ID_BTN_CATEGORY), so the handler tells them apart by tag or by
	 * button text.
	 */
	private final int WIDGET_ID_BTN_SEARCH = 1;
	private final int WIDGET_ID_EDIT_SEARCH = 2;
	private final int WIDGET_ID_BTN_BACK = 3;
	private final int WIDGET_ID_BTN_VOICE = 4;
	private final int WIDGET_ID_BTN_CATEGORY_MORE = 5;
	private final int WIDGET_ID_BTN_CATEGORY = 6;
	private final int WIDGET_ID_BTN_CHILDPOI = 7;
	private final int WIDGET_ID_ACTION = 8;
	private final int WIDGET_ID_BTN_GOHERE = 9;
	private final int WIDGET_ID_IMG_SEARCH = 10;
	/**
	 * 历史纪录展示列表View
	 **/
	private HFExpandableListWidget mHistoryLstCircum = null;
	/**
	 * Second list, inside layList1, showing the merged history and suggestion items; when
	 * searchType is 1 it also shows plain history, because that screen has no layList.
	 */
	private HFExpandableListWidget mAssociateLstCircum = null;
	/**
	 * Built in initControls only when searchType is 0, so displaySearchHistory touches it only in
	 * that branch; associateAdapt is created lazily by the first displayAssociateList call.
	 */
	private CldPoiSearchUtil.HMIHistoryAdapter historyAdapt = null;
	private CldPoiSearchUtil.HMIAssociateAdapter associateAdapt = null;
	/**
	 * 查询文本输入框
	 */
	private HFEditWidget edtSearch = null;
	private HFLayerWidget layHistory = null;
	private HFLayerWidget layList = null;
	private HFLayerWidget layList1 = null;
	private HFLayerWidget layLottery = null;
	private HFLayerWidget layFood = null;
	/**
	 * Largest number of characters kept in the search box; the Handler cuts longer input down to
	 * this length and shows a prompt.
	 */
	private final int searchCount = 31;
	/**
	 * Rows read from the history store; reloaded by onInit, onReEnter and displaySearchHistory,
	 * and filtered by name whenever a suggestion list is built.
	 */
	private List<SearchHistoryBean> historyPoiInfo = new ArrayList<SearchHistoryBean>();

	/**
	 * Items last handed to a list: the full history, history filtered by the key, or filtered
	 * history followed by suggestion POIs that don't duplicate it.
	 */
	private List<Object> displayPoiInfo = new ArrayList<Object>();
	int count = 0;
	/**
	 * 0 for a general search, 1 for a search around the point given in the intent (the box hint
	 * then reads as a search near that place's name); search() and playSearchResultVoice branch on
	 * it.
	 */
	private int searchType = 0;
	/**
	 * Set to 1 when a hot-word category button is tapped, which makes search() run a nearby
	 * search; the Handler sets it back to 0 as soon as the user types new text.
	 */
	private int currentSearchType = 0;
	private HFOnWidgetClickInterface listener = null;
	HPWPoint mCurrentPoint = new HPWPoint();
	private int districtId = 0;
	private String districtName = "深圳市";
	private String searchKey = "";
	// 选择区域
	private HPPSDistrictInfo mHPPSDistrictInfoSelected = null;
	/**
	 * Which end selectRoute still has to resolve; it is also sent to the chooser mode as
	 * selectType and read back by the chooser callback to decide whether the picked point is a
	 * start or an end.
	 */
	private int selectPoiType = 0;// poi位置类型 0-起点 ，1终点
	/**
	 * The pair of flags has three used states: history only (true, false), suggestions only
	 * (false, true), and history header above the merged list (true, true), which onReEnter sets
	 * when text is present.
	 */
	private boolean isDisplayHistoryResult = true;
	private boolean isDispalyAssociateResult = false;
	private List<String> searchCategoryList = new ArrayList<String>();// 搜索类别列表
	/**
	 * Non-empty means the current search came from speech; it gates every voice prompt and is
	 * cleared once a prompt has been played so later callbacks stay silent.
	 */
	private String searchContent = ""; // 来自语音界面的内容
	private final int MSG_SEARCH = 100;
	private final int MSG_RETURN_MODE = 120;

	/**
	 * bFirstInput marks the first keystroke of this visit; lFirstInputMs holds the time of that
	 * keystroke and is moved forward after each suggestion result so the next elapsed time is
	 * measured from there.
	 */
	private boolean bFirstInput = true;
	private long lFirstInputMs = 0;

	private SearchFrom searchFrom = SearchFrom.FROM_UNKNOWN;
	/**
	 * Layer tops and heights as loaded from the layout, captured once in initControls before
	 * movePosition shifts anything, so each relayout starts from the original positions instead of
	 * from bounds that were already moved.
	 */
	private int layLotteryTop = 0;
	private int layLotteryHeight = 0;
	private int layFoodTop = 0;
	private int layFoodHeight = 0;
	private int layHistoryTop = 0;
	private int layHistoryHeight = 0;
	private int layList1Top = 0;
	private int layList1Height = 0;
	private int layListTop = 0;
	private int layListHeight = 0;
	// 当前座驾的位置
	private HPWPoint locationPosition = null;
	/**
	 * Set when speech input succeeds so the next onReEnter skips reopening the soft keyboard once,
	 * then cleared.
	 */
	private boolean isReturnFromSpeach = false;// 搜索的内容,是从语音返回的
	private String startName = "";// 起点名称

	@Override
	protected String getModeName() {
		return "S1.lay";
	}

	@Override
	protected boolean onInit() {
		CldNvStatistics.mbSearch = true;// 搜索状态
		bFirstInput = true;
		// Starts with the keyboard hidden; initControls forces it open again only when no preset
		// content arrived in the intent.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		currentSearchType = 0;
		selectPoiType = 0;
		Intent intent = getIntent();
		this.searchContent = intent.getStringExtra("searchContent");
		searchType = intent.getIntExtra("searchType", 0);
		// When the intent gives no point (either coordinate 0), the map center from getCenter(2)
		// becomes the reference point used by nearby searches, poiSearch and the district lookup.
		int poiX = intent.getIntExtra("poiX", 0);
		int poiY = intent.getIntExtra("poiY", 0);
		boolean isThirdApp = intent.getBooleanExtra("thirdApp", false); // 第三方调用
		CldLog.p("S1 S1 searchType = " + searchType);
		locationPosition = CldLocator.getLocationPosition();
		if (poiX == 0 || poiY == 0) {
			HPWPoint mHPWPoint = CldModeUtils.getCenter(2);
			poiX = (int) mHPWPoint.x;
			poiY = (int) mHPWPoint.y;
		}

		this.mCurrentPoint.x = poiX;
		this.mCurrentPoint.y = poiY;
		// These search objects are shared singletons, so the listener must be set before any
		// search in this method starts; onReEnter sets them again after other modes may have
		// replaced them.
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		CldBuslineSearch.getInstance().setOnBuslineSearchResultListener(this);

		// 获取搜索历史纪录
		this.historyPoiInfo.clear();
		// History and hot words must be loaded before initControls, which copies historyPoiInfo
		// into the lists and builds the category buttons from searchCategoryList.
		this.historyPoiInfo.addAll(CldPoiSearchUtil.getSearchHistoryLst());
		this.searchCategoryList.addAll(CldHotWordUtil.getHotWord());
		initControls();
		getCurrentDistrict();
		setSearchStatus();
		CldPoiSearch.updateHotWord();

		// Text handed in by speech or another app is searched right away; for another app
		// searchContent is cleared so no voice prompts are played, and a key shorter than 2
		// trimmed characters is refused and onInit returns false without calling super.onInit.
		if (!TextUtils.isEmpty(searchContent)) {
			searchKey = searchContent;
			if (isThirdApp) {
				searchContent = "";
			}

			if (searchKey.trim().length() < 2) {
				promptSearch(getResources()
						.getString(R.string.keyprompty));
				searchContent = "";
				return false;
			}
			searchFrom = SearchFrom.FROM_VOICE;
			edtSearch.setText(searchKey);
			showProgress(CldModeS1.this.getResources().getString(
					R.string.loading));
			this.search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
		}
		// A single space keeps the box non-empty; the text-change Handler then treats
		// whitespace-only text by clearing the box and showing the history.
		if (TextUtils.isEmpty(edtSearch.getText().toString())) {
			edtSearch.setText(" ");
		}
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		listener = new CMOnCtrlClickListener();
		CldModeUtils.initControl(WIDGET_ID_IMG_SEARCH, this, "imgSearch",
				listener, false, false);
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", listener);
		CldModeUtils.initControl(WIDGET_ID_BTN_SEARCH, this, "btnSearch",
				listener, false, false);
		CldModeUtils.initControl(WIDGET_ID_BTN_VOICE, this, "btnVoice",
				listener, true, true);
		initCatogoryLay();

		mHistoryLstCircum = (HFExpandableListWidget) CldModeUtils
				.findWidgetByName(this, "ListHistory");
		// Both lists get the touch and scroll listeners that together hide the keyboard after a
		// drag longer than 50 pixels, plus a scaled bottom padding with clipping off so the last
		// row can scroll clear of the bottom edge.
		mHistoryLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		((ExpandableListView) mHistoryLstCircum.getObject())
		.setOnScrollListener(new ListViewScrollListener());
		((ExpandableListView) mHistoryLstCircum.getObject())
		.setOnTouchListener(new ListViewOnTouchListener());
		((ExpandableListView) mHistoryLstCircum.getObject()).setPadding(0, 0,0,CldModeUtils.getScaleY(30));
		((ExpandableListView) mHistoryLstCircum.getObject()).setClipToPadding(false);
		
		mAssociateLstCircum = (HFExpandableListWidget) CldModeUtils
				.findWidgetByName(this, "ListHistory1");
		mAssociateLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		((ExpandableListView) mAssociateLstCircum.getObject())
		.setOnScrollListener(new ListViewScrollListener());
		((ExpandableListView) mAssociateLstCircum.getObject())
		.setOnTouchListener(new ListViewOnTouchListener());
		
		((ExpandableListView) mAssociateLstCircum.getObject()).setPadding(0,0,0,CldModeUtils.getScaleY(30));
		((ExpandableListView) mAssociateLstCircum.getObject()).setClipToPadding(false);

		edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this,
				"edtSearch");
		((EditText) edtSearch.getObject()).setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		CldModeUtils.editDeleteInit(edtSearch, getContext());
		CldModeUtils.initEdit(WIDGET_ID_EDIT_SEARCH, this, "edtSearch",
				new CMOnTextChangedListener());
		CldRouteUtil.setLineNum(edtSearch, 1);
		// On the nearby screen the hint reads as searching near the given place, with the place
		// name colored by formateName.
		if (this.searchType == 1) {
			String poiName = getIntent().getStringExtra("poiName");
			if (TextUtils.isEmpty(poiName)) {
				poiName = "";
			}
			String hnitStr = "在" + poiName + "附近搜索";
			Spannable spanned = CldModeUtils.formateName(getContext()
					.getResources().getColor(R.color.c_00C670), poiName,
					hnitStr, true);
			((EditText) edtSearch.getObject()).setHint(spanned);
		}

		// The keyboard is opened only for a manual search; when content was preset, onInit starts
		// the search instead.
		if (TextUtils.isEmpty(this.searchContent)) {
			edtSearch.getObject().setEnabled(true);
			edtSearch.getObject().setFocusable(true);
			edtSearch.getObject().requestFocus();
			EditText object = (EditText) edtSearch.getObject();
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// 显示输入键盘
			imm.showSoftInput(edtSearch.getObject(),
					InputMethodManager.SHOW_FORCED | InputMethodManager.SHOW_IMPLICIT);

			// 强制显示输入键盘
			imm.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		HFImageWidget imgSearch = getImage("imgSearch");
		imgSearch.setVisible(false);
		((EditText) edtSearch.getObject())
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Checks run in this order: empty text shows a toast, the fixed "my
						// location" text sends MSG_ID_SEARCH_MY_LOCATION and returns to mode A,
						// and keys under 2 trimmed characters are refused; the button handler
						// tests length before "my location", which gives the same outcome because
						// that text is 4 characters long.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE) {
							searchKey = v.getText().toString();
							CldModeUtils
									.hideEdit(getContext(), edtSearch);

							if (TextUtils.isEmpty(searchKey.trim())) {
								Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT)
										.show();
								return false;
							}

							if (!TextUtils.isEmpty(searchKey)
									&& searchKey.trim().equals("我的位置")) {
								HFModesManager.sendMessage(null,
										CldModeUtils.CLDMessageId.MSG_ID_SEARCH_MY_LOCATION, null, null);
								HFModesManager.returnToMode("A");
								return false;
							}
							if (searchKey.trim().length() < 2) {
								promptSearch(getResources()
										.getString(R.string.keyprompty));
								return false;
							}
							showProgress(CldModeS1.this.getResources()
									.getString(R.string.loading));
							searchFrom = SearchFrom.FROM_INPUT;
							search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
						}
						return false;
					}
				});
		// Original bounds are read here, after the layers are found and before the first
		// movePosition call below moves them.
		layHistory = CldModeUtils.findLayerByName(this, "layHistory");
		layList = CldModeUtils.findLayerByName(this, "layList");
		layList1 = CldModeUtils.findLayerByName(this, "layList1");
		layLottery = CldModeUtils.findLayerByName(this, "layLottery");
		layFood = CldModeUtils.findLayerByName(this, "layFood");
		layLotteryTop = layLottery.getBound().getTop();
		layLotteryHeight = layLottery.getBound().getHeight();
		layFoodTop = layFood.getBound().getTop();
		layFoodHeight = layFood.getBound().getHeight();
		layHistoryTop = layHistory.getBound().getTop();
		layHistoryHeight = layHistory.getBound().getHeight();
		layList1Top = layList1.getBound().getTop();
		layList1Height = layList1.getBound().getHeight();
		layListTop = layList.getBound().getTop();
		layListHeight = layList.getBound().getHeight();

		boolean isAction = false;
		if (isAction && this.searchType == 0) {
			List<CldWebActivity> activitys = CldKLogoAPI.getInstance()
					.getWebActivities();
			if (activitys != null && activitys.size() > 0) {
				HFLabelWidget actionLbl1 = getLabel("lblGift");
				HFImageWidget actionImg1 = getImage("imgGift");
				HFLabelWidget actionLbl2 = getLabel("lblGift1");
				HFImageWidget actionImg2 = getImage("imgGift1");
				HFLabelWidget actionLbl3 = getLabel("lblGift2");
				HFImageWidget actionImg3 = getImage("imgGift2");
				actionLbl1.setVisible(false);
				actionLbl2.setVisible(false);
				actionLbl3.setVisible(false);
				actionImg1.setVisible(false);
				actionImg2.setVisible(false);
				actionImg3.setVisible(false);
				HFLabelWidget actionLbl1_1 = getLabel("lblGift3");
				HFImageWidget actionImg1_1 = getImage("imgGift3");
				HFLabelWidget actionLbl2_2 = getLabel("lblGift4");
				HFImageWidget actionImg2_2 = getImage("imgGift4");
				HFLabelWidget actionLbl3_3 = getLabel("lblGift5");
				HFImageWidget actionImg3_3 = getImage("imgGift5");
				actionLbl1_1.setVisible(false);
				actionImg1_1.setVisible(false);
				actionLbl2_2.setVisible(false);
				actionImg2_2.setVisible(false);
				actionLbl3_3.setVisible(false);
				actionImg3_3.setVisible(false);
				switch (activitys.size()) {
				case 1:
					actionLbl3.setVisible(true);
					actionImg3.setVisible(true);
					actionLbl3.setText(activitys.get(0).getTitle());
					actionLbl3.setId(WIDGET_ID_ACTION);
					actionImg3.setId(WIDGET_ID_ACTION);
					actionLbl3.setTag(0);
					actionImg3.setTag(0);

					actionLbl3.setOnClickListener(listener);
					actionImg3.setOnClickListener(listener);
					break;
				case 2:
					actionLbl1.setVisible(true);
					actionImg1.setVisible(true);
					actionLbl2.setVisible(true);
					actionImg2.setVisible(true);
					actionLbl1.setText(activitys.get(0).getTitle());
					actionLbl1.setId(WIDGET_ID_ACTION);
					actionImg1.setId(WIDGET_ID_ACTION);
					actionLbl1.setTag(0);
					actionImg1.setTag(0);
					actionLbl2.setTag(1);
					actionImg2.setTag(1);
					actionLbl2.setId(WIDGET_ID_ACTION);
					actionImg2.setId(WIDGET_ID_ACTION);
					actionLbl2.setText(activitys.get(1).getTitle());

					actionLbl1.setOnClickListener(listener);
					actionLbl2.setOnClickListener(listener);
					actionImg1.setOnClickListener(listener);
					actionImg2.setOnClickListener(listener);
					break;
				case 3:
				case 4:
				case 5:
					actionLbl1_1.setVisible(true);
					actionImg1_1.setVisible(true);
					actionLbl2_2.setVisible(true);
					actionImg2_2.setVisible(true);
					actionLbl3_3.setVisible(true);
					actionImg3_3.setVisible(true);
					actionLbl1_1.setText(activitys.get(0).getTitle());
					actionLbl1_1.setId(WIDGET_ID_ACTION);
					actionImg1_1.setId(WIDGET_ID_ACTION);
					actionLbl1_1.setTag(0);
					actionImg1_1.setTag(0);
					actionLbl2_2.setTag(1);
					actionImg2_2.setTag(1);
					actionLbl2_2.setId(WIDGET_ID_ACTION);
					actionImg2_2.setId(WIDGET_ID_ACTION);
					actionLbl2_2.setText(activitys.get(1).getTitle());

					actionLbl3_3.setTag(2);
					actionImg3_3.setTag(2);
					actionLbl3_3.setId(WIDGET_ID_ACTION);
					actionImg3_3.setId(WIDGET_ID_ACTION);
					actionLbl3_3.setText(activitys.get(2).getTitle());

					actionLbl1_1.setOnClickListener(listener);
					actionImg1_1.setOnClickListener(listener);
					actionLbl2_2.setOnClickListener(listener);
					actionImg2_2.setOnClickListener(listener);
					actionLbl3_3.setOnClickListener(listener);
					actionImg3_3.setOnClickListener(listener);
					break;
				default:
					break;
				}
			}
		}
		// The first screen shows the whole history; movePosition lays out the history layout
		// before any adapter is filled.
		displayPoiInfo.addAll(historyPoiInfo);
		isDisplayHistoryResult = true;
		isDispalyAssociateResult = false;
		movePosition(displayPoiInfo);

		// The nearby screen shows history in the merged list, while the general screen fills the
		// dedicated history adapter, which also carries the go-here button id and the listener for
		// its per-row buttons.
		if (this.searchType == 1) {
			displayAssociateList(displayPoiInfo);
		} else {
			historyAdapt = new CldPoiSearchUtil.HMIHistoryAdapter();
			historyAdapt.setGoHereMsgId(WIDGET_ID_BTN_GOHERE);
			historyAdapt.setLocationPosition(locationPosition);
			historyAdapt.setSearchKey(searchKey);
			historyAdapt.setListener(listener);
			historyAdapt.getList().clear();
			historyAdapt.getList().addAll(historyPoiInfo);
			mHistoryLstCircum.setAdapter(historyAdapt);
			mHistoryLstCircum.notifyDataChanged();
			mHistoryLstCircum.expandGroup(-1);
		}
		// Called again because edtSearch may already hold text by this point, which swaps the
		// voice button for the search button.
		setSearchStatus();
		return true;
	}

	/**
	 * Fills up to seven hot-word buttons in a fixed order, with index i mapped to one named
	 * button; for example, three hot words show btnFood, btnHotel and btnGasStation and hide the
	 * other four. An empty or missing list returns before any button is hidden, leaving the layout
	 * defaults.
	 */
	private void initCatogoryLay() {
		CldModeUtils.initControl(WIDGET_ID_BTN_CATEGORY_MORE, this, "btnMore",
				listener, true, true);
		if (searchCategoryList == null || searchCategoryList.size() <= 0) {
			return;
		}
		for (int i = 0; i < 7; i++) {
			boolean isOver = false;
			if (i > searchCategoryList.size() - 1) {
				isOver = true;
			}
			String categoryName = "";
			if (!isOver) {
				categoryName = searchCategoryList.get(i);
			}
			HFButtonWidget btnHot = null;
			switch (i) {
			case 0:
				btnHot = getButton("btnFood");
				break;
			case 1:
				btnHot = getButton("btnHotel");
				break;
			case 2:
				btnHot = getButton("btnGasStation");
				break;
			case 3:
				btnHot = getButton("btnParking");
				break;
			case 4:
				btnHot = getButton("btnFood1");
				break;
			case 5:
				btnHot = getButton("btnHotel1");
				break;
			case 6:
				btnHot = getButton("btnGasStation1");
				break;
			default:
				break;
			}
			if (isOver) {
				btnHot.setVisible(false);
			} else {
				btnHot.setId(WIDGET_ID_BTN_CATEGORY);
				btnHot.setTag(i);
				btnHot.setOnClickListener(listener);
				btnHot.setVisible(true);
				btnHot.setText(categoryName);
			}
		}
	}

	/**
	 * Asynchronously looks up the district of mCurrentPoint; the callback does nothing once the
	 * fragment has no activity or the returned district id is not positive, and otherwise stores
	 * the id and name taken from slots 0 and 1 of the level-2 district lookup.
	 */
	private void getCurrentDistrict() {
		CldPoiSearchUtil.getPoiInforByPoint(PositionType.POSITION_DISTRICT,
				mCurrentPoint, getContext(), false,
				new PisitionListener() {

					@Override
					public void onPisitionCallBack(
							PositionInfor mPositionInfor, boolean isSuccessGet) {
						if (getActivity() != null 
								&& mPositionInfor.districtId > 0) {
							districtId = (Integer) CldSearchUtils
									.getSingleDistrict(
											mPositionInfor.districtId, 2)[0];
							districtName = (String) CldSearchUtils
									.getSingleDistrict(
											mPositionInfor.districtId, 2)[1];
						}
					}
				}, false, false);
	}

	/**
	 * 移动位置
	 * 
	 * @param list
	 *            显示的数据，为空时隐藏历史标题
	 */
	private void movePosition(List<Object> list) {
		// Re-lays the layers for the current flags and searchType; height is read from
		// layHistory's current bound, and layout positions are rebuilt from the saved original
		// tops so repeated calls don't drift. An empty list hides the history header.
		layFood.setBackgroundColor(getResources()
				.getColor(R.color.transparent));
		int height = layHistory.getBound().getHeight();
		if (searchType == 1) {
			layList.setVisible(false);
			layList1.setVisible(true);
			layLottery.setVisible(false);
			layFood.setVisible(false);

			// History header placed at the top of layList1, with the list pushed down by its
			// height; for example, layList1Top 200, layList1Height 800 and header height 60 put
			// the header at 200 and the list at 260 with height 740.
			if (isDisplayHistoryResult) {
				// 显示历史纪录搜索
				HFWidgetBound mlayHistoryBound = new HFWidgetBound();
				mlayHistoryBound.setBound(layHistory.getBound());
				mlayHistoryBound.setTop(layList1Top);
				mlayHistoryBound.setHeight(height);
				layHistory.setBound(mlayHistoryBound);

				HFWidgetBound mlayList1Bound = new HFWidgetBound();
				mlayList1Bound.setBound(layList1.getBound());
				mlayList1Bound.setTop(layList1Top + height);
				mlayList1Bound.setHeight(layList1Height - height);
				layList1.setBound(mlayList1Bound);

				HFWidgetBound mmAssociateLstCircumBound = new HFWidgetBound();
				mmAssociateLstCircumBound
						.setBound(mAssociateLstCircum.getBound());
				mmAssociateLstCircumBound.setTop(layList1Top + height);
				mmAssociateLstCircumBound.setHeight(layList1Height - height);
				mAssociateLstCircum.setBound(mmAssociateLstCircumBound);
				layList1.setVisible(true);
				if (list.size() > 0) {

					layHistory.setVisible(true);
				} else {
					layHistory.setVisible(false);
				}
			} else {
				// 关联纪录搜索
				layHistory.setVisible(false);
				HFWidgetBound mlayList1Bound = new HFWidgetBound();
				mlayList1Bound.setBound(layList1.getBound());
				mlayList1Bound.setTop(layList1Top);
				mlayList1Bound.setHeight(layList1Height);
				layList1.setBound(mlayList1Bound);

				HFWidgetBound mmAssociateLstCircumBound = new HFWidgetBound();
				mmAssociateLstCircumBound
						.setBound(mAssociateLstCircum.getBound());
				mmAssociateLstCircumBound.setTop(layList1Top);
				mmAssociateLstCircumBound.setHeight(layList1Height);
				mAssociateLstCircum.setBound(mmAssociateLstCircumBound);
			}
		} 
		else if (searchType == 0) {
			if (isDisplayHistoryResult && !isDispalyAssociateResult) {
				layList.setVisible(true);
				layFood.setVisible(true);
				layList1.setVisible(false);

				boolean isAction = false;
				if (!isAction) {
					layLottery.setVisible(false);

					// With the lottery layer hidden, the food, history and list layers all move up
					// by layLotteryHeight and the list grows by the same amount; for example,
					// layListTop 400, height 600 and lottery height 100 give top 300 and height
					// 700.
					HFWidgetBound mBound = new HFWidgetBound();
					mBound.setBound(layFood.getBound());
					mBound.setTop(layFoodTop - layLotteryHeight);
					mBound.setHeight(layFoodHeight);
					layFood.setBound(mBound);

					HFWidgetBound mlayHistoryBound = new HFWidgetBound();
					mlayHistoryBound.setBound(layHistory.getBound());
					mlayHistoryBound.setTop(layHistoryTop - layLotteryHeight);
					mlayHistoryBound.setHeight(layHistoryHeight);
					layHistory.setBound(mlayHistoryBound);

					HFWidgetBound mlayListBound = new HFWidgetBound();
					mlayListBound.setBound(layList.getBound());
					mlayListBound.setTop(layListTop - layLotteryHeight);
					mlayListBound.setHeight(layListHeight + layLotteryHeight);
					layList.setBound(mlayListBound);
					if (mHistoryLstCircum != null) {
						HFWidgetBound mListHistoryBound = new HFWidgetBound();
						mListHistoryBound.setBound(mHistoryLstCircum.getBound());
						mListHistoryBound.setTop(layListTop - layLotteryHeight);
						mListHistoryBound.setHeight(layListHeight + layLotteryHeight);
						mHistoryLstCircum.setBound(mListHistoryBound);
					}
					layFood.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.all_circle_last_1));
					
				} else {
					HFWidgetBound mlayLotteryBound = new HFWidgetBound();
					mlayLotteryBound.setBound(layLottery.getBound());
					mlayLotteryBound.setTop(layLotteryTop);
					mlayLotteryBound.setHeight(layLotteryHeight);
					layLottery.setBound(mlayLotteryBound);

					HFWidgetBound mBound = new HFWidgetBound();
					mBound.setBound(layFood.getBound());
					mBound.setTop(layFoodTop);
					mBound.setHeight(layFoodHeight);
					layFood.setBound(mBound);

					HFWidgetBound mlayHistoryBound = new HFWidgetBound();
					mlayHistoryBound.setBound(layHistory.getBound());
					mlayHistoryBound.setTop(layHistoryTop);
					mlayHistoryBound.setHeight(layHistoryHeight);
					layHistory.setBound(mlayHistoryBound);

					HFWidgetBound mlayListBound = new HFWidgetBound();
					mlayListBound.setBound(layList.getBound());
					mlayListBound.setTop(layListTop);
					mlayListBound.setHeight(layListHeight);
					layList.setBound(mlayListBound);
					if (mHistoryLstCircum != null) {
						HFWidgetBound mListHistoryBound = new HFWidgetBound();
						mListHistoryBound.setBound(mHistoryLstCircum.getBound());
						mListHistoryBound.setTop(layListTop);
						mListHistoryBound.setHeight(layListHeight);
						mHistoryLstCircum.setBound(mListHistoryBound);
					}
					layLottery.setVisible(true);
					layFood.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bottom_last));
				}
				
				if (list.size() > 0) {
					layHistory.setVisible(true);
				} else {
					layHistory.setVisible(false);
				}

			} else if (!isDisplayHistoryResult && isDispalyAssociateResult) {
				// 关联搜索
				layLottery.setVisible(false);

				layList.setVisible(false);
				layFood.setVisible(false);
				layHistory.setVisible(false);
				layList1.setVisible(true);

				HFWidgetBound mlayList1Bound = new HFWidgetBound();
				mlayList1Bound.setBound(layList1.getBound());
				mlayList1Bound.setTop(layList1Top);
				mlayList1Bound.setHeight(layList1Height);
				layList1.setBound(mlayList1Bound);

				HFWidgetBound mmAssociateLstCircumBound = new HFWidgetBound();
				mmAssociateLstCircumBound
						.setBound(mAssociateLstCircum.getBound());
				mmAssociateLstCircumBound.setTop(layList1Top);
				mmAssociateLstCircumBound.setHeight(layList1Height);
				mAssociateLstCircum.setBound(mmAssociateLstCircumBound);
			} else if (isDisplayHistoryResult && isDispalyAssociateResult) {
				// 关联搜索
				layLottery.setVisible(false);

				layList.setVisible(false);
				layFood.setVisible(false);
				layHistory.setVisible(false);
				layList1.setVisible(true);

				// Combined state set by onReEnter: same header-above-list arrangement as the
				// nearby history view, with the header shown only when the list is non-empty.
				HFWidgetBound mlayHistoryBound = new HFWidgetBound();
				mlayHistoryBound.setBound(layHistory.getBound());
				mlayHistoryBound.setTop(layList1Top);
				mlayHistoryBound.setHeight(height);
				layHistory.setBound(mlayHistoryBound);

				HFWidgetBound mlayList1Bound = new HFWidgetBound();
				mlayList1Bound.setBound(layList1.getBound());
				mlayList1Bound.setTop(layList1Top + height);
				mlayList1Bound.setHeight(layList1Height - height);
				layList1.setBound(mlayList1Bound);

				HFWidgetBound mmAssociateLstCircumBound = new HFWidgetBound();
				mmAssociateLstCircumBound
						.setBound(mAssociateLstCircum.getBound());
				mmAssociateLstCircumBound.setTop(layList1Top + height);
				mmAssociateLstCircumBound.setHeight(layList1Height - height);
				mAssociateLstCircum.setBound(mmAssociateLstCircumBound);
				layList1.setVisible(true);
				if (list.size() > 0) {

					layHistory.setVisible(true);
				} else {
					layHistory.setVisible(false);
				}
			}
		}
	}

	/**
	 * 清空搜索历史
	 */
	private void clearSearchHistory() {
		// History rows are deleted and the lists rebuilt only after the user confirms; cancelling
		// leaves everything unchanged.
		CldPromptDialog.createPromptDialog(getContext(), null, "确定要清空历史记录吗?",
				"清空", "取消", new PromptDialogListener() {
					@Override
					public void onSure() {
						CldDbUtils.deleteAll(SearchHistoryBean.class);
						displaySearchHistory();
					}

					@Override
					public void onCancel() {

					}
				});
	}

	private void search(SearchPattern mSearchPattern) {
		// Routing by screen kind: the general screen runs a keyword POI search with the given
		// pattern unless a category is active, and the nearby screen always runs a nearby search
		// around mCurrentPoint, so the pattern is not passed on in that case.
		CldStatisticUtils.startSearchInit();
		switch (searchType) {
		case 0:
			if (currentSearchType == 1) {
				this.searchNear(0, searchKey, true);
			} else {
				this.poiSearch(0, searchKey, mSearchPattern);
			}
			break;
		case 1:
			if (currentSearchType == 1) {
				this.searchNear(0, searchKey, true);
			} else {
				this.searchNear(0, searchKey, false);
			}

			break;
		default:
			break;
		}
	}

	public void poiSearch(int pageNum, String searchKey,
			SearchPattern mSearchPattern) {
		CldPoiSearchOption boundSearchOption = new CldPoiSearchOption();
		// A district picked in the chooser is sent as the city for this one search.
		int districtId = this.districtId;
		if (this.mHPPSDistrictInfoSelected != null) {
			districtId = (int) this.mHPPSDistrictInfoSelected.ID;
			boundSearchOption.city = "" + districtId;
		}

		if (mSearchPattern != null) {
			boundSearchOption.searchPattern=mSearchPattern;
		}
		
		
		// The search area is the visible map: the screen rectangle is turned into world corners,
		// with bounds[0] stored as southwest and bounds[1] as northeast.
		HPLRect rect = CldBaseGlobalvas.getInstance().screenRect;
		HPWPoint[] bounds = CldMapApi.getWinWorldRect(0, 0, rect.right,
				rect.bottom);
		LatLngBounds latLngBounds = new LatLngBounds();
		latLngBounds.northeast.longitude = (double) bounds[1].x;
		latLngBounds.northeast.latitude = (double) bounds[1].y;
		latLngBounds.southwest.longitude = (double) bounds[0].x;
		latLngBounds.southwest.latitude = (double) bounds[0].y;
		boundSearchOption.latLngBounds = latLngBounds;
		boundSearchOption.keyword = searchKey;
		boundSearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		boundSearchOption.pageNum = pageNum;
		boundSearchOption.location.longitude = mCurrentPoint.x;
		boundSearchOption.location.latitude = mCurrentPoint.y;
		boundSearchOption.searchFrom = this.searchFrom;
		CldPoiSearch.getInstance().search(boundSearchOption);
		// Clears the chosen district after the request so the next search goes back to the
		// map-bounds default.
		if (this.mHPPSDistrictInfoSelected != null) {
			this.mHPPSDistrictInfoSelected = null;
		}
	}

	@Override
	public void onPause() {
		CldLog.p("onPauseonPause");
		// 隐藏输入法
		CldModeUtils
				.displayEditClear(this.edtSearch);
		CldModeUtils.hideEdit(getContext(), edtSearch);
		super.onPause();
	}

	@Override
	public void onStop() {
		CldLog.p("onStoponStop");
		super.onStop();
	}

	private void searchNoResult() {
		// Clearing searchContent stops any later voice prompt for this search.
		searchContent = "";
		Intent intent = new Intent();
		CldModeUtils
				.displayEditClear(this.edtSearch);
		// A general, non-category search with no result opens the district chooser; its callback
		// stores the district and returns to this mode, where onReEnter reruns the search offline
		// in that district. Other searches only show a toast.
		if (this.searchType == 0 && this.currentSearchType == 0) {// 如果为0，跳转到请选择地址模块
			intent.putExtra("searchType", searchType);
			intent.putExtra("searchKey", searchKey);
			CldPoiSearchUtil
					.setPoiSelectedDistrictListner(new CldPoiSearchUtil.PoiSelectedDistrictListner() {

						@Override
						public void onPoiselected(
								HPPSDistrictInfo mHPPSDistrictInfo) {
							mHPPSDistrictInfoSelected = mHPPSDistrictInfo;
							CldPoiSearchUtil
									.setPoiSelectedDistrictListner(null);
							HFModesManager.returnToMode("S1");
						}
					});
			intent.setClass(getContext(), CldModeS11.class);
			HFModesManager.createMode(intent, 0);
		} else {
			Toast.makeText(getContext(), getResources()
					.getString(R.string.searchnoresult), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void search(Object object) {
		// For a tapped history or suggestion row: the box is filled with its name, and a row with
		// positive coordinates is opened directly through getSingLePoi, while a row without
		// coordinates becomes a keyword search. getSearchItemInfor has already set searchFrom for
		// the request.
		Object[] objects = getSearchItemInfor(object);
		int poiX = (Integer) objects[0];
		int poiY = (Integer) objects[1];
		districtName = (String) objects[2];
		String poiName = (String) objects[3];
		HPWPoint mPoint = new HPWPoint();
		mPoint.x = poiX;
		mPoint.y = poiY;
		searchKey = poiName;
		edtSearch.setText(searchKey);
		edtSearch.setCursorPosition(searchKey.length());
		setSearchStatus();
		CldModeUtils.hideEdit(getContext(), edtSearch);
		if (poiX > 0 && poiY > 0) {
			CldStatisticUtils.startSearchInit();
			CldPoiSearchUtil.getSingLePoi(object, getContext(), searchType);
		} else {
			this.showProgress(getResources().getString(R.string.loading));
			this.search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
		}
	}

	/**
	 * Swaps the voice button and the search button by box length; a box holding only a space
	 * counts as text and shows the search button.
	 */
	private void setSearchStatus() {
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

	/**
	 * Returns a fixed five-slot array of x, y, address or district, name and id; any other object
	 * type gives zeros and empty strings and leaves searchFrom unchanged.
	 */
	private Object[] getSearchItemInfor(Object object) {
		int poiX = 0;
		int poiY = 0;
		String districtName = "";
		String poiName = "";
		String poiId = "";
		if (object instanceof SearchHistoryBean) {
			SearchHistoryBean mSearchHistoryBean = (SearchHistoryBean) object;
			poiName = mSearchHistoryBean.getPoiName();
			poiX = mSearchHistoryBean.getPoiX();
			poiY = mSearchHistoryBean.getPoiY();
			districtName = mSearchHistoryBean.getDistrictName();
			poiId = mSearchHistoryBean.getPoiId();
			searchFrom = SearchFrom.FROM_HISTORY;
		} else if (object instanceof CldPoiInfo) {
			CldPoiInfo mPoiSpec = (CldPoiInfo) object;
			poiName = mPoiSpec.name;
			poiX = mPoiSpec.getX();
			poiY = mPoiSpec.getY();
			districtName = mPoiSpec.address;
			poiId = mPoiSpec.uid;
			searchFrom = SearchFrom.FROM_SUGGEST;
		}

		Object[] objects = new Object[] { poiX, poiY, districtName, poiName,
				poiId };

		return objects;
	}

	/**
	 * One result opens the detail mode B4 with isDetail false, several open the list mode B1, and
	 * an empty list opens nothing; in general mode currentSearchType is forwarded, so category
	 * searches reach the result modes marked as nearby.
	 */
	private void toSearchResult(List<Object> list) {
		CldLog.p("跳转到搜索结果");
		if (getActivity() != null) {
			Intent intent = new Intent();
			if (this.searchType == 0) {
				intent.putExtra("searchType", currentSearchType);
			} else {
				intent.putExtra("searchType", searchType);
			}
			if (list.size() >= 1) {
				if (list.size() == 1) {
					intent.setClass(getContext(), CldModeB4.class);
					if (this.searchType == 0) {
						intent.putExtra("searchType", currentSearchType);
					} else {
						intent.putExtra("searchType", searchType);
					}
					intent.putExtra("isDetail", false);
				} else if (list.size() > 1) {
					intent.setClass(getContext(), CldModeB1.class);
				}

				HFModesManager.createMode(intent, 0, "B1");
			}
		}
	}

	public void GoInProjectMode() {
		// Closes the keyboard before starting the engineering activity.
		CldInputMethodHelper.hideSoftInput(getActivity());
		Intent intentEmode = new Intent(getContext(),
				CldEModeActivity.class);
		startActivity(intentEmode);
	}

	private void promptSearch(final String promptStr) {
		// Posts the toast to the UI thread, so it can be called from search callbacks on any
		// thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getContext(), promptStr, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private synchronized void searchAssociate(final String contentstr) {
		// Switches to the suggestions-only layout at once, then on the UI thread shows history
		// rows whose name contains searchKey (the field, which the Handler set to the same text);
		// the online suggestion request follows only when the network is up, so offline the list
		// holds history matches alone.
		if (getActivity() != null) {
			isDisplayHistoryResult = false;
			isDispalyAssociateResult = true;
			movePosition(new ArrayList<Object>());
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CldLog.v("searchAssociate");
					displayPoiInfo.clear();
					for (int i = 0; i < historyPoiInfo.size(); i++) {
						if (CldPoiSearchUtil.isContains(historyPoiInfo.get(i)
								.getPoiName(), searchKey)) {
							displayPoiInfo.add(historyPoiInfo.get(i));
						}
						// The check comes after the add, so at most 10 history rows are kept.
						if (displayPoiInfo.size() >= 10) {
							break;
						}
					}
					layList.setVisible(false);
					layList1.setVisible(true);
					setSearchStatus();
					if (associateAdapt != null) {
						associateAdapt.getList().clear();
						associateAdapt.setSearchKey(searchKey);
					}
					displayAssociateList(displayPoiInfo);
					// 清空数据
					if (!CldPhoneNet.isNetConnected()) {
						CldModeUtils
								.displayEditClear(edtSearch);
					}

				}
			});

			if (CldPhoneNet.isNetConnected()) {
				associateSearch();
			}

		}
	}

	/**
	 * 周边搜索
	 * 
	 * @param pageNum
	 * @param key
	 * @param isCategoryId
	 *            是否类别id
	 */
	private void searchNear(int pageNum, String key, boolean isCategoryId) {
		// Radius -1 and default sorting are sent as they are; the keyword comes from the field
		// searchKey, and results arrive in onGetPoiSearchResult.
		showProgress(getResources().getString(R.string.loading));
		CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();
		mPoiNearbySearchOption.location.longitude = mCurrentPoint.x;
		mPoiNearbySearchOption.location.latitude = mCurrentPoint.y;
		mPoiNearbySearchOption.sortType = SortType.SORT_BY_DEFAULT;
		mPoiNearbySearchOption.radius = -1;
		mPoiNearbySearchOption.pageNum = pageNum;
		mPoiNearbySearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		mPoiNearbySearchOption.keyword = searchKey;
		mPoiNearbySearchOption.searchFrom = this.searchFrom;
		CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);
	}

	private void displayAssociateList(List<Object> list) {
		// Only the first POI with sub-POIs gets child rows: up to 6 of them, plus a "view all (N
		// total)" text row when there are more; for example, 9 sub-POIs give 6 child rows and a
		// row naming 9, all stored under that item's group index.
		int childIndex = -1;
		List<Object> childObjectList = new ArrayList<Object>();
		int childPoiSize = 6;
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) instanceof CldPoiInfo) {
					CldPoiInfo mPoiSpec = (CldPoiInfo) list.get(i);
					if (mPoiSpec.subPois != null && mPoiSpec.subPois.pois.size() > 0) {
						if (mPoiSpec.subPois.pois.size() > childPoiSize) {
							childObjectList.addAll(mPoiSpec.subPois.pois.subList(0, childPoiSize));
							childObjectList.add("查看全部(共" + mPoiSpec.subPois.pois.size() + "个)");

						} else {
							childObjectList.addAll(mPoiSpec.subPois.pois);
						}
						childIndex=i;
						break;
					}	
				}
			}
		}
		// The adapter is set up once with ids, listener and list widget; later calls refill its
		// list and child map and update the key and flags before refreshing.
		if (associateAdapt == null) {
			associateAdapt = new CldPoiSearchUtil.HMIAssociateAdapter();
			associateAdapt.setChildMsgId(WIDGET_ID_BTN_CHILDPOI);
			associateAdapt.setGoHereMsgId(WIDGET_ID_BTN_GOHERE);
			associateAdapt.setDispalyAssociateResult(isDispalyAssociateResult);
			associateAdapt.setDisplayHistoryResult(isDisplayHistoryResult);
			associateAdapt.setListener(listener);
			associateAdapt.setSearchKey(searchKey);
			associateAdapt.setLocationPosition(locationPosition);
			associateAdapt.setmAssociateLstCircum(mAssociateLstCircum);
			if (childObjectList.size() > 0 && childIndex>=0) {
				associateAdapt.getChildMap().put(childIndex, childObjectList);
			}
			associateAdapt.getList().addAll(list);
			mAssociateLstCircum.setAdapter(associateAdapt);
		} else {
			associateAdapt.getList().clear();
			associateAdapt.getList().addAll(list);
			associateAdapt.getChildMap().clear();
			associateAdapt.setSearchKey(searchKey);
			associateAdapt.setDispalyAssociateResult(isDispalyAssociateResult);
			associateAdapt.setDisplayHistoryResult(isDisplayHistoryResult);
			
			if (childObjectList.size() > 0 && childIndex>=0) {
				associateAdapt.getChildMap().put(childIndex, childObjectList);
			}
		}
		mAssociateLstCircum.notifyDataChanged();
		mAssociateLstCircum.expandGroup(-1);
	}

	private void displaySearchHistory() {
		// Resets to the history state and reloads the stored history, so rows added by the last
		// search appear.
		isDisplayHistoryResult = true;
		isDispalyAssociateResult = false;
		CldModeUtils.displayEditClear(edtSearch);
		historyPoiInfo.clear();
		displayPoiInfo.clear();
		historyPoiInfo.addAll(CldPoiSearchUtil.getSearchHistoryLst());
		displayPoiInfo.addAll(historyPoiInfo);
		setSearchStatus();
		movePosition(displayPoiInfo);
		// The general screen restores its own layers and history adapter; the nearby screen reuses
		// the merged list instead.
		if (this.searchType == 0) {

			if (historyPoiInfo.size() > 0) {

				layHistory.setVisible(true);
			} else {
				layHistory.setVisible(false);
			}
			CldKLogoAPI.getInstance().hasWebActivity();
			// 活动不显示
			boolean isAction = false;
			if (isAction) {
				layLottery.setVisible(true);
			} else {
				layLottery.setVisible(false);
			}
			layFood.setVisible(true);
			layList.setVisible(true);
			layList1.setVisible(false);
			
			historyAdapt.getList().clear();
			historyAdapt.setSearchKey(searchKey);
			historyAdapt.getList().addAll(historyPoiInfo);
			mHistoryLstCircum.notifyDataChanged();
			mHistoryLstCircum.expandGroup(-1);
		} else {
			displayAssociateList(displayPoiInfo);
		}
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onClose() {
		CldModeUtils.hideEdit(getContext(), edtSearch);
		CldNvStatistics.mbSearch = false;// 退出搜索状态
		CldVoiceApi.PlayVoice(".", -1);
		return false;
	}

	@Override
	protected boolean onReEnter() {
		// Listeners are set again because other modes may have registered themselves on the same
		// search singletons.
		CldPoiSearch.getInstance().setPoiSearchListner(this);
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		CldBuslineSearch.getInstance().setOnBuslineSearchResultListener(this);
		setSearchStatus();
		if (edtSearch.getText().toString().length() > 0) {// 说明点击了搜索或者输入关键字
			// Return from the district chooser: the search reruns offline in the chosen district
			// and the method returns without the rest of re-entry.
			if (this.mHPPSDistrictInfoSelected != null) {// 搜索区域
				CldLog.p("onReEnter 111");
				showProgress(CldModeS1.this.getResources().getString(
						R.string.loading));
				search(SearchPattern.SEARCH_OFFLINE);
				return true;
			}
			// After speech input the keyboard stays closed this one time.
			if (!isReturnFromSpeach) {
				displayInput();
			} else {
				isReturnFromSpeach = false;
			}

			this.historyPoiInfo.clear();
			displayPoiInfo.clear();
			this.historyPoiInfo.addAll(CldPoiSearchUtil.getSearchHistoryLst());
			displayPoiInfo.addAll(historyPoiInfo);
			// With text still in the box, both flags are set so the full history appears under a
			// header above the merged list.
			isDispalyAssociateResult = true;
			isDisplayHistoryResult = true;
			movePosition(displayPoiInfo);
			displayAssociateList(displayPoiInfo);
		} else {
			displaySearchHistory();
		}
		return super.onReEnter();
	}

	private void getBuslineDetail(CldBusLine mBusLineSpec) {
		// The detail listener is set before the request; on success the first returned line is
		// stored for CldModeP3 and that mode opens, otherwise a failure toast appears. Without a
		// network no request is sent and the progress is closed at once.
		CldBuslineSearch
				.getInstance()
				.setOnBuslineDetailSearchResultListener(
						new CldOnBuslineSearchResultListener() {

							@Override
							public void onGetBuslineSearchResult(int errCode,
									CldBuslineResult result) {

								CldProgress.cancelProgress();
								if (errCode == 0
										&& result != null
										&& result.buslines.size() > 0) {
									// 获取详情
									CldSearchBusLineUtil.getInstance().setmBusLineSpec(
											result.buslines.get(0));
									HFModesManager.createMode(CldModeP3.class);
								} else {
									ToastDialog.showToast(getContext(),
											"获取数据失败");
								}
							}
						});

		if (CldPhoneNet.isNetConnected()) {
			BusLineDetailSearchOption option = new BusLineDetailSearchOption();
			option.id = mBusLineSpec.id;
			CldBuslineSearch.getInstance().searchBusLineDetail(option);
		} else {
			CldProgress.cancelProgress();
			ToastDialog.showToast(getContext(),
					getResources().getString(R.string.common_network_abnormal));
		}
	}

	private void selectRoute() {
		// Resolves start and end of a parsed routing query step by step. With exactly one
		// candidate (or the user's own location) an end is fixed directly; with several candidates
		// the method falls through to the chooser mode CldModeF4, whose callback fixes that end
		// and calls selectRoute again. For example, three origin POIs and one destination POI: the
		// chooser opens for the start, the user picks one, selectPoiType becomes 1, and the second
		// call plans the route straight away.
		final CldProtSearch.CldRoutingResult mRoutingResult = CldPoiSearch
				.getInstance().getSearchResult().routingResult;
		boolean isDrive = false;// 是否开车路线
		if (mRoutingResult.type == RoutingType.ROUTING_DRIVE) {
			isDrive = true;
		}
		// Only when the start is still open; a start fixed by the chooser survives the recursive
		// call because this block is skipped then.
		if (selectPoiType == 0) {
			this.mStarted = null;
			this.startName = "";
			CldNvStatistics.mRoute.StartPOIType = 0;
			CldNvStatistics.mRoute.StartSelType = CldNvStatistics.POISELTYPE_SEARCH;
			if (mRoutingResult.origin.my_loc) {
				this.mStarted = CldModeUtils.getCarPosition();
				selectPoiType = 1;
			} else if (mRoutingResult.origin.pois.size() > 0) {
				// Several origin POIs leave selectPoiType at 0, which skips the destination block
				// and opens the chooser for the start.
				List<CldPoiInfo> oRiginList = mRoutingResult.origin.pois;
				if (oRiginList.size() == 1) {
					CldPoiInfo mPoiSpec = oRiginList.get(0);
					this.mStarted = new HPRPPosition();

					this.mStarted.uiName = mPoiSpec.name;
					int naviPoiX = 0;
					int naviPoiY = 0;
					// The first routing point is preferred when both of its coordinates are
					// positive; for example, a routing point with x 0 falls back to the POI's own
					// getX and getY.
					if (mPoiSpec.routingLatLngs.size() > 0) {
						naviPoiX = (int) mPoiSpec.routingLatLngs.get(0).longitude;
						naviPoiY = (int) mPoiSpec.routingLatLngs.get(0).latitude;
					}
					HPWPoint navPoint = new HPWPoint();
					navPoint.x = naviPoiX;
					navPoint.y = naviPoiY;
					HPWPoint mHPWPoint = new HPWPoint();
					if (naviPoiX > 0 && naviPoiY > 0) {
						mHPWPoint.x = naviPoiX;
						mHPWPoint.y = naviPoiY;
					} else {
						mHPWPoint.x = mPoiSpec.getX();
						mHPWPoint.y = mPoiSpec.getY();
					}
					this.mStarted.setPoint(mHPWPoint);
					selectPoiType = 1;
					CldNvStatistics.mRoute.StartPOIType = mPoiSpec.typeCode;
					// The start name is kept only for speech searches, where the route prompt
					// names both ends.
					if (!TextUtils.isEmpty(this.searchContent)) {
						this.startName = mPoiSpec.name;
					}
				}
			} else if (mRoutingResult.origin.geos.size() > 0) {
				List<CldGeoInfo> geoList = mRoutingResult.origin.geos;
				if (geoList.size() == 1) {
					String name = mRoutingResult.origin.name;
					this.mStarted = new HPRPPosition();

					this.mStarted.uiName = name;
					CldGeoInfo mGeoItem = geoList.get(0);
					HPWPoint mHPWPoint = new HPWPoint();
					mHPWPoint.x = (long) mGeoItem.location.longitude;
					mHPWPoint.y = (long) mGeoItem.location.latitude;
					this.mStarted.setPoint(mHPWPoint);
					selectPoiType = 1;
					if (!TextUtils.isEmpty(this.searchContent)
							&& !TextUtils.isEmpty(name)) {
						this.startName = name;
					}
				}
			} else {
				// No origin candidates at all: the start counts as settled with mStarted null, so
				// the route is planned from the destination alone or with an error toast.
				selectPoiType = 1;
			}
		}
		if (selectPoiType == 1) {
			CldNvStatistics.mRoute.EndPOIType = 0;
			CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
			// Destination is the user's own location: the car position becomes the end, and
			// driving routes are calculated directly while other types open the planning home
			// page.
			if (mRoutingResult.destination.my_loc) {
				mDestination = CldModeUtils.getCarPosition();
				selectPoiType = 0;
				if (mStarted == null) {
					Toast.makeText(getContext(), "没有找到出发地", Toast.LENGTH_SHORT)
							.show();
					CldUiRouteUtil.jumpHomePageToPlan(null,
							mDestination);
					return;
				}
				if (!TextUtils.isEmpty(this.searchContent)) {
					this.playSearchResultVoice("我的位置", 2, isDrive);
				}
				if (mRoutingResult.type == RoutingType.ROUTING_DRIVE) {
					CldDriveRouteUtil.calRoute(mStarted, mDestination, null);
				} else {
					CldUiRouteUtil.jumpHomePageToPlan(
							mStarted, mDestination);
				}
				return;
			}
			// Several destination POIs fall out of this block without returning, so the chooser
			// opens with selectType 1.
			if (mRoutingResult.destination.pois.size() > 0) {
				List<CldPoiInfo> mDestinationList = CldPoiSearch.getInstance()
						.getSearchResult().routingResult.destination.pois;

				if (mDestinationList.size() == 1) {
					CldPoiInfo mPoiSpec = mDestinationList.get(0);
					this.mDestination = new HPRPPosition();

					this.mDestination.uiName = mPoiSpec.name;
					int naviPoiX = 0;
					int naviPoiY = 0;
					if (mPoiSpec.routingLatLngs.size() > 0) {
						naviPoiX = (int) mPoiSpec.routingLatLngs.get(0).longitude;
						naviPoiY = (int) mPoiSpec.routingLatLngs.get(0).latitude;
					}
					HPWPoint navPoint = new HPWPoint();
					navPoint.x = naviPoiX;
					navPoint.y = naviPoiY;
					HPWPoint mHPWPoint = new HPWPoint();
					if (naviPoiX > 0 && naviPoiY > 0) {
						mHPWPoint.x = naviPoiX;
						mHPWPoint.y = naviPoiY;
					} else {
						mHPWPoint.x = mPoiSpec.getX();
						mHPWPoint.y = mPoiSpec.getY();
					}
					this.mDestination.setPoint(mHPWPoint);
					selectPoiType = 0;
					if (mStarted == null) {
						Toast.makeText(getContext(), "没有找到起点",
								Toast.LENGTH_SHORT).show();
						if (!TextUtils.isEmpty(this.searchContent)) {
							this.playSearchResultVoice("没有找到起点", 3, isDrive);
						}
						CldUiRouteUtil.jumpHomePageToPlan(
								null, mDestination);
						return;
					}
					if (!TextUtils.isEmpty(this.searchContent)) {
						this.playSearchResultVoice(mPoiSpec.name, 2, isDrive);
					}
					if (mRoutingResult.type == RoutingType.ROUTING_DRIVE) {
						CldDriveRouteUtil.calRoute(mStarted, mDestination, null);
					} else {
						CldUiRouteUtil.jumpHomePageToPlan(
								mStarted, mDestination);
					}
					CldNvStatistics.mRoute.EndPOIType = mPoiSpec.typeCode;
					return;
				}
			} else if (mRoutingResult.destination.geos.size() > 0) {
				List<CldGeoInfo> geoList = mRoutingResult.destination.geos;
				if (geoList.size() == 1) {
					String name = mRoutingResult.destination.name;
					this.mDestination = new HPRPPosition();

					this.mDestination.uiName = name;
					CldGeoInfo mGeoItem = geoList.get(0);
					HPWPoint mHPWPoint = new HPWPoint();
					mHPWPoint.x = (long) mGeoItem.location.longitude;
					mHPWPoint.y = (long) mGeoItem.location.latitude;

					this.mDestination.setPoint(mHPWPoint);
					selectPoiType = 0;
					if (mStarted == null) {
						Toast.makeText(getContext(), "没有找到起点",
								Toast.LENGTH_SHORT).show();
						CldUiRouteUtil.jumpHomePageToPlan(
								null, mDestination);
						return;
					}
					if (!TextUtils.isEmpty(this.searchContent)) {
						this.playSearchResultVoice(name, 2, isDrive);
					}
					if (mRoutingResult.type == RoutingType.ROUTING_DRIVE) {
						CldDriveRouteUtil.calRoute(mStarted, mDestination, null);
					} else {
						CldUiRouteUtil.jumpHomePageToPlan(
								mStarted, mDestination);
					}
					return;
				}
			} else if (mStarted != null) {
				// Start found but no destination: the planning page opens with the start only.
				Toast.makeText(getContext(), "没有找到目的地", Toast.LENGTH_SHORT)
						.show();
				if (!TextUtils.isEmpty(this.searchContent)) {
					this.playSearchResultVoice("没有找到目的地", 3, isDrive);
				}
				CldUiRouteUtil.jumpHomePageToPlan(mStarted,
						null);
				return;
			} else {
				// Neither end found: handled like an empty search result.
				searchNoResult();
				return;
			}
		}
		// The listener is removed first so a chooser result is handled once.
		CldPoiSearchUtil.setPoiSelectedRoute(new CldPoiSearchUtil.PoiSelectedListner() {

			@Override
			public void onPoiselected(PoiSelectedBean mPoiSelectedBean) {

				CldPoiSearchUtil.setPoiSelectedRoute(null);
				// Chooser closed without a pick: back to this mode and the route state is reset.
				if (mPoiSelectedBean == null) {
					HFModesManager.returnToMode("S1");
					searchContent = "";
					selectPoiType = 0;
				} else if (selectPoiType == 0) {// 起点
					// Picked start: stored, then selectRoute runs again to resolve the destination
					// from the same routing result.
					HPRPPosition mReturnRPPoint = new HPRPPosition();
					HPWPoint mReturnPoint = new HPWPoint();
					mReturnPoint.x = mPoiSelectedBean.getPoiX();
					mReturnPoint.y = mPoiSelectedBean.getPoiY();
					mReturnRPPoint.uiName = mPoiSelectedBean.getPoiName();
					mReturnRPPoint.setPoint(mReturnPoint);
					if (!TextUtils.isEmpty(searchContent)) {
						startName = mPoiSelectedBean.getPoiName();
					}
					mStarted = mReturnRPPoint;
					HFModesManager.returnToMode("S1");
					selectPoiType = 1;
					selectRoute();
				} else if (selectPoiType == 1) {// 终点
					HFModesManager.returnToMode("S1");
					// Picked end: a driving route is calculated directly and other route types
					// open the planning page; without a start the page opens with only the
					// destination.
					HPRPPosition mReturnRPPoint = new HPRPPosition();
					HPWPoint mReturnPoint = new HPWPoint();
					mReturnPoint.x = mPoiSelectedBean.getPoiX();
					mReturnPoint.y = mPoiSelectedBean.getPoiY();
					mReturnRPPoint.uiName = mPoiSelectedBean.getPoiName();
					mReturnRPPoint.setPoint(mReturnPoint);
					if (!TextUtils.isEmpty(searchContent)) {
						if (mRoutingResult.type == RoutingType.ROUTING_DRIVE) {
							playSearchResultVoice(
									mPoiSelectedBean.getPoiName(), 2, true);
						} else {
							playSearchResultVoice(
									mPoiSelectedBean.getPoiName(), 2, false);
						}

					}
					if (mStarted != null) {
						if (mRoutingResult.type == RoutingType.ROUTING_DRIVE) {
							CldDriveRouteUtil.calRoute(mStarted,
									mReturnRPPoint, null);
							playSearchResultVoice(mReturnRPPoint.uiName, 2,
									true);
						} else {
							playSearchResultVoice(mReturnRPPoint.uiName, 2,
									false);
							CldUiRouteUtil.jumpHomePageToPlan(
									mStarted, mReturnRPPoint);
						}
					} else if (mStarted == null) {
						Toast.makeText(getContext(), "没有找到起点",
								Toast.LENGTH_SHORT).show();
						if (!TextUtils.isEmpty(searchContent)) {
							playSearchResultVoice("没有找到起点", 3, false);
						}
						CldUiRouteUtil.jumpHomePageToPlan(
								null, mReturnRPPoint);
					}
					selectPoiType = 0;
				}
			}
		});
		Intent intent = new Intent();
		intent.putExtra("selectRoute", true);
		intent.putExtra("selectType", selectPoiType);
		HFModesManager.addMode(intent, 0, 6, CldModeF4.class, false);

	}

	private void showProgress(String msgStr) {
		// The cancel callback does nothing; the progress is closed by the search callbacks through
		// CldProgress.cancelProgress.
		CldProgress.showProgress(msgStr, new CldProgressListener() {

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 联想搜索
	 * 
	 */
	private void associateSearch() {
		// The listener is replaced on every call; each result reports the time since lFirstInputMs
		// as a statistics event and moves that base forward. On the UI thread an empty searchKey
		// brings the history back, otherwise up to 10 matching history rows come first, followed
		// by suggestion POIs.
		CldSuggestSearch.getInstance().setOnSuggestSearchResultListener(
				new CldOnSuggestSearchResultListener() {

					@Override
					public void onSuggestResult(int errorCode,
							final CldSuggestionResult result) {
						long lCurMs = System.currentTimeMillis();
						CldNvStatistics.onEvent("eSearchClock_Event", ""
								+ (System.currentTimeMillis() - lFirstInputMs));
						lFirstInputMs = lCurMs;

						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!TextUtils.isEmpty(searchKey)) {
										List<SearchHistoryBean> selectHistoryData = new ArrayList<SearchHistoryBean>();
										displayPoiInfo.clear();
										for (int i = 0; i < historyPoiInfo
												.size(); i++) {
											if (CldPoiSearchUtil
													.isContains(
															historyPoiInfo
																	.get(i)
																	.getPoiName(),
															searchKey)) {
												selectHistoryData.add(
														historyPoiInfo.get(i));
												if (selectHistoryData.size() >= 10) {
													break;
												}
											}
										}
										displayPoiInfo.addAll(selectHistoryData);
										List<CldPoiInfo> mPoiSpecList = result.pois;
										if(mPoiSpecList.size()>0){
											for (int i = 0; i < mPoiSpecList.size(); i++) {
												boolean isExsit = false;
												// 查看历史纪录中是否已存在
												CldPoiInfo mPoiSpec = mPoiSpecList
														.get(i);
												for (int j = 0; j < selectHistoryData
														.size(); j++) {
													SearchHistoryBean mHistoryPoiInfo = selectHistoryData
															.get(j);
													// A suggestion is dropped only when name, x and y
													// all equal a listed history row; for example, the
													// same name at different coordinates shows both
													// rows.
													if (mPoiSpec.name
															.equals(mHistoryPoiInfo
																	.getPoiName())
															&& mPoiSpec.getX() == mHistoryPoiInfo
																	.getPoiX()
															&& mPoiSpec.getY() == mHistoryPoiInfo
																	.getPoiY()) {
														isExsit = true;
													}
												}
												if (!isExsit) {
													displayPoiInfo.add(mPoiSpec);
												}
	
											}
										}
										
										CldModeUtils
												.displayEditClear(edtSearch);
										displayAssociateList(displayPoiInfo);
									} else {
										displaySearchHistory();
									}
								}
							});
						}

					}
				});

		// The request covers the visible map, computed the same way as in poiSearch.
		CldSuggestSearchOption option = new CldSuggestSearchOption();
		option.keyword = searchKey;
		HPLRect rect = CldBaseGlobalvas.getInstance().screenRect;
		HPWPoint[] bounds = CldMapApi.getWinWorldRect(0, 0, rect.right,
				rect.bottom);
		LatLngBounds latLngBounds = new LatLngBounds();
		latLngBounds.northeast.longitude = (double) bounds[1].x;
		latLngBounds.northeast.latitude = (double) bounds[1].y;
		latLngBounds.southwest.longitude = (double) bounds[0].x;
		latLngBounds.southwest.latitude = (double) bounds[0].y;
		option.latLngBounds = latLngBounds;
		CldSuggestSearch.getInstance().requestSuggestion(option);
	}

	@Override
	public void onGetBuslineSearchResult(final int errorCode,
			final CldBuslineResult result) {
		// Both paths of this callback start by closing the progress; a successful reply with no
		// lines shows nothing further.
		CldProgress.cancelProgress();
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (errorCode == 0) {
						if (result != null && result.buslines.size() > 0) {
							HFModesManager.createMode(CldModeS61.class);
						}
					} else {
						Toast.makeText(getContext(), getResources()
								.getString(R.string.common_network_abnormal),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public void onGetPoiSearchResult(final int errorCode,
			final CldSearchResult result) {
		// Bus lines fall back to an empty list so the checks below can read its size without a
		// null test.
		final List<CldPoiInfo> mPoiSpecList = result.pois;
		List<CldBusLine> mBuslinesList;
		if (result.busLineResult != null) {
			mBuslinesList = result.busLineResult.buslines;
		} else {
			mBuslinesList = new ArrayList<CldBusLine>();
		}
		// For keyword results the progress stays open because a bus-line follow-up may still run;
		// each branch of RESULT_SEARCH closes it itself, while the other result types close it
		// here.
		if (result.resultType != ProtSearch.SearchResultType.RESULT_SEARCH) {
			CldProgress.cancelProgress();
		}
		if (getActivity() == null) {
			CldProgress.cancelProgress();
		} else {
			final List<CldBusLine> busLineList = mBuslinesList;
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CldModeUtils.displayEditClear(edtSearch);
					// An error code shows the network prompt and, for speech searches, plays the
					// no-result voice prompt.
					if (errorCode != 0) {
						CldProgress.cancelProgress();
						promptSearch(getResources().getString(
								R.string.common_network_abnormal));
						if (!TextUtils.isEmpty(searchContent)) {
							playSearchResultVoice("", 0, false);
							searchContent = "";
						}
						return;
					}
					switch (result.resultType) {
					// The keyword is stored in history when either end has POI candidates;
					// selectRoute then resolves the route.
					case RESULT_ROUTING:
						if (result.routingResult.origin.pois.size() > 0
								|| result.routingResult.destination.pois.size() > 0) {
							CldPoiSearchUtil.addSearchHistory(searchKey, null,
									"", null, null, false);
						}
						selectRoute();
						break;
					case RESULT_LOCATION:
						// A recognised city or area leaves this mode and sends the whole search
						// result to the map as MSG_ID_SERCH_CITY_LOCATION; without geoInfo it is
						// handled as no result.
						if (result.geoInfo != null) {
							if (!TextUtils.isEmpty(searchContent)) {
								playSearchResultVoice("", 1, false);
							}
							CldPoiSearchUtil.addSearchHistory(searchKey, null,
									"", null, null, false);
							HFModesManager.exitMode();
							HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_SERCH_CITY_LOCATION, CldPoiSearch
									.getInstance().getSearchResult(), null);
							break;
						}
						if (!TextUtils.isEmpty(searchContent)) {
							playSearchResultVoice("", 0, false);
							searchContent = "";
						}
						searchNoResult();
						break;
					case RESULT_SEARCH: {
						if (mPoiSpecList != null && mPoiSpecList.size() > 0
								|| busLineList != null && busLineList.size() > 0) {
							if (!TextUtils.isEmpty(searchContent)) {
								playSearchResultVoice("", 1, false);
							}
							List<Object> currentList = new ArrayList<Object>();
							currentList.addAll(mPoiSpecList);
							currentList.addAll(busLineList);
							// A single POI is stored in history with its coordinates, address, id
							// and routing point, so a later tap on that row can open it directly;
							// any other result stores only the keyword.
							if (mPoiSpecList.size() == 1 && busLineList.size() == 0) {
								// 只有一个结果，记录该poi
								CldPoiInfo poiInfo = result.pois.get(0);
								String poiName = poiInfo.name;
								String districtName = poiInfo.address;
								String poiId = poiInfo.uid;
								HPWPoint mPoint = new HPWPoint();
								mPoint.x = poiInfo.getX();
								mPoint.y = poiInfo.getY();
								int naviPoiX = 0;
								int naviPoiY = 0;
								if (poiInfo.routingLatLngs.size() > 0) {
									naviPoiX = (int) poiInfo.routingLatLngs.get(0).longitude;
									naviPoiY = (int) poiInfo.routingLatLngs.get(0).latitude;
								}
								HPWPoint navPoint = new HPWPoint();
								navPoint.x = naviPoiX;
								navPoint.y = naviPoiY;
								CldPoiSearchUtil.addSearchHistory(poiName,
										districtName, poiId, mPoint, navPoint,
										true);
							} else {
								CldPoiSearchUtil.addSearchHistory(searchKey,
										null, "", null, null, false);
							}
							// Only bus lines: one line opens its detail, several start a transit
							// search in the POI search's area, or in the visible map when that
							// option had no bounds.
							if (mPoiSpecList.size() == 0 && busLineList.size() > 0) {
								// 只有公交线路结果
								if (busLineList.size() == 1) {
									getBuslineDetail(busLineList.get(0));
									break;
								}
								LatLngBounds latLngBounds = CldPoiSearch
										.getInstance().getPoiSearchOption().latLngBounds;
								if (latLngBounds == null) {
									HPLRect rect = CldBaseGlobalvas.getInstance().screenRect;
									HPWPoint[] bounds = CldMapApi.getWinWorldRect(
											0, 0, rect.right, rect.bottom);
									latLngBounds = new LatLngBounds();
									latLngBounds.northeast.longitude = (double) bounds[1].x;
									latLngBounds.northeast.latitude = (double) bounds[1].y;
									latLngBounds.southwest.longitude = (double) bounds[0].x;
									latLngBounds.southwest.latitude = (double) bounds[0].y;
								}
								if (latLngBounds != null) {
									CldPoiSearchUtil.searchTransit(latLngBounds,
											0, null);
								}
								break;
							}
							CldProgress.cancelProgress();
							toSearchResult(currentList);
							break;
						}
						CldProgress.cancelProgress();
						if (!TextUtils.isEmpty(searchContent)) {
							playSearchResultVoice("", 0, false);
							searchContent = "";
						}
						searchNoResult();
						break;
					}
					case RESULT_RGEO: {
						// Reverse-geocoding results: the first POI, when present, is stored in
						// history with its location, and the list goes to toSearchResult, which
						// opens nothing when it is empty.
						List<Object> currentList = new ArrayList<Object>();
						if (result.rgeo != null) {
							currentList.addAll(result.rgeo.pois);
							if (result.rgeo.pois.size() > 0) {
								CldPoiInfo poiInfo = result.rgeo.pois.get(0);
								if (!TextUtils.isEmpty(searchContent)) {
									playSearchResultVoice("", 1, false);
								}
								String districtName = poiInfo.address;
								String poiId = poiInfo.uid;
								HPWPoint mPoint = new HPWPoint();
								mPoint.x = (long) poiInfo.location.longitude;
								mPoint.y = (long) poiInfo.location.latitude;
								int naviPoiX = 0;
								int naviPoiY = 0;
								if (poiInfo.routingLatLngs.size() > 0) {
									naviPoiX = (int) poiInfo.routingLatLngs.get(0).longitude;
									naviPoiY = (int) poiInfo.routingLatLngs.get(0).latitude;
								}
								HPWPoint navPoint = new HPWPoint();
								navPoint.x = naviPoiX;
								navPoint.y = naviPoiY;
								CldPoiSearchUtil.addSearchHistory(poiInfo.name,
										districtName, poiId, mPoint, navPoint,
										true);
							}
						}
						toSearchResult(currentList);
						break;
					}
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * 播报搜索结果
	 * 
	 * @param destionStr
	 *            播报的名称
	 * @param promtyType
	 *            0-无结果 1-找到结果 2-路线规划 3-直接播报destionStr
	 * @param isDriver
	 *            是否开车路线
	 */
	private void playSearchResultVoice(String destionStr, int promtyType,
			boolean isDriver) {
		// Prompts are played when the intent flag isVoice is set, or for any search that isn't
		// nearby: searchType 0 with currentSearchType 1, or searchType 1 without isVoice, plays
		// nothing and leaves searchContent as it is. promtyType selects the prompt as described
		// above.
		boolean mIsVoice = false;
		Intent intent = getIntent();
		if (intent != null) {
			mIsVoice = intent.getBooleanExtra("isVoice", false);
		}
		if (mIsVoice || searchType != 1
				&& (searchType != 0 || currentSearchType != 1)) {
			// Before a new prompt the current playback is interrupted, and the calling thread
			// sleeps up to 10 times 100 ms, about one second, while the voice API still reports
			// playing.
			if (CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying()) {
				CldVoiceApi.PlayVoice(".", -1);
				// 等待正在播放的语音停止，最多等待10次
				for (int i = 0; i < 10
						&& CldNvBaseEnv.getHpSysEnv().getVoiceAPI().isPlaying(); i++) {
					try {
						new Thread();
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			switch (promtyType) {
			case 0:
				if (!TextUtils.isEmpty(searchContent)) {
					String palyStr = "没有找到相关结果";
					CldVoiceApi.PlayVoice(palyStr, 9);
				}
				break;
			case 1:
				if (!TextUtils.isEmpty(searchContent)) {
					String palyStr;
					// Nearby searches use the "found nearby" wording, other searches the "found
					// results for" wording, both built around the spoken text.
					if (currentSearchType != 1 && searchType != 1) {
						palyStr = "已为您找到" + searchContent + "相关结果";
					} else {
						palyStr = "已为您找到附近的" + searchContent;
					}
					CldVoiceApi.PlayVoice(palyStr, 9);
				}
				break;
			case 2:
				if (!TextUtils.isEmpty(searchContent)) {
					if (!TextUtils.isEmpty(startName)) {
						if (!TextUtils.isEmpty(destionStr)) {
							if (isDriver) {
								String driveStr = "已为您规划从" + startName
										+ "导航到" + destionStr + "的路线";
							} else {
								CldVoiceApi.PlayVoice("已为您规划从" + startName
										+ "到" + destionStr + "的路线", 9);
							}
						}
					} else if (!TextUtils.isEmpty(destionStr)) {
						if (isDriver) {
							String driveStr = "已为您规划导航到" + destionStr
									+ "的路线";
						} else {
							CldVoiceApi.PlayVoice("已为您规划去" + destionStr
									+ "的路线", 9);
						}
					}
				}
				break;
			case 3:
				if (!TextUtils.isEmpty(searchContent)
						&& !TextUtils.isEmpty(destionStr)) {
					CldVoiceApi.PlayVoice(destionStr, 9);
				}
				break;
			default:
				break;
			}
			// Clearing here makes each speech search play at most one prompt.
			searchContent = "";
		}
	}

	protected class CMOnTextChangedListener implements
			HFOnTextChangedInterface {

		@Override
		public void onTextChanged(HFEditWidget sender, Editable s) {
			// The first keystroke of the visit starts the input timing used by the suggestion
			// statistics.
			if (bFirstInput) {
				lFirstInputMs = System.currentTimeMillis();
				CldStatisticUtils.startSearchInput();
				bFirstInput = false;
			}

			String contentstr = sender.getText().toString();
			// One fixed code typed into the box opens the engineering activity instead of
			// searching.
			if (contentstr.equals("*147#")) {
				GoInProjectMode();
			} else {
				CldLog.v("onTextChanged");
				// Text handling is handed to mHandler on the main thread rather than done inside
				// the text-change callback.
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_SEARCH;
				msg.obj = contentstr;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 按键消息监听回调
	 **/
	protected class HMIOnMessageListener implements
			HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Route-calculation messages: start shows a progress toast, success closes it, clears
			// the nearby marker and the stored search results and enters navigation, and failure
			// shows the failure toast.
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:// 开始算路
				CldUiRouteUtil.showCalStartToast(new CldProgressListener() {
					@Override
					public void onCancel() {
						
					}
				});
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:// 算路成功
				CldProgress.cancelProgress();
				CldMapSurround.setIsDisplayNear(false);
				CldMapSurround.setNear_center_wPoint(null);
				CldSearchResultUtil.clearSearchResultData();
				CldModeUtils.enterNaviGationMode(1);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:// 算路失败
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			default:
				break;
		  }
		}
	}

	/**
	 * 按键点击监听回调
	 **/
	private class CMOnCtrlClickListener implements HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK:
				// The keyboard is shown and then hidden through the window token so it is closed
				// before leaving; on one mobile model the return is delayed 200 ms through
				// MSG_RETURN_MODE, elsewhere it happens immediately.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(((EditText) edtSearch.getObject()),
						InputMethodManager.SHOW_FORCED);
				imm.hideSoftInputFromWindow(
						((EditText) edtSearch.getObject()).getWindowToken(), 0);
				CldSpeachUtils.stopPlaySystemVoice();
				if(CldModeUtils.getMobileModel().equals("L55u")){
					mHandler.sendEmptyMessageDelayed(MSG_RETURN_MODE, 200);
				}else{
					HFModesManager.returnMode();
				}
				
				break;
			case WIDGET_ID_BTN_SEARCH:
				CldModeUtils
						.hideEdit(getContext(), edtSearch);

				// Validation order here: empty, then shorter than 2 trimmed characters, then the
				// "my location" text, which sends its message and returns to mode A instead of
				// searching.
				searchKey = edtSearch.getText().toString();
				if (TextUtils.isEmpty(searchKey.trim())) {
					Toast.makeText(getContext(), "输入不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (searchKey.trim().length() < 2) {
					promptSearch(getResources().getString(
							R.string.keyprompty));
					return;
				}

				if (!TextUtils.isEmpty(searchKey)
						&& searchKey.trim().equals("我的位置")) {
					HFModesManager.sendMessage(null,
							CldModeUtils.CLDMessageId.MSG_ID_SEARCH_MY_LOCATION, null, null);
					HFModesManager.returnToMode("A");
					return;
				}
				showProgress(CldModeS1.this.getResources()
						.getString(
								R.string.loading));
				search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
				break;
			case WIDGET_ID_BTN_VOICE:
				CldNvStatistics.onEvent("eAllSpeech_Event", "" + "eAllSpeech_S1Value");
				CldModeUtils.hideEdit(getContext(), edtSearch);
				// On success the mode returns to this screen first; the result is dropped when the
				// fragment is gone, and otherwise it is checked and searched like typed text with
				// searchFrom set to voice, so result prompts are spoken.
				CldSpeachUtils.SpeachListener mListener = new CldSpeachUtils.SpeachListener() {

					@Override
					public void onSuccess(String msg) {
						isReturnFromSpeach = true;
						searchKey = msg;
						searchFrom = SearchFrom.FROM_VOICE;
						HFModesManager.returnToMode("S1");
						searchContent = searchKey;
						if (getActivity() == null) {// 页面已经退出
							searchContent = "";
						} else if (!TextUtils.isEmpty(searchContent)
								&& searchKey.trim().length() < 2) {
							promptSearch(getResources().getString(
									R.string.keyprompty));
							searchContent = "";
							return;
						} else if (!TextUtils.isEmpty(searchKey)
								&& searchKey.trim().equals("我的位置")) {
							HFModesManager.sendMessage(null,
									CldModeUtils.CLDMessageId.MSG_ID_SEARCH_MY_LOCATION, null, null);
							HFModesManager.returnToMode("A");
							return;
						} else {
							edtSearch.setText(searchKey);
							setSearchStatus();
							showProgress(CldModeS1.this.getResources()
									.getString(
											R.string.loading));
							search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
						}
					}

					@Override
					public void onFailed() {
					}

					@Override
					public void onCancel() {
					}
				};
				// The nearby screen uses a speech dialog, the general screen a separate speech
				// mode.
				if (searchType == 1) {
					CldSpeachUtils.createSpeachDialog(mListener);
				} else {
					CldSpeachUtils.createSpeachMode(mListener);
				}
				break;
			case WIDGET_ID_BTN_CATEGORY_MORE:
				// Opens the full category page around the current reference point, with an empty
				// keyword.
				CldPoiSearchUtil.jumpNear("", (int) mCurrentPoint.x, (int) mCurrentPoint.y);
				break;
			case WIDGET_ID_BTN_CATEGORY:
				// The button's text is the keyword; setting currentSearchType to 1 keeps later
				// search() calls on nearby search until the user types again.
				String categoryStr = ((HFButtonWidget) widget).getText()
						.toString();
				searchKey = categoryStr;
				searchFrom = SearchFrom.FROM_CATEGORY;
				edtSearch.setText(categoryStr);
				edtSearch.setCursorPosition(categoryStr.length());
				if (currentSearchType == 0) {
					currentSearchType = 1;
				}
				CldModeUtils.hideEdit(getContext(), edtSearch);
				CldStatisticUtils.startSearchInit();
				searchNear(0, categoryStr, true);
				break;
			case WIDGET_ID_BTN_CHILDPOI:
				// The tag holds "group;child"; for example, "0;3" selects the fourth child row of
				// group 0, which is searched or opened through search(Object).
				String tag = widget.getTag().toString();
				String[] tags = tag.split(";");
				int groupIndex = CldNumber.parseInt(tags[0]);
				int childIndex = CldNumber.parseInt(tags[1]);
				if (associateAdapt == null)
					return;
				if (!associateAdapt.getChildMap().containsKey(groupIndex)) {
					return;
				}
				List<Object> childList = associateAdapt.getChildMap().get(
						groupIndex);
				if (childList.size() > childIndex) {
					Object object = childList.get(childIndex);
					search(object);
				}

				break;
			case WIDGET_ID_ACTION:
				int position = 0;
				if (widget instanceof HFImageWidget) {
					position = (Integer) ((HFImageWidget) widget).getTag();
				} else if (widget instanceof HFLabelWidget) {
					position = (Integer) ((HFLabelWidget) widget).getTag();
				}
				List<CldWebActivity> activitys = CldKLogoAPI.getInstance()
						.getWebActivities();
				if (position >= 0 && activitys != null && activitys.size() > 0
						&& activitys.size() > position) {
					CldWebActivity mCldWebActivity = activitys.get(position);
					CldPopularizeUtil.enterActivity(mCldWebActivity, 1);
				}
				break;
			case WIDGET_ID_BTN_GOHERE:
				// The tag is the row index into whichever list layer is visible; a row needs a
				// name and positive coordinates before route planning opens with it as the
				// destination.
				position = 0;
				if (widget instanceof HFButtonWidget) {
					position = (Integer) ((HFButtonWidget) widget).getTag();
				}
				int poiX = 0;
				int poiY = 0;
				String poiName = "";

				if (layList.getVisible()) {
					// 搜索历史纪录界面
					if (historyAdapt != null && position >= 0
							&& historyAdapt.getList().size() > position) {
						SearchHistoryBean mSearchHistoryBean = (SearchHistoryBean) historyAdapt
								.getList().get(position);
						poiName = mSearchHistoryBean.getPoiName();
						poiX = mSearchHistoryBean.getPoiX();
						poiY = mSearchHistoryBean.getPoiY();
					}
				} else if (layList1.getVisible()) {
					// 关联纪录搜索界面
					if (associateAdapt != null && position >= 0
							&& associateAdapt.getList().size() > position) {
						Object object = associateAdapt.getList().get(position);
						if (object instanceof SearchHistoryBean) {
							SearchHistoryBean mSearchHistoryBean = (SearchHistoryBean) object;
							poiName = mSearchHistoryBean.getPoiName();
							poiX = mSearchHistoryBean.getPoiX();
							poiY = mSearchHistoryBean.getPoiY();
						} else if (object instanceof CldPoiInfo) {
							CldPoiInfo mPoiSpec = (CldPoiInfo) object;
							poiName = mPoiSpec.name;
							poiX = mPoiSpec.getX();
							poiY = mPoiSpec.getY();
						}

					}
				}
				if (!TextUtils.isEmpty(poiName) && poiX > 0 && poiY > 0) {
					HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
					mDestination.uiName = poiName;
					HPWPoint mHPWPoint = new HPWPoint();
					mHPWPoint.x = poiX;
					mHPWPoint.y = poiY;
					mDestination.setPoint(mHPWPoint);
					CldUiRouteUtil.jumpHomePageToPlan(mDestination);
				}
				break;
			default:
				break;
			}
		}
	}

	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition) {
			// The statistics event name depends on whether suggestions are on screen.
			if (isDispalyAssociateResult) {
				CldNvStatistics.onEvent("eSugClick_Event", "" + groupPosition);
				
			} else {
				CldNvStatistics.onEvent("eHistoryClick_Event", ""
						+ groupPosition);
			}
			// 搜索起始时间

			CldStatisticUtils.startSearchInit();
			// In the history list the row at index equal to the list size is the trailing row
			// after the entries, which asks to clear the history; for example, with 5 entries,
			// position 5 opens the clear dialog.
			if (layList.getVisible()) {
				// 搜索历史纪录
				currentSearchType = 0;
				if (historyAdapt.getList().size() == groupPosition) {
					// 搜索点击了搜索历史
					clearSearchHistory();
				} else {
					SearchHistoryBean mSearchHistoryBean = (SearchHistoryBean) historyAdapt
							.getList().get(groupPosition);
					searchKey = mSearchHistoryBean.getPoiName();
					searchFrom = SearchFrom.FROM_HISTORY;
					edtSearch.setText(mSearchHistoryBean.getPoiName());
					edtSearch.setCursorPosition(mSearchHistoryBean.getPoiName()
							.length());
					CldModeUtils.hideEdit(
							getContext(), edtSearch);
					setSearchStatus();
					// Rows saved with coordinates open directly through getSingLePoi; keyword-only
					// rows run a new search.
					if (mSearchHistoryBean.getPoiX() > 0
							&& mSearchHistoryBean.getPoiY() > 0) {
						CldPoiSearchUtil.getSingLePoi(
								mSearchHistoryBean, getContext(), searchType);
					} else {
						showProgress(CldModeS1.this.getResources()
								.getString(
										R.string.loading));
						CldModeUtils.hideEdit(
								getContext(), edtSearch);
						search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
					}
				}

			} else if (layList1.getVisible()) {
				// 联想列表
				boolean hasClear = true;
				// The clear row exists in the merged list only while history is shown, so in the
				// suggestions-only state every position is an item.
				if (isDispalyAssociateResult && !isDisplayHistoryResult) {
					hasClear = false;
				}
				CldModeUtils
						.hideEdit(getContext(), edtSearch);
				if (hasClear&&associateAdapt.getList().size() == groupPosition) {
					// 搜索点击了搜索历史
					clearSearchHistory();
				} else {
					Object object = associateAdapt.getList().get(groupPosition);
					search(object);
				}
			}

		}
	}

	@Override
	protected boolean onMessageProc(
			final HPWidgetEvent.HPWidgetEventArgument event) {

		// For this event type and subtype the event is consumed whether or not it was the back
		// key; back stops voice output and leaves the mode on the UI thread.
		if (event.eventType == 1 && event.eventSubtype == 2) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event
					.getKeyEventArgs();
			// 返回键
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
				CldLog.p("s1s1s1 PlayVoice");
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							CldSpeachUtils.stopPlaySystemVoice();
							HFModesManager.returnMode();
						}
					});
					
				}
			}
			return true;
		}
		return super.onMessageProc(event);
	}

	private void displayInput() {
		// Opens the keyboard on the box the same way initControls does for a manual search.
		edtSearch.getObject().setEnabled(true);
		edtSearch.getObject().setFocusable(true);
		edtSearch.getObject().requestFocus();
		EditText object = (EditText) edtSearch.getObject();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 显示输入键盘
		imm.showSoftInput(edtSearch.getObject(),
				InputMethodManager.SHOW_FORCED | InputMethodManager.SHOW_IMPLICIT);

		// 强制显示输入键盘
		imm.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SEARCH) {
                // Drops any other MSG_SEARCH still queued before acting on this message's text.
                mHandler.removeMessages(MSG_SEARCH);
                CldLog.v("onTextChanged search");
                if (msg.obj != null) {
                    String contentstr = (String) msg.obj;
                    // Text equal to the current searchKey is ignored unless empty; this also stops
                    // the repeat change caused by the truncation below from being handled again.
                    if (TextUtils.isEmpty(contentstr) || !searchKey.equals(contentstr)) {
                        searchKey = contentstr;
                        searchFrom = SearchFrom.FROM_INPUT;
                        if (!TextUtils.isEmpty(contentstr)) {
                            // Whitespace-only text is emptied and the history shown.
                            if (contentstr.trim().length() <= 0) {// 0长度的字符串，显示搜索历史纪录
                                edtSearch.setText("");
                                displaySearchHistory();
                            } else if (contentstr.length() > searchCount) {
                                // Over 31 characters: a prompt appears and the first 31 are kept,
                                // with the cursor at 31; for example, a 35-character paste becomes
                                // 31 characters, and the text change this causes equals searchKey
                                // and is skipped.
                                promptSearch(getResources().getString(R.string.keyprompty));
                                edtSearch.setText(contentstr.subSequence(0, searchCount));
                                edtSearch.setCursorPosition(searchCount);
                                searchKey = contentstr.subSequence(0, searchCount).toString();
                                CldModeUtils.displayEditClear(edtSearch);
                            } else {
                                // Typing leaves category mode, so the next submitted search is a
                                // keyword search again.
                                if (currentSearchType == 1) {
                                    currentSearchType = 0;
                                }
                                searchAssociate(contentstr);
                            }
                        } else {
                            // An empty box brings the history back.
                            if (contentstr == null || contentstr.equals("")) {
                                displaySearchHistory();
                            }
                        }
                    }
                }
            } else if (msg.what == MSG_RETURN_MODE) {
                // Delayed back action sent by the back button on the one mobile model that needs
                // it.
                HFModesManager.returnMode();
            }

        }
    };

	
    /**
     * Stores the Y position of touch down and up so ListViewScrollListener can measure the drag
     * when scrolling stops.
     */
    class ListViewOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startY = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				endY = event.getY();
			}
			return false;
		}
	}
    private float startY = 0;
    private float endY = 0;
    private class ListViewScrollListener implements 
	AbsListView.OnScrollListener {

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		CldLog.p("ListViewScrollListener 滚动监听  scrollState =" +scrollState);
		// State 0 is the idle scroll state; for example, down at 400 and up at 320 is 80 pixels,
		// more than 50, so the keyboard closes.
		if (scrollState == 0) {
			// 滑动距离超过50时隐藏输入法
			float distance = Math.abs(startY - endY);
			if (distance > 50) {
				CldModeUtils.hideEdit(getContext(), edtSearch);
			}

		}

	}

	

}

	/**
	 * Child-row click handler for the expandable lists: in the history layout it acts only on
	 * group 2, like a history row tap with the child index, and otherwise takes the merged list
	 * item at the child position and opens it directly when it has positive coordinates or
	 * searches otherwise.
	 */
	public class OnListChildClickGroupInterface implements
			HFExpandableListWidget.HFOnListChildClickInterface {

		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition, int childPosition) {
			CldNvStatistics.onEvent("eHistoryClick_Event", "" + childPosition);
			// 搜索起始时间

			CldStatisticUtils.startSearchInit();			
			if (layList.getVisible()) {
				if (groupPosition == 2) {
					// 搜索历史纪录
					currentSearchType = 0;
					if (historyAdapt.getList().size() == childPosition) {
						// 搜索点击了搜索历史
						clearSearchHistory();
					} else {
						SearchHistoryBean mSearchHistoryBean = (SearchHistoryBean) historyAdapt
								.getList().get(childPosition);
						searchKey = mSearchHistoryBean.getPoiName();
						searchFrom = SearchFrom.FROM_HISTORY;
						edtSearch.setText(mSearchHistoryBean.getPoiName());
						edtSearch.setCursorPosition(mSearchHistoryBean
								.getPoiName().length());
						CldModeUtils.hideEdit(
								getContext(), edtSearch);
						setSearchStatus();
						if (mSearchHistoryBean.getPoiX() > 0
								&& mSearchHistoryBean.getPoiY() > 0) {
							CldPoiSearchUtil.getSingLePoi(
									mSearchHistoryBean, getContext(),
									searchType);
						} else {
							showProgress(CldModeS1.this.getResources()
									.getString(
											R.string.loading));
							CldModeUtils.hideEdit(
									getContext(), edtSearch);
							search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
						}
					}
				}
			} else {
				currentSearchType = 0;
				CldModeUtils
						.hideEdit(getContext(), edtSearch);
				// Reads the item's coordinates, address, name and id through getSearchItemInfor,
				// which also sets searchFrom for the request.
				Object[] objects = getSearchItemInfor(associateAdapt.getList()
						.get(childPosition));
				int poiX = (Integer) objects[0];
				int poiY = (Integer) objects[1];
				String districtName = (String) objects[2];
				String poiName = (String) objects[3];
				String poiId = (String) objects[4];
				edtSearch.setText(searchKey);
				edtSearch.setCursorPosition(searchKey.length());
				// 判断是否有效位置点
				if (poiX > 0 && poiY > 0) {
					CldPoiSearchUtil.getSingLePoi(
							associateAdapt.getList().get(childPosition),
							getContext(), searchType);
				} else {
					search(SearchPattern.SEARCH_ONLINE_TO_OFFLINE);
				}
			}

		}
	}
}
