/*
 * Shows the detail screen for one place as an expandable list of row layers, and handles the
 * actions offered from it. onInit picks the place from the shared detail search result, falling
 * back to CldModeUtils.poispec. initControls then works out the list variant in the type field,
 * builds the row-to-layer mapping and adapter through setSearchHistoryList, and checks in the
 * background whether the place is already a favorite. The adapter fills each row on demand through
 * the init and setPoiGroups helpers, which read the place through getDetailsInfor. Clicks,
 * route-planning and group-buy messages, and nearby-search results all come back to this instance,
 * and the group messages change type, so every change of type is followed by setSearchHistoryList.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldHotelDetailUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSpec;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:位置详情页图层控制类
 */
public class CldModeP1 extends BaseHFModeFragment implements
		CldOnPoiSearchResultListener
{
	/**
	 * Click ids given to widgets in initControls and in the row layers; HMIONCtrlClickListener
	 * switches on these values, so each must stay distinct.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_CLOSE = 2;
	private final int WIDGET_ID_BTN_CATEGORY_MORE = 3;
	private final int WIDGET_ID_BTN_ERROR = 4;
	private final int WIDGET_ID_BTN_GOHERE = 5;
	private final int WIDGET_ID_BTN_SHARE = 6;
	private final int WIDGET_ID_BTN_COLLECTION = 7;
	private final int WIDGET_ID_BTN_NEW = 8;
	private final int WIDGET_ID_BTN_MAP = 9;
	/**
	 * Shared by all four category buttons made in initNearCategory; the click handler tells them
	 * apart by reading the pressed button's text as the search keyword.
	 */
	private final int WIDGET_ID_BTN_CATOGORY = 10;
	private final int WIDGET_ID_BTN_NAVI = 11;
	private final int WIDGET_ID_BTN_TOMAP = 12;
	private final int WIDGET_ID_BTN_AN1 = 13;
	private HMIONCtrlClickListener mClickListener = null;
	/**
	 * The detail list; its row count comes from HMIDeatailAdapter.getGroupCount and has to match
	 * the length of the index mapping set in setSearchHistoryList.
	 */
	private HFExpandableListWidget mDeatailLstCircum = null;
	
	private HMIDeatailAdapter mDeatailAdapt = null;
	private CldSearchSpec.CldPoiInfo mPoiSpec = null;
	/**
	 * Values read from the PoiType intent extra. Besides these, poiType -1 is handled throughout
	 * as the user's own position: the name shows location accuracy, the map and route buttons are
	 * hidden and the near search uses a fixed label.
	 */
	public static final int POITYPE_NET = 0;
	public static final int POITYPE_BASE = 1;
	public static final int POITYPE_FAVORITE = 2;
	private int poiType = 0;
	private boolean isFromMap = false;
	String seatchKey = "";
	/** 详情的附近的搜素分类方式判定 */
	private int type = 0;
	/**
	 * Group-buy entries shown in the list; replaced by CldHotelDetailUtil.mCoupons when the
	 * groups-success message arrives, and its size drives getListSize and getGroupIndexMap.
	 */
	private List<CldSapKBDevelopParm.CldNearCoupon> nearCouponlist = new ArrayList<CldSapKBDevelopParm.CldNearCoupon>();
	/** 团购展开/收起标志 */
	private boolean isGroupExpanded = false;
	/** 结尾统一显示的列表项总数 */
	private final int LIST_COUNT_END = 3;
	/** 一般头部列表项总数 */
	private final int LIST_COUNT_HEAD = 3;
	/**统一头部最小列表项总数 */
	private final int LIST_COUNT = LIST_COUNT_HEAD+LIST_COUNT_END;

	private String TAG = "CldModeP1---";

	/**
	 * The favorite icon and button are updated by the background existence check in initControls
	 * and by the favorite listener in the collection click case.
	 */
	private HFImageListWidget imgCollection;

	private HFButtonWidget btnCollection;

	/**
	 * Taken from the "info" extra when present, otherwise set in initControls to a record built
	 * from the place; its displayName is the name used when toggling the favorite and is updated
	 * on rename.
	 */
	private FavoritePoiInfo favoriteInfo;

	@Override
	protected String getModeName()
	{
		return "P1.lay";
	}

	@Override
	protected boolean onInit()
	{
		// When the screen was opened from the map, the map buttons return to the previous mode
		// instead of opening a new B4 mode.
		isFromMap = getIntent().getBooleanExtra("isFrom", false);
		poiType = getIntent().getIntExtra("PoiType", 0);
		sysEnv = CldNvBaseEnv.getHpSysEnv();
		// Only the first POI of the shared result is shown; a missing or empty result leaves
		// mPoiSpec null until the fallback below.
		CldSearchResult searchResult = CldPoiDetail.getInstance().getSearchResult();
		if (searchResult != null && searchResult.pois != null && searchResult.pois.size() > 0){
			mPoiSpec = searchResult.pois.get(0);
		}
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("info"))
		{
			favoriteInfo = (FavoritePoiInfo) bundle.get("info");
		}

		// The fallback applies only when no hotel detail is held either.
		if (CldHotelDetailUtil.mHotelDetail == null && mPoiSpec == null){
			mPoiSpec = CldModeUtils.poispec;
		}
		initLayerS();
		initControls();
		return super.onInit();
	}
	
	@Override
	protected boolean initControls()
	{
		// Makes this mode the receiver of nearby-search results, which arrive in
		// onGetPoiSearchResult after a category button calls searchNear.
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		setOnMessageListener(new HMIOnMessageListener());
		mClickListener = new HMIONCtrlClickListener();
		CldModeUtils.initControl(WIDGET_ID_BTN_LEFT, this, "btnLeft",
				mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_CLOSE, this, "btnRight",
				mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_SHARE, this, "btnShare",
				mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_COLLECTION, this,
				"btnCollection", mClickListener, true, true);
		
		imgCollection = (HFImageListWidget) CldModeUtils.findWidgetByName(this, "imgCollection");
		btnCollection = getButton(WIDGET_ID_BTN_COLLECTION);

		getLayer("layToolbar1").setVisible(false);
		
		HFLayerWidget layerList  = getLayer("layList");
		mDeatailLstCircum = (HFExpandableListWidget) CldModeUtils
				.findWidgetByName(CldModeP1.this, "ListDetails");
		mDeatailLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		// Chooses the list variant. type stays 0 without a params object; a BusPlatformSpec gives
		// 2; otherwise each of the three listed typeCode values maps to 2, 3 or 4 and any other
		// code keeps 0. Type 5 is set only by the groups-success message, and type 1 is never
		// assigned here but is handled like 0.
		Object object = CldPoiDetail.getInstance().getParamsObject();
		if (object != null)
		{
			if (object instanceof ProtSpec.BusPlatformSpec)
			{
				type = 2;
			} else 
			{
			// A hotel detail with an empty name is dropped, so later null checks on mHotelDetail
			// treat it as absent.
			if (CldHotelDetailUtil.mHotelDetail != null && TextUtils.isEmpty(CldHotelDetailUtil.mHotelDetail.getName()))
				{
					CldHotelDetailUtil.mHotelDetail = null;
				}

			if (mPoiSpec.typeCode != 0)
			{ 
			if (mPoiSpec.typeCode == 19160000) 
			{
				type = 2;
			}
			}	
			if (mPoiSpec.typeCode != 0)
			{ 
			if (mPoiSpec.typeCode == 19050000)
			{
				type = 3; 
			}
			}	
			if (mPoiSpec.typeCode != 0)
			{ 
			if (mPoiSpec.typeCode == 19060100)
			{
				type = 4; 		
			}
			}	
			}	
		}
		// Group-buy data is requested only when online and the POI has has_group_buy set and a
		// non-empty uid; HMIOnMessageListener then switches the list to type 5 or back to 0.
		if (CldNaviUtil.isNetConnected()){
			if(mPoiSpec != null && mPoiSpec.deepInfo.has_group_buy&&(!TextUtils.isEmpty(mPoiSpec.uid)) ){
				CldHotelDetailUtil.getPoiGroups(mPoiSpec.uid);
			}
		}
		// Builds the list for the current type; a later group message rebuilds it.
		setSearchHistoryList();
		layerList.setVisible(true);
		
		Object[] objs = getDetailsInfor();
		String poiname = (String) objs[0];
		
		
		final HFDynamicDrawable collction_true = new HFDynamicDrawable(
				imgCollection, 43070, false, null);
		final HFDynamicDrawable collction_false = new HFDynamicDrawable(
				imgCollection, 43060, false, null);
		
		
		// Without a POI the favorite control shows the not-saved state and the error and add-new
		// buttons are not set up. Network and favorite places pass true for the error button and
		// false for the add-new button; base places pass the reverse.
		if (mPoiSpec == null)
		{
			imgCollection.resetStateListDrawable(collction_false,collction_false,collction_false,collction_false);
			btnCollection.setText("收藏");
		}else {
			if (poiType == 0 || poiType == 2) {
				CldModeUtils.initControl(WIDGET_ID_BTN_ERROR, this, "btnAnError",
						mClickListener, true, true);
				CldModeUtils.initControl(WIDGET_ID_BTN_NEW, this, 
						"btnNew", mClickListener, false, true);
			}else {
				CldModeUtils.initControl(WIDGET_ID_BTN_ERROR, this, "btnAnError",
						mClickListener, false, true);
				CldModeUtils.initControl(WIDGET_ID_BTN_NEW, this, 
						"btnNew", mClickListener, true, true);
			}
		}
		
		// Coordinates come from getDetailsInfor, 0 and 0 when there is no POI; LatLng is given y
		// first, so y serves as latitude and x as longitude.
		int x = (Integer) objs[1];
		int y = (Integer) objs[2];
		HPDefine.HPWPoint mHPWPoint  = new HPDefine.HPWPoint();
		mHPWPoint.x = x;
		mHPWPoint.y = y;
		
		final String seachPOIName = poiname;
		final FavoritePoiInfo favoritePoiInfo = new FavoritePoiInfo();
		favoritePoiInfo.displayName = seachPOIName;
		favoritePoiInfo.name = seachPOIName;
		favoritePoiInfo.location = new LatLng(mHPWPoint.y, mHPWPoint.x);
		
		// A favorite passed in through the intent is kept; otherwise the record built here is
		// used, so favoriteInfo is non-null from here on.
		if (favoriteInfo != null)
		{
			favoriteInfo.displayName = favoriteInfo.displayName;
		}
		else
		{
			favoriteInfo = favoritePoiInfo;
		}
		
		
		
		 // FavoriteManager.isExist runs off the UI thread and onPostExecute sets icon, text and
		 // text color on the UI thread. The task checks the captured favoritePoiInfo, the same
		 // object that execute is given.
		 AsyncTask<FavoritePoiInfo,Integer,Boolean> asyncTask = new AsyncTask<FavoritePoiInfo,Integer,Boolean>()
		{
			@Override
			protected Boolean doInBackground(FavoritePoiInfo... params)
			{
				if (params != null && params.length >= 1)
				{
					return FavoriteManager.getInstance().isExist(
							favoritePoiInfo);
				}
				else
				{
					return false;
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				if (result)
				{
					imgCollection.resetStateListDrawable(collction_true,collction_true,collction_true,collction_true);
					btnCollection.setText("已收藏",true);
					((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.waiting_status_text_color));
				}
				else
				{
					imgCollection.resetStateListDrawable(collction_false,collction_false,collction_false,collction_false);
					btnCollection.setText("收藏",true);
					((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.black));
				}
			}
		};
		asyncTask.execute(favoritePoiInfo);
		
		return true;
	}

	/**
	 * Maps each visible row to a layer template index and rebinds the adapter. Type 0, 1 or 4
	 * gives five rows using layers 0, 1, 2, 5 and 6; types 2 and 3 add layers 3 and 4 for seven
	 * rows when online and fall back to five rows offline. For any other type indexMap stays null
	 * and the previous mapping is kept. The row counts here must agree with
	 * HMIDeatailAdapter.getGroupCount.
	 */
	private void setSearchHistoryList()
	{
		int[] indexMap = null;
		switch (type) 
		{
		case 0:
		case 1:
		case 4: 
			indexMap = new int[] { 0, 1, 2, 5, 6 };
			break;
		case 2:
			if (!CldNaviUtil.isNetConnected()) {
				indexMap = new int[] { 0, 1, 2, 5, 6 };
			}else {
				indexMap = new int[] { 0, 1, 2, 3, 4, 5, 6 };
			}
			break;
		case 3:
			if (!CldNaviUtil.isNetConnected()) {
				indexMap = new int[] { 0, 1, 2, 5, 6 };
			}else {
				indexMap = new int[] { 0, 1, 2, 3, 4, 5, 6 };
			}
			break;
		// Each row's layer comes from getGroupIndexMap; with three collapsed coupons getListSize
		// is 8 and the map becomes {0, 1, 2, 7, 8, 9, 5, 6}.
		case 5: //带团购信息
			final int mLen = getListSize();
			indexMap = new int[mLen];
			for (int i = 0; i < mLen; ++i){
				int[] grouplist = getGroupIndexMap(i);
				indexMap[i] = grouplist[0];
			}
			break;
		default:
			break;
		}
		if (indexMap != null)
		{
			mDeatailLstCircum.setGroupIndexsMapping(indexMap);
		}
		// A fresh adapter plus notifyDataChanged makes every row re-read type and the coupon list.
		mDeatailAdapt = new HMIDeatailAdapter();
		mDeatailLstCircum.setAdapter(mDeatailAdapt);
		mDeatailLstCircum.notifyDataChanged();
	}
	
	/**
	 * 将控件移动一段距离（实际上是修改控件偏移量）
	 * 
	 * @param leftOffSet
	 *            左移长度（像素值）
	 * @param widget
	 *            被移动的控件
	 */
	public static void moveLeft(HFBaseWidget widget,int leftOffSet){
		// Subtracts the offset from the left edge, so left 120 with offset 20 becomes 100; a
		// negative offset moves the widget right.
		HFWidgetBound bound = widget.getBound();
		int left = bound.getLeft();
		left -= leftOffSet;
		bound.setLeft(left);
		widget.setBound(bound);
	}

	@Override
	protected boolean onReEnter()
	{
		// Registration is repeated on re-entry so results of searches started here reach this
		// instance again.
		CldPoiNearSearch.getInstance().setPoiSearchListner(this);
		return super.onReEnter();
	}
	
	/**
	 * 搜索结果跳转方法
	 */
	private void toSearchResult(final List<CldSearchSpec.CldPoiInfo> list)
	{
		// One result opens B4 and several open B1, both with searchType 1. The mode switch is
		// posted to the UI thread and skipped when the fragment is detached; it is called only
		// with a non-empty list.
		CldLog.p("跳转到搜索结果");
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("searchType", 1);

				if (list.size() == 1) {
					intent.setClass(getContext(), CldModeB4.class);
				} else if (list.size() > 1) {
					intent.setClass(getContext(), CldModeB1.class);

				}

				HFModesManager.createMode(intent, 0, "B1");
			}
		});
	}

	private void initLayerS()
	{

	}

	@Override
	protected boolean initLayers()
	{
		return false;
	}

	/**
	 * Returns {name, x, y, address} with x and y boxed as Integer, and callers cast by position;
	 * with no POI the values are "", 0, 0 and "".
	 */
	private Object[] getDetailsInfor()
	{
		String poiname = "";
		String address = "";
		int x = 0;
		int y = 0;
		Object[] objects = new Object[] { poiname, x, y, address };
		if (mPoiSpec != null)
		{
			poiname = mPoiSpec.name;
			address = mPoiSpec.address;
			x = mPoiSpec.getX();
			y = mPoiSpec.getY();
			objects[0] = poiname;
			objects[1] = x;
			objects[2] = y;
			objects[3] = address;
		}
		return objects;		
		
	}

	/**
	 * Shows the loading dialog, then searches around the place with x as longitude and y as
	 * latitude, radius -1, default sort, the given page and the utility's page capacity. The
	 * dialog is closed in onGetPoiSearchResult.
	 */
	private void searchNear(int pageNum, String key)
	{
		showProgress(getResources().getString(R.string.loading));
		seatchKey = key;
		CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();
		final Object[] objs = getDetailsInfor();
		mPoiNearbySearchOption.location.longitude = (Integer) objs[1];
		mPoiNearbySearchOption.location.latitude = (Integer) objs[2];
		mPoiNearbySearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
		mPoiNearbySearchOption.radius = -1;
		mPoiNearbySearchOption.pageNum = pageNum;
		mPoiNearbySearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		mPoiNearbySearchOption.keyword = key;
		CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);
	} 
	
	/** 设置店铺信息 */
	private void initNormalPoi(HFLayerWidget lay, int index){
		// Switches on the row position, not the mapped layer. In the five-row map position 4 shows
		// layer 6, and both branches of case 4 end in the category buttons, because initBusInfo
		// falls back to them for types 0, 1 and 4. Case 6 is reached only in the seven-row map.
		switch (index) {
		case 0: // 店铺信息
			initPoinfo(lay);
			break;
		case 2: //地址详情
			initPoiDetail(lay);
			break;
		case 4: // 公车
			if (!CldNaviUtil.isNetConnected()){
				initNearCategory(lay);;
			} else {
				initBusInfo(lay);
			}
			break;
		case 6: // 按钮
			initNearCategory(lay);;
			break;
		case 3: // 地址
		default:
			break;
		}
	}

	/** 地址*/
	private void initPoinfo(HFLayerWidget lay)
	{
		final HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "lblName");
		HFWidgetBound mbound = lblName.getBound();
		CldModeUtils.px2sp(getContext(), mbound.getWidth());
		//poiType为-1时显示我的位置及精度，否则显示poi名称
		final Object[] objects = getDetailsInfor();
		String poiname =(String) objects[0];
		// For my position the label shows CldMapSurround.locAccuracy in meters. A real name gets
		// up to two lines with an end ellipsis and no top padding. An empty name, or one equal to
		// the default text, shows the default text.
		if (poiType == -1) {
			lblName.setText("我的位置(精度"+ CldMapSurround.locAccuracy + "米)");
		} else {
			if (!TextUtils.isEmpty(poiname) && !poiname.equals("地图上的点")){
				lblName.setText(poiname);
				TextView txtName = (TextView) lblName.getObject();
				txtName.setPadding(txtName.getPaddingLeft(), 0, txtName
						.getPaddingRight(), txtName.getPaddingBottom());
				txtName.setMaxLines(2);
				txtName.setEllipsize(TextUtils.TruncateAt.END);
			}else {
				lblName.setText("地图上的点");
			}			
		}
	}

	
	/** 地址详情 */
	private void initPoiDetail(HFLayerWidget lay){
		final HFLabelWidget lblPoiName = (HFLabelWidget) CldModeUtils
				.findWidgetByName(lay, "lblPoiName");
		final HFLabelWidget lblPoiArea = (HFLabelWidget) CldModeUtils
				.findWidgetByName(lay, "lblPoiArea");
		HFButtonWidget btnGoHere = (HFButtonWidget) CldModeUtils.findWidgetByName(lay,
				"btnGoHere");
		HFButtonWidget btnRoute = (HFButtonWidget) CldModeUtils.findWidgetByName(lay,
		"btnRoute");

		HFImageListWidget imgRoute = (HFImageListWidget) CldModeUtils.findWidgetByName(lay,
				"imgRoute");
		HFImageListWidget imgGoHere = (HFImageListWidget) CldModeUtils.findWidgetByName(lay,
		"imgGoHere");

		HFImageWidget imgSLine1 = (HFImageWidget) CldModeUtils.findWidgetByName(lay,
		"imgSLine1");
		// The map button and the name label share one click case. btnGoHere is wired to
		// WIDGET_ID_BTN_NAVI and btnRoute to WIDGET_ID_BTN_GOHERE.
		HFBaseWidget btnMap = CldModeUtils.initLayControl(WIDGET_ID_BTN_MAP, lay, 
				"btnMap", mClickListener);
		CldModeUtils.initLayControl(WIDGET_ID_BTN_NAVI, lay, 
				"btnGoHere", mClickListener);
		CldModeUtils.initLayControl(WIDGET_ID_BTN_GOHERE, lay, 
				"btnRoute", mClickListener);
		CldModeUtils.initLayControl(WIDGET_ID_BTN_TOMAP, lay, 
				"lblPoiName", mClickListener);	
		Object[] objs = getDetailsInfor();
		/** 地址*/
		String address =(String) objs[3];
		int x = (Integer)objs[1];
		int y = (Integer)objs[2];
		HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
		mPoint.x = x;
		mPoint.y = y;
		// The K code is split into three groups of three characters, so a nine-character code
		// ABCDEFGHI shows as "K码：ABC DEF GHI"; fewer than nine characters would make subSequence
		// throw.
		String distance =  CldCoordUtil.cldToKCode(mPoint);
		distance = "K码："+ distance.subSequence(0, 3)+" "+distance.subSequence(3, 6)+" "+distance.subSequence(6, 9);
		String datas = "";
		String dis = "";
		// Before the first location fix the distance stays empty. The POI's own distance is used
		// only when it is non-zero and its text equals the computed one; otherwise the computed
		// text is used, with "0米" shown as "1米". The result is joined to the K code with four
		// spaces, or the K code is shown alone.
		if (!CldNaviCtx.isFirstLocSuccess()) {
			dis = "";
		}else{
			dis = CldModeUtils.drawingIsCarLogo(x,y,false);
		}
		if (!TextUtils.isEmpty((mPoiSpec.distance+"").trim()) && (mPoiSpec.distance) != 0
				&& dis.equals(mPoiSpec.distance + "")) 
		{
			datas = mPoiSpec.distance + "";
		} else {
			datas = dis;
			if (datas.equals("0米")){
				datas = "1米";
			}
		}
		if (!TextUtils.isEmpty(distance) && !TextUtils.isEmpty(datas)){
			datas = datas+"    "+ distance;
			lblPoiArea.setText(datas);
		}else {
			lblPoiArea.setText(distance);
		}
		// For my position only the K code is shown, and the map, separator, go-here and route
		// views are hidden.
		if (poiType == -1) {
			lblPoiArea.setText(distance);
			((Button) btnMap.getObject()).setVisibility(View.GONE);
			((ImageView) imgSLine1.getObject()).setVisibility(View.GONE);
			((Button) btnGoHere.getObject()).setVisibility(View.GONE);
			((Button) btnRoute.getObject()).setVisibility(View.GONE);
		} 
		// For types 2 and 3 with neither district name nor address, the area label moves up to the
		// separator's top. Otherwise the district name, or the address, is wrapped by
		// setMultiLines, which also shifts the area label, the buttons and their images.
		// measureView runs first so the bounds are current.
		if (type == 2 ||type == 3) {
			if (TextUtils.isEmpty(CldPoiSearchUtil.getDistrictname(mPoiSpec)) && TextUtils.isEmpty(address)){
				HFWidgetBound imgSLine1bound = imgSLine1.getBound();
				HFWidgetBound poiArea_bound = lblPoiArea.getBound();
				poiArea_bound.setTop(imgSLine1bound.getTop());
				lblPoiArea.setBound(poiArea_bound);
			} else {
				final HFBaseWidget[] widgets = new HFBaseWidget[] {lblPoiArea,btnRoute,
						btnGoHere, imgGoHere, imgRoute};
				CldModeUtils.measureView(lay);
				if (!TextUtils.isEmpty(CldPoiSearchUtil.getDistrictname(mPoiSpec))) {
					HFModesManager.setMultiLines(lblPoiName, CldPoiSearchUtil.getDistrictname(mPoiSpec), widgets);
				}else {
					HFModesManager.setMultiLines(lblPoiName, address, widgets);
				}				
			}
		} else if (!"".equals(address)){
			lblPoiName.setText(address);
			final HFBaseWidget[] widgets = new HFBaseWidget[] {lblPoiArea,btnRoute,
					btnGoHere, imgGoHere, imgRoute};
			CldModeUtils.measureView(lay);
			HFModesManager.setMultiLines(lblPoiName, address, widgets);
		} else if(!isinit){
			HFWidgetBound poiArea_bound = lblPoiArea.getBound();
			final int mtop  = poiArea_bound.getTop()-lblPoiName.getBound().getHeight()/2;
			poiArea_bound.setTop(mtop);
			lblPoiArea.setBound(poiArea_bound);		
			isinit = true;
		}
		

	}
	/**
	 * Set to the new name when a favorite is renamed.
	 */
	private String curpoiname = "";
	private boolean isinit = false;
	private boolean ischangepading = true;
	
	/** 公车*/
	private void initBusInfo(HFLayerWidget lay){
		// Bus lines are joined with "; " and the last character removed. For example {"1", "2"}
		// becomes "1; 2; ", then "1; 2;", and the trailing ";" is cut before display, giving "1;
		// 2". No lines give an empty string.
		String[] buslines = CldPoiSearchUtil.getPassBuslines(mPoiSpec);
		StringBuffer busline = new StringBuffer();
		String buspassline = "";
		if (buslines != null && buslines.length > 0)
		{
			for (int i = 0; i < buslines.length; i++)
			{
				busline.append(buslines[i]).append("; ");
			}
			busline.deleteCharAt(busline.length() - 1);
			buspassline = busline.toString();
		}
		// Type 2 places the names 15 units below the title's bottom and wraps them with an empty
		// widget array, so nothing else moves. Type 3 sets the text directly. Types 0, 1 and 4
		// show the category buttons, and type 5 leaves the layer as it is.
		if (type == 2)
		{
			HFLabelWidget lblBus = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "lblBus");
			HFLabelWidget layBusName = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "layBusName");
			HFWidgetBound lblBus_bound = lblBus.getBound();
			HFWidgetBound BusName_bound = layBusName.getBound();
			final int mtop  = lblBus_bound.getTop()+ lblBus_bound.getHeight()+15;
			BusName_bound.setTop(mtop);
			layBusName.setBound(BusName_bound);
			lblBus.setText("途径公交线路");
			final HFBaseWidget[] widgets = new HFBaseWidget[] {};
			CldModeUtils.measureView(lay);
			int linelength = buspassline.length();
			if (buspassline.endsWith(";")){
				HFModesManager.setMultiLines(layBusName, buspassline.substring(0, linelength-1), widgets);		
			} else {
				HFModesManager.setMultiLines(layBusName, buspassline, widgets);		
			}
		}else if (type == 3)
		{
			HFLabelWidget lblBus = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "lblBus");
			HFLabelWidget layBusName = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "layBusName");
			lblBus.setText("途径地铁线路");
			int mlinelength = buspassline.length();
			if (buspassline.endsWith(";")){
			layBusName.setText(buspassline.substring(0,mlinelength-1));
			} else {
				layBusName.setText(buspassline);
			}
		} else if (type == 0 ||type == 1 || type == 4){
			initNearCategory(lay);
		}
	}
	
	/** 按钮布局 */
	private void initNearCategory(HFLayerWidget lay){
		// Reads the first four entries of getNearHotType(2), so that list must hold at least four.
		// Each button gets its name, becomes visible, takes the shared category id and keeps the
		// name as its tag.
		CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_MORE, lay,
				"btnMore", mClickListener);
		HFButtonWidget btnFacilities1 = (HFButtonWidget) CldModeUtils.findWidgetByName(
				lay, "btnFacilities1");
		HFButtonWidget btnFacilities2 = (HFButtonWidget) CldModeUtils.findWidgetByName(
				lay, "btnFacilities2");
		HFButtonWidget btnFacilities3 = (HFButtonWidget) CldModeUtils.findWidgetByName(
				lay, "btnFacilities3");
		HFButtonWidget btnFacilities4 = (HFButtonWidget) CldModeUtils.findWidgetByName(
				lay, "btnFacilities4");

		List<String> hotTypes = CldPoiSearchUtil.getNearHotType(2);
		for (int i = 0; i < 4; i++) {
			final String categoryName = hotTypes.get(i);
			switch (i) {
			case 0: 
				btnFacilities1.setText(categoryName);
				btnFacilities1.setVisible(true);
				btnFacilities1.setId(WIDGET_ID_BTN_CATOGORY);
				btnFacilities1.setTag(categoryName);
				btnFacilities1.setOnClickListener(mClickListener);
				break;
			case 1: 
				btnFacilities2.setText(categoryName);
				btnFacilities2.setVisible(true);
				btnFacilities2.setId(WIDGET_ID_BTN_CATOGORY);				
				btnFacilities2.setTag(categoryName);
				btnFacilities2.setOnClickListener(mClickListener);
				break;
			case 2: 
				btnFacilities3.setText(categoryName);
				btnFacilities3.setVisible(true);
				btnFacilities3.setId(WIDGET_ID_BTN_CATOGORY);
				btnFacilities3.setTag(categoryName);
				btnFacilities3.setOnClickListener(mClickListener);
				break;
			case 3: 
				btnFacilities4.setText(categoryName);
				btnFacilities4.setVisible(true);
				btnFacilities4.setId(WIDGET_ID_BTN_CATOGORY);
				btnFacilities4.setTag(categoryName);
				btnFacilities4.setOnClickListener(mClickListener);
				break;
			default:
				break;
			}

		}
	}
	
		
	/** 团购信息*/
	private void setPoiGroupsTitle(HFLayerWidget lay){
		if (lay != null)
		{
			// With no coupons the layer height is set through setListLayerHeight(1, lay); the
			// title shows the count, as in "团购信息(3)".
			final int tLen = (nearCouponlist == null) ? 0 : nearCouponlist.size();
			if (tLen == 0) CldFeedbackUtils.setListLayerHeight(1, lay);//当列表项个数为0时，设置高度
			HFLabelWidget lblGroup = (HFLabelWidget) lay.findWidgetByName("lblGroup");
			if (lblGroup != null)
				lblGroup.setText("团购信息(" + tLen + ")");
		}
	}

	
	/** 团购信息项 */
	private void setPoiGroups(HFLayerWidget lay, final int curpostion){	
		if (lay != null)
		{
			HFImageWidget imgCareland = (HFImageWidget) lay.findWidgetByName("imgCareland");
			HFLabelWidget lblFrom = (HFLabelWidget) lay.findWidgetByName("lblFrom");
			HFLabelWidget lblGroupName = (HFLabelWidget) lay.findWidgetByName("lblGroupName");
			HFLabelWidget lblGroupArea = (HFLabelWidget) lay.findWidgetByName("lblGroupArea");
			HFLabelWidget lblGroupYuan = (HFLabelWidget) lay.findWidgetByName("lblGroupYuan");
			HFLabelWidget lblOriginal = (HFLabelWidget) lay.findWidgetByName("lblOriginal");
			CldSapKBDevelopParm.CldNearCoupon mCoupon = null;
			final int tLen = (nearCouponlist == null) ? 0 : nearCouponlist.size();
			// An out-of-range position leaves the widgets untouched and attaches no click
			// listener.
			if (nearCouponlist != null && curpostion > -1 && curpostion < tLen) {
				mCoupon = nearCouponlist.get(curpostion);
			}
			
			// Fields are filled only when the coupon and the listed widgets exist. The image is
			// loaded from the first wap URL with load_img and no_icon as its two fallback
			// drawables.
			if (mCoupon != null 
					 && imgCareland != null
					&& lblFrom != null
					&& lblGroupName != null
					&& lblGroupArea != null
					&& lblGroupYuan != null) {	
				((ImageView)imgCareland.getObject()).setScaleType(ImageView.ScaleType.FIT_XY);
				CldHttpClient.loadImageView(mCoupon.getWapimg_url()[0], (ImageView)imgCareland.getObject(), R.drawable.load_img,
						R.drawable.no_icon);
				lblFrom.setText("来自" + mCoupon.getSrc());
				String gruopPrice = mCoupon.getPrice();
				// Only the integer part of the price is shown, so "39.9" shows as "39元" and "40"
				// as "40元".
				if (gruopPrice.indexOf(".") == -1) {
					lblGroupYuan.setText(gruopPrice + "元");
				} else {
					// 只显示价格的整数部分
					lblGroupYuan.setText(gruopPrice.substring(0, gruopPrice.indexOf(".")) + "元");
				}
				lblOriginal.setText("￥" + mCoupon.getValue());
				lblGroupName.setText(mCoupon.getTitle());
				lblGroupArea.setText(mCoupon.getTitle());
				((TextView)lblGroupArea.getObject()).setLines(2);
				((TextView)lblGroupArea.getObject()).setEllipsize(TextUtils.TruncateAt.END);
			}
			if (mCoupon != null ){
				final String wapLoc = mCoupon.getWapLoc();
				final String src = mCoupon.getSrc();
				// Tapping the row opens the coupon's wap page with its source through
				// enterCldModeWebBrowse.
				lay.setOnClickListener(new View.OnClickListener()
				{				
					@Override
					public void onClick(View v)
					{
						CldModeUtils.enterCldModeWebBrowse(getContext(), wapLoc, src);
					}					
				});	
			}
		}
		
		
	}
	
	/**  
	 * 团购更多/收起
	 */
	private void setPoiGroupsMore(HFLayerWidget lay){
		if (lay != null)
		{
			// Only rows mapped to layer 9 reach this, which needs more than one coupon. The button
			// takes the AN1 id, so a click toggles isGroupExpanded and rebuilds the list. Its text
			// is "收起" when expanded, otherwise for example "全部5条团购", and the image switches
			// between two drawable ids.
			final int tLen = (nearCouponlist == null) ? 0 : nearCouponlist.size();
			if (tLen == 0) CldFeedbackUtils.setListLayerHeight(1, lay);//当列表项个数为0时，设置高度
			HFButtonWidget btnAn1 = (HFButtonWidget) lay.findWidgetByName("btnAn1");
			HFImageWidget imgAn1 = (HFImageWidget) lay.findWidgetByName("imgAn1");
			if (btnAn1 != null){
				btnAn1.setId(WIDGET_ID_BTN_AN1);
				btnAn1.setOnClickListener(mClickListener);
			}
			if (isGroupExpanded) 
			{
				btnAn1.setText("收起");
				HFModesManager.setDrawable(imgAn1, 44510);
			} else
			{
				btnAn1.setText( "全部" + nearCouponlist.size() + "条团购");
				HFModesManager.setDrawable(imgAn1, 44500);
			}
		}	
	}
	
	private void showProgress(String msgStr){
		// The cancel callback does nothing here; the progress is closed by the search result
		// handler.
		CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {
			
			@Override
			public void onCancel() {
			}
		});
	}

	
	/**
	 * Returns {layer index, coupon index} for a row, with three head rows and three end rows. With
	 * three collapsed coupons, mLen is 8: rows 0 to 2 map to layers 0 to 2, row 3 to title 7, row
	 * 4 to coupon 0 on layer 8, row 5 to button 9, row 6 to 5 and row 7 to 6. Expanded, mLen is 10
	 * and rows 4 to 6 show coupons 0 to 2. With one coupon, row 4 is coupon 0 and no button row
	 * exists.
	 */
	private int[] getGroupIndexMap(int childPosition){
        /**根据点击跳转关联函数 关联点击list的图层跟实际图层*/
		final int mLen = getListSize();
		int[] values = new int[2];
		int index_p = 0;
		int index_k = 0;
		if (childPosition < LIST_COUNT_HEAD) { //列表头
			index_p = childPosition;
			index_k = 0;
		} else if (childPosition == LIST_COUNT_HEAD) {//"团购信息"
			index_p = 7;
			index_k = 0;
		} else if(childPosition < mLen - LIST_COUNT_END){//团购信息展开
			index_p = 8;
			index_k = childPosition - LIST_COUNT_HEAD - 1;
		} else if (childPosition == mLen - LIST_COUNT_END && nearCouponlist.size() > 1) {//更多
			index_p = 9;//"更多"展开/收起按钮
			index_k = 0;
		}else if (childPosition == mLen - LIST_COUNT_END && nearCouponlist.size() == 1) {//团购展开
			index_p = 8;//团购信息展开
			index_k = childPosition - LIST_COUNT_HEAD - 1;
		}else if (childPosition == mLen - LIST_COUNT_END + 1) {//按钮布局
			index_p = 5;
		}else if (childPosition == mLen - LIST_COUNT_END + 2) {//底部按钮
			index_p = 6;
			index_k = 0;
		}
		values[0] = index_p;
		values[1] = index_k;
		CldLog.p(TAG+"getGroupIndexMap---index--" + childPosition  + "--index_p-" + index_p+ "--index_c--" + index_k);
		return values;
	}

	
	/** 列表项总数 */
	private int getListSize(){
		// Adds the group rows to the six fixed rows. Zero coupons give 6, one gives 7, several
		// collapsed give 8 (title plus one coupon plus button), and n expanded give n + 7.
		int groupSize = 0;
		if (nearCouponlist.size() == 0) {
			groupSize = 0;
		} else if (nearCouponlist.size() <= 1) {
			groupSize = 1;
		} else if (isGroupExpanded) {
			groupSize = nearCouponlist.size()+1;
		} else {
			groupSize = 2;
		}
		return groupSize + LIST_COUNT_HEAD + LIST_COUNT_END;
	}
	
		
	/**
	 * 点击事件响应接口类
	 */
	protected class HMIONCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget)
		{
			// Dispatches on the id given to each widget in initControls or the row initializers.
			switch (widget.getId())
			{
			case WIDGET_ID_BTN_LEFT://返回上级界面
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_CLOSE:
				// Close hides the current layer before leaving the mode.
				CldModeUtils.hideALayer();
				HFModesManager.exitMode();
				break;
			case WIDGET_ID_BTN_CATEGORY_MORE:	//	更多
				Object[] objs = getDetailsInfor();								
				String poiname =(String) objs[0];
				int x = (Integer)objs[1];
				int y = (Integer)objs[2];
				if (poiType == -1) {
					CldPoiSearchUtil.jumpNear("我的位置", x, y);
				} else {
					CldPoiSearchUtil.jumpNear(poiname, x, y);
				}
				// Statistics are recorded only when CldNvStatistics.mbSearch is set, with a
				// separate code per action.
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.POISearch(mPoiSpec.uid, 15);
				}
				break;
			case WIDGET_ID_BTN_NEW:
				if (poiType == -1) {
					CldFeedbackUtils.createFeedback_MyLoc(mPoiSpec);
				} else {
				CldFeedbackUtils.createFeedback_AddNew(mPoiSpec);
				}
				
				break;
			case WIDGET_ID_BTN_MAP:
			case WIDGET_ID_BTN_TOMAP:
				// For my position nothing opens. Otherwise a new B4 mode opens in detail mode, or,
				// when this screen came from the map, it returns to it.
				if (poiType != -1){
				if (!isFromMap)
				{
					Intent intent1 = new Intent();
					intent1.setClass(getContext(), CldModeB4.class);
					intent1.putExtra("isDetail", true);
					HFModesManager.createMode(intent1);
				}else {
					HFModesManager.returnMode();
				}  
			}	 
				if (CldNvStatistics.mbSearch)
				{
					CldNvStatistics.POISearch(mPoiSpec.uid, 12);
				}
				break;
			case WIDGET_ID_BTN_CATOGORY:
				final String key = ((HFButtonWidget)widget).getText().toString();
				// The category text is the keyword; results come to onGetPoiSearchResult.
				searchNear(0, key);
				if (CldNvStatistics.mbSearch)
				{
					CldNvStatistics.POISearch(mPoiSpec.uid, 15);
				}
				break;	
			case WIDGET_ID_BTN_NAVI://前往
				// Plans the route directly; the start, success and failure come back as route-plan
				// messages in HMIOnMessageListener. The destination point comes from
				// getNaviLocation, cut to long.
				final String desName = mPoiSpec.name;
				HPRoutePlanAPI.HPRPPosition mDestination;
				mDestination = new HPRoutePlanAPI.HPRPPosition();
				mDestination.uiName = desName;
				HPDefine.HPWPoint mHPWPoint  = new HPDefine.HPWPoint();
				final LatLng latLng = CldModeUtils.getNaviLocation(mPoiSpec);
				mHPWPoint.x =(long)  latLng.longitude;
				mHPWPoint.y = (long) latLng.latitude;				
				mDestination.setPoint(mHPWPoint);
				CldDriveRouteUtil.calRoute(mDestination);
				if (CldNvStatistics.mbSearch)
				{
					CldNvStatistics.POISearch(mPoiSpec.uid, 14);
				}
				break;
			// Hands the destination to the home page for planning instead of computing the route
			// here; search markers are re-enabled and search results cleared first.
			case WIDGET_ID_BTN_GOHERE://驾车去
				final Object[] objects = getDetailsInfor();
				String desPoint = (String)objects[0];
				HPRoutePlanAPI.HPRPPosition mDestination1 = new HPRoutePlanAPI.HPRPPosition();
				mDestination1.uiName = desPoint;
				HPDefine.HPWPoint mHPWPoint1  = new HPDefine.HPWPoint();
				final LatLng latLng1 = CldModeUtils.getNaviLocation(mPoiSpec);
				mHPWPoint1.x = (long) latLng1.longitude;
				mHPWPoint1.y = (long) latLng1.latitude;
				mDestination1.setPoint(mHPWPoint1);
				CldSearchResultUtil.setSearchMarkerShowVisible(true);
				CldSearchResultUtil.clearSearchResultData();
				CldUiRouteUtil.jumpHomePageToPlan(mDestination1);
				CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_DetailValue");
				if (CldNvStatistics.mbSearch)
				{
					CldNvStatistics.POISearch(mPoiSpec.uid, 13);
				}
				if (mPoiSpec  != null) 
				{
					CldNvStatistics.mRoute.EndPOIType = mPoiSpec.typeCode;
					CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
				}
				break;
			case WIDGET_ID_BTN_SHARE:
				// Both branches share mPoiSpec.
				if (poiType == -1) {
					CldShareUtil.createPoiShare(mPoiSpec);
				} else {
					CldSearchSpec.CldPoiInfo poispec = new CldSearchSpec.CldPoiInfo();
					final Object[] info = getDetailsInfor();
					String name = (String)info[0];
					String address = (String)info[3];
					int longitude = (Integer)info[1];
					int latitude = (Integer)info[2];
					poispec.name = name;
					poispec.typeCode = 9;//地图上的点用9
					poispec.location.longitude = longitude;
					poispec.location.latitude = latitude;
					CldShareUtil.createPoiShare(mPoiSpec);
				}
				if (CldNvStatistics.mbSearch)
				{
					CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_ShareValue");
					CldNvStatistics.POISearch(mPoiSpec.uid, 16);
				}
				CldStatisticUtils.setKUShareSource(2);
				break;
			case WIDGET_ID_BTN_ERROR:
				// Only network and favorite places open a feedback form: the station form for a
				// BusPlatformSpec or type 2 or 3, the road form for type 4, otherwise the POI
				// form.
				if (poiType == 2 || poiType == 0) {
					if (CldPoiDetail.getInstance().getParamsObject() instanceof ProtSpec.BusPlatformSpec || 
							type == 2 || type == 3){
						CldFeedbackUtils.createFeedback_StationDetails(mPoiSpec);
					} else {
						if (type == 4){
							CldFeedbackUtils.createFeedback_RoadDetails(mPoiSpec.name,mPoiSpec);
						}else {
							CldFeedbackUtils.createFeedback_POIDetails(mPoiSpec);
						}
					}
				} 
				if (CldNvStatistics.mbSearch)
				{
					CldNvStatistics.POISearch(mPoiSpec.uid, 18);
				}
				break;
			case WIDGET_ID_BTN_COLLECTION: //收藏
				Object[] objsw = getDetailsInfor();	
				poiname = (String) objsw[0];
				String adress = (String) objsw[3];
				x = (Integer)objsw[1];
				y = (Integer)objsw[2];
				HPRoutePlanAPI.HPRPPosition mDestinationt = new HPRoutePlanAPI.HPRPPosition();
					mDestinationt.uiName = poiname;
					HPDefine.HPWPoint mHPWPoint2  = new HPDefine.HPWPoint();
					mHPWPoint2.x = x;
					mHPWPoint2.y = y;
					mDestinationt.setPoint(mHPWPoint2);
				if (CldNvStatistics.mbSearch)
				{
					// The collection statistic is recorded only when the button reads "收藏",
					// meaning the click adds a favorite.
					if ("收藏".equals(btnCollection.getText()))
					{
						CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_CollectionValue");
						CldNvStatistics.POISearch(mPoiSpec.uid, 17);
					}
				}
				String displayname = poiname;
				if (favoriteInfo != null){
					displayname = favoriteInfo.displayName;
				}
				// changeFavoritePoint uses the display name from favoriteInfo, and its callbacks
				// switch icon, text and color between the saved and not-saved states.
				CldFavoritesUtil.changeFavoritePoint(mHPWPoint2,
						displayname, poiname, adress,
						new CldFavoritesUtil.IPoiFavoriteListener()
						{
							final HFDynamicDrawable favorite = new HFDynamicDrawable(
									imgCollection, 43070,
									false, null);

							final HFDynamicDrawable no_favorite = new HFDynamicDrawable(
									imgCollection, 43060,
									false, null);
							
							@Override
							public void OnFavoriteSucess()
							{
								imgCollection.resetStateListDrawable(favorite, favorite, favorite, favorite);
								((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.waiting_status_text_color));
								btnCollection.setText("已收藏",false);
							}
							@Override
							public void OnFavoriteRename(String name) 
							{
								// A rename also updates favoriteInfo and curpoiname and refreshes
								// the list.
								imgCollection.resetStateListDrawable(favorite, favorite, favorite, favorite);
								((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.waiting_status_text_color));
								btnCollection.setText("已收藏",false);
								if(favoriteInfo != null)
								{
									favoriteInfo.displayName = name;
								}
								curpoiname = name;
								mDeatailLstCircum.notifyDataChanged();
							}

							@Override
							public void OnFavoriteFail()
							{
								imgCollection.resetStateListDrawable(no_favorite, no_favorite, no_favorite, no_favorite);
								((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.black));
								btnCollection.setText("收藏", false);
							}

							@Override
							public void OnCancelFavoriteSucesss()
							{
								imgCollection.resetStateListDrawable(no_favorite, no_favorite, no_favorite, no_favorite);
								((Button)btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.black));
								btnCollection.setText("收藏", false);
							}

							@Override
							public void OnCancel()
							{

							}
						});
				break;
			case WIDGET_ID_BTN_AN1://团购展开/收起
				// Flips expansion and rebuilds, so getListSize and the index map change together.
				isGroupExpanded = !isGroupExpanded;
				setSearchHistoryList();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 *  List 表对象单击监听类
	 */
	protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface
	{
		/**
		 * Row taps do nothing here; group-buy rows attach their own listener in setPoiGroups.
		 */
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,int dataIndex)
		{
		}

	}
	
	
	/**
	 *  详情列表填充类
	 */
	private class HMIDeatailAdapter  implements HFExpandableListWidget.HFExpandableAdapterWidget
	{
	
		@Override
		public int getGroupCount()
		{
			 
			// Five rows by default, seven for types 2 and 3 when online, and getListSize for type
			// 5, matching the maps built in setSearchHistoryList.
			int len = 5;
			switch(type )
			{
			case 2: 
			case 3:
				if (CldNaviUtil.isNetConnected()) {
					len = 7;
				}
				break;
			case 5:
				len = getListSize();
				break;
			default:
				break;
			}
			return len;
		}

		@Override
		public View getGroupData(int groupPosition, View groupCellView)
		{
			final HFLayerWidget lay = (HFLayerWidget) groupCellView;
			// Type 5 rows go by their mapped layer; layers 1 and 5 keep their template content.
			// Other types go by raw position through initNormalPoi.
			if (type == 5) {
				int[] indexs = getGroupIndexMap(groupPosition);
				final int index_p = indexs[0]; 
				final int index_k = indexs[1];
				if (index_p == 0) // 店铺信息
				{
					initPoinfo(lay);
				} else if (index_p == 2) //地址详情
				{					
					initPoiDetail(lay);
				} else if (index_p == 7) // 团购标题
				{
					setPoiGroupsTitle(lay);	
				}else if (index_p == 8) // 团购信息 
				{
					setPoiGroups(lay, index_k);
				}else if (index_p == 9) // 展示更多详情
				{
					setPoiGroupsMore(lay);
				}else if (index_p == 6) // 底部按钮
				{
					initNearCategory(lay);;
				}
			} else {
				initNormalPoi(lay, groupPosition);
			}
			
			
			return groupCellView;
		}

		@Override
		public int getChildCount(int groupPosition)
		{
			// Rows never expand; all content is in group rows.
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View childCellView)
		{
			return childCellView;
		}

	}
	
	/** 接受处理异步任务消息监听类 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface
	{

		@Override
		public void OnHandleMessage(Context context, Message msg)
		{
			switch (msg.what)
			{
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START: // 路线规划开始
				// The start toast's cancel stops route planning.
				CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {					
					@Override
					public void onCancel() {
						CldDriveRouteUtil.cancleRoutePlan();						
					}
				});
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS: // 路线规划成功
				// On success the progress closes, search results are cleared and navigation mode 1
				// starts.
				CldProgress.cancelProgress();
				CldSearchResultUtil.clearSearchResultData();
				CldModeUtils.enterNaviGationMode(1);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL: // 路线规划失败
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_GET_GROUPS_SUCCESS: // 获取到团购信息
				CldProgress.cancelProgress();
				// Switches to the group-buy layout with the loaded coupons and rebuilds the list.
				type = 5;
				nearCouponlist = CldHotelDetailUtil.mCoupons;
				setSearchHistoryList();	
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_GET_GROUPS_FAIL:
				// On failure the list goes back to the default five-row layout.
				type = 0;
				CldProgress.cancelProgress();
				setSearchHistoryList();	
				break;
			default:
				break;
			}

		}

	}

	@Override
	public void onGetPoiSearchResult(int errorCode, CldSearchResult result)
	{
		// The progress closes first, even on error; nothing more happens when the fragment is
		// detached. An error shows the network toast, an empty list a no-results toast posted to
		// the UI thread, and otherwise toSearchResult opens B4 or B1.
		CldProgress.cancelProgress();
		if (getActivity() == null) {
			return;
		}
		if (errorCode != 0)
		{
			Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
		} else {	
			CldLog.p("arg0.getPoisList().size() =" + result.pois.size());
			final List<CldSearchSpec.CldPoiInfo> list = result.pois;
			if (list.size() > 0)
			{
				toSearchResult(list);
			}
			else
			{
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getContext(), "没有搜索到结果", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
