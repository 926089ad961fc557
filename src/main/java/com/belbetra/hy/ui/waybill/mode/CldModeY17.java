/*
 * Shows the stores of one cached delivery task in two views: a paged list and a map with a
 * swipeable card pager. initDatas loads the task from CldWayBillCacheUtil, and requestData copies
 * the current page of mAllStoreList (ten stores per page) into mAdapterStoreList. That one page
 * list drives ListAdapter, StoreAdapter, the map markers and the map zoom, so list indexes, pager
 * positions and marker draw indexes are all offsets within the page. Pulling the list up or down
 * posts a delayed message to mHandler, which moves mCurrentPage and calls requestData again. Row
 * buttons, map-marker taps and route-planning results arrive through the click and message
 * listeners.
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldAnimationUtils;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.cm.util.wayBill.CldWayBillDetailUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskDetail;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskStore;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode fragment for the layout named in getModeName; most state below is set up in onInit and
 * later read by the listeners and adapters.
 */
public class CldModeY17 extends BaseHFModeFragment {
	
	/**
	 * Widget IDs are given to bindControl and bindLayer, and also set on the per-row buttons in
	 * updateListView, so HMIOnCtrlClickListener dispatches on them; each value must stay distinct.
	 */
	private static final int WIDGET_ID_BTN_BACK       = 1;
    /** 标题 */
    private static final int WIDGET_ID_LBL_TITLE      = 2;
    /**
     * Top-right button; onClick hides the common layer and returns to mode "A".
     */
    private static final int WIDGET_ID_BTN_RIGHT      = 3;
    private static final int WIDGET_ID_BTN_MAP        = 4;
    private static final int WIDGET_ID_BTN_LIST       = 5;
    /**
     * These four layer IDs are the layers changeTab shows or hides; layList is the list view and
     * the other three make up the map view.
     */
    private static final int WIDGET_ID_LAY_MIDDLE     = 6;
    private static final int WIDGET_ID_LAY_BOTTOM     = 7;
    private static final int WIDGET_ID_LAY_PAGE       = 8;
    private static final int WIDGET_ID_LAY_LIST       = 9;
    private static final int WIDGET_ID_IMG_NAVIBG     = 10;
    /** 路线规划 */
    private static final int WIDGET_ID_BTN_ROUTE      = 11;
    /** 地图 */
    private static final int WIDGET_ID_BTN_CON_MAP    = 12;
    /** 电话 */
    private static final int WIDGET_ID_BTN_CON_PHONE  = 13;
    /** 去这里按钮 */
    private static final int WIDGET_ID_BTN_CON_GO     = 14;
    /** 查看详情按钮 */
    private static final int WIDGET_ID_BTN_STATUS_TEXT = 15;
    /** 切换Tab */
    private static final int WIDGET_ID_IMG_SWITCH     = 16;
	/** 左右切换prebutton */
	private HFViewPagerWidget storePager;	

	/** 底部条，上下页 */
	private HFWidgetBound mLayPageBound;

	/** 地图框 */
	private HFWidgetBound mMapBoundportrait;

	/** 上拉提示文字 */
	private HFLabelWidget lblPull;

	/** 上拉图标 */
	private HFImageWidget imgPull;

	/** 下拉提示文字 */
	private HFLabelWidget lblHeadPull;

	/** 下拉图标 */
	private HFImageWidget imgHeadPull;

	/**
	 * Header label shown only on page 1, in place of lblHeadPull and imgHeadPull, because there is
	 * no earlier page to pull down to.
	 */
	private HFLabelWidget lblHeadPullNo;

	/**
	 * One shared listener serves both the bound title-bar controls and every button inside list
	 * rows and pager cards.
	 */
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

	/**
	 * Both adapters read mAdapterStoreList directly, so they must be notified after requestData
	 * replaces its contents.
	 */
	private ListAdapter mListAdapter;
	private StoreAdapter mStoreAdapter;
	private HFExpandableListWidget mListWidget;

	// 所有运单点
	private List<CldDeliTaskStore> mAllStoreList = new ArrayList<CldSapKDeliveryParam.CldDeliTaskStore>();
	// 界面适配点
	private List<CldDeliTaskStore> mAdapterStoreList = new ArrayList<CldSapKDeliveryParam.CldDeliTaskStore>();
	//运单对象
	private CldDeliTaskDetail mCldDeliTaskDetail = new CldDeliTaskDetail();

	/**
	 * Stays null until initMapView runs, which onInit skips when the task has no stores.
	 */
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;
	/** 刷新动画 */
	private RotateAnimation gpsLocAni;

	/** 是否有更多数据 */
	private boolean isHasMoreData = true;
	/** 当前页码 */
	private int mCurrentPage = 1;
	/** 每页数量 */
	private final int PAGESIZE = 10;
	/** 刷新类型 */
	private int refreshType = 0;
	/** 当前选中点 */
	private int mCurrentIndex = 0;
	/** 是否显示地图 */
	private boolean isShowMap = false;
	/** 1：点击列表中的地图按钮 2：左右滑动 */
	private int mapType = 0;
	/** 位置 第n个点 */
	private int mSuggestIndex = 0;

	/**
	 * Delayed messages posted by the footer and header pull listeners, 300 ms after the pull is
	 * released.
	 */
	private final int MSG_UP_REFRESH = 100;
	private final int MSG_DOWN_REFRESH = 101;
	/**
	 * Each handled message first removes any other queued message of the same kind, so several
	 * quick pulls move the page by only one step.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_UP_REFRESH) {
				mHandler.removeMessages(MSG_UP_REFRESH);
				// Next page; type 2 tells requestData to close the footer refresh and stop its
				// spinning icon.
				mCurrentPage += 1;
				requestData(2);
			} else if (msg.what == MSG_DOWN_REFRESH) {
				mHandler.removeMessages(MSG_DOWN_REFRESH);
				// Previous page; type 1 tells requestData to close the header refresh.
				mCurrentPage -= 1;
				requestData(1);
			}
		}

	};

	@Override
	protected String getModeName() {
		// Name of the layout file that the base fragment loads for this mode.
		return "Y17.lay";
	}

	@Override
	protected boolean onInit() {
		// The title bar bound and the page bar bound are kept in fields so that the map
		// screen-settings listener below can read them later.
		HFLayerWidget pnaviLay = getLayer("layTitlebar");
		mMapBoundportrait = pnaviLay.getBound();
		HFLayerWidget mLayPage = getLayer("layPage");
		mLayPageBound = mLayPage.getBound();
		// Places the map below the title bar and centres it within the visible area. Returns false
		// when it has written the settings, and true when no bound is known yet.
		CldMapUpdateListener.setCldOupSettingListener(new CldMapUpdateListener.ICldOupSettingListener() {
			public boolean onOutSetting(HPMapAPI.HPMapScreenSettings outSettings) {
				boolean bReturn = true;
				if (mMapBoundportrait != null) {
					int mLeft = mMapBoundportrait.getLeft();
					int mTop = mMapBoundportrait.getTop() + mMapBoundportrait.getHeight();
					// The shift binds looser than the plus, so this is (left + right) / 2; with
					// left 0 and right 720 it gives 360.
					short mCenterX = (short) (outSettings.getMaster().left + outSettings.getMaster().right >> 1);
					// The vertical center is midway between the master top and the page layer's
					// top. With master top 100 and page top 900 it gives 500.
					short mCenterY = (short) (outSettings.getMaster().top + ((mLayPageBound.getTop() - outSettings.getMaster().top) >> 1));
					// Map origin at the title bar's left edge and bottom, with the centre computed
					// above.
					CldModeUtils.setOutSetting(outSettings, mLeft, mTop, mCenterX, mCenterY);
					bReturn = false;
				}
				return bReturn;
			}
		});

		// initDatas may already have left the mode when the task has no stores; the check below
		// then skips all map, list and page setup.
		initDatas();
		if (mAllStoreList == null || mAllStoreList.size() == 0) {
			return super.onInit();
		}
		initMapView();
		initControls();
		initLayers();
		// 获取下一个点
		String suggestWayBill = getListSuggestStore(mCldDeliTaskDetail);
		for (int i = 0; i < mAllStoreList.size(); i++) {
			CldDeliTaskStore mCldDeliTaskStore = mAllStoreList.get(i);
			if (mCldDeliTaskStore.waybill.equals(suggestWayBill)) {
				mSuggestIndex = i;
				break;
			}
		}
		// Page that holds the suggested store: index 23 gives 23 / 10 + 1 = 3, so stores 20 to 29
		// are loaded.
		mCurrentPage = (mSuggestIndex / PAGESIZE) + 1;
		// Type 0 loads the page without completing any header or footer refresh.
		requestData(0);
		// Starts on the list tab; setTabStatus then moves the tab indicator under the matching
		// tab.
		changeTab(true);
		setTabStatus();
		HFLabelWidget mTitle = getLabel(WIDGET_ID_LBL_TITLE);
		// Title shows the task id rather than a name.
		mTitle.setText(mCldDeliTaskDetail.taskid);
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		// The message listener receives the map, route-planning and waybill messages handled in
		// HMIOnMessageListener.
		setOnMessageListener(new HMIOnMessageListener());
		setListener(mClickListener);
		CldModeUtils.initCommonControls(this, mClickListener);
		bindControl(WIDGET_ID_LBL_TITLE, "lblTitle");
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
		bindControl(WIDGET_ID_BTN_MAP, "btnMap");
		bindControl(WIDGET_ID_BTN_LIST, "btnList");
		bindControl(WIDGET_ID_IMG_NAVIBG, "imgBGNavigation");
		bindControl(WIDGET_ID_IMG_SWITCH, "imgSwitch");

		// storePager must be found before refreshMapData runs, because refreshMapData calls it
		// without a null check.
		storePager = (HFViewPagerWidget) CldModeUtils.findWidgetByName(CldModeY17.this, "PageControl1");
		refreshMapData();
		return true;
	}

	@Override
	protected boolean initLayers() {
		// List widget is configured with both pull directions; the header and footer views are
		// layers whose child widgets are looked up by name for the loading prompts.
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(CldModeY17.this, "ListResults");
		mListAdapter = new ListAdapter();
		mListWidget.setAdapter(mListAdapter);
		mListWidget.setPullUpEnable(true);
		mListWidget.setPullDownEnable(true);
		mListWidget.setOnHeaderPullDownListener(new MsgListDownListener());
		mListWidget.setOnFootorPullUpListener(new HMOnPullGestureListener());
		mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
		View mView = mListWidget.getFootorView();
		HFLayerWidget mLayer = (HFLayerWidget) mView;
		lblPull = (HFLabelWidget) mLayer.findWidgetByName("lblLoad");
		imgPull = (HFImageWidget) mLayer.findWidgetByName("Image1");
		View mHeadView = mListWidget.getHeaderView();
		HFLayerWidget mHeadLayer = (HFLayerWidget) mHeadView;
		lblHeadPull = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull");
		imgHeadPull = (HFImageWidget) mHeadLayer.findWidgetByName("imgPull");
		lblHeadPullNo = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull1");

		// Binds layers under the IDs that changeTab later uses with getLayer.
		bindLayer(WIDGET_ID_LAY_MIDDLE, "layMiddle", false);
		bindLayer(WIDGET_ID_LAY_BOTTOM, "layBottom", false);
		bindLayer(WIDGET_ID_LAY_PAGE, "layPage", false);
		bindLayer(WIDGET_ID_LAY_LIST, "layList", false);
		return true;
	}

	/**
	 * @Title: initDatas
	 * @Description: 初始化数据
	 */
	private void initDatas() {
		// Reads the task held in the waybill cache; this mode keeps the list object it holds
		// instead of making a copy.
		mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
		mAllStoreList = mCldDeliTaskDetail.store;
		// With no stores the mode returns and shows a toast, and onInit stops right after this
		// call.
		if (mAllStoreList == null || mAllStoreList.size() == 0) {
			HFModesManager.returnMode();
			ToastDialog.showToast(getContext(), "没有找到运货点");
		}
		// Endless rotation over 0 to 359 degrees, started on the footer icon while the next page
		// loads and cancelled in requestData.
		gpsLocAni = CldAnimationUtils.loadRouteAlways(0, 359);
	}

	private void initMapView() {
		mMapWidget = getMapWidget();
		if (mMapWidget != null) {
			mMapView = mMapWidget.getMapView();
			// 设置地图为浏览状态
			mMapView.setCursorMode(1);
			CldMapApi.setMapAngleView(0);// 设置初始3D角度
			// 设置地图不绘制建筑物
			CldModeUtils.updateBuildShow(false);
		}
	}

	@Override
	protected boolean onReEnter() {
		// On return from another mode, reposition the tab indicator and reload the stores if that
		// mode flagged them as changed.
		setTabStatus();
		returnRefreshData();
		// 设置热点图层显示
		CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("storetag", true);
		return super.onReEnter();
	}

	@Override
	public void onResume() {
		// Cleared here and set to true only when a route planned from this mode succeeds, just
		// before the navigation mode opens.
		CldDriveRouteUtil.isWayBillRoute = false;
		// 设置热点图层显示
		CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
		// Store markers are drawn only while this mode is in front; onPause hides the same hotspot
		// group.
		CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("storetag", true);
		CldKclanUtil.initTmcSwitch(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 隐藏热点图层
		CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey("storetag", false);
	}

	private void returnRefreshData() {
		// The flag is set by other code when the stores change. Rebuild the current page from the
		// new cached task; requestData also clears the flag, and clearing it again here keeps it
		// false.
		if (CldWayBillCacheUtil.isStoreListNeedRefresh) {
			mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
			mAllStoreList = mCldDeliTaskDetail.store;
			requestData(0);
			CldWayBillCacheUtil.isStoreListNeedRefresh = false;
		} else {
			// No reload needed, so only redraw list rows (for example the distances); the pager is
			// left as it is while the map is shown.
			if (!isShowMap) {
				mListWidget.notifyDataChanged();
			}
		}
	}

	private void refreshListDatas(boolean isScroolToTop) {
		// Group-to-layout mapping with one entry per store on the page; every group uses layout 0.
		int[] map = new int[getListSize()];
		for (int i = 0; i < getListSize(); i++) {
			map[i] = 0;
		}
		mListWidget.setGroupIndexsMapping(map);
		mListWidget.notifyDataChanged();
		if (isScroolToTop) {
			// Jump back to the first row, used when a new page is loaded without a suggested store
			// to scroll to.
			ExpandableListView expandableListView = (ExpandableListView) mListWidget.getObject();
			expandableListView.setSelection(0);
		}
		refreshHeadAndFooterView();
	}

	private void refreshMapData() {
		// 设置滑动控件的指示点
		if (mAdapterStoreList.size() > 1) {
			storePager.setGuideDrawable(R.drawable.n_point);
			storePager.setGuideSelectedDrawable(R.drawable.s_point);
		} else {
			storePager.setGuideDrawable(null);
			storePager.setGuideSelectedDrawable(null);
		}
		ViewPager viewPager = storePager.getViewPager();
		// The adapter is created on the first call only; later calls just tell the pager that
		// mAdapterStoreList changed.
		if (mStoreAdapter == null) {
			mStoreAdapter = new StoreAdapter();
			storePager.setAdapter(mStoreAdapter);
		} else {
			storePager.notifyDataChanged();
		}
		// Reselect the current card and highlight its marker. The page listener is installed again
		// on each call.
		storePager.setCurrentItem(mCurrentIndex);
		CldWayUtil.updateSelectImg(mCurrentIndex);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	@Override
	protected boolean onUpdate() {
		// mMapWidget stays null when onInit returned early for a waybill without stores.
		if (mMapWidget != null) {
			mMapWidget.update(true);
		}
		// Redraws the map scale after the map update.
		CldMapSurround.drawScal();
		return super.onUpdate();
	}

	/**
	 * @Title: getListSuggestStore
	 * @Description: 获得建议执行点
	 */
	private String getListSuggestStore(CldDeliTaskDetail mCldDeliTaskDetail) {
		// Prefers the store that CldWayBillDetailUtil reports as in progress. Otherwise it scans
		// every store except the last for the first one with status 0 and takes the store after
		// it. With statuses [1, 0, 0] it finds i = 1 and returns the waybill at index 2; with no
		// match index stays 0 and the first store is used. onInit calls this only when the store
		// list is non-empty.
		int index = 0;
		String waybill = "";
		if (mCldDeliTaskDetail == null) {
			return waybill;
		}
		CldDeliTaskStore mStoring = CldWayBillDetailUtil.getStoreing(mCldDeliTaskDetail);
		if (mStoring != null) {
			waybill = mStoring.waybill;
		} else {
			List<CldDeliTaskStore> mList = mCldDeliTaskDetail.store;
			if (mList != null) {
				for (int i = 0; i < mList.size() - 1; i++) {
					CldDeliTaskStore mCldDeliTaskStore = mList.get(i);
					if (mCldDeliTaskStore.storestatus == 0) {
						index = i + 1;
						break;
					}
				}
				CldDeliTaskStore mCldDeliTaskStore = mList.get(index);
				waybill = mCldDeliTaskStore.waybill;
			}
		}
		return waybill;
	}

	/***
	 * @Title: refreshHeadAndFooterView
	 * @Description: 上下拉控件显示状态
	 */
	private void refreshHeadAndFooterView() {
		// Footer prompt: with more data it names the next page and puts the label 12 scaled pixels
		// to the right of the arrow icon. At the end the icon is removed and the label moves to
		// where the icon was, plus the same gap.
		HFWidgetBound mLblBound = lblPull.getBound();
		if (isHasMoreData) {
			lblPull.setText("上拉加载第" + (mCurrentPage + 1) + "页");
			imgPull.setImageDrawable(HFModesManager.getDrawable(44260));
			mLblBound.setLeft(imgPull.getBound().getLeft() + imgPull.getBound().getWidth() + CldModeUtils.getScaleX(12));
			imgPull.setVisibility(View.VISIBLE);
		} else {
			lblPull.setText(getResources().getString(R.string.load_end));
			mLblBound.setLeft(imgPull.getBound().getLeft() + CldModeUtils.getScaleX(12));
			imgPull.setImageDrawable(null);
			imgPull.setVisibility(View.GONE);
		}
		lblPull.setBound(mLblBound);

		// On page 1 the header shows only the no-previous-page text; on other pages it shows the
		// pull prompt and icon, whose text the pull listener fills in.
		if (mCurrentPage == 1) {
			lblHeadPullNo.setVisible(true);
			lblHeadPull.setVisible(false);
			imgHeadPull.setVisible(false);
			lblHeadPullNo.setText("当前是第一页，没有上一页~");
		} else {
			lblHeadPullNo.setVisible(false);
			lblHeadPull.setVisible(true);
			imgHeadPull.setVisible(true);
		}

	}

	/**
	 * @Title: requestData
	 * @Description: 当前请求数据
	 * @param type
	 */
	private void requestData(int type) {
		// Kept in a field so the end of this method knows which pull refresh, if any, to complete.
		refreshType = type;
		if (mAdapterStoreList == null) {
			mAdapterStoreList = new ArrayList<CldSapKDeliveryParam.CldDeliTaskStore>();
		} else {
			mAdapterStoreList.clear();
		}
		// Page bounds within the full list. With 23 stores, page 2 gives 10 to 20 and more data.
		// Page 3 gives start 20, and its end is cut to 23, so there is no more data. With exactly
		// 20 stores, page 2 ends at 20 and also has no more data.
		int currentPageStartIndex = (mCurrentPage - 1) * PAGESIZE;
		int currentPageEndIndex = mCurrentPage * PAGESIZE;

		int startIndex = 0;
		int endIndex = 0;
		if (mAllStoreList.size() > mCurrentPage * PAGESIZE) {
			isHasMoreData = true;
			startIndex = currentPageStartIndex;
			endIndex = currentPageEndIndex;
		} else if (mAllStoreList.size() == mCurrentPage * PAGESIZE) {
			isHasMoreData = false;
			startIndex = currentPageStartIndex;
			endIndex = currentPageEndIndex;
		} else {
			isHasMoreData = false;
			startIndex = currentPageStartIndex;
			endIndex = mAllStoreList.size();
		}
		// Copies the slice, so mAdapterStoreList does not change when mAllStoreList is later
		// replaced.
		mAdapterStoreList.addAll(mAllStoreList.subList(startIndex, endIndex));

		CldWayBillCacheUtil.isStoreListNeedRefresh = false;
		// 在地图上显示当前页的运货点
		CldWayUtil.dealStroeListInMap(mAdapterStoreList);
		// 设置默认比例尺和中心点

		ArrayList<HPDefine.HPWPoint> poiList = new ArrayList<HPDefine.HPWPoint>();
		for (int i = 0; i < mAdapterStoreList.size(); i++) {
			CldDeliTaskStore mCldDeliTaskStore = mAdapterStoreList.get(i);
			HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
			mHPWPoint.x = mCldDeliTaskStore.storex;
			mHPWPoint.y = mCldDeliTaskStore.storey;
			poiList.add(mHPWPoint);
		}
		CldMapApi.zoomProperScal(poiList, HFModesManager.getScreenWidth(), HFModesManager.getScreenHeight() - getLayer("layList").getTop() - getLayer("layPage").getBound().getHeight(), true, 8);

		if (isShowMap) {
			refreshMapData();
		} else {
			// When a suggested store is pending, scroll to its row within the page, using its
			// index modulo 10 plus one; index 23 selects position 4. The index is then reset so
			// later page loads scroll to the top.
			if (mSuggestIndex != 0) {
				// 滚动到建议点
				refreshListDatas(false);
				ListView listView = (ListView) mListWidget.getObject();
				listView.setSelection(mSuggestIndex % 10 + 1);
				mSuggestIndex = 0;
			} else {
				refreshListDatas(true);
			}
		}
		// Type 1 closes the header refresh. Type 2 also stops the footer icon rotation started in
		// HMOnPullGestureListener.onRefresh. Type 0 does neither.
		if (refreshType == 1) {
			mListWidget.onHeaderRefreshComplete();
			refreshHeadAndFooterView();
		} else if (refreshType == 2) {
			gpsLocAni.cancel();
			mListWidget.onFooterRefreshComplete();
			refreshHeadAndFooterView();
		}
	}

	/**
	 * @Title: changeTab
	 * @Description: 切换列表
	 * @param isToList
	 *            是否切换到列表，false切换到地图
	 */
	private void changeTab(boolean isToList) {
		// Layers are looked up by the IDs bound in initLayers, so this must not run before
		// initLayers.
		HFLayerWidget layMiddle = getLayer(WIDGET_ID_LAY_MIDDLE);
		HFLayerWidget layBottom = getLayer(WIDGET_ID_LAY_BOTTOM);
		HFLayerWidget layPage = getLayer(WIDGET_ID_LAY_PAGE);
		HFLayerWidget layList = getLayer(WIDGET_ID_LAY_LIST);
		HFImageWidget imgBGNavigation = getImage(WIDGET_ID_IMG_NAVIBG);
		HFButtonWidget btnMap = getButton(WIDGET_ID_BTN_MAP);
		HFButtonWidget btnList = getButton(WIDGET_ID_BTN_LIST);
		if (isToList) {
			// 切换到列表
			cursor(1);
			isShowMap = false;
			layMiddle.setVisible(false);
			layBottom.setVisible(false);
			layPage.setVisible(false);
			layList.setVisible(true);
			imgBGNavigation.setVisibility(View.VISIBLE);
			btnMap.setSelected(false);
			btnList.setSelected(true);
			// Rows are rebuilt on switching, because the pager and list share mAdapterStoreList
			// but only the visible view is refreshed in requestData.
			refreshListDatas(false);
		} else {
			// 切换到地图
			cursor(0);
			isShowMap = true;
			layMiddle.setVisible(true);
			layBottom.setVisible(true);
			layPage.setVisible(true);
			layList.setVisible(false);
			imgBGNavigation.setVisibility(View.GONE);
			btnMap.setSelected(true);
			btnList.setSelected(false);
			// Rebuilds the pager and reselects mCurrentIndex so the card matches the highlighted
			// marker.
			refreshMapData();
		}
	}

	/**
	 * 
	 * @Title: cursor
	 * @Description: 移动动画
	 * @param index
	 */
	private void cursor(int index) {

		// The indicator slides half the screen width: left when moving to the map tab and right
		// when moving to the list tab. A call for the tab already shown returns without animating.
		int len = getResources().getDisplayMetrics().widthPixels / 2;
		final HFImageWidget imgSwitch = getImage("imgSwitch");
		TranslateAnimation anim = null;
		if (index == 0) {
			if (isShowMap) {
				return;
			} else {
				isShowMap = true;
				anim = new TranslateAnimation(0, -len, 0, 0);// 生成移动动画
			}
		} else {
			if (!isShowMap) {
				return;
			} else {
				isShowMap = false;
				anim = new TranslateAnimation(0, len, 0, 0);// 生成移动动画
			}
		}
		// The translation is only visual. When the animation ends, the listener clears it and
		// setTabStatus moves the real bound to the same place, so the indicator does not jump
		// back.
		anim.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
		anim.setDuration(200);// 动画持续时间0.2秒

		((ImageView) imgSwitch.getObject()).startAnimation(anim);// 是用ImageView来显示动画的
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				((ImageView) imgSwitch.getObject()).clearAnimation();
				setTabStatus();
			}
		});
	}

	/**
	 * Centres the indicator under a quarter of the screen width: with width 720 and indicator
	 * width 100, the map tab gives 180 - 50 = 130 and the list tab 540 - 50 = 490.
	 */
	private void setTabStatus() {
		int mWidth = getResources().getDisplayMetrics().widthPixels;
		HFImageWidget imgSwitch = getImage("imgSwitch");
		HFWidgetBound imgSwitchBound = imgSwitch.getBound();
		if (isShowMap) {
			imgSwitchBound.setLeft((mWidth / 4) - (imgSwitchBound.getWidth() / 2));
		} else {
			imgSwitchBound.setLeft((mWidth * 3 / 4) - (imgSwitchBound.getWidth() / 2));
		}
		imgSwitch.setBound(imgSwitchBound);
	}

	/**
	 * @Title: updateListView
	 * @Description: 更新列表界面
	 * @param type
	 * @param groupIndex
	 * @param btnRoute
	 * @param btnMap1
	 * @param btnRoute2
	 * @param btnGoHere
	 * @param imgGoHere
	 * @param btnRoute3
	 * @param btnMap2
	 * @param lblName
	 * @param lblKM
	 * @param lblAddress
	 * @param btnPoiDetails
	 */
	private void updateListView(int type, int groupIndex, HFButtonWidget btnRoute, HFButtonWidget btnMap1, HFButtonWidget btnRoute2, HFButtonWidget btnGoHere, HFImageWidget imgGoHere,
			HFButtonWidget btnRoute3, HFButtonWidget btnMap2, HFLabelWidget lblName, HFLabelWidget lblKM, HFLabelWidget lblAddress, HFButtonWidget btnPoiDetails) {
		// Fills one list row (type 1) or one pager card (type 2) for the store at groupIndex
		// within the page. Type 1 passes a null btnPoiDetails and type 2 a null lblKM, and each
		// branch below touches only its own widget. An index past the page's end leaves the
		// widgets untouched.
		if (mAdapterStoreList == null || mAdapterStoreList.size() < (groupIndex + 1)) {
			return;
		}
		CldDeliTaskStore mCldDeliTaskStore = mAdapterStoreList.get(groupIndex);
		// Tags hold the index plus one, and onClick subtracts one. Buttons share IDs so that both
		// map buttons lead to the map action and both btnRoute2 and btnRoute3 lead to the phone
		// action.
		btnRoute.setTag(groupIndex + 1);
		btnRoute.setOnClickListener(mClickListener);
		btnRoute.setId(WIDGET_ID_BTN_ROUTE);

		btnMap1.setTag(groupIndex + 1);
		btnMap1.setOnClickListener(mClickListener);
		btnMap1.setId(WIDGET_ID_BTN_CON_MAP);

		btnRoute2.setTag(groupIndex + 1);
		btnRoute2.setOnClickListener(mClickListener);
		btnRoute2.setId(WIDGET_ID_BTN_CON_PHONE);

		btnGoHere.setTag(groupIndex + 1);
		btnGoHere.setOnClickListener(mClickListener);
		btnGoHere.setId(WIDGET_ID_BTN_CON_GO);

		btnMap2.setTag(groupIndex + 1);
		btnMap2.setOnClickListener(mClickListener);
		btnMap2.setId(WIDGET_ID_BTN_CON_MAP);

		btnRoute3.setTag(groupIndex + 1);
		btnRoute3.setOnClickListener(mClickListener);
		btnRoute3.setId(WIDGET_ID_BTN_CON_PHONE);

		lblName.setText(CldWayUtil.getStoreName(mCldDeliTaskStore, true));
		// Distance from the current location is shown before the address in the same label.
		String lengthKM = CldModeUtils.getDistanceByLoc(mCldDeliTaskStore.storex, mCldDeliTaskStore.storey, false);
		lblAddress.setText(lengthKM + "  " + mCldDeliTaskStore.storeaddr);
		String statustext = CldWayBillDetailUtil.getStatusText(mCldDeliTaskDetail, mCldDeliTaskStore);
		// Red text only when the status text is "未完成" while the task status is 4; otherwise grey.
		// Both colors are reset on every call because widgets are reused.
		int color = Color.parseColor("#ff5858");
		int oricolor = Color.parseColor("#757575");
		if (type == 1) {
			if (!TextUtils.isEmpty(statustext) && statustext.equals("未完成") && mCldDeliTaskDetail.status == 4) {
				((TextView) lblKM.getObject()).setTextColor(color);
			} else {
				((TextView) lblKM.getObject()).setTextColor(oricolor);
			}
			lblKM.setText(statustext);
		} else {
			if (!TextUtils.isEmpty(statustext) && statustext.equals("未完成") && mCldDeliTaskDetail.status == 4) {
				((Button) btnPoiDetails.getObject()).setTextColor(color);
			} else {
				((Button) btnPoiDetails.getObject()).setTextColor(oricolor);
			}
			btnPoiDetails.setText(statustext);
			btnPoiDetails.setTag(groupIndex + 1);
			btnPoiDetails.setId(WIDGET_ID_BTN_STATUS_TEXT);
			btnPoiDetails.setOnClickListener(mClickListener);
		}
		// Button sets by status: store status 2, or task status 2, shows only btnRoute3 and
		// btnMap2. Store status 0 or 3 shows the "运货" action, and status 1 shows "完成" plus
		// btnRoute. Any other status leaves visibility as it was.
		if (mCldDeliTaskStore.storestatus == 2 || mCldDeliTaskDetail.status == 2) {
			btnMap1.setVisible(false);
			btnRoute2.setVisible(false);
			btnGoHere.setVisible(false);
			btnRoute3.setVisible(true);
			btnMap2.setVisible(true);
			btnRoute.setVisible(false);
			imgGoHere.setVisible(false);
		} else if (mCldDeliTaskStore.storestatus == 0 || mCldDeliTaskStore.storestatus == 3) {
			btnMap1.setVisible(true);
			btnRoute2.setVisible(true);
			btnGoHere.setVisible(true);
			btnRoute3.setVisible(false);
			btnMap2.setVisible(false);
			btnRoute.setVisible(false);
			btnGoHere.setText("运货");
			CldModeUtils.setWidgetDrawable(imgGoHere, 40870);
			imgGoHere.setVisible(true);
		} else if (mCldDeliTaskStore.storestatus == 1) {
			btnMap1.setVisible(true);
			btnRoute2.setVisible(true);
			btnGoHere.setVisible(true);
			btnRoute3.setVisible(false);
			btnMap2.setVisible(false);
			btnRoute.setVisible(true);
			btnGoHere.setText("完成");
			CldModeUtils.setWidgetDrawable(imgGoHere, 74470);
			imgGoHere.setVisible(true);
		}

	}

	/**
	 * @Title: getListSize
	 * @Description: 得到列表总条目
	 * @return
	 */
	private int getListSize() {
		// Size of the current page, used both as the list group count and as the length of the
		// group mapping.
		return null == mAdapterStoreList ? 0 : mAdapterStoreList.size();
	}

	/**
	 * tagIndex is an index within the current page. minType 1 is map, 2 phone, 3 the status action
	 * and 4 route, matching the cases in HMIOnCtrlClickListener.onClick.
	 */
	private void dealClickListBtn(int tagIndex, int minType) {
		CldDeliTaskStore mCldDeliTaskStore = mAdapterStoreList.get(tagIndex);
		if (minType == 1) {
			// On the map tab the map button opens the store's detail. From the list it switches to
			// the map, selects that store's card and centres the map on it with zoom level 2.
			if (isShowMap) {
				CldWayBillUiUtil.jumpToStoreDetail(mCldDeliTaskStore);
			} else {
				mapType = 1;
				changeTab(false);
				storePager.setCurrentItem(tagIndex);
				updateMapViewState();
			}
		} else if (minType == 2) {
			String phone = mCldDeliTaskStore.linkphone;
			if (!CldRouteUtil.isEmpty(phone)) {
				CldWayUtil.callphone(phone);
			} else {
				ToastDialog.showToast(getContext(), "获取号码为空");
			}
		} else if (minType == 4) {
			CldWayBillDetailUtil.startStoring(mCldDeliTaskDetail.corpid, mCldDeliTaskDetail.taskid, mCldDeliTaskStore);
		} else {
			// Status actions need the network; without it nothing happens. Statuses 0 and 3 go
			// through clickStoreButton, status 1 completes the store, and others are ignored.
			if (!CldWayUtil.checkNet()) {
				return;
			}
			switch (mCldDeliTaskStore.storestatus) {
			case 0:
			case 3:
				CldWayBillUiUtil.clickStoreButton(mCldDeliTaskDetail, mCldDeliTaskStore);
				break;
			case 1:
				CldWayUtil.clickDoneStore();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @Title: onClickStoreSpot
	 * @Description: 响应地图点点击事件
	 */
	private void onClickStoreSpot(MapMarker mMapMarker) {
		if (mMapMarker == null) {
			return;
		}
		// Only markers whose bundle holds a drawIndex are handled; the index is a position in
		// mAdapterStoreList, set when the page was marked on the map.
		int drawIndex = mMapMarker.getBundle().getInt("drawIndex", -1);
		if (drawIndex < 0) {
			return;
		}
		mCurrentIndex = drawIndex;
		CldDeliTaskStore store = mAdapterStoreList.get(drawIndex);
		storePager.setCurrentItem(drawIndex);
		// A tap while the map is in cursor mode 0 puts it back into browse mode 1.
		if (mMapView.getCursorMode() == 0) {
			mMapView.setCursorMode(1);
		}
		CldWayUtil.updateSelectImg(mCurrentIndex);
	}

	/**
	 * mapType 1 (map button in a row) also zooms to level 2, while mapType 2 (swipe) keeps the
	 * zoom; both recentre on the current store. Any other value only updates the marker highlight
	 * and redraws.
	 */
	private void updateMapViewState() {
		CldWayUtil.updateSelectImg(mCurrentIndex);
		if (mapType == 1) {
			// 地图点击详情 特殊处理
			CldMapApi.setZoomLevel(2);
		}
		if (mapType == 1 || mapType == 2) {
			CldDeliTaskStore mCurrentStore = mAdapterStoreList.get(mCurrentIndex);
			CldWayUtil.setBrowerMapCenter(mMapView, mCurrentStore.storex, mCurrentStore.storey);
		}
		// 是否更新定位图标显隐
		CldLocationUtil.updatePostionDrawable(this);
		onUpdate();
	}

	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			// 点击通用事件的处理
			if (CldModeUtils.onCommClickHandler(CldModeY17.this, sender.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(), getApplication())) {
				return;
			}
			switch (sender.getId()) {
			case WIDGET_ID_BTN_RIGHT:
				CldModeUtils.hideALayer();
				HFModesManager.returnToMode("A");
				break;
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_MAP:
				changeTab(false);
				break;
			case WIDGET_ID_BTN_LIST:
				changeTab(true);
				break;
			case WIDGET_ID_BTN_ROUTE:
				dealClickListBtn((Integer) sender.getTag() - 1, 4);
				break;
			case WIDGET_ID_BTN_CON_MAP:
				// Zoom is set before dispatch so that a tap on the map tab, which only opens
				// details, still changes the zoom.
				CldMapApi.setZoomLevel(2);
				dealClickListBtn((Integer) sender.getTag() - 1, 1);
				break;
			case WIDGET_ID_BTN_CON_PHONE:
				dealClickListBtn((Integer) sender.getTag() - 1, 2);
				break;
			case WIDGET_ID_BTN_CON_GO:
				dealClickListBtn((Integer) sender.getTag() - 1, 3);
				break;
			case WIDGET_ID_BTN_STATUS_TEXT:
				// Status text on a card opens the store's detail, using the same index decoding as
				// the other row buttons.
				CldWayBillUiUtil.jumpToStoreDetail(mAdapterStoreList.get((Integer) sender.getTag() - 1));
				break;
			default:
				break;
			}
		}

	}

	/**
	 * @ClassName: HMIOnMessageListener
	 * @Description: 消息处理
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		public void OnHandleMessage(Context context, Message msg) {

			switch (msg.what) {

			case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
				// mMapWidget is dereferenced without a check here, unlike in onUpdate.
				mMapWidget.update(true);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
				// Shows the planning toast only when no progress dialog is already visible.
				if (!CldProgress.isShowProgress()) {
					CldUiRouteUtil.showCalStartToast(null);
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
				// Skips when the fragment is no longer attached, since a context is needed to
				// start the next mode.
				if (getActivity() == null) {
					break;
				}
				// Marks the route as a waybill route and an enterprise route before opening the A2
				// mode; onResume clears the waybill flag when this mode is shown again.
				CldDriveRouteUtil.isWayBillRoute = true;
				CldRoutePreUtil.setEnterpriseRoute(true);
				CldProgress.cancelProgress();
				Intent it = new Intent();
				it.setClass(getContext(), CldNaviCtx.getClass("A2"));
				HFModesManager.createMode(it);

				CldGuideCommentUtils.addRecodeTimes();
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
				// Reloads the stores if they were flagged as changed, then reports the failure.
				returnRefreshData();
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				CldWayBillUiUtil.dealCalFail(msg);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_Y17_REFRESH:
				returnRefreshData();
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_Y18_DONE:
				// Only Integer payloads are passed on; a null object fails the instanceof test as
				// well.
				if (msg.obj != null && msg.obj instanceof Integer) {
					Integer isNavi = (Integer) msg.obj;
					CldWayBillUiUtil.jumpFormPos(isNavi);
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_Y18_CANCEL:
				if (msg.obj != null && msg.obj instanceof Integer) {
					CldWayBillUiUtil.dealCancelStore((Integer) msg.obj);
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_CLICK_STORE_POINT:
				// The marker may be null; onClickStoreSpot returns in that case.
				MapMarker mMapMarker = (MapMarker) msg.obj;
				onClickStoreSpot(mMapMarker);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_CAL_FAIL_TO_SHORT:
				CldWayBillUiUtil.jumpToY28(false, 2);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 上拉监听事件
	 */
	class HMOnPullGestureListener implements HFExpandableListWidget.OnPullGestureListener {

		@Override
		public void onTouchScroll(View arg0, int arg1) {
			return;
		}

		@Override
		public void onRefresh(View arg0) {
			// With no further page the footer refresh closes at once. Otherwise it shows the
			// loading text and spinning icon and posts MSG_UP_REFRESH 300 ms later; requestData
			// then stops the spin.
			if (getActivity() != null) {
				if (!isHasMoreData) {
					refreshHeadAndFooterView();
					mListWidget.onFooterRefreshComplete();
				} else {
					lblPull.setText(getResources().getString(R.string.loading));
					imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
					((ImageView) imgPull.getObject()).startAnimation(gpsLocAni);// 是用ImageView来显示动画的
					mHandler.sendEmptyMessageDelayed(MSG_UP_REFRESH, 300);
				}
			}
			return;
		}

		@Override
		public void onFlingStop(View arg0) {
			return;
		}

		@Override
		public void onFinish(View arg0) {
			// Restores the pull prompt naming the next page when the gesture ends; nothing changes
			// at the last page.
			if (isHasMoreData) {
				imgPull.setImageDrawable(HFModesManager.getDrawable(44260));
				lblPull.setText("上拉加载第" + (mCurrentPage + 1) + "页");
			}
			return;
		}

		@Override
		public void onBegin(View arg0) {
			// While pulling past the threshold, the prompt changes to release-to-load for the next
			// page.
			if (isHasMoreData) {
				imgPull.setImageDrawable(HFModesManager.getDrawable(44250));
				lblPull.setText("松开加载第" + (mCurrentPage + 1) + "页");
			}
			return;
		}

	}

	class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget sender, HFLayerWidget layout, int groupIndex) {
			// groupIndex is an index within the current page, matching mAdapterStoreList.
			CldDeliTaskStore mCldDeliTaskStore = mAdapterStoreList.get(groupIndex);
			CldWayBillUiUtil.jumpToStoreDetail(mCldDeliTaskStore);
		}
	}

	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			// One group per store on the current page.
			return getListSize();
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			if (null != layer) {
				HFLabelWidget lblKM = (HFLabelWidget) layer.findWidgetByName("lblKM");
				HFLabelWidget lblName = (HFLabelWidget) layer.findWidgetByName("lblName");
				HFLabelWidget lblArea = (HFLabelWidget) layer.findWidgetByName("lblArea");
				HFButtonWidget btnMap1 = (HFButtonWidget) layer.findWidgetByName("btnMap1");
				HFButtonWidget btnRoute2 = (HFButtonWidget) layer.findWidgetByName("btnRoute2");
				HFButtonWidget btnGoHere11 = (HFButtonWidget) layer.findWidgetByName("btnGoHere11");
				HFButtonWidget btnPoiCollection = (HFButtonWidget) layer.findWidgetByName("btnPoiCollection1");
				HFImageWidget imgGoHere11 = (HFImageWidget) layer.findWidgetByName("imgGoHere11");
				HFButtonWidget btnRoute3 = (HFButtonWidget) layer.findWidgetByName("btnRoute3");
				HFButtonWidget btnMap2 = (HFButtonWidget) layer.findWidgetByName("btnMap2");
				HFImageWidget imgBG = (HFImageWidget) layer.findWidgetByName("imgBG");
				// Type 1 row: the status text goes into lblKM, so no details button is passed.
				updateListView(1, groupIndex, btnPoiCollection, btnMap1, btnRoute2, btnGoHere11, imgGoHere11, btnRoute3, btnMap2, lblName, lblKM, lblArea, null);
				// The background drawable is removed and then the corner style is applied to the
				// row image.
				imgBG.setImageDrawable(null);
				CldModeUtils.setCornerListItem(0, (ImageView) imgBG.getObject(), false);
			}
			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {
			// Rows have no children, so groups never expand.
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}
	}

	/**
	 * 下拉监听事件
	 */
	private class MsgListDownListener implements HFExpandableListWidget.OnPullGestureListener {
		@Override
		public void onTouchScroll(View arg0, int arg1) {
			return;
		}

		@Override
		public void onRefresh(View arg0) {
			if (getActivity() != null) {
				// Page 1 has no earlier page, so the header refresh closes at once. Otherwise it
				// shows loading and posts MSG_DOWN_REFRESH 300 ms later.
				if (mCurrentPage == 1) {
					refreshHeadAndFooterView();
					mListWidget.onHeaderRefreshComplete();
				} else if (lblHeadPull != null && imgHeadPull != null) {
					lblHeadPull.setText(getResources().getString(R.string.loading));
					((ImageView) imgHeadPull.getObject()).clearAnimation();
					imgHeadPull.setImageDrawable(HFModesManager.getDrawable(41760));
					mHandler.sendEmptyMessageDelayed(MSG_DOWN_REFRESH, 300);
				}
			}
			return;
		}

		@Override
		public void onFlingStop(View arg0) {
			return;
		}

		@Override
		public void onFinish(View arg0) {
			// Prompts name the previous page and are skipped on page 1, where lblHeadPullNo is
			// shown instead.
			if (getActivity() != null && mCurrentPage != 1 && lblHeadPull != null && imgHeadPull != null) {
				imgHeadPull.setImageDrawable(HFModesManager.getDrawable(44250));
				lblHeadPull.setText("下拉加载第" + (mCurrentPage - 1) + "页");
			}
			return;
		}

		@Override
		public void onBegin(View arg0) {
			if (getActivity() != null && mCurrentPage != 1 && lblHeadPull != null && imgHeadPull != null) {
				imgHeadPull.setImageDrawable(HFModesManager.getDrawable(44260));
				lblHeadPull.setText("松开加载第" + (mCurrentPage - 1) + "页");
			}
			return;
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			// A swipe selects the store and recentres the map on it without changing the zoom.
			mCurrentIndex = index;
			mapType = 2;
			storePager.setCurrentItem(index);
			updateMapViewState();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	private class StoreAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {
		@Override
		public int getCount() {
			// Same count as the list, so cards and rows cover the same page of stores.
			if (mAdapterStoreList == null || mAdapterStoreList.size() <= 0) {
				return 0;
			} else {
				return mAdapterStoreList.size();
			}
		}

		@Override
		public Object instantiateItem(View view, int position) {
			HFLayerWidget layer = (HFLayerWidget) view;
			if (null != layer) {
				HFButtonWidget lblKM = (HFButtonWidget) layer.findWidgetByName("btnPoiDetails1");
				HFLabelWidget lblName = (HFLabelWidget) layer.findWidgetByName("lblPoiName1");
				HFLabelWidget lblArea = (HFLabelWidget) layer.findWidgetByName("lblPoiArea1");
				HFButtonWidget btnMap1 = (HFButtonWidget) layer.findWidgetByName("btnPoiShare1");
				HFButtonWidget btnRoute2 = (HFButtonWidget) layer.findWidgetByName("btnRoute1");
				HFButtonWidget btnGoHere11 = (HFButtonWidget) layer.findWidgetByName("btnGoHere4");
				HFImageWidget imgGoHere11 = (HFImageWidget) layer.findWidgetByName("imgGoHere4");
				HFButtonWidget btnPoiCollection1 = (HFButtonWidget) layer.findWidgetByName("btnPoiCollection");
				HFButtonWidget btnRoute3 = (HFButtonWidget) layer.findWidgetByName("btnPoiShare2");
				HFButtonWidget btnMap2 = (HFButtonWidget) layer.findWidgetByName("btnRoute4");
				// Type 2 card: the status text goes onto the details button, so lblKM is null and
				// the button gets its own click ID.
				updateListView(2, position, btnPoiCollection1, btnRoute2, btnMap1, btnGoHere11, imgGoHere11, btnRoute3, btnMap2, lblName, null, lblArea, lblKM);
			}
			return layer;
		}
	}

}
