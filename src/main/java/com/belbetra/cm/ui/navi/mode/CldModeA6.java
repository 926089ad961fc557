/*
 * Shows a planned walking route on the map and lets the user switch to driving or bus planning,
 * share, favorite, browse or open details of it. onInit runs setup in a fixed order: data and map
 * widget first, then controls and layers, then fitting the whole route into the free map area.
 * Clicks go through HMIOnCtrlClickListener and route-planning results come back as messages to
 * HMIOnMessageListener, which switches result mode or shows prompts. The routeInfo, isPause and
 * hasClick fields are shared between the lifecycle callbacks and the two listeners.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.route.mode.CldModeR31;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.CldWalkRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPWidgetEvent;

/**
 * 步行路线展示
 */
public class CldModeA6 extends BaseHFModeFragment implements
		CldProgress.CldProgressListener {
	/**
	 * Widget ids used with bindControl and bindLayer and matched against sender.getId() in the
	 * click switch, so each id must stay unique within this mode.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1; // 返回
	private final int WIDGET_ID_BTN_RIGHT = 2; // 清除并返回
	private final int WIDGET_ID_BTN_POI_DETAIL = 3; // 详情
	private final int WIDGET_ID_BTN_DIRVE = 4; // 驾车出行
	private final int WIDGET_ID_BTN_BUS = 5; // 公交出行
	private final int WIDGET_ID_BTN_POI_SHARE = 6; // 分享
	private final int WIDGET_ID_BTN_POI_COLLECTION = 7; // 收藏
	private final int WIDGET_ID_LBL_DETAILS = 8; // 消耗热量
	private final int WIDGET_ID_BTN_LBL_TIME = 9; // 距离和耗时
	private final int WIDGET_ID_BTN_BROWSE = 10;
	private final int WIDGET_ID_IMG_BG_WALK = 11; // 步行背景图
	private final int WIDGET_ID_LAY_TOOLBAR = 12;
	private final int WIDGET_ID_LAY_WALK_DETAIL = 13;
	private final int WIDGET_ID_LAY_SUGE_DRIVE = 14;
	private final int WIDGET_ID_LAY_SUGE_WALK = 15;

	private HFButtonWidget btn_colection;
	private HFImageListWidget imglist_colection;
	/**
	 * False until a non-common control is clicked; the back and clear buttons log the null-value
	 * route event only while it is still false.
	 */
	private boolean hasClick;
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	private HFMapWidget mMapWidget = null;
	/**
	 * Pixel rectangle last passed to CldMapApi.showWholeRoute, filled by showWholeRoute.
	 */
	int wholeRouteWidthP = 0;
	int wholeRouteHeightP = 0;
	int wholeRouteLeftP = 0;
	/**
	 * Reused favorite descriptor, rebuilt from the current walk start and destination on every
	 * ResfeshColltect call.
	 */
	private FavoriteRouteInfo routeInfo = new FavoriteRouteInfo();
	int wholeRouteTopP = 0;

	/**
	 * Set in onPause and cleared in onResume so onUpdate skips map redraws while the mode is in
	 * the background.
	 */
	private boolean isPause = false;

	@Override
	protected boolean onInit() {
		// initData must come first because it sets mMapWidget, which showWholeRoute in initAfter
		// reads; initLayers binds the toolbar and walk-detail layers that showWholeRoute looks up.
		initData();
		initControls();
		initLayers();
		initAfter();
		CldMapApi.setMapAngleView(0);
		CldUiRouteUtil.changeStatusBarDrawable(getCurrentMode(), 2);
		showCarBusTips();
		showSugeWalk(false);
		ResfeshColltect();
		if (CldNvStatistics.mbSearch) {
			CldNvStatistics.onEvent("eVerticalSearch_RouteNaviEvent",
					"eVerticalSearch_RouteValue");
		}
		CldNvStatistics.onEvent("eGoRoute_Event", "eGoRoute_RouteValue");
		CldStatisticUtils.onRouteResult(3);
		// Reset here so each time the mode starts, the first back or clear press without an
		// earlier click is counted.
		hasClick = false;
		CldWalkRoute.updateWalkViewAtScalChange();
		return super.onInit();
	}

	private void initData() {
		CldDNPoiSearchUtil.clearDNData();// 清空搜索数据
		CldModeUtils.switchMapShowCtrl(false);
		mMapWidget = getMapWidget();
	}

	private void initAfter() {
		// Any earlier whole-route view is cancelled before the new one is computed for this
		// layout.
		CldMapApi.cancelWholeRoute();
		showWholeRoute();
	}

	/**
	 * 在标题栏与步行详情之间的区域显示全程路线
	 */
	private boolean showWholeRoute() {

		HFLayerWidget layTitlebar = findLayerById(WIDGET_ID_LAY_TOOLBAR);
		HFLayerWidget layWalk = findLayerById(WIDGET_ID_LAY_WALK_DETAIL);

		// The map width is used as is; the height is what remains after the title bar and
		// walk-detail layers. For a 720x1280 map with a 100 px title bar at top 0 and a 300 px
		// walk layer, the route fits into 720x880 starting at top 100.
		wholeRouteWidthP = mMapWidget.getObject().getWidth();
		wholeRouteHeightP = mMapWidget.getObject().getHeight()
				- layTitlebar.getBound().getHeight()
				- layWalk.getBound().getHeight();
		wholeRouteTopP = layTitlebar.getBound().getTop()
				+ layTitlebar.getBound().getHeight();
		wholeRouteLeftP = 0;
		return CldMapApi.showWholeRoute(wholeRouteLeftP, wholeRouteTopP,
				wholeRouteWidthP, wholeRouteHeightP);
	}

	@Override
	public void onResume() {
		isPause = false;
		ResfeshColltect();
		CldKclanUtil.initTmcSwitch(this);
		CldStatisticUtils.statisticNaviInit();
		super.onResume();
	}

	@Override
	public void onDetach() {
		// Leaves the map out of whole-route view when this mode is detached.
		if (CldMapApi.isWholeRoute())
			CldMapApi.cancelWholeRoute();
		super.onDetach();
	}

	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		bindControl(WIDGET_ID_LBL_DETAILS, "lblDetails");
		bindControl(WIDGET_ID_BTN_LBL_TIME, "lblTime");
		setListener(mClickListener);
		CldModeUtils.initCommonControls(this, mClickListener);

		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
		bindControl(WIDGET_ID_BTN_POI_DETAIL, "btnPoiDetails");
		bindControl(WIDGET_ID_BTN_DIRVE, "btnDrive");
		bindControl(WIDGET_ID_BTN_BUS, "btnBus");
		bindControl(WIDGET_ID_BTN_POI_SHARE, "btnPoiShare");
		bindControl(WIDGET_ID_BTN_POI_COLLECTION, "btnPoiCollection");
		bindControl(WIDGET_ID_BTN_BROWSE, "btnBrowse");
		bindControl(WIDGET_ID_IMG_BG_WALK, "imgBGWalk");

		// Total distance and time come from the guidance info and fill both labels; the calorie
		// figure is derived from the same distance.
		HPGuidanceAPI.HPGDInfo hpGDInfo = CldGuide.getGdInfo(false);
		int dis = hpGDInfo.lTotalDistance;
		HFLabelWidget lblTime = getLabel(WIDGET_ID_BTN_LBL_TIME);
		HFLabelWidget lblDetails = getLabel(WIDGET_ID_LBL_DETAILS);
		lblTime.setText(new StringBuilder().append(CldDataFromat.formateDis(dis))
				.append("  ")
				.append(CldDataFromat.formatTime_1(hpGDInfo.lTotalTime))
				.toString());
		String takenHeat = this.getString(R.string.navi_walk_take_heat,
				CldWalkRouteUtil.calWalkCalorie(dis));
		SpannableStringBuilder ssb = new SpannableStringBuilder(takenHeat);
		ForegroundColorSpan span = new ForegroundColorSpan(
				Color.parseColor("#ff6633"));
		// Colors characters from index 2 up to four before the end, so the formatted string needs
		// at least six characters; for a 12-character string the span covers indices 2 to 7.
		ssb.setSpan(span, 2, takenHeat.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lblDetails.setText(ssb);
		return false;
	}

	@Override
	public void onPause() {
		isPause = true;
		super.onPause();
	}

	@Override
	protected boolean onUpdate() {
		// Map redraw and the scale drawing run only while not paused.
		if (!isPause) {
			mMapWidget.update(true);
			CldMapSurround.drawScal();
		}
		return super.onUpdate();
	}

	@Override
	protected String getModeName() {
		return "A6.lay";
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// 按键按下事件，键码 4 为返回键
		if (event.eventType == 1
				&& event.eventSubtype == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
				// While a plan is in progress, back only cancels that plan and its progress
				// dialog; otherwise it leaves the mode and clears every route.
				if (CldProgress.isShowProgress()) {
					CldDriveRouteUtil.cancleRoutePlan();
					CldProgress.cancelProgress();
				} else {
					HFModesManager.returnMode();
					CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 2);
					CldRouteUtil.clearAllRoute();
				}
				return true;
			}
		}
		return super.onMessageProc(event);
	}

	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {

			// Shared controls are handled by CldModeUtils first; the switch below runs only when
			// that handler returns false.
			if (!CldModeUtils.onCommClickHandler(CldModeA6.this,
					sender.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(),
					getApplication())) {
				switch (sender.getId()) {
				case WIDGET_ID_BTN_DIRVE:
					// Plans a driving route between the same start and destination, including the
					// cached pass-through points; the result arrives as MSG_ID_ROUTE_PLAN_SUCCESS
					// or MSG_ID_ROUTE_PLAN_FAIL.
					CldDriveRouteUtil.calRoute(CldRoute.getStart(),
							CldRoute.getDestination(),
							CldRouteCacheUtil.getPassedList());
					break;
				case WIDGET_ID_BTN_BUS:
					// Plans a bus route; the outcome is handled by MSG_ID_ROUTE_BUS_SUCCESS or
					// MSG_ID_ROUTE_BUS_FAIL in HMIOnMessageListener.
					CldBusRouteUtil.calBusRoute(CldRoute.getStart(),
							CldRoute.getDestination());
					break;
				case WIDGET_ID_BTN_LEFT:
					HFModesManager.returnMode();
					CldRouteUtil.clearAllRoute();
					CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 2);
					if (!hasClick) {
						CldNvStatistics.onEvent("eR1Route_Event",
								"eR1Route_NullValue");
					}
					break;
				case WIDGET_ID_BTN_RIGHT:
					CldRouteUtil.clearAllAndReturn();
					if (!hasClick) {
						CldNvStatistics.onEvent("eR1Route_Event",
								"eR1Route_NullValue");
					}
					break;
				case WIDGET_ID_BTN_POI_SHARE:
					CldShareUtil.createRouteShare(1);
					break;
				case WIDGET_ID_BTN_POI_COLLECTION:
					// Toggles the favorite state of routeInfo, then ResfeshColltect redraws the
					// button to match.
					CldFavoritesUtil.changeFavoriteRoute(routeInfo);
					ResfeshColltect();
					break;
				case WIDGET_ID_BTN_POI_DETAIL:
					HFModesManager.createMode(CldModeR31.class);
					CldNvStatistics.onEvent("eR1Route_Event",
							"eR1Route_DetailValue");
					break;
				case WIDGET_ID_BTN_BROWSE:
					Intent fenduan_intent = new Intent();
					// Opens the mode registered as "A21" with perviewType 1; the map-mark handler
					// opens the same mode without that extra.
					fenduan_intent.putExtra("perviewType", 1);
					fenduan_intent.setClass(getContext(),
							CldNaviCtx.getClass("A21"));
					fenduan_intent.putExtra("name", "步行方案");
					HFModesManager.createMode(fenduan_intent);
					CldNvStatistics.onEvent("eR1Route_Event",
							"eR1Route_BrowserValue");
					break;
				}
				// Set after any click that reaches the switch, including ids it does not list.
				hasClick = true;
			}
		}
	}

		protected class HMIOnMessageListener implements
				HFModeActivity.HFOnMessageInterface {

			@Override
			public void OnHandleMessage(Context context, Message msg) {

				switch (msg.what) {
				// Route-planning results for drive and bus come back here; a drive success
				// switches to result mode 0 and a bus success to result mode 1.
				case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
					mMapWidget.update(true);
					break;
				case CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVE_END:
					CldWalkRoute.updateWalkViewAtScalChange();
					break;
				case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
					// Clears the walk view state and any bus route before switching to the drive
					// result so they do not remain on screen.
					CldMapApi.cancelWholeRoute();
					CldProgress.cancelProgress();
					CldBusRouteUtil.clearBusRoute();
					CldUiRouteUtil.changeResultMode(getCurrentMode(), 0);
					break;
				case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
					CldUiRouteUtil.showCalFailToast(getContext(), msg);
					break;
				case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_SUCCESS:
					CldProgress.cancelProgress();
					CldUiRouteUtil.changeResultMode(getCurrentMode(), 1);
					break;
				case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
					CldUiRouteUtil.showCalStartToast(CldModeA6.this);
					break;
				case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_START:
					CldUiRouteUtil.showCalStartToast(CldModeA6.this);
					break;
				case CldModeUtils.CLDMessageId.MSG_ID_MAPMARK_CLICK_START:
				case CldModeUtils.CLDMessageId.MSG_ID_MAPMARK_CLICK_DESTINATION:
					Intent scan_intent = new Intent();
					scan_intent.setClass(getActivity(),
							CldNaviCtx.getClass("A21"));
					scan_intent.putExtra("name", "步行路线");
					HFModesManager.createMode(scan_intent);
					break;
				case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_FAIL:
					CldProgress.cancelProgress();
					// Without a network only the network toast is shown; with one, the walk
					// suggestion appears if the bus route counts as walkable, otherwise a no-line
					// toast.
					if (!CldPhoneNet.isNetConnected()) {
						ToastDialog.showToast(
								getContext(),
								getContext().getResources().getString(
										R.string.common_network_abnormal));
						break;
					} else if (CldBusRouteUtil.isBusRouteToWalk(sysEnv,
							CldRoute.getStart(), CldRoute.getDestination())) {
						showSugeWalk(true);
					} else {
						ToastDialog.showToast(getContext(), getContext()
								.getResources().getString(
										R.string.routeplan_no_line));
					}
					break;
				}
			}

		}

	@Override
	protected boolean onClose() {
		CldModeUtils.hideALayer();
		return super.onClose();
	}

	private void showCarBusTips() {

		// When walking is not advised between start and destination, the drive prompt layer is
		// shown and hidden again after 3000 ms by a Handler on the calling thread's looper.
		if (CldWalkRouteUtil.isAdviceNotWalk(sysEnv, CldRoute.getStart(),
				CldRoute.getDestination())) {
			CldModeUtils.setLayerVisible(getCurrentMode(),
					WIDGET_ID_LAY_SUGE_DRIVE, true);
			
			new Handler().postDelayed(new Runnable() {   
			    public void run() {   
			    	CldModeUtils.setLayerVisible(getCurrentMode(),
			    			WIDGET_ID_LAY_SUGE_DRIVE, false);   
			    }   
			 }, 3000);
		}
	}
	/**
	 * Shows the walk-suggestion layer for 3000 ms when either the intent extra "isSuge" or
	 * isSugest is true and the bus route counts as walkable; a missing extras bundle reads as
	 * false.
	 */
	private void showSugeWalk(boolean isSugest) {
		Bundle mBundle = this.getIntent().getExtras();
		boolean isSug = false;
		if(mBundle!=null){
			isSug = mBundle.getBoolean("isSuge", false);
		}
		
		if ((isSug || isSugest) && CldBusRouteUtil.isBusRouteToWalk(sysEnv,
				CldRoute.getStart(), CldRoute.getDestination())) {
			CldModeUtils.setLayerVisible(getCurrentMode(),
					WIDGET_ID_LAY_SUGE_WALK, true);
			
			new Handler().postDelayed(new Runnable() {   
			    public void run() {   
			    	CldModeUtils.setLayerVisible(getCurrentMode(),
			    			WIDGET_ID_LAY_SUGE_WALK, false);   
			    }   
			 }, 3000);
		}
	}

	/**
	 * Callback from CldProgress when the progress dialog is cancelled; stops the pending drive
	 * route plan.
	 */
	@Override
	public void onCancel() {
		CldDriveRouteUtil.cancleRoutePlan();
	}

	@Override
	protected boolean initLayers() {
		CldModeUtils.initLayer(WIDGET_ID_LAY_TOOLBAR, this, "layTitlebar");
		CldModeUtils.initLayer(WIDGET_ID_LAY_WALK_DETAIL, this, "layWalk");
		// Both prompt layers are bound hidden and shown only by showCarBusTips or showSugeWalk.
		bindLayer(WIDGET_ID_LAY_SUGE_DRIVE, "layPrompt", false);
		bindLayer(WIDGET_ID_LAY_SUGE_WALK, "layPrompt1", false);
		return false;
	}
	/**
	 * Called from onInit, onResume and after a favorite toggle so the collection button always
	 * reflects the current walk route.
	 */
	private void ResfeshColltect() {
		String routename = CldWalkRouteUtil.getStart().uiName + "→"
				+ CldWalkRouteUtil.getDes().uiName;

		btn_colection = getButton(WIDGET_ID_BTN_POI_COLLECTION);
		imglist_colection = getImageList("imgPoiCollection");
		routeInfo.start = new CoordinatePoint();
		HPDefine.HPWPoint point = CldWalkRouteUtil.getStart().getPoint();
		// The point's y is passed as the first LatLng argument and x as the second, for both start
		// and destination.
		routeInfo.start.location = new LatLng(point.y, point.x);
		routeInfo.start.name = CldWalkRouteUtil.getStart().uiName;
		routeInfo.destination = new CoordinatePoint();
		HPDefine.HPWPoint point2 = CldWalkRouteUtil.getDes().getPoint();
		routeInfo.destination.location = new LatLng(point2.y, point2.x);
		routeInfo.destination.name = CldWalkRouteUtil.getDes().uiName;
		routeInfo.routeName = routename;
		FavoriteRouteManager.getInstance();
		// 步行路线类型
		routeInfo.type = 2;
		CldFavoritesUtil.refreshFavoriteRouteView(btn_colection,
				imglist_colection, routeInfo);
	}

}
