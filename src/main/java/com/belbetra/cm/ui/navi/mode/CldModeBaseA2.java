/*
 * Abstract base for the route-result screen built from the "A2.lay" layout, which shows one to
 * three planned driving routes on the map and lets the user pick one, inspect points, edit via
 * points and start guidance. Subclasses supply initData and updatePathCard, and their
 * onHanderPrimaryMsg and onClickPrimary hooks see every message and click first; returning true
 * stops the shared handling here. Map taps are turned into position lookups whose callbacks post
 * to mHandler, which then calls showSinglePoi. curSelectPathIndex is the shared selection: path
 * buttons and route hit tests change it, and closeA2, gotoDetail and the start buttons pass it to
 * CldRoute.selectMulRoute while no route has yet been selected.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity.HFOnMessageInterface;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.mode.CldModeR111;
import com.belbetra.cm.ui.route.util.CldRSPoiUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldModeUtils.ISmoothMoveMapListener;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PisitionListener;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionInfor;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionType;
import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.anim.CldMapAnimation.ICldMapAnimationListener;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.assist.RouteType;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapAPI.HPMdPoiLabel;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPVector2D;
import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;
import hmi.packages.HPWidgetEvent.HPWidgetKeyArgument;

import java.util.ArrayList;

public abstract class CldModeBaseA2 extends BaseHFModeFragment implements CldProgressListener{

	/**
	 * Reset to false in onInit and set true at the end of every onClick; the back and home buttons
	 * read it before that point, so the "NullValue" statistic fires only when leaving without any
	 * earlier click.
	 */
	protected boolean hasClick;
	protected HPMapView mMapView;
	protected CldRSPoiUtil rSPoiUtil;
	/**
	 * Widget ids used with getButton/getLabel lookups and as the case labels in
	 * HMIOnCtrlClickListener.onClick, so changing a value changes which layout control a handler
	 * reaches.
	 */
	protected final int WIDGET_ID_LAYER_TITLEBAR = 0x1;
	protected final int WIDGET_ID_LAYER_BOTTOM = 0x2;// 下部page业务逻辑层
	protected final int WIDGET_ID_LAYER_POI = 0x03;
	protected final int WIDGET_ID_BUTTON_PREFERENCE = 0x04; // 修改偏好切换路线
	protected final int WIDGET_ID_BTN_LEFT = 0x05; // 左边按钮
	protected final int WIDGET_ID_BTN_RIGHT = 0x06; // 右边按钮
	protected final int WIDGET_ID_LBL_STARTPOINT = 0x07; // 起点标签
	protected final int WIDGET_ID_LBL_ENDPOINT = 0x08; // 终点标签
	protected final int WIDGET_ID_BTN_NEARROUTE = 0x09; // 搜索
	protected final int WIDGET_ID_LBL_NAME = 0x0A; //lbl线路名
	protected final int WIDGET_ID_LBL_DISTANCE = 0x0B; // lbl总距离
	protected final int WIDGET_ID_LBL_MINUTES6 = 0x0C; 
	protected final int WIDGET_ID_LBL_KM6 = 0x0D; 
	protected final int WIDGET_ID_IMG_TOOLBAR = 0x0E;
	protected final int WIDGET_ID_BTN_TIME = 0x0F; // 显示剩余时间
	protected final int WIDGET_ID_BUTTON_EMUNAVI = 0x10; // 模拟引导
	protected final int WIDGET_ID_BUTTON_STARTNAVI = 0x11; // 开始引导

	protected final int WIDGET_ID_IMG_RECOMMEND = 0x12;// 推荐
	protected final int WIDGET_ID_LBL_RECOMMEND = 0x13;// 推荐文字
	protected final int WIDGET_ID_BTN_DETAIL = 0x14;// 路线详情

	protected final int WIDGET_ID_BTN_REC = 0x15;// 左右切换线路（一区）
	protected final int WIDGET_ID_LAYER_PATH2 = 0x16;// 双路线
	protected final int WIDGET_ID_TWO_BTN_PATH1 = 0x17;// 第一条路线
	protected final int WIDGET_ID_TWO_BTN_PATH2 = 0x18;// 第二条路线（双）
	protected final int WIDGET_ID_TWO_LBL_TIME1 = 0x19;
	protected final int WIDGET_ID_TWO_LBL_TIME2 = 0x1A;
	protected final int WIDGET_ID_TWO_LBL_DIS1 = 0x1B;
	protected final int WIDGET_ID_TWO_LBL_DIS2 = 0x1C;
	protected final int WIDGET_ID_TWO_LBL_ROAD2 = 0x1D;

	protected final int WIDGET_ID_LAYER_PATH3 = 0x1E;// 三路线
	protected final int WIDGET_ID_THREE_BTN_PATH1 = 0x1F;
	protected final int WIDGET_ID_THREE_BTN_PATH2 = 0x20;
	protected final int WIDGET_ID_THREE_BTN_PATH3 = 0x21;
	protected final int WIDGET_ID_THREE_LBL_TIME1 = 0x22;
	protected final int WIDGET_ID_THREE_LBL_TIME2 = 0x23;
	protected final int WIDGET_ID_THREE_LBL_TIME3 = 0x24;
	protected final int WIDGET_ID_THREE_LBL_DIS1 = 0x25;
	protected final int WIDGET_ID_THREE_LBL_DIS2 = 0x26;
	protected final int WIDGET_ID_THREE_LBL_DIS3 = 0x27;
	protected final int WIDGET_ID_THREE_LBL_ROAD3 = 0x28;
	protected final int WIDGET_ID_LAYER_WALK_PROMOTE = 0x29; //步行
	protected final int WIDGET_ID_BTN_BUS = 0x2A; //公交
	protected final int WIDGET_ID_BTN_WALK = 0x2B; //步行


	protected final int WIDGET_ID_LAYER_PATH1 = 0x2C;
	protected final int WIDGET_ID_LBL_RECOMMEND2 = 0x2D;
	protected final int WIDGET_ID_IMG_RECOMMEND2 = 0x2E;
	
	protected final int WIDGET_ID_LBL_DRIPROMPT = 0x2C;
	protected final int WIDGET_ID_BTN_SENDEND = 0x2D; 
	protected final int WIDGET_ID_BTN_IGNORE = 0x2E; 
	
	/**
	 * One listener instance shared by the controls; it routes each click through the subclass
	 * hook, then the common handler, then the switch below.
	 */
	protected HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	/**
	 * Message code for mHandler whose obj is a PositionInfor to show in the single-POI card.
	 */
	private static final int MESSAGE_GET_POI_INFO = 1;
	protected HFMapWidget mMapWidget = null;
	/**
	 * Set to 0 when a map long press or the via-point marker opens a POI card, and to -1 when a
	 * near-route hotspot is clicked.
	 */
	protected int operatePassedType = -1; // -1关闭poi层,0取消固定点,1设为比较点,2删除比较点
	/**
	 * One-based index of the highlighted route, matching the index == 1/2/3 checks in
	 * setSelectPathBtn and the path-button cases.
	 */
	protected int curSelectPathIndex = 1; // 选中的路径

	protected boolean isPortrait = true;
	/**
	 * Point of the first touch seen by onTouchEvent, kept as the origin for measuring a drag.
	 */
	protected HPDefine.HPPoint mLoasPnt = null;
	/**
	 * Becomes true once a drag past 20 pixels has been logged; nothing in this class resets it, so
	 * the browse statistic is sent at most once per instance.
	 */
	protected boolean mbRecord = false;
	/**
	 * Together with isClickNrAction and isdelete, set by MSG_ID_ROUTE_PLAN_PASS_ACTION and read by
	 * the plan-success case to pick the voice prompt; at most one of the three is true after that
	 * message.
	 */
	protected boolean isLongPressAction = false;//是否长按动作
	protected boolean isClickNrAction = false;//是否点击动作
	protected boolean isdelete = false;
	
	protected HFLayerWidget mWalkPromptWidget;
	/**
	 * Screen rectangle passed to CldMapApi.showWholeRoute when the whole route is fitted; this
	 * class only reads these four values, which start at 0.
	 */
	protected int wholeRouteWidthP = 0;
	protected int wholeRouteHeightP = 0;
	protected int wholeRouteLeftP = 0;
	protected int wholeRouteTopP = 0;

	/**
	 * Baseline bottom edge for the landscape "layBottom" layer; showViaPoint positions the layer
	 * relative to it.
	 */
	protected int mLayBottom = 0;
	/**
	 * Layout name the base fragment uses to build this screen.
	 */
	@Override
	protected String getModeName() {
		return "A2.lay";
	}

	
	/**
	 * Sets orientation first because initData, initLayers and initControls run next in that order
	 * and later code branches on isPortrait; the message listener is registered only after the
	 * controls exist.
	 */
	@Override
	protected boolean onInit() {
		isPortrait = CldModeUtils.isPortraitScreen();

		initData();
		initLayers();
		initControls();
		
		setOnMessageListener(new HMIOnMessageListener());
		
		// Clears near-route search results so markers from an earlier search do not appear on the
		// new plan.
		CldNRPoiSearchUtil.clearNearRouteData();
		
		// Shows the cloud-sync toast only when the network is up, auto sync is enabled and a user
		// is logged in, all three together.
		if (CldNaviUtil.isNetConnected()
				&& CldCloudDestination.getInstance().isAutoSync()
				&& CldKAccountUtil.getInstance().isLogined()) {
			ToastDialog.showToast(getContext(), "目的地已同步至云端");
		}
		
		//标识经过事件
		if(CldNvStatistics.mbSearch){
			// Logs the vertical-search event only when the route came from a search, then always
			// logs the route-result events.
			CldNvStatistics.onEvent("eVerticalSearch_RouteNaviEvent", "eVerticalSearch_RouteValue");
		}
		CldNvStatistics.onEvent("eGoRoute_Event", "eGoRoute_RouteValue");
		CldStatisticUtils.onRouteResult(1);
		
		hasClick = false;
		// Status bar recolouring applies only to project type 1 in portrait.
		if(CldNvBaseEnv.getProjectType() == 1
				&& CldModeUtils.isPortraitScreen()){
			CldUiRouteUtil.changeStatusBarDrawable(getCurrentMode(), 0); //更换状态栏颜色
		}
		CldMapSetting.setMapRenderMode(1);
		return super.onInit();
	}
	
	/**
	 * Restores traffic switch, hotspot drawing and POI visibility that onPause turned off, and
	 * refreshes the guidance target from the current destination.
	 */
	@Override
	public void onResume() {
		CldKclanUtil.initTmcSwitch(this);
		CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
		CldRSPoiUtil.changeVisible(true);
		CldGuideRecord.getInStance().setTargetDest(CldRoute.getDestination());
		CldStatisticUtils.statisticNaviInit();
		// If the near-route page layer is visible on resume, the POI panel is collapsed so the
		// bottom layer returns to its resting position.
		HFLayerWidget lay = findLayerById(CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_NR_PAGE);
		if(lay!=null && lay.getVisible()){
			showViaPoint(false);
		}
		super.onResume();
	}

	/**
	 * Guidance refresh type is set before the early return, so it is applied even when guidance is
	 * already running; route and map refresh are skipped in that case.
	 */
	@Override
	protected boolean onReEnter() {
		CldLog.i("A2", "onReEnter...");
		CldGuideRecord.getInStance().setTargetDest(CldRoute.getDestination());
		CldGuide.setNaviRefreshType(1);
		if (CldGuide.isInNaviStatus()) { // 如果已经是引导模式
			return super.onReEnter();
		}
		CldKclanUtil.initTmcSwitch(this);
		// Re-fits the whole route only in portrait and only when the global screen height exceeds
		// its width.
		if(CldModeUtils.isPortraitScreen()
				&&CldBaseGlobalvas.getInstance().glScreenHeight>CldBaseGlobalvas.getInstance().glScreenWidth){
			CldMapApi.showWholeRoute(wholeRouteLeftP, wholeRouteTopP, wholeRouteWidthP, wholeRouteHeightP);
		}
		rSPoiUtil.updateNRBtnStatus(WIDGET_ID_BTN_NEARROUTE);	
		// With several candidate routes and one already selected, the cached plan is resynced so
		// the selected route is rendered.
		if (CldRoute.getNumOfMulRoute() > 1 && CldRoute.isMulRouteSelected()) {
			CldRoute.mulRouteCachePlanSync(); // 刷新选中路线的渲染路径
		}
		updatePathCard();
		CldMapSurround.drawScal();
		return super.onReEnter();
	}
	
	protected abstract void initData();

	protected abstract void updatePathCard();
	
	protected abstract boolean onHanderPrimaryMsg(Context context,Message msg);
	protected abstract boolean onClickPrimary(HFBaseWidget sender);
	
	/**
	 * Dispatches map, hotspot and route-planning messages for this screen after the subclass hook
	 * has declined them.
	 */
	protected class HMIOnMessageListener implements HFOnMessageInterface {
		
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// A true return from the subclass means the message is fully handled and none of the
			// cases below run.
			if (onHanderPrimaryMsg(context,msg)) {
				return;
			}
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_TILE_MAP_UPDATE:
				mMapWidget.update(true);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
				mMapWidget.update(true);
				break;
			// Re-fits the route after a GL change only if whole-route view is not already active.
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_GL_CHANGE:
				if (!CldMapApi.isWholeRoute()) {
					CldMapApi.showWholeRoute(wholeRouteLeftP, wholeRouteTopP, wholeRouteWidthP, wholeRouteHeightP);
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVING:
				mMapView.setCursorMode(1);
				CldLocationUtil.setPositionDrawable(CldModeBaseA2.this, 0);
				break;
			// The press point is converted to world coordinates once, before any animation, so the
			// final map move targets the spot pressed. Presses inside the route area are ignored.
			// Otherwise the drop marker animates, then the map slides to the point while the
			// position lookup runs at the same time.
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_LONG_PRESS:
			{
				// 点击地图
				CldNRPoiSearchUtil.resumeSelectNRHot(true);	// 取消酒店等当前点选的poi
				CldDNPoiSearchUtil.resumeSelectNRHot(true);// 取消停车场等点选的poi
				HPVector2D pressPoint = (HPVector2D)msg.obj;
				final HPWPoint worldPoint = CldCoordUtil.screen2World(Math.round(pressPoint.x),Math.round(pressPoint.y));
				if(!CldDriveRouteUtil.isClickRouteArea(pressPoint)){
					CldMapApi.setMapCursorMode(1);
					CldLocationUtil.updatePostionDrawable(CldModeBaseA2.this);
					CldWaterManager.setVisible(true);
					CldWaterManager.startDropAni(pressPoint.x, pressPoint.y, new ICldMapAnimationListener() {
						
						@Override
						public void onAnimationStart(CldMapAnimation map) {
						}
						
						@Override
						public void onAnimationRepeat(CldMapAnimation map) {
						}
						
						@Override
						public void onAnimationEnd(CldMapAnimation map) {
							CldModeUtils.smoothMoveMap(CldModeBaseA2.this, CldMapApi.getBMapCenter(), worldPoint, true,  new ISmoothMoveMapListener() {
								
								@Override
								public void onMoveEnd(HPWPoint targetPoint) {
								}
							});
						}
					});
					operatePassedType = 0;
					// Looks up the drop marker's position and posts the result to mHandler whether
					// or not the lookup succeeded, so showSinglePoi runs on the handler's thread
					// and not inside the callback.
					CldPoiSearchUtil.getPoiInforByPoint(PositionType.POSITION_ALL,CldWaterManager.getWaterPos(), getContext(), false, new PisitionListener() {
						
						@Override
						public void onPisitionCallBack(PositionInfor mPositionInfor,
								boolean isSuccessGet) {
							Message msg = new Message();
							msg.what = MESSAGE_GET_POI_INFO;
							msg.obj = mPositionInfor;
							mHandler.sendMessage(msg);
						}
					},true,false);
				}
				
				break;
			}
			// With more than one route, a hit test with tolerance 10 at the current zoom runs
			// first; a positive result is turned into a route index. Tapping the selected route
			// opens the route browser in portrait; tapping another route selects it. Any route hit
			// returns before POI testing.
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS:
			{
				HPVector2D position = (HPVector2D)msg.obj;
				if (CldRoute.getNumOfMulRoute() > 1) {
					int idxCondition = CldRoute.hitMultRouteTest(
							Math.round(position.x),
							Math.round(position.y), 10, CldMapApi.getZoomLevel());
					if(idxCondition > 0){
						int index = CldRoute.getMulRouteindex(idxCondition);
						//是否点击了某条路线
						if(curSelectPathIndex==index){
							if (isPortrait) {
								CldRoute.selectMulRoute(curSelectPathIndex);
								if (CldMapApi.isWholeRoute()) {
									CldMapApi.cancelWholeRoute();
								}
								CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_BrowserValue");
								Intent scan_intent = new Intent();
								scan_intent.setClass(getActivity(), CldNaviCtx.getClass("A21"));
								scan_intent.putExtra("name", "驾车路线");
								scan_intent.putExtra("type", 1);
								HFModesManager.createMode(scan_intent);
							}	
						} else {
							setSelectPathBtn(index);
						}
						return;
					}
				}
				// Otherwise a POI label is hit-tested at the tap; a missing label or a zero x or y
				// coordinate is treated as a tap on empty map, which clears selections, hides the
				// drop marker and collapses the panel.
				HPDefine.HPLPoint pt = new HPDefine.HPLPoint();
				pt.x = (long)position.x;
				pt.y = (long)position.y;
				HPMapAPI.HPMdPoiLabel poiInfoO = new HPMapAPI.HPMdPoiLabel();
				CldNvBaseEnv.getHpSysEnv().getMapView().hittestPoiLabel(pt, poiInfoO);
				if (poiInfoO ==null || poiInfoO.getPoint() == null || poiInfoO.getPoint().x == 0 || poiInfoO.getPoint().y == 0) {
					CldNRPoiSearchUtil.resumeSelectNRHot(true);//取消选点
					CldDNPoiSearchUtil.resumeSelectNRHot(true);
					CldWaterManager.setVisible(false);
					showViaPoint(false);
					return;
				}
				// A found label is re-sent as MSG_ID_MAP_SINGLE_PRESS_POI so the POI case below
				// handles it the same way for every mode that listens.
				HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS_POI, poiInfoO, null);
				break;
			}
			// The lookup supplies only the district name; the map then slides to the label point,
			// and when the drop marker animation starts the card is built from the label's own
			// name, type code and coordinates.
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS_POI:
			{
				CldWaterManager.setVisible(true);
				CldNRPoiSearchUtil.resumeSelectNRHot(true);//取消选点
				CldDNPoiSearchUtil.resumeSelectNRHot(true);
				final HPMdPoiLabel poiInfo = (HPMdPoiLabel) msg.obj;
				final HPWPoint poiPoint = poiInfo.getPoint();
				CldMapApi.setMapCursorMode(1);
		
				CldPoiSearchUtil.getPoiInforByPoint(PositionType.POSITION_ALL, poiPoint, getContext(), false, new PisitionListener() {
					
					@Override
					public void onPisitionCallBack(final PositionInfor mPositionInfor,boolean isSuccessGet) {
						CldModeUtils.smoothMoveMap(CldModeBaseA2.this, CldMapApi.getBMapCenter(), poiPoint, true, new ISmoothMoveMapListener() {
							
							@Override
							public void onMoveEnd(HPWPoint targetPoint) {
								CldWaterManager.setWaterPos(targetPoint, new ICldMapAnimationListener() {
									
									@Override
									public void onAnimationStart(CldMapAnimation map) {
										PositionInfor posInfo = new PositionInfor();
										posInfo.poiX = poiPoint.x;
										posInfo.poiY = poiPoint.y;
										posInfo.districtName = mPositionInfor.districtName;
										posInfo.poiName = poiInfo.wstrName;
										posInfo.typeCode = (int) poiInfo.ulTypeCode;
										CldModeBaseA2.this.showSinglePoi(posInfo);
									}

									@Override
									public void onAnimationRepeat(CldMapAnimation map) {
										
									}
									
									@Override
									public void onAnimationEnd(CldMapAnimation map) {
										
										
									}
								});
							}
						});
					}
				},true,false);
				break;
			}
			// An obj of 1 recalculates from start to destination with no via points, passing the
			// stored corp and task ids; any other value recalculates with the current via-point
			// list. Preference and the remaining flags are the same in both calls.
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_NEED_REFRESH:
			{
				if(msg.obj != null&&(Integer)msg.obj==1){
					CldDriveRouteUtil.calRoute(CldRoute.getStart(), CldRoute.getDestination(),null, null,CldRoutePreUtil.getPreference(), 3, true,false,
							CldDriveRouteUtil.mLCorpid,CldDriveRouteUtil.mLTaskid);
				}else{
					CldDriveRouteUtil.calRoute(CldRoute.getStart(), CldRoute.getDestination(),CldDriveRouteUtil.getFramePassedList(), null,CldRoutePreUtil.getPreference(), 3, true,false);
				}
			}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
				//开始计算路线
				CldUiRouteUtil.showCalStartToast(CldModeBaseA2.this);
				break;
			// When via point 0 is valid, the voice prompt reports it added only if a long press or
			// near-route click started the plan, and near-route results are cleared. Otherwise a
			// pending delete gets the deletion prompt. Each flag is cleared as it is used.
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
			{
				if (CldRouteUtis.checkRPPoint(CldRoute.getPass(0))) {
					if (isLongPressAction) {
						isLongPressAction = false;
						CldNRPoiSearchUtil.setPassMarker(null);
						CldModeUtils.PlayVoice("已将"+CldRoute.getPass(0).uiName+"设为途经点,已重新计算路线", -1);
					} else if(isClickNrAction){
						isClickNrAction = false;
						CldModeUtils.PlayVoice("已将"+CldRoute.getPass(0).uiName+"设为途经点,已重新计算路线", -1);
					}
					HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_NR_CLEAR_SEARCH_RESULT, null, null);
				}else{
					if (isdelete) {
						isdelete = false;
						CldModeUtils.PlayVoice("已为您删除此途经点，已重新计算路线", -1);
						CldNRPoiSearchUtil.setPassMarker(null);
					}
				}
				CldWaterManager.setVisible(false);
				updatePathCard();
				showViaPoint(false);
				// Whole-route view is cancelled before it is shown again, so the map is re-fitted
				// to the newly planned route with the current rectangle.
				if(CldMapApi.isWholeRoute()){
					CldMapApi.cancelWholeRoute();
				}
				CldMapApi.showWholeRoute(wholeRouteLeftP, wholeRouteTopP, wholeRouteWidthP, wholeRouteHeightP);
				CldProgress.cancelProgress();
				onUpdate();
				// Project type 2 also refreshes the start and end labels from the new plan.
				if(CldNvBaseEnv.getProjectType() == 2){
					HFLabelWidget startPoint = getLabel(WIDGET_ID_LBL_STARTPOINT);
					HFLabelWidget endPoint = getLabel(WIDGET_ID_LBL_ENDPOINT);
					startPoint.setText(CldRoute.getStart().uiName);
					endPoint.setText(CldRoute.getDestination().uiName);
				}
				
				break;
			}
			// Clears all via-point flags so a later successful plan does not speak a prompt for
			// this failed attempt.
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
				isLongPressAction = false;
				isClickNrAction = false;
				isdelete = false;
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				updatePathCard();
				break;
			// All three flags are cleared and then one is set: 1 marks a long press, 2 a
			// near-route click, 3 a delete; any other value leaves all three false.
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_PASS_ACTION:
			{
				isLongPressAction=false;
				isClickNrAction=false;
				isdelete=false;
				Integer action = (Integer) msg.obj;
				switch (action) {
				case 1:
					isLongPressAction=true;
					break;
				case 2:
					isClickNrAction=true;
					break;
				case 3:
					isdelete=true;
					break;
				default:
					break;
				}
				break;
			}
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_START:
				CldUiRouteUtil.showCalStartToast(CldModeBaseA2.this);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_SUCCESS:
				//路线计算成功
				CldProgress.cancelProgress();
				CldUiRouteUtil.changeResultMode(getCurrentMode(),1);
				break;
			// Without a network only the network toast is shown. Otherwise, when the bus route
			// should become a walk, a walking route is planned instead; if neither applies, the
			// no-route toast is shown.
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_FAIL:
				CldProgress.cancelProgress();
				if (!CldPhoneNet.isNetConnected()) {
					ToastDialog.showToast(getContext(),
									getContext().getResources().getString(R.string.common_network_abnormal));
					break;
				}
				if (CldBusRouteUtil.isBusRouteToWalk(CldModeBaseA2.this.sysEnv, CldRoute.getStart(),
						CldRoute.getDestination())) {
					CldWalkRouteUtil.calWalkRoute(CldRoute.getStart(), CldRoute.getDestination());
					break;
				}
				ToastDialog.showToast(getContext(),
								getContext().getResources().getString(R.string.routeplan_no_line));
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_START:
				//开始计算步行路线
				CldUiRouteUtil.showCalStartToast(CldModeBaseA2.this);
				break;
			// A successful walking plan opens the walking-route screen CldModeA6.
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_SUCESS:
				CldProgress.cancelProgress();
				HFModesManager.createMode(CldModeA6.class);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_FAIL:
				CldUiRouteUtil.showWalkFailToast(getContext(), msg);
				break;
			// The marker's "nr_type" (0 when absent) chooses the hotspot group and marker list.
			// The card opens at the first list entry equal to the clicked marker; if none matches,
			// nothing is shown.
			case CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK_NR:
			{
				CldDNPoiSearchUtil.resumeSelectNRHot(true);
				CldWaterManager.setVisible(false);
				operatePassedType = -1;
				MapMarker mark1 = (MapMarker)msg.obj;
				int type = mark1.getBundle().getInt("nr_type", 0);
				String tag = CldNRPoiSearchUtil.getTag(type);		
				CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(tag, mark1);
				ArrayList<Overlay> markLst = CldNRPoiSearchUtil.getMapMarkLst(type);
				for (int i = 0; i < markLst.size(); i++) {
					if(mark1.equals(markLst.get(i))){
						rSPoiUtil.showPoi(0, markLst, i);
						showViaPoint(true);
						break;
					}
				}
				break;
			}
			// Every marker position in the group is collected for zooming, and index ends as the
			// last entry equal to the clicked marker. The map is zoomed to fit all of them only
			// when the near-route page layer is hidden.
			case CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK_DN:
			{
				//点击点状路网poi点
				CldWaterManager.setVisible(false);
				ArrayList<HPDefine.HPWPoint> poiList = new ArrayList<HPWPoint>();
				final MapMarker markt = (MapMarker)msg.obj;
				CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(
						"dn_park", markt);
				final int type1 = markt.getBundle().getInt(
						"dn_type");
				ArrayList<Overlay> markLst1 = CldDNPoiSearchUtil
						.getMapMarkLst(type1);
				int index = -1;
				for (int i = 0; i < markLst1.size(); i++) {
					if (markt.equals(markLst1.get(i))) {
						index = i;
					}
					poiList.add(markLst1.get(i).getPosition());
				}
				if(index != -1){
					if(!getLayer(CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_NR_PAGE).getVisible()){
						CldMapApi.zoomProperScal(poiList, HFModesManager
								.getScreenWidth(), HFModesManager
								.getScreenHeight(), true, 8);
						for(HPWPoint p:poiList){
							CldLog.i("A2", "x:"+p.x+"y:"+p.y);
						}
						CldMapSurround.drawScal();
					}
					rSPoiUtil.showPoi(1, markLst1, index);
					showViaPoint(true);
				}
			
				break;
			}
			// In portrait only, the current index is committed and the route browser opens with
			// type 1; landscape ignores the tap.
			case CldModeUtils.CLDMessageId.MSG_ID_MAPMARK_CLICK_START:
				if (isPortrait) {
					CldRoute.selectMulRoute(curSelectPathIndex);
					if (CldMapApi.isWholeRoute()) {
						CldMapApi.cancelWholeRoute();
					}
					CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_BrowserValue");
					Intent scan_intent = new Intent();
					scan_intent.setClass(getActivity(), CldNaviCtx.getClass("A21"));
					scan_intent.putExtra("name", "驾车方案");
					scan_intent.putExtra("type", 1);
					HFModesManager.createMode(scan_intent);
				}
				break;
			// If a via-point marker exists, its position and the name of via point 0 are posted
			// straight to the card. Otherwise the via point is looked up, and the result is posted
			// only when it has a district id above 0.
			case CldModeUtils.CLDMessageId.MSG_ID_MAPMARK_CLICK_PASS:
			{
				// 显示途经点信息
				CldNRPoiSearchUtil.resumeSelectNRHot(true);
				CldDNPoiSearchUtil.resumeSelectNRHot(true);
				CldWaterManager.setVisible(false);
				operatePassedType = 0;
				MapMarker passMark = CldNRPoiSearchUtil.getPassMarker();
				if (CldNRPoiSearchUtil.getPassMarker() != null) {
					PositionInfor mPositionInfor = new PositionInfor();
					mPositionInfor.poiName = CldRoute.getPass(0).uiName;
					mPositionInfor.poiX = passMark.getPosition().x;
					mPositionInfor.poiY = passMark.getPosition().y;
					Message data = Message.obtain();
					data.what = MESSAGE_GET_POI_INFO;
					data.obj = mPositionInfor;
					mPositionInfor.poiName = CldRoute.getPass(0).uiName;
					mHandler.sendMessage(data);
				} else {
					CldPoiSearchUtil.getPoiInforByPoint(PositionType.POSITION_ALL, CldRoute.getPass(0).getPoint(), getContext(), false, new PisitionListener() {
						
						@Override
						public void onPisitionCallBack(PositionInfor mPositionInfor, boolean isSuccessGet) {
							if (mPositionInfor.districtId > 0) {
								Message msg = Message.obtain();
								msg.what = MESSAGE_GET_POI_INFO;
								msg.obj = mPositionInfor;
								mPositionInfor.poiName = CldRoute.getPass(0).uiName;
								mHandler.sendMessage(msg);
							}
						}
					},true,false);
				}
				CldMapController.getInstatnce().updateMap(true);
				break;
			}
			// Same as the start-marker case but opens the browser with type 3.
			case CldModeUtils.CLDMessageId.MSG_ID_MAPMARK_CLICK_DESTINATION:
				if (isPortrait) {
					CldRoute.selectMulRoute(curSelectPathIndex);
					if (CldMapApi.isWholeRoute()) {
						CldMapApi.cancelWholeRoute();
					}
					CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_BrowserValue");
					Intent scan_intent = new Intent();
					scan_intent.setClass(getActivity(), CldNaviCtx.getClass("A21"));
					scan_intent.putExtra("name", "驾车方案");
					scan_intent.putExtra("type", 3);
					HFModesManager.createMode(scan_intent);
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_NR_CLEAR_SEARCH_RESULT:
				CldNRPoiSearchUtil.clearNearRouteData();
				CldMapController.getInstatnce().updateMap(true);
				showViaPoint(false);
				rSPoiUtil.updateNRBtnStatus(WIDGET_ID_BTN_NEARROUTE);
				break;
			// Opens mode F3 with type "2" and the isHaveLimit flag set.
			case CldModeUtils.CLDMessageId.MSG_ID_CREAT_MODE:
			{
				Intent intent = new Intent();
				intent.putExtra("type", "2");
				intent.putExtra("isHaveLimit", true);
				HFModesManager.addMode(intent, CldNaviCtx.getClass("F3"));
				break;
			}
			default:
				break;
			}
		}

	}
	
	/**
	 * Stores the index first, then recolours the time and distance labels, marks the buttons and
	 * highlights the route on the map, for two or three routes only; any other count just stores
	 * the index. Portrait and landscape use different highlight and grey colours. Example: index 2
	 * of 3 colours time2 and dis2, selects btn_path2 and greys the rest.
	 */
	protected void setSelectPathBtn(int index){
		int numOfMul = CldRoute.getNumOfMulRoute();
		final int light_green = isPortrait?Color.parseColor("#2962ff" ):Color.parseColor("#00c670" );
		final int time_dis_color_gray = isPortrait?Color.parseColor("#7fa1ff" ):Color.parseColor("#606e7b" );
		curSelectPathIndex =index;
		
		if (numOfMul == 2) { // 双路线展示
			HFButtonWidget btn_path1 = getButton(WIDGET_ID_TWO_BTN_PATH1);
			HFButtonWidget btn_path2 = getButton(WIDGET_ID_TWO_BTN_PATH2);
			final HFLabelWidget lbl_time1 = getLabel(WIDGET_ID_TWO_LBL_TIME1);
			final HFLabelWidget lbl_time2 = getLabel(WIDGET_ID_TWO_LBL_TIME2);
			final HFLabelWidget lbl_dis1  = getLabel(WIDGET_ID_TWO_LBL_DIS1);
			final HFLabelWidget lbl_dis2  = getLabel(WIDGET_ID_TWO_LBL_DIS2);
			// In the two-route layout a missing button returns before the map highlight; in the
			// three-route layout below, missing buttons skip only the recolouring.
			if (null == btn_path1 || null == btn_path2)
				return;
			((TextView) lbl_time1.getObject()).setTextColor(index == 1 ? light_green
					: time_dis_color_gray);

			((TextView) lbl_time2.getObject()).setTextColor(index == 2 ? light_green
					: time_dis_color_gray);
			
			((TextView) lbl_dis1.getObject()).setTextColor(index ==1?light_green:time_dis_color_gray);
			((TextView) lbl_dis2.getObject()).setTextColor(index ==2?light_green:time_dis_color_gray);
			btn_path1.setSelected(index == 1);
			btn_path2.setSelected(index == 2);
			CldRoute.highlightMulRoute(curSelectPathIndex);
			CldMapController.getInstatnce().updateMap(true);
		} else if (numOfMul == 3) { // 3路线展示
			HFButtonWidget btn_path1 = getButton(WIDGET_ID_THREE_BTN_PATH1);
			HFButtonWidget btn_path2 = getButton(WIDGET_ID_THREE_BTN_PATH2);
			HFButtonWidget btn_path3 = getButton(WIDGET_ID_THREE_BTN_PATH3);

			final HFLabelWidget lbl_time1 = getLabel(WIDGET_ID_THREE_LBL_TIME1);
			final HFLabelWidget lbl_time2 = getLabel(WIDGET_ID_THREE_LBL_TIME2);
			final HFLabelWidget lbl_time3 = getLabel(WIDGET_ID_THREE_LBL_TIME3);
			
			final HFLabelWidget lbl_dis1  = getLabel(WIDGET_ID_THREE_LBL_DIS1);
			final HFLabelWidget lbl_dis2  = getLabel(WIDGET_ID_THREE_LBL_DIS2);
			final HFLabelWidget lbl_dis3  = getLabel(WIDGET_ID_THREE_LBL_DIS3);
			
			if (null != btn_path1 && null != btn_path2 && null != btn_path3) {
				((TextView) lbl_time1.getObject()).setTextColor(index == 1 ? light_green
						: time_dis_color_gray);

				((TextView) lbl_time2.getObject()).setTextColor(index == 2 ? light_green
						: time_dis_color_gray);

				((TextView) lbl_time3.getObject()).setTextColor(index == 3 ? light_green
						: time_dis_color_gray);
				
				((TextView) lbl_dis1.getObject()).setTextColor(index == 1 ? light_green
						: time_dis_color_gray);

				((TextView) lbl_dis2.getObject()).setTextColor(index == 2 ? light_green
						: time_dis_color_gray);

				((TextView) lbl_dis3.getObject()).setTextColor(index == 3 ? light_green
						: time_dis_color_gray);
				
				btn_path1.setSelected(index == 1);
				btn_path2.setSelected(index == 2);
				btn_path3.setSelected(index == 3);
			}
			CldRoute.highlightMulRoute(curSelectPathIndex);
			CldMapController.getInstatnce().updateMap(true);
		}
	}
	
	/**
	 * Set when the back key's subtype-1 event arrives; the subtype-2 event acts only if it is set,
	 * then clears it.
	 */
	private boolean isClickBackDown = false;
	/**
	 * Runs lookup results and cancel requests on the handler's thread: POI info opens the
	 * single-POI card; cancel tears down the route view and returns to mode "A" in portrait or
	 * "A0" otherwise.
	 */
	final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_GET_POI_INFO:
				PositionInfor mPositionInfor = (PositionInfor) msg.obj;
				showSinglePoi(mPositionInfor);
				break;
			case MESSAGE_CANCEL_ROUTE:
				closeA2();
				HFModesManager
				.returnToMode(CldModeUtils.isPortraitScreen() ? "A"
						: "A0");
				break;
			default:
				break;
			}
		}
	};
	private static final int MESSAGE_CANCEL_ROUTE = 2;
	/**
	 * Redraws the map widget and the scale each time the screen updates.
	 */
	@Override
	protected boolean onUpdate() {
		mMapWidget.update(true);
		CldMapSurround.drawScal();
		return super.onUpdate();
	}
	
	/**
	 * Hides the shared layer, clears the stored call in CldNaviCtx and leaves whole-route view
	 * before closing.
	 */
	@Override
	protected boolean onClose() {
		CldModeUtils.hideALayer();
		CldNaviCtx.setmStdCall(null);
		if (CldMapApi.isWholeRoute()) { // 关闭时如果处于全程显示状态则隐藏
			CldMapApi.cancelWholeRoute();
		}

		return super.onClose();
	}
	
	/**
	 * Wraps one PositionInfor in a marker carrying it as data, expands the panel and shows entry 0
	 * of a one-item list, passing WIDGET_ID_LAYER_BOTTOM (2) where the hotspot cases pass 0 and 1.
	 */
	private void showSinglePoi(PositionInfor mPositionInfor) {
		MapMarker mark = new MapMarker();
		HPWPoint position = new HPWPoint();
		position.x = mPositionInfor.poiX;
		position.y = mPositionInfor.poiY;
		mark.setPosition(position);
		mark.setDataEx(mPositionInfor);
		showViaPoint(true);
		ArrayList<Overlay> markLst = new ArrayList<Overlay>();
		markLst.add(mark);
		rSPoiUtil.showPoi(WIDGET_ID_LAYER_BOTTOM, markLst, 0); // 显示fPoi点信息层
	}
	
	/**
	 * Commits the current index if no route is selected yet, so the chosen route remains after
	 * leaving. The zoom level is read before whole-route view is cancelled and the route data
	 * cleared, then restored. Building display is restored and the map is re-centred on the
	 * current location.
	 */
	protected void closeA2() {
		if (!CldRoute.isMulRouteSelected() && CldRoute.getNumOfMulRoute() > 0) { // 如果有多条路线需选择
			CldRoute.selectMulRoute(curSelectPathIndex);
		}
		int curLevel = CldMapApi.getZoomLevel();
		if (CldMapApi.isWholeRoute()) { // 关闭时如果处于全程显示状态则隐藏
			CldMapApi.cancelWholeRoute();
		}

		// 清除路线图数据
		CldRouteUtil.clearRouteData();

		// 恢复先前地图比例级
		CldMapApi.setZoomLevel(curLevel);

		// 恢复地图建筑显示
		CldModeUtils.switchMapShowCtrl(false);
		CldModeUtils.updateBuildShow(true);
		CldMapApi.setNMapCenter(CldLocator.getLocationPosition());
	}

	/**
	 * Consumes both back-key events so the base class never sees them. Waybill routes return to
	 * the waybill's mode; others switch the route plan mode with 0. Every other event returns
	 * false.
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEventArgument event) {
		// 捕获返回键消息用于关闭界面
		if (event.eventType == 1
				&& event.eventSubtype == 1) {

			HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
				isClickBackDown = true;
				return true;
			}
		}
		if (event.eventType == 1
				&& event.eventSubtype == 2) {

			HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
				if (isClickBackDown) {
					if (CldRoute.routeType == RouteType.WAYBILL) {
						closeA2();
						HFModesManager
						.returnToMode(CldWayBillUiUtil.getReturnMode());
					} else {
						closeA2();
						CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 0);
					}
				}
				isClickBackDown = false;
				return true;
			}
		}
		return false;
	}   

	/**
	 * Hides the drop marker and POI overlays; onResume turns POI visibility back on.
	 */
	@Override
	public void onPause() {
		CldWaterManager.setVisible(false);
		CldRSPoiUtil.changeVisible(false);
		super.onPause();
	}
	
	/**
	 * In landscape, showing lifts "layBottom" by the "layPage" height minus the "layToolbar"
	 * height. Example: mLayBottom 700, layer height 200, page 300, toolbar 100 gives top 300 when
	 * shown and 500 when hidden. Portrait only toggles the near-route POI view.
	 */
	private void showViaPoint(boolean isShow) {
		HFLayerWidget mLayToolBar = this.getLayer("layToolbar");
		if(!isPortrait){
			HFLayerWidget layBottom = this.getLayer("layBottom");
			HFWidgetBound mBound = layBottom.getBound();
			int moveHeight = this.getLayer("layPage").getBound().getHeight() -mLayToolBar.getBound().getHeight();
			if(isShow){
				mBound.setTop(mLayBottom -mBound.getHeight() -moveHeight);
			}else if(!isShow){
				mBound.setTop(mLayBottom - mBound.getHeight());
			}
			layBottom.setBound(mBound);
		}
		rSPoiUtil.showNRpoi(isShow);
		
	}

	/**
	 * Handles clicks on this screen's controls after the subclass hook and the common click
	 * handler have each declined.
	 */
	public class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		protected HMIOnCtrlClickListener() {
		}
		
		@Override
		public void onClick(HFBaseWidget sender) {
			if (onClickPrimary(sender)) {
				return;
			}
			if (CldModeUtils.onCommClickHandler(CldModeBaseA2.this, sender.getId(), CldNvBaseEnv.getHpSysEnv(), getResources(), getApplication())) {
				return;
			}
			
			switch (sender.getId()) {
			// The time button, toolbar image, detail button and switch button all open route
			// details.
			case WIDGET_ID_BTN_TIME:
			case WIDGET_ID_IMG_TOOLBAR:
			case WIDGET_ID_BTN_DETAIL:	
			case WIDGET_ID_BTN_REC:	
				gotoDetail();
				break;
				
			case WIDGET_ID_BTN_LEFT:
				if(CldRoute.routeType == RouteType.WAYBILL){
					closeA2();
					HFModesManager.returnToMode(CldWayBillUiUtil.getReturnMode());
				} else{
					closeA2();
					CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 0);
				}
				
				if(!hasClick){
					CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_NullValue");
				}
				
				break;

			// Closes the route view and returns to the home mode "A" in portrait or "A0"
			// otherwise.
			case WIDGET_ID_BTN_RIGHT:
				closeA2();
				CldModeUtils.hideALayer();
				HFModesManager.returnToMode(CldModeUtils.isPortraitScreen()?"A":"A0");
				if(!hasClick){
					CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_NullValue");
				}
				break;

			// The plan mode of the selected route is recorded for statistics, with a returned 100
			// stored as 1, and the selection is committed before guidance starts.
			case WIDGET_ID_BUTTON_STARTNAVI:
				CldNvStatistics.onEvent("eGoRoute_Event", "eGoRoute_NaviValue");
				//路线
				CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_NaviValue");
				
				CldNvStatistics.mCondition =
						CldRoute.getMulRouteSingleRoutePlanModeByIndex(curSelectPathIndex, CldRoutePreUtil.getAvoidBusy( ));
				if(100 == CldNvStatistics.mCondition){
					CldNvStatistics.mCondition = 1;
				}
				
				if (!CldRoute.isMulRouteSelected()
						&& CldRoute.getNumOfMulRoute() > 0) { // 如果有多条路线需选择
					CldRoute.selectMulRoute(curSelectPathIndex);
				}
				CldModeUtils.enterNaviGationMode(1);
				break;
			// Commits the selected route, then starts simulated guidance.
			case WIDGET_ID_BUTTON_EMUNAVI:
				if (!CldRoute.isMulRouteSelected()
						&& CldRoute.getNumOfMulRoute() > 0) { // 如果有多条路线需选择
					CldRoute.selectMulRoute(curSelectPathIndex);
				}
				CldModeUtils.enterSimulateMode(CldModeBaseA2.this);
				break;
			// Project type 1 opens F3A; other projects open Y10_1 with from = 1.
			case WIDGET_ID_BUTTON_PREFERENCE: {// 方案选择
				if (CldNvBaseEnv.getProjectType() == 1) {
					Intent intent = new Intent(getContext(), CldNaviCtx.getClass("F3A"));
					intent.putExtra("type", "1");
					HFModesManager.addMode(intent, CldNaviCtx.getClass("F3A"));
					break;
				}
				Intent intent = new Intent(getContext(), CldNaviCtx.getClass("Y10_1"));
				intent.putExtra("type", "1");
				intent.putExtra("from", 1);
				HFModesManager.addMode(intent, CldNaviCtx.getClass("Y10_1"));
				break;
			}
			// The selection is committed only when routes exist, none is selected yet and the plan
			// option has bit value 8 set.
			case CldModeUtils.CldCommCtrlId.COMMON_BTN_NEARROUTE: {// 路线搜索
				if(CldRoute.getNumOfMulRoute() > 0 && !CldRoute.isMulRouteSelected()){
					if(8 == (CldRoute.getPlanOption() & 8)){
						CldRoute.selectMulRoute(curSelectPathIndex);
					}
				}
				CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_RoadSearchValue");
				break;
			}
			// Tapping the route that is already selected opens its details; tapping another
			// changes the index and asks the subclass to redraw the cards.
			case WIDGET_ID_TWO_BTN_PATH1: // 双路线
			case WIDGET_ID_THREE_BTN_PATH1: // 3路线
			{
				if (curSelectPathIndex == 1) {
					gotoDetail();
				} else {
					curSelectPathIndex = 1;
					updatePathCard();
				}
				
				break;
			}			
			case WIDGET_ID_TWO_BTN_PATH2: // 双路线
			case WIDGET_ID_THREE_BTN_PATH2: // 3路线
				
			{
				if (curSelectPathIndex == 2) {
					gotoDetail();
				} else {
					curSelectPathIndex = 2;
					updatePathCard();
				}

			
			}
			break;
			case WIDGET_ID_THREE_BTN_PATH3: // 3路线
			{
				
				if (curSelectPathIndex == 3) {
					gotoDetail();
				} else {
					curSelectPathIndex = 3;
					updatePathCard();
				}

				}
			break;
			default:
				break;
			}
			// Reached after every case, including the back and home buttons, which read the flag
			// before this point.
			hasClick = true;
		}
	}
	
	/**
	 * Commits the selection and leaves whole-route view before opening details: R11 in portrait,
	 * CldModeR111 in landscape.
	 */
	private void gotoDetail() {
		CldLog.i("A2", "CldRoute.getPlanOption()"
				+ CldRoute.getPlanOption());
		CldLog.i("A2",
				"(CldRoute.getPlanOption() & RoutePlanOption.OP_MULT)"
						+ (CldRoute.getPlanOption() & 8));
		if (!CldRoute.isMulRouteSelected()
				&& CldRoute.getNumOfMulRoute() > 0) { // 如果有多条路线需选择
			CldRoute.selectMulRoute(curSelectPathIndex);
		}
		if (CldMapApi.isWholeRoute()) {
			CldMapApi.cancelWholeRoute();
		}
		if (isPortrait) {
			Intent it = new Intent(getContext(), CldNaviCtx.getClass("R11"));
			HFModesManager.createMode(it);
		} else {

			Intent it = new Intent(getContext(), CldModeR111.class);
			HFModesManager.createMode(it);
		}
		
		CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_DetailValue");
		
	}

	/**
	 * Progress cancel callback: stops route planning, then posts MESSAGE_CANCEL_ROUTE so the
	 * handler closes the view and returns home.
	 */
	@Override
	public void onCancel() {
		CldDriveRouteUtil.cancleRoutePlan();
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MESSAGE_CANCEL_ROUTE);
		}
	}
	
	/**
	 * The first touch records the origin; later touches log the browse statistic once a move
	 * exceeds 20 pixels on either axis, for example from (100, 100) to (125, 105). The event
	 * always goes on to the base class.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mLoasPnt == null){
			mLoasPnt = new HPDefine.HPPoint();
		    mLoasPnt.setXY(event.getX(), event.getY());
		}else{
			if(!mbRecord){
				float fx = Math.abs(mLoasPnt.x - event.getX());
				float fy = Math.abs(mLoasPnt.y - event.getY());
				if(fx > 20 || fy > 20){
					CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_BrowserValue");
					mbRecord = true;
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
