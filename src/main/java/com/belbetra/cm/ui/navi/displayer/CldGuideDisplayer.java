/*
 * Binds the guidance widgets and layers of a navigation mode fragment and redraws them from the
 * current guidance info. prepare binds controls and then layers. drawGuide is also called on each
 * flicker tick from CldGuideFlickerDisplayer. It first runs updateGuideUI, which sets layer
 * visibility and records whether the first junction pin moved. It then draws either the half
 * junction-view panel or the normal panel through CldGuideDrawer. The fields gdInfo, laneDrawer,
 * gpsLocProgressBar and flickerDisplayer are shared across these steps, and an optional plugin
 * listener is called at the end of each stage so it can add to what was drawn.
 */
package com.belbetra.cm.ui.navi.displayer;

import android.graphics.Canvas;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPLocAPI;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class  CldGuideDisplayer{
	public BaseHFModeFragment pobjMode;
	
	/**
	 * Last seen position of the first junction pin. It starts at (0,0) and destroy resets it to
	 * (0,0), so a first pin lying exactly at (0,0) is not reported as a change.
	 */
	private HPDefine.HPWPoint lastGuidePos = new HPDefine.HPWPoint();
	/**
	 * Result of the most recent comparison in updateGuideUI, exposed through
	 * getIsGuidePointChange; it is true only for the one update in which the pin moved, and the
	 * next update sets it back unless the pin moves again.
	 */
	private AtomicBoolean isGuidePointChange = new AtomicBoolean(false);
	/**
	 * Guidance snapshot read by every draw method; taken from CldGuide at construction and
	 * replaced whenever updateGuide is called.
	 */
	public HPGuidanceAPI.HPGDInfo gdInfo 					= CldGuide.getGdInfo(false);
	
	/**
	 * Read by the lane draw-after callback and by drawGuide without a null check, so it must be
	 * assigned before the first guide draw.
	 */
	protected CldGuideLineDrawer laneDrawer;
	/**
	 * Cancelled in drawGuide for mode A1 and queried by isGpsLocProgressBarTurnning without null
	 * checks, so it must be assigned before either runs.
	 */
	protected CldGuideGpsLocProgressBar gpsLocProgressBar;
	/**
	 * Taken once from the fragment at construction and attached only to the hide-junction-view
	 * button and the half junction-view background image.
	 */
	public HFBaseWidget.HFOnWidgetClickInterface listener;
	
	/***************************************扩展流程******************************************************************************************************/	
	public CldGuideDisplayPluginListener guideDisplayPluginListener;
	/**
	 * Drives the blinking direction arrow; while its status is 2, each draw method passes its
	 * frame counter to drawFlickDirection instead of drawing the plain arrow.
	 */
	protected CldGuideFlickerDisplayer flickerDisplayer;
	
	
	public CldGuideDisplayer(BaseHFModeFragment pobjMode){
		this.pobjMode = pobjMode;
		// Read once here, so a listener the fragment installs later is not picked up by the
		// widgets bound in initControls.
		listener = pobjMode.getWidgetClickListener();
		
		// Created in the constructor, so it exists before prepare runs; destroy stops it.
		flickerDisplayer = new CldGuideFlickerDisplayer(this);
		
	}
	
	public void setGuideDisplayPluginListener(	CldGuideDisplayPluginListener guideDisplayPluginListener ){
		this.guideDisplayPluginListener = guideDisplayPluginListener;
	}
	
	
	public boolean getIsGuidePointChange() {
		return isGuidePointChange.get();
	}
		
	/**
	 * Controls must be bound before layers. Each step ends by calling the plugin listener, so a
	 * plugin has to be set before prepare to receive these hooks.
	 */
	public void prepare(){
		initControls();
		initlayers();
	}
	

	/**
	 * Returns false when the fragment has no name, binding nothing and not calling the plugin. For
	 * mode A5 the satellite icon and satellite count get false for both trailing flags, where
	 * other modes pass true.
	 */
	protected boolean initControls(){
		String curName = pobjMode.getName();
		if (curName == null) {
			return false;
		}
		
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_DIS, pobjMode, "lblKmDistance",			null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_DISALONG, pobjMode, "lblNextRoad1",			null, false, true);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_ROADNAME, pobjMode, "lblNextRoad",			null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_ROADNAMEALONG, pobjMode, "lblAnterograde",			null, false, true);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_IMG_MULT, pobjMode, "imgMute",				null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_NEXT_DIRECTION, pobjMode, "imgDirection",			null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_BG, pobjMode, "imgBGInformation",		null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_BTN_BG, pobjMode, "btnInformation", 		null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_SATELLITE, pobjMode, "imgSatellite",			null, !pobjMode.getName().equals("A5"), !pobjMode.getName().equals("A5"));
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_SATELLITE_NUM, pobjMode, "lblStarNum",				null, !pobjMode.getName().equals("A5"), !pobjMode.getName().equals("A5"));
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_BTN_HIDEJV, pobjMode, "btnClose",				listener);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_GPS_OPEN, pobjMode, "lblOpen",				null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_GPS_TIP, pobjMode, "lblPosition",			null);
		// Remaining distance is bound only outside A5, and remaining time only outside A5 and in
		// landscape.
		if(!curName.equals("A5")){
			CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_REMAINDISTANCE, pobjMode, "lblDistance",			null);
			if(!CldModeUtils.isPortraitScreen()){
				CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_RAMIAN_TIME, pobjMode, "lblTime",				null);
			}
		}
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_CITY, pobjMode, "lblCity",				null);
		CldModeUtils.initLayer	(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LAY_CITY, pobjMode, "layCity",				false);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_INFO_BG, pobjMode, "imgInformationBg",		null, false, true);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_AFTERWORDS, pobjMode, "lblAfterwards",			null, false, true);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_DREECTIONS, pobjMode, "imgDirection2",			null, false, true);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_REGIONSPEEDLIMIT_IMG_INFO_BG, pobjMode, "imgSpeed",				null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_REGIONSPEEDLIMIT_LBL_AVERSPEED, pobjMode, "lblOn",					null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_REGIONSPEEDLIMIT_LBL_LIMITSPEED, pobjMode, "lblUnder",				null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_IMG_BGHALFJV, pobjMode, "imgBGHalfJv",			listener);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_PGB_PROGRESS, pobjMode, "pgbJVProgress",			null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_LBL_NEXTROAD, pobjMode, "lblJVName",				null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_LBL_NEXT_DIS, pobjMode, "lbljvdis",				null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_IMG_DIRECITON, pobjMode, "imgNext",				null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_IMG_LANE, pobjMode, "imgJVLane",				null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_CAMERA, pobjMode, "imgCamera",				null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_PGB_CAMERA_PROGRESS, pobjMode, "pgbProgress",			null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_LANE, pobjMode, "imgLane_Information",	null);
		
		// In A1 and A5, one shared callback paints laneDrawer over both the normal and the
		// junction-view lane images after each image draws itself. laneDrawer is read at draw
		// time, not when the callback is created.
		if (curName.equals("A1") || curName.equals("A5")){
			HFBaseWidget.HFOnWidgetDrawAfterInterface laneDrawerInterface = new HFBaseWidget.HFOnWidgetDrawAfterInterface() {

				@Override
				public boolean onDrawAfter(HFBaseWidget laneWidget, Canvas canvas) {
					laneDrawer.draw(canvas);
					return false;
				}
			};

			// Either lane image may be absent from the layout, so each is checked before the
			// callback is attached.
			HFImageWidget lanImg = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_LANE);
			if (lanImg != null) {
				lanImg.setOnDrawAfterListener(laneDrawerInterface);
			}
			
			HFImageWidget lanJVImg = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_IMG_LANE);
			if (lanJVImg != null) {
				lanJVImg.setOnDrawAfterListener(laneDrawerInterface);
			}
		}
		
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE1_DIS, pobjMode, "lblDistance1",null);
		// Service names 1 and 2 are bound only in portrait, while all three service distances are
		// bound in every orientation.
		if(CldModeUtils.isPortraitScreen()){
			CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE1_NAME,pobjMode, "lblHighSpeed1",null);
			CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE2_NAME, pobjMode,"lblHighSpeed2",null);
			
		}
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE2_DIS, pobjMode,"lblDistance2",null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE3_DIS, pobjMode,"lblDistance3",null);
		
		// The plugin runs after every control above is bound, so it can look any of them up.
		if (guideDisplayPluginListener != null) {
			guideDisplayPluginListener.initControls(this);
		}
		return true;
	}

	/**
	 * Binds each guide layer with false as the last flag. The half junction-view layer is looked
	 * up after initLayer has registered it, so the empty click listener can be set on it.
	 */
	protected boolean initlayers(){
		CldModeUtils.initLayer	(CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HALFJV, pobjMode, "layHalfJv",			false);
		CldModeUtils.initLayer	(CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_C0MMON, pobjMode, "layInformation",		false);
		CldModeUtils.initLayer	(CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_REGIONSPEEDLIMIT, pobjMode, "laySpeed",			false);
		
		// swallows clicks on the junction view layer
		View.OnClickListener clickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		
		HFLayerWidget jvLay=CldModeUtils.findLayerById(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HALFJV);
		jvLay.setOnClickListener(clickListener);
		CldModeUtils.findLayerById(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_C0MMON);
		
		CldModeUtils.initLayer	(CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_LANE, pobjMode, "layLane_Information",	false);
		CldModeUtils.initLayer	(CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_JV_LANE, pobjMode, "layJVLane",			false);
		CldModeUtils.initLayer	(CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HIGHWAY_SERVICE, pobjMode, "layService",			false);
		CldModeUtils.initLayer	(CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_CAMERA, pobjMode, "layCamera",			false);

		if (guideDisplayPluginListener != null) {
			guideDisplayPluginListener.initlayers(this);
		}
		return true;
	}
	
	//////////////////////////////////////////////////////导航数据变更/////////////////////////////////////////////////////////////////////////////////////////////////
	
	protected void updateGuide(HPGuidanceAPI.HPGDInfo gdInfo){
		// Only stores the snapshot; nothing changes on screen until drawGuide runs.
		this.gdInfo = gdInfo;
	}
	
	/**
	 * Returns without any change when the mode or guidance info is null, when there is no junction
	 * info, or when the location API is unavailable. In those cases the previous layer visibility
	 * and the change flag stay as they were.
	 */
	protected void updateGuideUI(){
		if (pobjMode != null && gdInfo != null) {
			HPLocAPI locApi = CldNvBaseEnv.getHpSysEnv().getLocAPI();
			HPGuidanceAPI.HPGDJV jv = gdInfo.getJv();
			if(jv == null) {
				return ;
			}
			if (locApi != null) {
				// Pin 0 is compared with lastGuidePos. Example: last (100, 200) and pin at (100,
				// 201) sets the flag to true and stores (100, 201); the next update with the same
				// pin sets it to false.
				HPGuidanceAPI.HPGDPinInfo curGuidepoint = jv.getPinInfo(0);
				if(isGuidePointChange(curGuidepoint)){
					isGuidePointChange.set(true);
					lastGuidePos.x = curGuidepoint.getPoint().x;
					lastGuidePos.y = curGuidepoint.getPoint().y;
				}else{
					isGuidePointChange.set(false);
				}
				
				boolean isHighWay = locApi.isHighWay();
				
				// Filtering runs only on a highway with no junction picture, and it runs before
				// getServiceList reads gdInfo for the service layer below.
				if (isHighWay &&!CldGuide.isDisplayJvPic()) {
					 CldGuide.filterNoNameICJCSA(gdInfo);
				}
				
				// The service layer needs all three of these: a highway, no junction picture, and
				// at least one entry in the service list.
				CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HIGHWAY_SERVICE, isHighWay && !CldGuide.isDisplayJvPic()
						&& CldGuideUtils.getServiceList(gdInfo).size()>0);
				boolean b5NumOfLanes = jv.b5NumOfLanes>0;
				
				// Both lane layers need more than zero lanes and no pass-bridge junction view.
				// They differ only on isDisplayJvPic, so at most one of them is shown at a time.
				CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_LANE, b5NumOfLanes&& !CldGuide.isDisplayJvPic() && !CldGuide.isPassBridgeJv());
				CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_JV_LANE, b5NumOfLanes&& CldGuide.isDisplayJvPic() && !CldGuide.isPassBridgeJv());
				CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_BTN_HIDEJV, CldGuide.isDisplayJvPic());
				
				// These four calls reverse what CldGuideGpsLocProgressBar.start shows and hides.
				CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_GPS_OPEN, false);	//大图连续路口widget暂时都不显示
				CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_GPS_TIP, false);
				CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_DIS, true);
				CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_ROADNAME, true);
								
				if (guideDisplayPluginListener != null) {
					guideDisplayPluginListener.updateGuideUI(this);
				}
			}
		}
	}
	
	public boolean isGpsLocProgressBarTurnning(){
		return gpsLocProgressBar.isWorking();
	}
	//////////////////////////////////////////////////////////绘制导航信息///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	protected boolean drawGuide() {
		// Returns false and draws nothing when there is no mode, while a route is being planned or
		// replanned, or when the guidance info or mode name is missing. It returns true after any
		// drawing.
		if (pobjMode == null) {
			return false;
		}

		if (CldRoute.isYawingReplanningRoute()||CldRoute.isPlanningRoute()) {
			return false;
		}
		String curModeName = pobjMode.getName();

		if (gdInfo == null || curModeName == null) {
			return false;
		}
		
		// A1 定位未完成时，不绘制导航信息
		if (curModeName.equals("A1")){
			// Until location is marked finished, A1 shows only the unlocated view. The call in
			// which GPS first becomes valid cancels the spinner and marks location finished, but
			// it still draws the unlocated view; the full panel appears from the next call. The
			// plugin gets stage 1 here and stage 2 after a full draw.
			if(!CldGuideRecord.getInStance().isLocFInish()){
				if(CldLocator.isGpsValid()){
					 gpsLocProgressBar.cancle();
					 CldGuideRecord.getInStance().setLocFInish(true);
				}
				if(guideDisplayPluginListener!= null){
					guideDisplayPluginListener.drawGuide(this,1);
				}
				CldGuideDrawer.drawUnLoc(pobjMode, gdInfo);
				return true;
			}else{
				// Once location is finished, the spinner is cancelled on every A1 draw.
				gpsLocProgressBar.cancle();
			}
		}
		// Layer visibility and the guide-point flag are updated before anything is drawn in this
		// call.
		updateGuideUI();
		
		laneDrawer.update();
		
		// Only one panel is drawn per call: the half junction view when a junction picture is
		// displayed, otherwise the normal view.
		if(CldGuide.isDisplayJvPic()){
			drawHalfJVGuideInfo(pobjMode, gdInfo);
		}
		else{
			drawNormalGuideInfo(pobjMode, gdInfo);
		}
		
		CldGuideDrawer.drawCityName(pobjMode);
		CldGuideDrawer.drawRegionSpeedLimitCamra(pobjMode, gdInfo);
		
		if(guideDisplayPluginListener != null){
			guideDisplayPluginListener.drawGuide(this,2);
		}
		return true;
	}
	
	/**
	 * Passes variant 0 to each CldGuideDrawer call. Remaining distance and time are drawn only in
	 * A1, and highway services only when the location API reports a highway.
	 */
	public void drawNormalGuideInfo(HFModeWidget pobjMode,HPGuidanceAPI.HPGDInfo gdInfo ) {
		if (pobjMode == null) {
			return ;
		}
		String curModeName = pobjMode.getName();
		
		if(gdInfo == null || curModeName == null){
			return ;
		}

		//画出起点终点
		CldGuideDrawer.drawNormalStart(pobjMode);
		//画出当前路口距离
		CldGuideDrawer.drawNexCrossDistance(0, pobjMode, gdInfo);
		// 绘制行进方向
		if(flickerDisplayer.getStatus() == 2){
			CldGuideDrawer.drawFlickDirection(0,pobjMode,gdInfo,flickerDisplayer.getFlickFrame());
		}
		else {
			CldGuideDrawer.drawNormalDirection(0,pobjMode,gdInfo);
		}
		
		// 绘制路名
		CldGuideDrawer.drawNextCrossRoadName(0, pobjMode, gdInfo ,false);
		
		if (curModeName.equals("A1")){
			CldGuideDrawer.drawRemainDistanceAndTime(pobjMode,gdInfo);
		}
		
		CldGuideDrawer.drawNormalMuitImg(pobjMode);

		HPLocAPI locApi = CldNvBaseEnv.getHpSysEnv().getLocAPI();
		if (locApi != null) {
			boolean isHighWay = locApi.isHighWay();
			if(isHighWay){
				CldGuideDrawer.drawHighWayService(pobjMode,gdInfo);
			}
			
		}
		
	}

	/**
	 * Uses variant 2 for each CldGuideDrawer call and ends with drawHalfJVProgress given true,
	 * where the half view passes false.
	 */
	public void drawFullJVGuideInfo(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo gdInfo) {
		if (pobjMode == null) {
			return ;
		}
		
		String curModeName = pobjMode.getName();
		if(gdInfo == null || curModeName == null){
			return ;
		}
		
		// 绘制行进方向
		if(flickerDisplayer.getStatus() == 2){
			CldGuideDrawer.drawFlickDirection(2,pobjMode,gdInfo,flickerDisplayer.getFlickFrame());
		}
		else {
			CldGuideDrawer.drawNormalDirection(2,pobjMode,gdInfo);
		}
		
	
		//画出当前路口距离
		CldGuideDrawer.drawNexCrossDistance(2, pobjMode, gdInfo);
		// 绘制箭头
		if(flickerDisplayer.getStatus() != 2){
			CldGuideDrawer.drawNormalDirection(2, pobjMode, gdInfo);
		}

		// 绘制路名
		CldGuideDrawer.drawNextCrossRoadName(2, pobjMode, gdInfo ,false);

		//绘制半图进度条
		CldGuideDrawer.drawHalfJVProgress(pobjMode,gdInfo,true);
	}

	/**
	 * Uses variant 1 for each CldGuideDrawer call and draws the progress bar with false. Remaining
	 * distance and time are drawn only in A1.
	 */
	public void drawHalfJVGuideInfo(HFModeWidget pobjMode, HPGuidanceAPI.HPGDInfo gdInfo) {
		if (pobjMode == null) {
			return ;
		}

		String curModeName = pobjMode.getName();
		
		if(gdInfo == null || curModeName == null){
			return ;
		}
		

		//画出当前路口距离
		CldGuideDrawer.drawNexCrossDistance(1, pobjMode, gdInfo);

		// 绘制行进方向
		if(flickerDisplayer.getStatus() == 2){
			CldGuideDrawer.drawFlickDirection(1,pobjMode,gdInfo,flickerDisplayer.getFlickFrame());
		}
		else {
			CldGuideDrawer.drawNormalDirection(1,pobjMode,gdInfo);
		}
		// 绘制路名
		CldGuideDrawer.drawNextCrossRoadName(1, pobjMode, gdInfo ,false);

		//绘制半图进度条
		CldGuideDrawer.drawHalfJVProgress(pobjMode,gdInfo,false);
		
		if(curModeName.equals("A1")){
			CldGuideDrawer.drawRemainDistanceAndTime(pobjMode,gdInfo);
		}
	}
	
	/**
	 * Whether the given guide point differs from the last recorded one.
	 * @param curGuidepoint
	 * @return
	 */
	private boolean isGuidePointChange(HPGuidanceAPI.HPGDPinInfo curGuidepoint) {
		// A null pin counts as unchanged; otherwise the result is true when either coordinate
		// differs. This method does not store the new position; updateGuideUI does.
		if (curGuidepoint != null) {
			HPDefine.HPWPoint pt = curGuidepoint.getPoint();
			final long x1 = pt.x;
			final long y1 = pt.y;
			final long x2 = lastGuidePos.x;
			final long y2 = lastGuidePos.y;
			if (x2 != x1 || y1 != y2)
			{
				return true;
			}
		}
		return false;
	}
	
	/// 销毁
	protected void destroy(){
		
		// 将 hash  记录的路口点初始化
		lastGuidePos.x = 0;
		// After this reset, the first pin that updateGuideUI sees counts as a change unless it
		// lies at (0,0).
		lastGuidePos.y = 0;
		isGuidePointChange.set(false);
		
		// Removes pending flicker ticks, so no further drawGuide calls are posted by the flicker
		// handler.
		flickerDisplayer.destroy();
		
		// With the plugin cleared, later init and draw calls skip every plugin hook.
		guideDisplayPluginListener = null;
	}
	
	
	public CldGuideGpsLocProgressBar getGpsLocProgressBar(){
		return  gpsLocProgressBar;
	}
	
}
