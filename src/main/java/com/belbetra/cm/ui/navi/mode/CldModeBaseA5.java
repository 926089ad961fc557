/*
 * Runs a simulated navigation screen over a map widget, with the guide drawing supplied by a
 * subclass through getGuidePresenter. onInit prepares the map, guidance, voice and simulator
 * settings, and a private Handler then runs the start sequence in stages: pan to the route start,
 * a rotate and scale animation, then simulator start at NORMAL speed. Each simulator step posts
 * MSG_EMU_CONTINUE, which HMIOnMessageListener turns into onUpdate calls that redraw the map, the
 * layer visibility and the guide. The close button, the back key and a non-looping guide finish
 * all call oncloseA5, which restores the settings saved at entry. isAnimationWork blocks the speed
 * and close buttons and all gesture and key input while the start animation runs.
 */
package com.belbetra.cm.ui.navi.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.displayer.CldGuidePresenter;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.ui.route.util.CldRSPoiUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldNavigatorManager;
import com.belbetra.log.CldLog;
import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.anim.CldMapAnimationPresenter;
import com.belbetra.nv.anim.CldMapRotateScalBothAnimation;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.guide.simulate.SimulateListener;
import com.belbetra.nv.guide.simulate.SimulateSpeedLevel;
import com.belbetra.nv.guide.simulate.SimulateStatus;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.assist.CldMap3DRoadDispalyType;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPEmuAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;

import java.io.File;

/**
 * 模拟导航Mode
 * 
 */
public abstract class CldModeBaseA5 extends BaseHFModeFragment {

	/**
	 * Handles clicks for both the common controls and this mode's bound widgets. The common
	 * handler runs first, then the guide presenter, and the local switch runs only when neither
	 * consumed the click.
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			// 通用处理
			if (!CldModeUtils.onCommClickHandler(CldModeBaseA5.this, sender.getId(), mSysEnv, getResources(), getApplication())) {
				// A click consumed by the guide presenter redraws the screen and skips the switch
				// below.
				if (guidePresenter.onGuideWidgetClick(sender)){
					onUpdate();
					return ;
				}
				
				switch (sender.getId()) {
				// Cycles the speed SLOW to NORMAL to FASTEST and back to SLOW. It is ignored
				// during the start animation, because MSG_A1_NV_START_EMU sets NORMAL afterwards
				// and would overwrite the choice.
				case WIDGET_ID_BTN_SEE:// 速度
					if (isAnimationWork)
						return;
					if (CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.SLOW) {
						CldSimulate.getInstance().setSpeedLevel(SimulateSpeedLevel.NORMAL);
					} else if (CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.NORMAL) {
						CldSimulate.getInstance().setSpeedLevel(SimulateSpeedLevel.FASTEST);
					} else if (CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.FASTEST) {
						CldSimulate.getInstance().setSpeedLevel(SimulateSpeedLevel.SLOW);
					}
					updateEmuBtnStatus();
					break;
				case WIDGET_ID_BTN_PAUSE:// 暂停
					// Toggles pause, then reads the status back to pick the pause image, so the
					// icon matches the simulator's actual state. A status that is neither PAUSE
					// nor WORKING leaves the image unchanged.
					if (CldSimulate.getInstance().getSimulateStatus() == SimulateStatus.PAUSE) {
						CldSimulate.getInstance().resume();
					} else {
						CldSimulate.getInstance().pause();
					}
					HFImageListWidget imgPause = getImageList(WIDGET_ID_IMG_PAUSE);
					if ( CldSimulate.getInstance().getSimulateStatus() == SimulateStatus.PAUSE ){
						HFDynamicDrawable drawable = new HFDynamicDrawable(imgPause, 41870,false, null);
  			    	    imgPause.resetStateListDrawable(drawable, drawable, drawable, drawable);
					} else if ( CldSimulate.getInstance().getSimulateStatus() == SimulateStatus.WORKING){
						HFDynamicDrawable drawable = new HFDynamicDrawable(imgPause, 41860,false, null);
  			    	    imgPause.resetStateListDrawable(drawable, drawable, drawable, drawable);
					}
  			    	onUpdate();
					break;
				// Restores the saved state before leaving the mode. This case falls through to
				// default, which only returns.
				case WIDGET_ID_BTN_SHUT:// 关闭
					if (isAnimationWork)
						return;
					oncloseA5();
					HFModesManager.returnMode();
				default:
					return;
				}

			}
		}
	}

	/**
	 * Reacts to messages sent through HFModesManager. After the switch, every message that reaches
	 * the end of the switch is also offered to onHanderPrimaryMsg, which subclasses may override.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_FINISH:// 关闭导航
				// Teardown is deferred 600 ms through a5Handler, where MSG_A1_NV_FINISH_EMU
				// decides between closing and looping.
				a5Handler.sendEmptyMessageDelayed(MSG_A1_NV_FINISH_EMU, 600);
				break;
			case CldModeUtils.CLDMessageId.MSG_EMU_CONTINUE:/* 更新导航信息 */
				// Fired on each simulator step. In smooth mode the map redraws every step, but the
				// full onUpdate runs at most once per EMU_UPDATE_GUIDE_RATE. For example, with
				// steps at 0, 200, 400, 600 and 800 ms, only the 0 and 800 ms steps post
				// MSG_A5_UPDATE_GUIDE. Without smooth mode, every step posts it.
				HPGuidanceAPI.HPGDInfo gdInfo = guider.requestNewGuideInfomation();
				if(CldSimulate.getInstance().isUseSmoothMode()) {
					mMapWidget.update(true);
					long curTime = SystemClock.uptimeMillis();
					// guideUpdateCount being 0 makes the very first step always do a full update.
					if(guideUpdateCount == 0 || curTime - lastUpdateStartTime >= EMU_UPDATE_GUIDE_RATE) {
						lastUpdateStartTime = curTime;
						// Removing pending messages before sending collapses queued refreshes into
						// one.
						a5Handler.removeMessages(MSG_A5_UPDATE_GUIDE);
						a5Handler.sendEmptyMessage(MSG_A5_UPDATE_GUIDE);
						guideUpdateCount ++;
					} else {
						if(gdInfo != null) {
							CldGuideUtils.GuideSHOW guideShowtype = CldGuideUtils.getGuideType(gdInfo);
							// Between throttled refreshes only the guide layers are switched. In
							// landscape the full and half layers follow FULL_JVPIC and HALF_JVPIC,
							// in portrait the half layer covers every non-NORMAL type, and the
							// common layer shows only for NORMAL.
							if(!CldModeUtils.isPortraitScreen()){
								CldModeUtils.setLayerVisible(CldModeBaseA5.this , CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_JV_FULL, guideShowtype == CldGuideUtils.GuideSHOW.FULL_JVPIC);
								CldModeUtils.setLayerVisible(CldModeBaseA5.this , CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HALFJV, guideShowtype == CldGuideUtils.GuideSHOW.HALF_JVPIC);
							} else {
								CldModeUtils.setLayerVisible(CldModeBaseA5.this , CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HALFJV, guideShowtype != CldGuideUtils.GuideSHOW.NORMAL);
							}
							CldModeUtils.setLayerVisible(CldModeBaseA5.this , CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_C0MMON, guideShowtype == CldGuideUtils.GuideSHOW.NORMAL);
						} else {
							// Without guide info the step is dropped, and onHanderPrimaryMsg is
							// not reached for this message.
							return;
						}
					}
				} else {
					a5Handler.removeMessages(MSG_A5_UPDATE_GUIDE);
					a5Handler.sendEmptyMessage(MSG_A5_UPDATE_GUIDE);
				}
				
				break;
			case CldModeUtils.CLDMessageId.MSG_TILE_MAP_UPDATE:
			case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
				mMapWidget.update(true);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_CLOSE_3DBRIDGE: {
				// 更新交叉放入层
				CldMapApi.setSugRouteOverpassJVIsEnabled(false);
				onUpdate();
			}
				break;
			default:
				break;
			}
			
			if(onHanderPrimaryMsg(context, msg)){
				return;
			}
		}

	}

	/**
	 * Ids passed to bindControl and bindLayer. The layer ids 7 and 8 also appear as literals in
	 * autoChangeUI.
	 */
	private final int WIDGET_ID_BTN_SHUT = 1;// 关闭按钮
	private final int WIDGET_ID_BTN_PAUSE = 2;// 暂停按钮
	private final int WIDGET_ID_BTN_SEE = 3;// 模拟速度按钮
	private final int WIDGET_ID_IMG_PAUSE = 4;// 暂停动态图片
	private final int WIDGET_ID_IMG_SPEED = 5;// 模拟速度图片

	private final int WIDGET_ID_IMG_TOOLBAR_BG = 6;// 底部工具条背景
	private final int WIDGET_ID_LAY_BOTTOM = 7;// 底部工具条
	private final int WIDGET_ID_LAY_TOOLBAR = 8;// 底部工具条
	
	private final int WIDGET_ID_IMG_INFO_BG = 9;
	private final int WIDGET_ID_LBL_AFTERWORDS = 10;
	private final int WIDGET_ID_IMG_DREECTIONS = 11;

	private HPSysEnv mSysEnv = null;
	private HFMapWidget mMapWidget = null;

	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	/**
	 * Layer visibility settings captured in initData and reapplied by changeKRTmc(true).
	 */
	private boolean isRcEventOpen = false;
	private boolean isKFellowOpen = false;
	private boolean isTmcOpen = false;
	/**
	 * TMC voice setting at entry, restored by oncloseA5.
	 */
	private boolean enterA5IsPlayTmc = false;
	private boolean isAnimationWork = false;
	/**
	 * Center of the whole-route view, captured in initData.
	 */
	private HPDefine.HPWPoint wholeRouteCenter;
	/**
	 * Map angle view before entry, restored by oncloseA5.
	 */
	private int enterA5BeforeMapViewMode;

	/**
	 * Start sequence messages run in the order START, START_DELAY, START_EMU. FINISH_EMU ends the
	 * simulation and UPDATE_GUIDE triggers one onUpdate.
	 */
	private final int MSG_A1_NV_START = 2;
	private final int MSG_A1_NV_START_DELAY = 3;
	private final int MSG_A1_NV_START_EMU = 4;
	private final int MSG_A1_NV_FINISH_EMU = 5;
	private final int MSG_A5_UPDATE_GUIDE = 6;
	/**
	 * Minimum gap in milliseconds between full updates in smooth mode.
	 */
	private final int EMU_UPDATE_GUIDE_RATE = 800;
	private int guideUpdateCount = 0;
	private long lastUpdateStartTime = 0;
	/**
	 * Set from the emuLoop marker file. When true, the finish message does not close the mode.
	 */
	private boolean isLoop = false;
	/**
	 * Set when the finish message closes the mode, so that onResume leaves the mode again if it is
	 * shown later.
	 */
	private boolean shouldReturn = false;
	
	protected CldGuidePresenter guidePresenter;
	
	/**
	 * Obtained in initData and destroyed at the end of oncloseA5.
	 */
	CldGuider guider;

	@Override
	protected String getModeName() {
		return "A5.lay";
	}

	@Override
	protected boolean onInit() {

		// Controls are bound first, because initData reads the speed widgets through their bound
		// ids.
		initControls();
		
		initData();

		initLayers();
		
		// With smooth mode off, every simulator step leads to a full onUpdate.
		CldSimulate.getInstance().setUseSmoothMode(false);
		
		// Loop mode is switched on purely by the presence of an emuLoop file under the app path.
		File loopFile = new File(CldNaviCtx.getAppPath() + "/emuLoop");
		isLoop = loopFile.exists();
		CldSimulate.getInstance().setLoop(isLoop);
		//设置模拟导航的时间间隔
		HPEmuAPI emuApi = CldNvBaseEnv.getHpSysEnv().getEmuAPI();
		HPEmuAPI.HPEmuUserSettings emuUsrSetting = new HPEmuAPI.HPEmuUserSettings();
		// Read, modify, write: only b14Interval is changed, and the other emulator settings are
		// kept.
		emuApi.getUserSettings(emuUsrSetting);
		emuUsrSetting.b14Interval = 200;
		emuApi.setUserSettings(emuUsrSetting);
		CldLog.i("A5","isLoop:" + isLoop);
		CldSimulate.getInstance().setSimulateListener(new SimulateListener() {
			@Override
			public void onNeedRenewGuide() {
				// Routes the step through the modes manager so that it reaches
				// HMIOnMessageListener as MSG_EMU_CONTINUE.
				HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_EMU_CONTINUE, null, null);
			}
		});
		
		this.setOnMessageListener(new HMIOnMessageListener());
		changeKRTmc(false);
		// Route show mode 1 applies during simulation, and oncloseA5 resets it to 0.
		CldRoute.setRouteShowMode(1);
		//处理TMC语音
		enterA5IsPlayTmc = getPlayTmc();
		if(enterA5IsPlayTmc) {
			this.setPlayTmc(false);
		}
		int dayNight = CldNvSetting.getNaviDayNightMode();
		// A mode of 0 runs the day/night check, 1 forces render mode 2, and any other value leaves
		// rendering as is. oncloseA5 sets render mode 1.
		if (dayNight == 0) {
			CldModeUtils.checkDayNight(true);
		} else if( dayNight == 1 ){
			CldMapSetting.setMapRenderMode( 2 );
		}
		
		HFBaseWidget component = CldModeUtils.findWidgetById(HFModesManager.getCurrentMode(), CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_IMG_BGHALFJV);
		if(component != null) {
			// Bounds passed to CldMapUpdateListener here are cleared by clearBounds in oncloseA5.
			CldMapUpdateListener.setmHaldJvBound(component.getBound());
		}
		// In landscape the full-view bound sits below the title image. With a title at top 0,
		// height 40 and width 300, and jvFull at left 10 with height 200, the result is top 40,
		// left 10, width 300, height 160.
		if(!CldModeUtils.isPortraitScreen()){
			HFImageWidget titleFull = getImage("imgBGNJvRdInfo1");
			HFImageWidget jvFull = getImage("imgBGHalfJv1");
			if(component != null && jvFull != null){
				HFWidgetBound bt = titleFull.getBound();
				HFWidgetBound bjvFull = jvFull.getBound();
				HFWidgetBound b = new HFWidgetBound();
				b.setTop(bt.getTop()+bt.getHeight());
				b.setLeft(bjvFull.getLeft());
				b.setWidth(bt.getWidth());
				b.setHeight(bjvFull.getHeight()-bt.getHeight());
				CldMapUpdateListener.setmFullJvBound(b);
			}
			
		}
		
		return super.onInit();
	}
	
	 @Override
	 protected boolean onReEnter() {
	  // onPause re-shows the traffic layers, so re-entry hides them again.
	  changeKRTmc(false);
	  return super.onReEnter();
	 }
	
	private void changeKRTmc(boolean isShow) {
		// false hides all three layers, and true restores the values read at entry.
		if(!isShow) {
			CldKclanUtil.setKFellowVisible(false);
			CldKclanUtil.setRcEventVisible(false);
			CldKclanUtil.setTmcVisible(false);
		} else {
			CldKclanUtil.setKFellowVisible(isKFellowOpen);
			CldKclanUtil.setRcEventVisible(isRcEventOpen);
			CldKclanUtil.setTmcVisible(isTmcOpen);
		}
	}
	
	private void initData() {
		guider = CldGuide.getNavigator();
		CldUiGuideUtil.setmCurrentCity("");// init
		CldUiGuideUtil.setmStartCity("");
		CldGuide.setNaviRefreshType(1);
		
		CldMapApi.setMapCursorMode(1);
		
		isRcEventOpen = CldKclanSetting.isViewRcEventOpen();
		isKFellowOpen = CldKclanSetting.isViewKFellowOpen();
		isTmcOpen = CldKclanSetting.isViewTmcOpen();
		
		enterA5BeforeMapViewMode = CldMapApi.getMapAngleView();
		mMapWidget = getMapWidget();
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
		
		guidePresenter = getGuidePresenter();
		guidePresenter.createGuideDisplayer(this);
		
		// Shows the whole route only to capture its zoom and center, then leaves whole-route mode
		// while keeping that framing for the start pan.
		if(!CldMapApi.isWholeRoute()) {
			CldMapApi.showWholeRoute();
		}
		
		int scalIndex = CldMapApi.getZoomLevel();
		wholeRouteCenter = CldMapApi.getBMapCenter();
		
		if(CldMapApi.isWholeRoute()) {
			CldMapApi.cancelWholeRoute();
		}
		
		CldMapApi.setZoomLevel(scalIndex);
		CldMapApi.setBMapCenter(wholeRouteCenter);
		
		CldMapApi.setSugRouteOverpassJVIsEnabled(false);

		CldGuide.setJvVisible(false);
		CldNvSetting.setMute(false);

		CldMapApi.set3DRoadnameDisplayType(CldMap3DRoadDispalyType.UPRIGHT);
		// Entry forces angle view 0. The start animation later applies the navigator angle view,
		// and close restores the saved one.
		CldMapApi.setMapAngleView(0);
		
		// The start sequence begins after 1 second.
		a5Handler.sendEmptyMessageDelayed(MSG_A1_NV_START, 1000);
		
		// Initial button state matches the NORMAL speed set when the simulator starts.
		HFImageListWidget imgSpeed = getImageList(WIDGET_ID_IMG_SPEED);
		HFButtonWidget speedBtn = getButton(WIDGET_ID_BTN_SEE);
		HFDynamicDrawable drawable = new HFDynamicDrawable(imgSpeed, 41820,false, null);
	    imgSpeed.resetStateListDrawable(drawable, drawable, drawable, drawable);
	    speedBtn.setText("中速");
	}
	
	/**
	 * Image and label follow the current speed level. Any other level leaves both unchanged.
	 */
	private void updateEmuBtnStatus() {
		HFImageListWidget imgSpeed = getImageList(WIDGET_ID_IMG_SPEED);
		HFButtonWidget speedBtn = getButton(WIDGET_ID_BTN_SEE);
		
		if(CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.SLOW) {
			HFDynamicDrawable drawable = new HFDynamicDrawable(imgSpeed, 41810,false, null);
			imgSpeed.resetStateListDrawable(drawable, drawable, drawable, drawable);
			speedBtn.setText("低速");
		}
		
		if(CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.NORMAL) {
			HFDynamicDrawable drawable = new HFDynamicDrawable(imgSpeed, 41820,false, null);
			imgSpeed.resetStateListDrawable(drawable, drawable, drawable, drawable);
			speedBtn.setText("中速");
		}
		
		if(CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.FASTEST) {
			HFDynamicDrawable drawable = new HFDynamicDrawable(imgSpeed, 41830,false, null);
			imgSpeed.resetStateListDrawable(drawable, drawable, drawable, drawable);
			speedBtn.setText("高速");
		}
	}

	@Override
	protected boolean initControls() {
		CldModeUtils.initCommonControls(CldModeBaseA5.this, mClickListener);

		// 设置控件监听器
		setListener(mClickListener);

		// 控件id与控件名字的对应关系
		bindControl(WIDGET_ID_BTN_SHUT, "btnShut");// 关闭
		bindControl(WIDGET_ID_BTN_SEE, "btnSee");// 速度
		bindControl(WIDGET_ID_BTN_PAUSE, "btnSuspended");
		bindControl(WIDGET_ID_IMG_PAUSE, "imgSuspended");//暂停
		bindControl(WIDGET_ID_IMG_SPEED, "imgSee");//速度
		
		bindControl(WIDGET_ID_IMG_INFO_BG, "imgInformationBg");
		bindControl(WIDGET_ID_LBL_AFTERWORDS, "lblAfterwards");
		bindControl(WIDGET_ID_IMG_DREECTIONS, "imgDirection2");
		// The information widgets bound above are hidden for this mode.
		this.getImage(WIDGET_ID_IMG_INFO_BG).setVisible(false);
		this.getLabel(WIDGET_ID_LBL_AFTERWORDS).setVisible(false);
		getImage(WIDGET_ID_IMG_DREECTIONS).setVisible(false);
		
		// The toolbar background is bound only in portrait, which is the only branch of
		// autoChangeUI that touches it.
		if (CldModeUtils.isPortraitScreen()) {
			bindControl(WIDGET_ID_IMG_TOOLBAR_BG, "imgBGToolbar");//底部工具条背景
		}
		
		HFImageWidget pnaviLay = getImage("imgBGInformation");		
		HFWidgetBound mMapBoundportrait = pnaviLay.getBound();		
		CldMapUpdateListener.setmMapBoundportrait(mMapBoundportrait);
	
		return false;

	}

	@Override
	protected boolean initLayers() {

		bindLayer(WIDGET_ID_LAY_BOTTOM, "layBottom", true);
		bindLayer(WIDGET_ID_LAY_TOOLBAR, "layToolbar", true);	

		return false;
	}

	@Override
	public boolean onUpdate() {
		// Redraw order is map, widget visibility, guide from the latest navigation info, then
		// scale.
		mMapWidget.update(true);
		autoChangeUI();
		guidePresenter.refreshAndDrawGuide(guider.getNavigationInfomation());
		CldMapSurround.drawScal();
		return super.onUpdate();
	}
	
	protected abstract CldGuidePresenter getGuidePresenter();
	
	/**
	 *@category 自动切换UI 
	 */
	private void autoChangeUI() {
		//自动切换UI/
		boolean isPlayJVPic = CldGuide.isDisplayJvPic();
		// Hotspots are not drawn while the bridge view is passed.
		CldHotSpotManager.getInstatnce().isDrawHotSpot = !CldGuide.isPassBridgeJv();
		if (CldModeUtils.isPortraitScreen()) {
			CldModeUtils.setLayerVisible(CldModeBaseA5.this, WIDGET_ID_LAY_BOTTOM,
					!CldGuide.isPassBridgeJv());
			CldModeUtils.setLayerVisible(CldModeBaseA5.this, WIDGET_ID_LAY_TOOLBAR,
					!CldGuide.isPassBridgeJv());
			CldModeUtils.setWidgetVisible(CldModeBaseA5.this, WIDGET_ID_BTN_SEE, true);
			CldModeUtils.setWidgetVisible(CldModeBaseA5.this, WIDGET_ID_BTN_SHUT, true);
			CldModeUtils.setWidgetVisible(CldModeBaseA5.this, WIDGET_ID_IMG_TOOLBAR_BG, true);
		} else {
			
			HPGuidanceAPI.HPGDInfo gdInfo = guider.getNavigationInfomation();
			// Without guide info or its view data, landscape returns before changing any
			// visibility.
			if(gdInfo == null) return;
			HPGuidanceAPI.HPGDJV jv = gdInfo.getJv();
			if(jv == null)return;
			
			// Toolbar layers hide when the picture is shown with view type 3 or while passing the
			// bridge view.
			if ((CldGuide.isDisplayJvPic() && jv.eType == 3)
					|| CldGuide.isPassBridgeJv()) {
				CldModeUtils.setLayerVisible(CldModeBaseA5.this,
						7, false);
				CldModeUtils.setLayerVisible(CldModeBaseA5.this, 8, false);
			} else {
				CldModeUtils.setLayerVisible(CldModeBaseA5.this, 7, true);
				CldModeUtils.setLayerVisible(CldModeBaseA5.this, 8, true);
			}
			
			
			// Buttons and scale hide whenever the picture shows or the bridge view is passed.
			CldModeUtils.setWidgetVisible(
					CldModeBaseA5.this, WIDGET_ID_BTN_SEE,
					!isPlayJVPic && !CldGuide.isPassBridgeJv());
			CldModeUtils.setWidgetVisible(
					CldModeBaseA5.this, WIDGET_ID_BTN_SHUT,
					!isPlayJVPic && !CldGuide.isPassBridgeJv());
			CldModeUtils.setWidgetVisible(
					CldModeBaseA5.this, CldModeUtils.CldCommCtrlId.COMMON_IMG_SCAL,
					!isPlayJVPic && !CldGuide.isPassBridgeJv());
			CldModeUtils.setWidgetVisible(
					CldModeBaseA5.this, CldModeUtils.CldCommCtrlId.COMMON_LBL_SCAL,
					!isPlayJVPic && !CldGuide.isPassBridgeJv());
		}
	}

	@Override
	public void onResume() {

		// Leaves again if the finish message already closed this mode while it was not visible.
		if (shouldReturn) {
			shouldReturn = false;
			HFModesManager.returnMode();
		}
		
		CldRSPoiUtil.changeVisible(true);

		// Keeps the screen on while this mode is visible, and onPause clears the flag.
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onResume();
	}

	@Override
	public void onPause() {
		CldRSPoiUtil.changeVisible(false);
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Restores the user's traffic layers while this mode is in the background.
		changeKRTmc(true);
		super.onPause();
	}
	
	@Override
	protected boolean onClose() {
		changeKRTmc(true);
		return super.onClose();
	}
	
	int posBtnTopSrc = -1;

	/**
	 * Undoes the entry settings. The presenter is destroyed first and the guider last, after the
	 * simulator has stopped.
	 */
	private void oncloseA5() {
		guidePresenter.destory();
		if (CldMapApi.isWholeRoute()) {
			CldMapApi.cancelWholeRoute();
		}
		CldMapSetting.setMapRenderMode(1);
		CldMapApi.setSugRouteOverpassJVIsEnabled(false);
		CldGuide.setJvVisible(true);

		CldMapApi.set3DRoadnameDisplayType(CldMap3DRoadDispalyType.NORMAL);
		CldMapAnimationPresenter.clearAllAnimation();
		CldMapApi.setMapAngleView(enterA5BeforeMapViewMode);
		CldSimulate.getInstance().stop();
		CldRoute.setRouteShowMode(0);
		CldGuideRecord.getInStance().setOverPass(false);
		CldMapUpdateListener.clearBounds();
		
		CldGuide.setNaviRefreshType(1);
		// Of the three layer flags, only RcEvent is written back to the settings here.
		CldKclanSetting.setViewRcEventOpen(isRcEventOpen);
		this.setPlayTmc(enterA5IsPlayTmc);
		guider.doDestroy();
		Toast.makeText(CldNvBaseEnv.getAppContext(), "已结束模拟导航", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Read, modify, write of the voice settings, so only blTmc changes.
	 */
	private void setPlayTmc(boolean blTmc) {
		HPGuidanceAPI hpgdApi=CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		HPGuidanceAPI.HPGDVoiceSettings voiceSet=new HPGuidanceAPI.HPGDVoiceSettings();
		hpgdApi.getVoiceSettings(voiceSet);
		voiceSet.blTmc=blTmc;
		hpgdApi.setVoiceSettings(voiceSet);
	}
	

	private boolean getPlayTmc() {
		HPGuidanceAPI hpgdApi=CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		HPGuidanceAPI.HPGDVoiceSettings voiceSet=new HPGuidanceAPI.HPGDVoiceSettings();
		hpgdApi.getVoiceSettings(voiceSet);
		return voiceSet.blTmc;
	}

	/**
	 * 捕获手势事件和按键事件
	 */
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument e) {
		// 如果正在进行动画过程不接受手势或者按键事件反馈
		if (isAnimationWork) {
			return true;
		}
		if (e.eventType == 1 && e.eventSubtype == 2) {
			// Only events of type 1 with subtype 2 are read as key events.
			HPWidgetEvent.HPWidgetKeyArgument ke = e.getKeyEventArgs();
			switch (ke.keyCode) {
			case KeyEvent.KEYCODE_BACK:// 返回键
				// Back closes the simulation but still passes the event to the base class.
				oncloseA5();
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:// 音量+键
			case KeyEvent.KEYCODE_VOLUME_DOWN:// 音量-键
				// Volume keys redraw the screen and are consumed.
				onUpdate();
				return true;
			default:
				break;
			}
		}
		return super.onMessageProc(e);
	}
	
	/**
	 * Subclass hook that sees each message after this mode's handling. The default handles
	 * nothing.
	 */
	protected boolean onHanderPrimaryMsg(Context context, Message aMsg) {
		return false;
	}

	/**
	 * Runs the start sequence stages and the finish and update messages on the main looper.
	 */
	private Handler a5Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_A1_NV_START:// 启动导航流程
				isAnimationWork = true;
				// Pans from the current center to the route start. The next stage is scheduled 200
				// ms after the pan ends.
				CldModeUtils.smoothMoveMap(CldModeBaseA5.this,CldMapApi.getBMapCenter() ,
						CldRoute.getStart().getPoint() , true , new CldModeUtils.ISmoothMoveMapListener() {
							
							@Override
							public void onMoveEnd(HPDefine.HPWPoint targetPoint) {
								a5Handler.sendEmptyMessageDelayed(MSG_A1_NV_START_DELAY, 200);
							}
						} );
				break;
			case MSG_A1_NV_START_DELAY:
			{
				int scalIndex = CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex();
				int orgAngle = CldMapApi.getMapRotationAngle();
				CldMapApi.setCarDir(orgAngle);
				HPMapView pMapView = sysEnv.getMapView();
				HPMapAPI.HPMapCarIconInfo carIconInfo = new HPMapAPI.HPMapCarIconInfo();
				pMapView.getCarIconInfo(true , false , carIconInfo);
				// For angle view 2 the target is (iCarDir - 90 + 360) % 360, so iCarDir 30 gives
				// 300. Any other view uses iCarDir directly.
				int targetAngle = CldNavigatorManager.getNavigatorAngleView()==2?(carIconInfo.iCarDir-90+360) %360:(int)carIconInfo.iCarDir;
				CldMapApi.setMapAngleView(CldNavigatorManager.getNavigatorAngleView());
				CldMapRotateScalBothAnimation bs = new CldMapRotateScalBothAnimation(orgAngle, targetAngle,scalIndex,2);
				
				bs.mListener = new CldMapAnimation.ICldMapAnimationListener(){

					@Override
					public void onAnimationEnd(CldMapAnimation animation) {
						// When the animation ends, the overpass view is enabled, the simulator
						// start is scheduled and input is unblocked.
						CldMapApi.setMapCursorMode(0);
						CldMapApi.setSugRouteOverpassJVIsEnabled(true);
						CldGuide.setJvVisible(true);
						a5Handler.sendEmptyMessageDelayed(MSG_A1_NV_START_EMU, 200);
						isAnimationWork = false;
					}

					@Override
					public void onAnimationRepeat(CldMapAnimation animation) {
						
					}

					@Override
					public void onAnimationStart(CldMapAnimation animation) {
						// The start announcement is spoken as the animation begins.
						CldModeUtils.PlayVoice(CldModeUtils.getEmuNvStartText(guider.getNavigationInfomation()),-1);
					}
					
				};
				bs.start(0);
				break;
			}
			case MSG_A1_NV_START_EMU:
				// Starts only if A5 is still the current mode, so leaving during the animation
				// prevents the start.
				if ("A5".equals(HFModesManager
						.getCurrentMode().getName()) ) {
					
					CldSimulate.getInstance().start();
					CldSimulate.getInstance().setSpeedLevel(SimulateSpeedLevel.NORMAL);
					updateEmuBtnStatus();
					onUpdate();
				}
				break;
			case MSG_A1_NV_FINISH_EMU:
				// In loop mode the message is ignored and handleMessage returns without calling
				// super.
				if(!isLoop) {
					oncloseA5();
					shouldReturn = true;
					HFModesManager.returnMode();
				} else {
					return;
				}
				break;
			case MSG_A5_UPDATE_GUIDE:
				onUpdate();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
