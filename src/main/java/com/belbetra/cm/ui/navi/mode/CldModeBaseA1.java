/*
 * Abstract base fragment for the turn-by-turn guidance screen, which shows the moving map, guide
 * panels, traffic light bar and near-route POI results while a route is being followed. onInit
 * builds state in a fixed order (initData, initMapView, initLayers, initControls, initAfter), and
 * changeOrientation tears the screen down and repeats the same chain. The private a1Handler runs
 * all timed work: the start animation, the automatic return to the absorbed view after RESETTIME
 * ms without user input, hiding the traffic tip, and cancelling the route. HMIOnMessageListener
 * reacts to guidance, route-planning and map messages and then passes them to the subclass through
 * onHanderPrimaryMsg. HMIOnCtrlClickListener sends a click first to onClickPrimary, then to the
 * common handler, the guide presenter and the local buttons. The flags isAbsorbInNv,
 * isMapAniWorking and isNvChangeScale are shared by all of these paths and decide whether a
 * redraw, key or click is acted on.
 */
package com.belbetra.cm.ui.navi.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.hotspots.CldSpot;
import com.belbetra.cm.ui.navi.displayer.CldGuidePresenter;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldPanelUtil;
import com.belbetra.cm.ui.navi.util.CldTrafficLight;
import com.belbetra.cm.ui.navi.util.CldTrafficTipUtil;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.ui.route.util.CldRSPoiUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.startup.util.CldCustomVerUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldNavigatorManager;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.BubbleTipsUtils;
import com.belbetra.cm.util.guide.CldGuideMessageManager;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.anim.CldMapAnimationPresenter;
import com.belbetra.nv.anim.CldMapRotateScalBothAnimation;
import com.belbetra.nv.anim.CldMapScaleAnimation;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.setting.CldSetting;
import com.belbetra.wifiap.WifiApOp;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类描述的是：导航模式基类
 */
public abstract class CldModeBaseA1 extends BaseHFModeFragment implements CldProgress.CldProgressListener

{
    /**
     * Log tag for this screen, the mode name checked by CldModeUtils.isCurrentMode before
     * a1Handler acts on any message, and the key for this screen's CldGuideMessageManager
     * instance.
     */
    protected static final String TAG_GUIDE_A1 = "A1";
    /**
     * Set to true for the whole of changeOrientation and cleared at its end or in its catch block.
     * While it is true, MSG_LOC_REFRESHED is dropped and onInit does not schedule
     * MSG_A1_OPENCHANGEORATION.
     */
    protected boolean isChangeOrationning;
    /**
     * The MSG_A1_SEND_WIFIAPOP case sets this to true after the first send, and this class never
     * clears it, so the hotspot info goes to the device at most once per instance.
     */
    protected boolean isShowWifiConnected;
    /**
     * Static, so one value is shared by every instance. changeOrientation saves the zoom level
     * here before rebuilding the screen and restores it afterwards.
     */
    protected static int zoomLevel = 2;
    /**
     * Map centre taken right after the whole-route view is shown. It is written back as the B map
     * centre, which is the start point of the smooth move to the car position.
     */
    protected HPDefine.HPWPoint wholeRouteCenter;

    /**
     * Ids local to this mode. initControls and initLayers bind them to layout names such as
     * "btnShut" and "layBottom", and getButton, getLayer and getImage look widgets up by them
     * afterwards.
     */
    protected final int WIDGET_ID_IMG_BGSEARCH = 1;
    protected final int WIDGET_ID_LARER_BOTTOM = 2;
    protected final int WIDGET_ID_IMG_SCALE = 3;
    protected final int WIDGET_ID_BTN_SHUT = 4;
    protected final int WIDGET_ID_BTN_SETUP = 5;
    protected final int WIDGET_ID_BTN_SEE = 6;    
    protected final int WIDGET_ID_BTN_CONTINUE = 7;
    protected final int WIDGET_ID_LAY_BL_PROMOTE = 8;
    protected final int WIDGET_ID_BTN_BL = 9;
    protected final int WIDGET_ID_IMG_BL = 10;
    protected final int WIDGET_ID_LAY_TOOLBAR = 11;   
    protected final int WIDGET_ID_IMG_REPOART = 12;
    protected final int WIDGET_ID_BTN_REPOART_CLOSE = 13;
    protected final int WIDGET_ID_BTN_REPOART_REFRESH = 14;
    protected final int WIDGET_ID_LBL_REPOART_TEXT = 15;
    //poi弹出
    protected final int WIDGET_ID_LAYER_POI = 16;
    protected final int WIDGET_ID_LAY_MIDDLE = 17;
    protected final int WIDGET_ID_APP_LAST = 18;
    
    
    
    /**
     * Bubble tip currently on screen. It is set when a guide bubble is shown and reset to null by
     * that bubble's dismiss listener; onPause and changeOrientation dismiss it if it is still
     * present.
     */
    protected PopupWindow popWin;
    
    public static final Runnable  Runnable= null;
    /**
     * One listener instance for every widget. onInit and initControls both register it, so
     * controls rebuilt on rotation use the same dispatcher.
     */
    protected HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    protected HPSysEnv mSysEnv = null;
    protected HFMapWidget mMapWidget = null;
    protected HPMapView mMapView = null;
    protected Resources mResource = null;

    /**
     * Holds the argument of the most recent enableAbsorbNv call. While it is true the middle
     * layer, zoom buttons and report button are hidden and the map follows the car in cursor mode
     * 0.
     */
    protected boolean isAbsorbInNv = false;
    /**
     * When true, MSG_A1_NV_GOIN_ABSORB first animates the zoom back to level 2 before absorbing.
     * Whole-route view, map dragging and near-route search results set it; enableAbsorbNv(false)
     * and the end of the zoom animation clear it.
     */
    protected boolean isNvChangeScale = false;

    /**
     * Message codes for a1Handler. clearMessage removes every one of them, so a code added here
     * must also be added there, or it can fire after close or rotation.
     */
    protected final int MSG_A1_NV_GOIN_ABSORB = 1;
    protected final int MSG_A1_NV_START_M = 2;
    protected final int MSG_A1_NV_AUTO_HIDE_TRAFFICTIP = 3;
    protected final int MSG_A1_NV_HIDE_BL_TIPS = 4;
    protected final int MSG_A1_GlINT_UPDATE = 5;
    protected final int MSG_A1_NV_START_DELAY = 6;
    protected final int MSG_A1_CHECK_CALLNAVIMSG = 7;
    protected final int MSG_A1_SEND_WIFIAPOP = 8;
    protected final int MSG_A1_UPDATE = 9;
    protected final int MSG_A1_CANCEL_ROUTE = 88;  
    protected final int MSG_A1_BACKFINISH = 10;
    protected final int MSG_A1_OPENCHANGEORATION = 11;
    /**
     * Entry type read from the "enterNaviGationType" extra. It is 1 when there are no extras; 1
     * delays the start animation by 500 ms, and 2 shows the whole route first and delays it by
     * 2500 ms. Bundle.getInt returns 0 for a missing key, and then onResume schedules no start
     * animation.
     */
    protected int actionType = 1;
    /**
     * Period in ms at which MSG_A1_GlINT_UPDATE posts itself again.
     */
    protected int glintTimeGap = 400;
    /**
     * True while the start rotation, a smooth map move or a zoom-back animation is running. While
     * it is set, the back key and the shut and see buttons do nothing, MSG_ID_MAP_UPDATE does not
     * redraw, and onUpdate skips drawing the scale.
     */
    protected boolean isMapAniWorking = false;
    /**
     * Idle time in ms before the screen returns to the absorbed view after the user drags, clicks
     * or opens the whole route.
     */
    private final int RESETTIME = 8000;

    /**
     * Set by MSG_ID_ROUTE_PLAN_PASS_ACTION (1 long press, 2 near-route click, 3 delete). Each flag
     * is read once on the next plan success to choose the spoken confirmation, and all are cleared
     * on plan failure.
     */
    protected boolean isLongPressAction = false;
    protected boolean isClickNrAction = false;
    protected boolean isdelete = false;
    /**
     * Landscape only: the last value passed to refreshContinueBtnStatus, read by
     * checkCanShowContinue.
     */
    protected boolean isShowContinue = false;
    /**
     * Set by the park and ignore messages. After the next successful plan the start text is spoken
     * again and both flags are cleared; a failed plan clears them without speaking.
     */
    protected boolean isSetPark = false;
    protected boolean isIgnore = false;
    /**
     * Passed to trafficLight.isShowLight together with isAbsorbInNv; this class only reads it.
     */
    protected boolean isNeedHideTmcLight = false;
    protected CldRSPoiUtil rSPoiUtil;
    protected CldTrafficLight trafficLight;
    /**
     * In portrait the prompt layer is shown only when this is not 3 and no junction picture is
     * displayed; this class only reads it.
     */
    protected int bl_status = 3;
    protected CldGuidePresenter guidePresenter;
    protected CldGuider guider;
    protected CldTrafficTipUtil trafficTipUtil;
    /**
     * Value of the KFellow setting when guidance started. changeKFellow writes it back on pause
     * and close, so the route preference only applies while this screen is in front.
     */
    private boolean isKFellowOpen = false;
    protected boolean isResume = false;
    private boolean isReturnStdApp = false;
    /**
     * Screen rectangle of the map area left visible by the info panel and toolbar, in pixels.
     * calWholeRect computes it; showWholeRoute and zoomScal fit map content into it.
     */
    int wholeRouteWidthP = 0;
    int wholeRouteHeightP = 0;
    int wholeRouteLeftP = 0;
    int wholeRouteTopP = 0;
    /**
     * Project type 2 hides the report button, skips the destination parking search and chooses the
     * alternative keycall guide text.
     */
    boolean isHY = CldNvBaseEnv.getProjectType() == 2 ? true : false;
    /**
     * Orientation of the screen when the user left for settings or report: 1 for portrait, 2 for
     * landscape. While it is set, changeOrientation ignores a request for the other orientation,
     * so the screen keeps the layout it was left in; the next orientation change that is accepted
     * resets it to 0.
     */
    protected volatile int isPortraitLeaveSignal = 0;

    /**
     * Subclass hook called before any shared click handling. Returning true skips the statistics
     * events, the common handler, the guide presenter and the local buttons.
     */
    protected abstract boolean onClickPrimary(HFBaseWidget sender);

    /**
     * Subclass hook called after the shared switch in HMIOnMessageListener. It is not reached for
     * messages whose case returns early, such as a single press that only hides the traffic tip.
     */
    protected abstract boolean onHanderPrimaryMsg(Context ctx, Message msg);

    @Override
    protected String getModeName() {

        return "A1.lay";
    }

    /**
     * The handler is created with the no-argument Handler constructor, so it is bound to the
     * looper of the thread that builds the fragment, and every timed step below runs there.
     */
    public CldModeBaseA1() {
        a1Handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Delayed messages that arrive after another mode has come to the front are
                // dropped here; super.handleMessage is skipped for them too.
                if (!CldModeUtils.isCurrentMode(TAG_GUIDE_A1))
                    return;
                switch (msg.what) {
                    // Returns the screen to the absorbed view: hides the continue button, closes
                    // the POI panel, resets a dragged cursor and absorbs, with a zoom animation
                    // first if one is needed.
                    case MSG_A1_NV_GOIN_ABSORB:
                        refreshContinueBtnStatus(false);
                        if (CldModeUtils.isShowPushUpLay() ||rSPoiUtil.isShow()){
                            rSPoiUtil.showNRpoi(false);
                            updateLayerPosition(false);
                        }
                        // Cursor mode 1 is the mode MSG_ID_MAP_MOVING switches to when the user
                        // drags; going back to 0 is needed before absorbing.
                        if (CldMapApi.getMapCursorMode() == 1) {
                            mMapView.setCursorMode(0);
                        }
                        if (!isAbsorbInNv) {
                            // 未吸边且比例尺不是2时，先缩放回2级再进入吸边
                            if (CldMapApi.getZoomLevel() != 2 && isNvChangeScale) {
                                // The break below keeps the immediate enableAbsorbNv call from
                                // running; absorbing happens in onAnimationEnd once the zoom has
                                // reached level 2.
                                CldMapScaleAnimation s = new CldMapScaleAnimation(CldMapApi.getZoomLevel(), 2);
                                s.mListener = new CldMapAnimation.ICldMapAnimationListener() {

                                    public void onAnimationStart(CldMapAnimation animation) {

                                    }

                                    public void onAnimationRepeat(CldMapAnimation animation) {

                                    }

                                    public void onAnimationEnd(CldMapAnimation animation) {

                                        enableAbsorbNv(true);
                                        onUpdate();
                                        isNvChangeScale = false;
                                    }
                                };
                                s.start(10);
                                break;
                            }
                            enableAbsorbNv(true);
                        }
                        break;
                    // First step of the start sequence. The start text is spoken only once per
                    // guide record, then the map slides from the B centre to the N centre, and
                    // MSG_A1_NV_START_DELAY follows 200 ms after the move ends.
                    case MSG_A1_NV_START_M:
                        isMapAniWorking = true;
                        if (!CldGuideRecord.getInStance().isPlayedNvStart()) {
                            CldVoiceApi.PlayVoice(CldModeUtils.GetNvStartText(guider.getNavigationInfomation()),
                                    -1);
                            CldGuideRecord.getInStance().setPlayedNvStart(true);
                        }
                        mSysEnv.getVoiceAPI().playGD();
                        CldModeUtils.smoothMoveMap(CldModeBaseA1.this, CldMapApi.getBMapCenter(),
                                CldMapApi.getNMapCenter(), true, new CldModeUtils.ISmoothMoveMapListener() {

                                    @Override
                                    public void onMoveEnd(HPDefine.HPWPoint targetPoint) {

                                        isMapAniWorking = false;
                                        a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_START_DELAY, 200);
                                    }
                                });
                        break;
                    case MSG_A1_NV_AUTO_HIDE_TRAFFICTIP:
                        a1Handler.removeMessages(MSG_A1_NV_AUTO_HIDE_TRAFFICTIP);
                        if (trafficTipUtil != null) {
                            trafficTipUtil.hide();
                        }
                        if (CldMapApi.getMapCursorMode() == 1) {
                            refreshContinueBtnStatus(false);
                            mMapView.setCursorMode(0);
                        }
                        break;
                    // Posts itself again every glintTimeGap ms; removing pending copies first
                    // keeps at most one queued.
                    case MSG_A1_GlINT_UPDATE:
                        if (!isMapAniWorking) {
                            CldMapApi.getMapCursorMode();
                        }
                        a1Handler.removeMessages(MSG_A1_GlINT_UPDATE);
                        a1Handler.sendEmptyMessageDelayed(MSG_A1_GlINT_UPDATE, glintTimeGap);
                        break;
                    // Second step of the start sequence: rotates from the current map angle to the
                    // car heading while animating the scale index to 2, linearly over 1000 ms.
                    case MSG_A1_NV_START_DELAY:
                        int scalIndex = CldNvBaseEnv.getHpSysEnv().getMapView().getScaleIndex();
                        int orgAngle = CldMapApi.getMapRotationAngle();
                        CldMapApi.setCarDir(orgAngle);
                        HPMapView pMapView = sysEnv.getMapView();
                        HPMapAPI.HPMapCarIconInfo carIconInfo = new HPMapAPI.HPMapCarIconInfo();
                        pMapView.getCarIconInfo(true, false, carIconInfo);
                        // With angle view 2 the car direction is shifted by -90 and wrapped: 30
                        // gives (30-90+360)%360 = 300, and 120 gives 30. Any other view uses the
                        // raw direction.
                        int i = CldNavigatorManager.getNavigatorAngleView() == 2 ? (carIconInfo.iCarDir
                                - 90 + 360)
                                % 360
                                : (int) carIconInfo.iCarDir;
                        CldMapApi.setMapAngleView(CldNavigatorManager.getNavigatorAngleView());
                        CldMapRotateScalBothAnimation rs = new CldMapRotateScalBothAnimation(orgAngle, i, scalIndex, 2);
                        rs.refreshRate = 10;
                        rs.mDuration = 1000;
                        rs.mInterpolator = new LinearInterpolator();
                        // Hot spots are hidden while the animation runs. At the end the start is
                        // marked finished, the overpass junction view is enabled again, the screen
                        // absorbs at once, the GPS prompt is queued if GPS is off, and
                        // MSG_A1_UPDATE redraws after 1 s.
                        rs.mListener = new CldMapAnimation.ICldMapAnimationListener() {

                            public void onAnimationStart(CldMapAnimation animation) {

                            	CldHotSpotManager.getInstatnce().isDrawHotSpot = false;
                            }

                            public void onAnimationRepeat(CldMapAnimation animation) {

                            }

                            public void onAnimationEnd(CldMapAnimation animation) {

                                isMapAniWorking = false;
                                CldGuideRecord.getInStance().isNvStartAnimationFinish = true;
                                CldMapApi.setSugRouteOverpassJVIsEnabled(true);
                                CldGuide.setJvVisible(true);
                                CldHotSpotManager.getInstatnce().isDrawHotSpot = true;
                                // 处理若动画过程中之前是手势，处理高速上的红绿灯等，
                                if (CldMapApi.getMapCursorMode() == 1) {
                                    mMapView.setCursorMode(0);
                                }
                                // 为了使第一次吸边回到二级比例尺
                                isNvChangeScale = false;
                                a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_GOIN_ABSORB, 0);
                                CldGuideRecord.getInStance().setAutoSearchGasCount(1);
                                if(!CldLocationManager.getInstance().isGpsEnabled() ){
                                	CldModeUtils.setNeedPromoteOpenGps(true);
                            		HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_A_OPEN_GPS_TIP, null, null);	
                            		
                            	}
                                a1Handler.sendEmptyMessageDelayed(MSG_A1_UPDATE, 1000);
                            }
                        };
                        rs.start(0);
                        // Set after start(0) so that onMapUpdate paths and the back key stay
                        // blocked until onAnimationEnd clears it.
                        isMapAniWorking = true;
                        break;
                    case MSG_A1_CHECK_CALLNAVIMSG:
                        CldCallNaviUtil.checkoutCallNaviMsg();
                        break;
                    case MSG_A1_SEND_WIFIAPOP:
                        // Sent only once, and only while the hotspot reports a connection; see
                        // isShowWifiConnected.
                        if (!isShowWifiConnected && WifiApOp.isConnected()) {

                            CldMoreUtil.sendWifiApOp2Device();
                            isShowWifiConnected = !isShowWifiConnected;
                        }
                        break;
                    case MSG_A1_UPDATE:
                    	onUpdate();
                    	break;
                    // Posted by onCancel when the planning progress is cancelled. It ends
                    // guidance, clears route and search caches, keeps the current zoom, recentres
                    // on the location and returns to browse mode "A" in portrait or "A0" in
                    // landscape.
                    case MSG_A1_CANCEL_ROUTE:
                        int curLevel = CldMapApi.getZoomLevel();
                        cancelWholeRoute();
                        CldRoute.clearRoute();
                        CldNRPoiSearchUtil.clearNearRouteData();
                        CldModeUtils.clearNvCache();
                        // The level read before the clearing calls is applied again, so the browse
                        // screen opens at the zoom the user was looking at.
                        CldMapApi.setZoomLevel(curLevel);
                        CldModeUtils.switchMapShowCtrl(false);
                        CldMapApi.setNMapCenter(CldLocator.getLocationPosition());
                        CldMapSetting.setMapRenderMode(1);
                        CldMapApi.setMapAngleView(CldModeUtils.backMapAngleView);
    					
                        HFModesManager.returnToMode(CldModeUtils.isPortraitScreen() ? "A" : "A0");
                        break;
                    // Sends MSG_ID_GUIDE_FINISH through the fragment's own message path, where
                    // HMIOnMessageListener tears guidance down.
                    case MSG_A1_BACKFINISH:
                    	CldModeBaseA1.this.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_GUIDE_FINISH);
                    	break;
                    case MSG_A1_OPENCHANGEORATION:
                    	 // Rotation is enabled only if the fragment is still resumed when the 200
                    	 // ms delay from onInit runs out.
                    	 if (isResume) {
                    		 CldModeUtils.enableChangeOration(CldModeBaseA1.this, true);
                         }
                    	 break;
                    default:
                        break;
                }
                // Reached for every message that passed the mode check, including the case that
                // breaks out early after starting the zoom animation.
                super.handleMessage(msg);
            }
        };
    }
    private Handler a1Handler;
    @Override
    protected boolean onInit() {
        CldLog.i(TAG_GUIDE_A1, "onInit");
        CldLocationManager.getInstance().restoreUpdatePeriod();
        if(CldNvBaseEnv.getProjectType() != 2){
            CldLocationManager.getInstance().stopNlp();
        }
        isChangeOrationNeedRenewModeData = true;
        setListener(mClickListener);
        initData();
        initMapView();
        initLayers();
        initControls();
        initAfter(0);
        setOnMessageListener(new HMIOnMessageListener());
        
        if (CldNvStatistics.mbSearch) {
            CldNvStatistics.onEvent("eVerticalSearch_RouteNaviEvent", "eVerticalSearch_NaviValue");
        }
        
        // During a rotation rebuild the handler's opening of rotation is not rescheduled;
        // changeOrientation itself manages the flags.
        if(!isChangeOrationning){
        	a1Handler.sendEmptyMessageDelayed(MSG_A1_OPENCHANGEORATION, 200);
        }
        
        return super.onInit();
    }

    /**
     * Also called again by changeOrientation, so each call replaces rSPoiUtil, the presenter, the
     * traffic light and its click listener instead of adding to them.
     */
    private void initData() {

        isPortraitLeaveSignal = 0;
        guider = CldGuide.getNavigator();
        CldDNPoiSearchUtil.clearSearchEvent();
        isKFellowOpen = CldKclanSetting.isViewKFellowOpen();
        changeKFellow(CldRoutePreUtil.getShowKYou());
        Bundle b = getIntent().getExtras();
        if (null != b)
            actionType = b.getInt("enterNaviGationType");
        rSPoiUtil = new CldRSPoiUtil(this);
        guidePresenter = getGuidePresenter();
        guidePresenter.createGuideDisplayer(this);
        trafficLight = getTrafficLight(this);
        // 搜索终点附近的停车场
        if (!isHY && !CldDNPoiSearchUtil.isHaveDRPoi() && !CldRouteCacheUtil.ismIsDesPark()) {
            CldDNPoiSearchUtil.clearSearchEvent();
            CldDNPoiSearchUtil.searchNearPoi(2002, CldRoute.getDestination()
                    .getPoint(), "停车场", 5, 500);
        }
        // The traffic light opens the road tip in portrait and the T1 road list in landscape with
        // rotation disabled. Either way the auto-hide message is re-armed for 6000 ms after the
        // click.
        if (trafficLight != null)
            trafficLight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                		if (trafficTipUtil != null && CldModeUtils.isPortraitScreen()) {
                			trafficTipUtil.show();
						}else if(!CldModeUtils.isPortraitScreen()){
							CldModeUtils.enableChangeOration(CldModeBaseA1.this, false);
							CldNvStatistics.onEvent("eNavi_Event","eNavi_RoadListValue");
							HFModesManager.createMode(CldNaviCtx.getClass("T1"));
                							}
                    a1Handler.removeMessages(MSG_A1_NV_AUTO_HIDE_TRAFFICTIP);
                    a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_AUTO_HIDE_TRAFFICTIP, 6000);
                    CldNvStatistics.onEvent("eNavi_Event", "eNavi_RoadScaleValue");
                }
            });
        // Only portrait creates the tip helper; portrait code reads it, and its click path checks
        // it for null first.
        if(CldModeUtils.isPortraitScreen()){
            trafficTipUtil = getTrafficTipUtil();
        }

    }

    /**
     * Supplied by the subclass; initData calls createGuideDisplayer on it at once and onClose
     * calls destory.
     */
    protected abstract CldGuidePresenter getGuidePresenter();

    /**
     * Type 0 comes from onInit and type 1 from changeOrientation. Only type 0 prepares the map for
     * the start animation. Both types store the guide panel bounds in CldMapUpdateListener.
     */
    private void initAfter(int type) {
        if (type == 0) {
            if (2 == actionType) {
                if(!CldMapApi.isWholeRoute()){
                showWholeRoute();
                }
            }
            // Showing and then cancelling the whole route leaves wholeRouteCenter at the route's
            // overview centre. The zoom is restored to the level read before the cancel, and that
            // centre becomes the B centre from which MSG_A1_NV_START_M slides to the car. With
            // actionType other than 2 the centre is just the current map centre.
            int scalIndex = CldMapApi.getZoomLevel();
            wholeRouteCenter = CldMapApi.getMapCenter();
            cancelWholeRoute();
            CldMapApi.setZoomLevel(scalIndex);
            CldMapApi.setBMapCenter(wholeRouteCenter);

            CldMapApi.setMapAngleView(0);
            
        
            CldModeUtils.switchMapShowCtrl(true);
            CldGuide.setNaviRefreshType(1);
            // Day/night setting 0 checks day or night automatically; 1 forces render mode 2. Other
            // values leave the render mode alone.
            int dayNight = CldNvSetting.getNaviDayNightMode();
            if (dayNight == 0)
                CldModeUtils.checkDayNight(true);
            else if (dayNight == 1)
                CldMapSetting.setMapRenderMode(2);
        }
        HFImageWidget pnaviLay = getImage(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_BG);
        HFWidgetBound mMapBoundportrait = pnaviLay.getBound();
        CldMapUpdateListener.setmMapBoundportrait(mMapBoundportrait);
        HFBaseWidget pCtrl = CldModeUtils.findWidgetById(HFModesManager.getCurrentMode(), CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_IMG_BGHALFJV);
        if (pCtrl != null)
            CldMapUpdateListener.setmHaldJvBound(pCtrl.getBound());
        // Landscape full junction-view bound: starts under the title image and spans the title
        // width. Example: title top 0, height 60, width 400 and junction image left 0, height 500
        // give top 60, left 0, width 400, height 440.
        if (!CldModeUtils.isPortraitScreen()) {
            HFImageWidget titleFull = getImage("imgBGNJvRdInfo1");
            HFImageWidget jvFull = getImage("imgBGHalfJv1");
            if (pCtrl != null && jvFull != null) {
                HFWidgetBound bt = titleFull.getBound();
                HFWidgetBound bjvFull = jvFull.getBound();
                HFWidgetBound b = new HFWidgetBound();
                b.setTop(bt.getTop() + bt.getHeight());
                b.setLeft(bjvFull.getLeft());
                b.setWidth(bt.getWidth());
                b.setHeight(bjvFull.getHeight() - bt.getHeight());
                CldMapUpdateListener.setmFullJvBound(b);
            }
        }
    }

    @Override
    protected boolean onReEnter() {
        CldLog.i(TAG_GUIDE_A1, "onReEnter");
        if(guidePresenter == null || guider == null || !guider.isAlive){
            return true;
        }
        changeKFellow(CldRoutePreUtil.getShowKYou());
        mMapView.setCursorMode(0);
        if(CldModeBaseA4.isChangeOration){
            CldModeBaseA4.isChangeOration = false;
            changeOrientation(HFModesManager.getOrientation());
        }
        CldModeUtils.enableChangeOration(CldModeBaseA1.this, true);
        CldSearchResultUtil.clearSearchResultData();
        rSPoiUtil.updateNaviNRBtnStatus();
        if (isAbsorbInNv) {
            a1Handler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
            enableAbsorbNv(true);
        } else
            resetAbsorb(false, RESETTIME);
        if (CldModeUtils.isPortraitScreen() && trafficTipUtil != null && trafficTipUtil.isShow())
            trafficTipUtil.hide();
        // The GPS wait spinner is restarted only while the first location fix is still pending.
        if(!CldGuideRecord.getInStance().isLocFInish()){
            guidePresenter.getCldGuideDisplayer().getGpsLocProgressBar().restart();
        }
        mMapWidget.update(true);
        return super.onReEnter();
    }

    @Override
    protected boolean onClose() {
        changeKFellow(isKFellowOpen);
        guidePresenter.destory();
        if (trafficLight != null)
            trafficLight.destroy();
        a1Handler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
        CldMapUpdateListener.clearBounds();
        CldLog.i(TAG_GUIDE_A1, "onClose");
        CldLocationManager.getInstance().setUpdatePeriod(5000);
        CldLocationManager.getInstance().startNlp();
        CldGuideMessageManager.getInstance(TAG_GUIDE_A1);
        CldModeUtils.setNeedPromoteOpenGps(true);
        clearMessage();
        return super.onClose();
    }

    /**
     * Does nothing for project type 2, so the KFellow switch is left alone there.
     */
    private void changeKFellow(boolean isShow) {
        if (CldNvBaseEnv.getProjectType() != 2)
            CldKclanUtil.setKFellowSwitch(isShow);
    }
    
    /**
     * Moves layBottom so that it sits directly above either the near-route pager or, when the
     * pager is hidden, the toolbar (portrait) or the screen bottom (landscape), and shows or hides
     * the pager to match.
     */
    private void  updateLayerPosition(boolean isShowViewPager){
    	HFWidgetBound mBound;
    	HFViewPagerWidget searchResultPager = (HFViewPagerWidget) CldModeUtils.findWidgetById(this, CldModeUtils.CldCommCtrlId.WIDGET_ID_NR_SERCH_VIEWPAGE);
        HFLayerWidget layBottom = getLayer("layBottom");
      //横竖屏判断,并更新位置
        if(CldModeUtils.isPortraitScreen()){     	
        	mBound=layBottom.getBound();
        	if(isShowViewPager){
        		int mlayPageTop = getLayer("layPage").getBound()
                        .getTop();
                // Example in portrait: layPage top 900 and layBottom height 120 give a layBottom
                // top of 780.
                mBound.setTop(mlayPageTop - mBound.getHeight());
        	}else{
        		int mLayToolbarTop = getLayer("layToolbar").getBound().getTop();
        		mBound.setTop(mLayToolbarTop - mBound.getHeight());
        	}
        	layBottom.setBound(mBound);
        	if(searchResultPager!=null)
			    searchResultPager.setVisible(isShowViewPager);
        }else{
        	mBound=layBottom.getBound();
        
        	if(isShowViewPager){
        		// Holds layBottom's own height. Example: screen height 1080, status bar 40,
        		// layPage height 300 and this 120 give a top of 620; with the pager hidden the top
        		// is 1080-40-120 = 920.
        		int mLayToolbarTop = getLayer("layBottom").getBound().getHeight();
        		mBound.setTop(HFModesManager.getScreenHeight()-HFModesManager.getStatusBarHeight()-
        				getLayer("layPage").getBound().getHeight()-mLayToolbarTop);
        	}else{
            	mBound.setTop(HFModesManager.getScreenHeight()-HFModesManager.getStatusBarHeight()-
            			getLayer("layBottom").getBound().getHeight());
            }
            layBottom.setBound(mBound);
          
    		if(searchResultPager!=null)
			    searchResultPager.setVisible(isShowViewPager);
        }
    }
    @Override
    public void onPause() {
        isResume = false;
        if(popWin != null){
            BubbleTipsUtils.dismiss(popWin);
        }
        if(!CldGuideRecord.getInStance().isPlayedNvStart()){
            a1Handler.removeMessages(MSG_A1_NV_START_M);
        }
        CldLog.i(TAG_GUIDE_A1, "onPause");
        changeKFellow(isKFellowOpen);
        CldRSPoiUtil.changeVisible(false);
        // 取消屏幕常亮
        getActivity().getWindow().clearFlags(128);
        super.onPause();
    }

    @Override
    public void onResume() {
        CldLog.i(TAG_GUIDE_A1, "onResume");
        if(guidePresenter == null || guider == null || !guider.isAlive){
            super.onResume();
            return;
        }
        isResume = true;
        CldKclanUtil.initTmcSwitch(this);
        CldRSPoiUtil.changeVisible(true);
        a1Handler.removeMessages(MSG_A1_NV_START_M);
        if(!CldGuideRecord.getInStance().isNvStartAnimationFinish){
        if(1 == actionType){
            a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_START_M, 500);
        }else if(2 == actionType){
            a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_START_M, 2500);
        }
        }else{
            CldMapAnimationPresenter.clearAllAnimation();
            isMapAniWorking = false;
        }

        // A delay of 0 still posts to the queue, so the caller-message check and the hotspot send
        // run after onResume has returned.
        if(a1Handler != null){
            a1Handler.removeMessages(MSG_A1_CHECK_CALLNAVIMSG);
            a1Handler.sendEmptyMessageDelayed(MSG_A1_CHECK_CALLNAVIMSG, 0);
            a1Handler.removeMessages(MSG_A1_SEND_WIFIAPOP);
            a1Handler.sendEmptyMessageDelayed(MSG_A1_SEND_WIFIAPOP, 0);
        }
        if(CldModeUtils.isPortraitScreen()){
            CldPanelUtil.initControls(this, 2);
        }
        // 保持屏幕常亮
        getActivity().getWindow().setFlags(128, 128);
        // The settings bubble is queued through the guide message manager only until it has been
        // shown once.
        if(!GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.A1_Setting)){
        	CldGuideMessageManager.getInstance(TAG_GUIDE_A1).addMessage(CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_A1_SETTING, 21, 1000, null);
        }
        // The flag is consumed here, and guidance is torn down 800 ms later through
        // MSG_A1_BACKFINISH.
        if(CldModeUtils.isBackGroundFinishNavigation){
        	CldModeUtils.isBackGroundFinishNavigation = false;
        	a1Handler.sendEmptyMessageDelayed(MSG_A1_BACKFINISH, 800);
        }
        CldStatisticUtils.statisticNaviInit();
        super.onResume();
    }

    /**
     * Portrait: the map area below the info panel and above the toolbar. Example: a 1080x1920 map,
     * info panel top 0 height 300 and toolbar height 150 give left 0, top 300, width 1080, height
     * 1470. Landscape: the area to the right of the info panel at full height.
     */
    private void calWholeRect() {
        if (CldModeUtils.isPortraitScreen()) {
            HFImageWidget layInformation = getImage("imgBGInformation");
            HFLayerWidget mLayToolBar = getLayer("layToolbar");
            wholeRouteWidthP = mMapWidget.getObject().getWidth();
            wholeRouteHeightP = mMapWidget.getObject().getHeight() - mLayToolBar.getBound().getHeight()
                    - layInformation.getBound().getHeight();
            wholeRouteLeftP = 0;
            wholeRouteTopP = layInformation.getBound().getTop() + layInformation.getBound().getHeight();
        } else {
            HFImageWidget layInformation = getImage("imgBGInformation");
            wholeRouteWidthP = mMapWidget.getObject().getWidth() - layInformation.getBound().getWidth();
            wholeRouteHeightP = mMapWidget.getObject().getHeight();
            wholeRouteLeftP = layInformation.getBound().getLeft() + layInformation.getBound().getWidth();
            wholeRouteTopP = 0;
        }
    }

    /**
     * The map starts in cursor mode 1; the start sequence and absorb later switch it to 0.
     * calWholeRect comes last because it needs mMapWidget.
     */
    private void initMapView() {
        mResource = getActivity().getResources();
        mMapWidget = getMapWidget();
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            mMapView.setCursorMode(1);
            mMapWidget.update(true);
        }
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
        calWholeRect();
    }


    /**
     * Handles guidance, route-planning, search and map messages, then passes each to the subclass
     * unless its case returned.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context mCtx, Message msg) {
            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_TILE_MAP_UPDATE:
                    mMapWidget.update(true);
                    break;
                // 主要处理引导发送过来的消息
                case CldModeUtils.CLDMessageId.MSG_LOC_REFRESHED:
                    if (CldRoute.isPlanningRoute() || CldRoute.isYawingReplanningRoute() || isChangeOrationning
                            || guider == null || CldMapAnimationPresenter.isMapAnimationWorking())
                        return;
                    CldModeUtils.enableChangeOration(CldModeBaseA1.this, !CldModeUtils.isRotationLocked());
                    if(guidePresenter.getCldGuideDisplayer().isGpsLocProgressBarTurnning()){
                        onUpdate();
                        return;
                    }
                    HPGuidanceAPI.HPGDInfo gdInfo = guider.requestNewGuideInfomation();
                    if(trafficLight != null && trafficLight.isShow()){
                        trafficLight.checkUpdate(gdInfo);
                    }
                    if (gdInfo.lRemTime == 0 && gdInfo.lRemDistance == 0)
                        return;
                    // 在开始动画结束前，暂停重绘
                     if(!isMapAniWorking &&
                     CldGuideRecord.getInStance().isNvStartAnimationFinish){
                         HPDefine.HPWPoint locPoint = CldLocator.getCurrentPositionEx();
                         CldLocator.setLocationPosition(locPoint);
                         // 自动白天黑夜刷新
                         if (CldNvSetting.getNaviDayNightMode() == 0) {
                             CldModeUtils.checkDayNight(false);
                         }
                         mSysEnv.getVoiceAPI().playGD();
                         
                         CldNvStatistics.updateNaviData(gdInfo);
                     }
                     onUpdate();
                    break;

                case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
                    if (!CldRoute.isYawingReplanningRoute() && !CldRoute.isPlanningRoute()
                            && !isMapAniWorking) {
                        mMapWidget.update(true);
                    }
                    break;
                // The first drag after absorbing switches to cursor mode 1, shows the continue
                // button and leaves absorb. Every drag then restarts the RESETTIME countdown with
                // the zoom-back flag set, so the view returns to level 2 eight seconds after the
                // last move.
                case CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVING:
                    if (!getButton(WIDGET_ID_BTN_CONTINUE).getVisible()) {
                        mMapView.setCursorMode(1);
                        refreshContinueBtnStatus(true);
                        enableAbsorbNv(false);
                        onUpdate();
                    }
                    resetAbsorb(true, RESETTIME);
                    break;
                // A tap leaves absorb and closes the push-up layer. If the portrait traffic tip is
                // open, the tap only closes it and stops there; otherwise the bottom layer drops
                // and near-route selection resumes.
                case CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS: {
                    CldWaterManager.setVisible(false);
                    if (isAbsorbInNv) {
                        enableAbsorbNv(false);
                    }
                    if (CldModeUtils.isShowPushUpLay()) {
                        CldModeUtils.hidePushUpLay(CldModeBaseA1.this);
                    }
                    if (CldModeUtils.isPortraitScreen() && trafficTipUtil.isShow()) {
                        a1Handler.removeMessages(MSG_A1_NV_AUTO_HIDE_TRAFFICTIP);
                        trafficTipUtil.hide();
                        return;
                    }
                    updateLayerPosition(false);
                    CldDNPoiSearchUtil.resumeSelectNRHot(true);
                    CldNRPoiSearchUtil.resumeSelectNRHot(true);
                    onUpdate();
                    break;
                }
                // 开始算路
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
                    CldUiRouteUtil.showCalStartToast(CldModeBaseA1.this);
                    break;
                // 算路成功
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
                    CldProgress.cancelProgress();
                    updateLayerPosition(false);
                    if (trafficLight != null)
                        trafficLight.refreshRPRoadTmcStateItemCache();
                    if (CldRouteUtis.checkRPPoint(CldRoute.getPass(0))) {
                        if (isLongPressAction) {
                            isLongPressAction = false;
                            CldNRPoiSearchUtil.setPassMarker(null);
                            CldModeUtils
                                    .PlayVoice("已将" + CldRoute.getPass(0).uiName + "设为途经点,已重新计算路线", -1);
                        } else if (isClickNrAction) {
                            isClickNrAction = false;
                            CldModeUtils
                                    .PlayVoice("已将" + CldRoute.getPass(0).uiName + "设为途经点,已重新计算路线", -1);
                        }
                        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_NR_CLEAR_SEARCH_RESULT, null, null);
                    } else if (isdelete) {
                        isdelete = false;
                        CldModeUtils
                                .PlayVoice("已为您删除此途经点，已重新计算路线", -1);
                        CldNRPoiSearchUtil.setPassMarker(null);
                    }
                    // Bit 8 of the plan option marks a multi-route plan; for example, option 12
                    // gives 12&8 = 8, so route index 1 is selected when routes exist and none has
                    // been chosen.
                    if (8 == (CldRoute.getPlanOption()&8)&& CldRoute.getNumOfMulRoute() > 0
                            && !CldRoute.isMulRouteSelected()) {
                        CldRoute.selectMulRoute(1);
                    }
                    if (isSetPark || isIgnore) {
                        isSetPark = false;
                        isIgnore = false;
                        String navText = CldModeUtils.GetNvStartText(guider.getNavigationInfomation());
                        CldModeUtils.PlayVoice(navText, -1);
                    }
                    if(trafficLight!=null){
                    	trafficLight.forceRefreshTraffic();
                    }
                    if (!CldMapApi.isWholeRoute()) {
                        showWholeRoute();
                        onUpdate();
                    }
                    // The whole route is shown only to capture its centre as the B centre; it is
                    // then cancelled at the same zoom. Thread.sleep blocks the thread delivering
                    // this message for 500 ms before the smooth move starts.
                    try {
                        int scalIndex = CldMapApi.getZoomLevel();
                        wholeRouteCenter = CldMapApi.getMapCenter();
                        cancelWholeRoute();
                        CldMapApi.setZoomLevel(scalIndex);
                        CldMapApi.setBMapCenter(wholeRouteCenter);
                        CldMapApi.setMapAngleView(0);
                        Thread.sleep(500);
                        isMapAniWorking = true;
                        CldModeUtils.smoothMoveMap(CldModeBaseA1.this, CldMapApi.getBMapCenter(),
                                CldMapApi.getNMapCenter(), true, new CldModeUtils.ISmoothMoveMapListener() {

                                    @Override
                                    public void onMoveEnd(HPDefine.HPWPoint targetPoint) {

                                        isMapAniWorking = false;
                                        a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_START_DELAY, 200);
                                    }
                                });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                // 算路失败
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
                    isLongPressAction = false;
                    isClickNrAction = false;
                    isdelete = false;
                    if (isSetPark) {
                        isSetPark = false;
                    }
                    if (isIgnore) {
                        isIgnore = false;
                    }
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                // msg.obj carries the pass action as an Integer; each of 1, 2 and 3 sets one flag
                // for the coming plan result, and absorb is re-armed after RESETTIME without a
                // zoom animation.
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_PASS_ACTION:
                    isLongPressAction = false;
                    isClickNrAction = false;
                    isdelete = false;
                    Integer action = (Integer) msg.obj;
                    switch (action) {
                        case 1:
                            isLongPressAction = true;
                            break;
                        case 2:
                            isClickNrAction = true;
                            break;
                        case 3:
                            isdelete = true;
                            break;

                        default:
                            break;
                    }
                    resetAbsorb(false, RESETTIME);

                    break;
                // 设为停车场
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_NR_PARK_ACTION:
                    isSetPark = true;
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_SETTING_IGNORE:
                    isIgnore = true;
                    break;
                //偏航重算
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_YAWINGPLAN_START:
                	CldModeUtils.playDingdongVoice();
                	CldModeUtils.enableChangeOration(CldModeBaseA1.this, false);
                	if(!CldCustomVerUtil.getInstance().isShowStdTip){
                		CldProgress.showProgress("正在重新规划... ");	
                	}
                	break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_YAWINGPLAN_SUCCESS:
                	CldModeUtils.enableChangeOration(CldModeBaseA1.this, true);
                	if(trafficLight!=null)
                		trafficLight.refreshRPRoadTmcStateItemCache();
                	mSysEnv.getVoiceAPI().playGD();
                	if(trafficLight!=null){
                		trafficLight.forceRefreshTraffic();
                	}
                	// The automatic gas-station search count is reset to 1 after each successful
                	// re-plan, as at the end of the start animation.
                	CldGuideRecord.getInStance().setAutoSearchGasCount(1);
                	CldProgress.cancelProgress();
                	break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_YAWINGPLAN_FIAL:
                	CldModeUtils.enableChangeOration(CldModeBaseA1.this, true);
                	 CldProgress.cancelProgress();
                	// The numeric error code from msg.obj is added to the toast only in E mode.
                	if(CldNvBaseEnv.isEMode()){
                		 Integer errCode = (Integer) msg.obj;
                		 Toast.makeText(getContext(), "路径重算失败,错误码:"+errCode, Toast.LENGTH_LONG).show();
                	}else{
                		Toast.makeText(getContext(), "路径重算失败", Toast.LENGTH_LONG).show();
                	}
                	break;
                // Ends guidance in place: closes any prompt, clears avoid data and handler
                // messages, destroys the guider and clears the route. No mode switch happens here.
                case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_FINISH:{
                	CldPromptDialog.canclePromptDialog();
    				CldDriveRouteUtil.clearAvoidBeanLst();	    
    				clearMessage();  
    				guider.doDestroy();
    				CldRoute.clearRoute();
                	break;
                	}
                // Near the destination, parking around it is searched once more for projects other
                // than type 2, provided the destination point is valid.
                case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_ARRIVE_DEST_NEAR:
                    if (CldNvBaseEnv.getProjectType() != 2) {
                        HPRoutePlanAPI.HPRPPosition pos = CldRoute.getDestination();
                        if(CldRouteUtis.checkRPPoint(pos)){
                        	CldDNPoiSearchUtil.searchNearPoi(2001, pos.getPoint(), "停车场", 5, 500);
                        }
                    }
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_TMC_RENEW:
                	if(trafficLight!=null)
                		trafficLight.refreshRPRoadTmcStateItemCache();
                	CldLog.i("GD", "MSG_ID_GUIDE_TMC_RENEW");
                	break;
                // msg.obj is the list of tapped spots. Once the panel reports that it is shown,
                // the map switches to drag mode with the continue button visible and leaves
                // absorb.
                case CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK: {
                    rSPoiUtil.showNRpoi(false);
                    List<CldSpot> hotSpots = (List<CldSpot>) msg.obj;
                    CldPanelUtil.showKclanPanel(hotSpots, getContext(), true, new CldPanelUtil.CldPanelShowListener() {

                        @Override
                        public void onShowLayerResult() {

                            if (CldModeUtils.isShowPushUpLay())
                                CldModeUtils.hidePushUpLay(CldModeBaseA1.this);
                            // 设置为拖拽模式
                            mMapView.setCursorMode(1);
                            refreshContinueBtnStatus(true);
                            enableAbsorbNv(false);
                        }
                    });
                    break;
                }
                // Finds the tapped marker in its category list by equals and opens the POI panel
                // at that index as type 0. If the marker is not in the list, only the focus and
                // absorb changes take effect.
                case CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK_NR: {
                	CldDNPoiSearchUtil.resumeSelectNRHot(true);
                	if (isAbsorbInNv) {
	                	enableAbsorbNv(false);
					}
                    MapMarker mark = (MapMarker) msg.obj;
                    int type = mark.getBundle().getInt("nr_type",0);
                    String tag=CldNRPoiSearchUtil.getTag(type);
                    //设置热点管理类标志
                    CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(tag,mark);
                    //获取类别数据集合
                    ArrayList<Overlay> markLst=CldNRPoiSearchUtil.getMapMarkLst(type);
                    for (int i = 0; i < markLst.size(); i++) {
                        if (mark.equals(markLst.get(i))) {
                            CldPanelUtil.hideKclanLay(getCurrentMode());
                            CldWaterManager.setVisible(false);
                            rSPoiUtil.showPoi(0, markLst, i);
                            updateLayerPosition(true);
                            break;
                        }
                    }
                    break;
                }
                // 点击停车场
                case CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK_DN:{
                	if (isAbsorbInNv) {
	                	enableAbsorbNv(false);
					}
                	MapMarker mark = (MapMarker) msg.obj;
                    CldHotSpotManager.getInstatnce().setHotSpotGroupFocus("dn_park",mark);
                    int type = mark.getBundle().getInt("dn_type");
                    ArrayList<Overlay> markLst=CldDNPoiSearchUtil.getMapMarkLst(type);
                    for (int i = 0; i < markLst.size(); i++) {
                        if (mark.equals(markLst.get(i))) {
                            rSPoiUtil.showPoi(1, markLst, i);
                            updateLayerPosition(true);
                            break;
                        }
                    }
                	 break;
                    }
              //途经点高亮
                case CldModeUtils.CLDMessageId.MSG_ID_MAPMARK_CLICK_PASS:
                	if(isAbsorbInNv){
                	enableAbsorbNv(false);
                	}
                	CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL,
    						CldRoute.getPass(0).getPoint(), getContext(), false, new CldPositonInfos.PisitionListener() {

    					    @Override
    						public void onPisitionCallBack(final CldPositonInfos.PositionInfor mPositionInfor,
    								boolean isSuccessGet) {
    							getActivity().runOnUiThread(new Runnable() {
    								@Override
    								public void run() {
    									mPositionInfor.poiName=CldRoute.getPass(0).uiName;
    									showSinglePoi(mPositionInfor);
    									
    								}
    							});
    						}
    					}, true, false);
    			     break;
                case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_CLOSE_3DBRIDGE:{
               	 	CldMapApi.setSugRouteOverpassJVIsEnabled(false);
               	 	onUpdate();
                	break;
                }
            	// Zooms the map to fit the near-route results before saving them, then refreshes
            	// the near-route button.
            	case CldModeUtils.CLDMessageId.MSG_ID_NR_SERCH_FINISH:{
            		CldProgress.cancelProgress();
            		Bundle searchData = (Bundle) msg.obj;
   				    zoomScal(searchData);
   				    CldNRPoiSearchUtil.saveNRSearchResult(searchData);
            		rSPoiUtil.updateNaviNRBtnStatus();
            		break;
            		}
             	case CldModeUtils.CLDMessageId.MSG_ID_NR_SERCH_CANCEL:{
        			CldProgress.cancelProgress();
        			rSPoiUtil.updateNaviNRBtnStatus();
        			break;
        		}	
             	case CldModeUtils.CLDMessageId.MSG_ID_NR_CLEAR_SEARCH_RESULT:{
        			CldNRPoiSearchUtil.clearNearRouteData();
                	CldMapController.getInstatnce().updateMap(true);
        			rSPoiUtil.showNRpoi(false);
        		    updateLayerPosition(false);
        		    rSPoiUtil.updateNaviNRBtnStatus();
        			break;
        		}	
                case CldModeUtils.CLDMessageId.MSG_ID_DN_SERCH_FINISH: {
                	Bundle data = (Bundle) msg.obj;
                    ArrayList<Overlay> nrSearchOverlay = (ArrayList<Overlay>) data
                            .getSerializable("dn_searchResult_value");
                	// Results are saved only when the list is non-empty and does not already
                	// contain the destination park.
                	if (null != nrSearchOverlay && nrSearchOverlay.size() > 0 && !CldDriveRouteUtil.isDesPark(nrSearchOverlay)) {
                		CldDNPoiSearchUtil.saveDNSearchResult(data);
                	}
                    break;
                }
                // Clearing the flag stops further prompts until onClose sets it again.
                case CldModeUtils.CLDMessageId.MSG_ID_A_OPEN_GPS_TIP:
                    CldModeUtils.promptOpenGpsSwitch();
                    CldModeUtils.setNeedPromoteOpenGps(false);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_A1_REPORT_SUCEESS:
                	Toast.makeText(getContext(), "√ 发布成功", Toast.LENGTH_LONG).show();
                	break;
                case CldModeUtils.CLDMessageId.MSG_ID_A1_KU_UPDATE:{
                	if(trafficLight!=null&&trafficLight.isShow()){
                		trafficLight.forceRefreshTraffic();
                	}
                	break;
                }
                case CldModeUtils.CLDMessageId.MSG_ID_C1_GET_CALLMSG_SUCCESS:
                    CldModeUtils.enableChangeOration(CldModeBaseA1.this, false);
                    CldCallNaviUtil.PushCallNaviMsg();
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_C1_GET_CALLMSG_FAIL:
                    CldProgress.cancelProgress();
                    break;
                //点击设置后进入设置的引导提示
                case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_A1_SETTING:{
                	CldGuideMessageManager.getInstance(TAG_GUIDE_A1).received(msg.what);
                	 Activity activity=getActivity();
                	 if(CldModeUtils.isPortraitScreen() && activity!=null && !GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.A1_Setting)){
                		 HFButtonWidget a_setting = getButton(WIDGET_ID_BTN_SETUP);
                		 GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.A1_Setting, true);
                		 popWin = BubbleTipsUtils.showBubble(activity, a_setting.getObject(), R.string.guide_a1_setting, 2, 2.0F, 0.0F, 0.0F, new PopupWindow.OnDismissListener() {
							
							@Override
							public void onDismiss() {
								popWin = null;
								CldGuideMessageManager.getInstance(TAG_GUIDE_A1).finishedMsg(2196);
							}
						});
                		
                	}else{
                		CldGuideMessageManager.getInstance(TAG_GUIDE_A1).finishedMsg(2196);
                		return;
                	}
                	break;
                }
                //keycallBar 引导提示
                case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_A1_GUIDE:{
                	CldGuideMessageManager.getInstance(TAG_GUIDE_A1).received(msg.what);
                	Activity activity=getActivity();
                	 if(CldModeUtils.isPortraitScreen() && activity!=null && !GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.A1_Guide2)){
                		 HFImageWidget keyCallBtn = getImage("imgArticleRoad1");
                		 GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.A1_Guide2, true);
                		 int tipId = R.string.guide_a1_guide;
                		 if(isHY){
                			 tipId = R.string.guide_a1_guide_hy;
                		 }
                		 popWin = BubbleTipsUtils.showBubble(activity, keyCallBtn.getObject(), tipId, 2, 5.0F, 0.0F, 0.0F, new PopupWindow.OnDismissListener() {
							
							@Override
							public void onDismiss() {
								popWin = null;
								CldGuideMessageManager.getInstance(TAG_GUIDE_A1).finishedMsg(2197);
							}
						});
                	}else{
                		CldGuideMessageManager.getInstance(TAG_GUIDE_A1).finishedMsg(2197);
                		return;
                	}
                	break;
                }
                // 切换全览
                case CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_A1_WHOLE_ROUTE:
                    if (!CldMapApi.isWholeRoute()) {
                        if (showWholeRoute()) {
                            onUpdate();
                        }
                        enableAbsorbNv(false);
                        isNvChangeScale = true;
                    } else {
                        moveAndChangeScale(RESETTIME);
                    }
                    break;
                default:
                    break;
            }
            // Every message that reaches this point is offered to the subclass after the shared
            // handling.
            if (onHanderPrimaryMsg(mCtx, msg)) {
                return;
            }
        }
    }
    
    /**
     * Keeps the middle layer, and in landscape the speed-limit layer, below the highway service
     * layer while it is shown, and moves them back up when it is not. Returns without changes if a
     * needed widget or the guider is missing.
     */
    public void moveControlPosition() {
        HFLayerWidget mLayerService = getLayer(CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HIGHWAY_SERVICE);
        HFImageWidget layInformation = getImage("imgBGInformation");
        HFLayerWidget mLayerMiddle = getLayer(WIDGET_ID_LAY_MIDDLE);
        HFLayerWidget mLayerSpeed = getLayer(CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_REGIONSPEEDLIMIT);
        if(mLayerService == null || layInformation == null || mLayerMiddle == null || guider == null){
            return;
        }
        HPGuidanceAPI.HPGDInfo gdInfo = guider.getNavigationInfomation();
        if (gdInfo!=null) {
            // Example: a service layer with top 100 and height 200 has its bottom at 300, so a
            // middle layer at top 250 is moved to 300 plus getScaleY(20).
            int mLayerSBottom = mLayerService.getBound().getTop()
                    + mLayerService.getBound().getHeight();
            boolean isShowHigh = CldUiGuideUtil.isShowHighCol(gdInfo);
            if (isShowHigh) {
                if (!isAbsorbInNv) {
                    if (mLayerMiddle.getTop() < mLayerSBottom) {
                        HFWidgetBound mBound = mLayerMiddle.getBound();
                        mBound.setTop(mLayerSBottom
                                + CldModeUtils.getScaleY(20));
                        mLayerMiddle.setBound(mBound);
                    }
                }
                if(!CldModeUtils.isPortraitScreen()){
                    HFWidgetBound mSpeedBound = mLayerSpeed.getBound();
                    if( mSpeedBound.getTop() < mLayerSBottom ){
                        mSpeedBound.setTop( mLayerSBottom + CldModeUtils.getScaleY(20));
                        mLayerSpeed.setBound(mSpeedBound);
                    }
                }
            } else {
                // Without the highway column a middle layer below 300 goes back under the info
                // panel in portrait, or to top 0 in landscape; the absorbed layout is never moved.
                if (!isAbsorbInNv) {
                    if (mLayerMiddle.getTop() > mLayerSBottom) {
                        HFWidgetBound mBound = mLayerMiddle.getBound();
                        if(CldModeUtils.isPortraitScreen()){
                            mBound.setTop(layInformation.getBound().getTop()
                                    + layInformation.getBound().getHeight()
                                    + CldModeUtils.getScaleY(20));
                        }else{
                            mBound.setTop(0);
                        }
                        mLayerMiddle.setBound(mBound);
                    }
                }
                if(!CldModeUtils.isPortraitScreen()){
                    HFWidgetBound mSpeedBound = mLayerSpeed.getBound();
                    if( mSpeedBound.getTop() > (mLayerService.getBound().getTop()
                            + mLayerService.getBound().getHeight())){
                        mSpeedBound.setTop(CldModeUtils.getScaleY(10));
                        mLayerSpeed.setBound(mSpeedBound);
                    }
                }
            }
        }
    }

    /**
     * Turns absorb on or off. On: controls hidden, cursor 0, whole route cancelled, push-up
     * closed, and one pending KF refresh applied. Off: controls shown, and absorb re-armed after
     * RESETTIME with no zoom animation. Every call cancels any pending absorb message and ends by
     * placing the layers again.
     */
    public void enableAbsorbNv(boolean isvisibe) {
        isAbsorbInNv = isvisibe;
        boolean isPlayJVPic = CldGuide.isDisplayJvPic();
        if (trafficLight != null){
            boolean isTraVisibe=trafficLight.isShowLight(isAbsorbInNv, isNeedHideTmcLight);
            trafficLight.setLightVisible(isTraVisibe);
            if(isTraVisibe){
            	trafficLight.refreshRPRoadTmcStateItemCache();
            }
            // The keycall bubble is queued only in portrait, the first time the traffic light
            // becomes visible.
            if(isTraVisibe&&CldModeUtils.isPortraitScreen()&&!GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.A1_Guide2)){
            	CldGuideMessageManager.getInstance(TAG_GUIDE_A1).addMessage(CldModeUtils.CLDMessageId.MSG_ID_GUIDE_SHOW_A1_GUIDE, 20, 1000, null);
            }
        }
        // 吸边隐藏底部
        CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_MIDDLE, !isvisibe);
        CldModeUtils.setWidgetVisible(!isvisibe&&!isHY, getButton(WIDGET_ID_BTN_BL),
                getImageList(WIDGET_ID_IMG_BL));
        CldModeUtils.setWidgetVisible(!isvisibe, getButton(CldModeUtils.CldCommCtrlId.COMMON_BTN_MAPZOOMIN),
                getButton(CldModeUtils.CldCommCtrlId.COMMON_BTN_MAPZOOMout),
                getImageList(CldModeUtils.CldCommCtrlId.COMMON_IMG_MAPZOOMIN),
                getImageList(CldModeUtils.CldCommCtrlId.COMMON_IMG_MAPZOOMOUT));

        // Scale position: 0 in portrait. In landscape, with a junction picture 2 when absorbing
        // and 3 (scale hidden) otherwise; without one 0 when absorbing and 1 otherwise.
        if (CldModeUtils.isPortraitScreen())
            moveScale(0);
        else {
            if (CldGuide.isDisplayJvPic()) {
                moveScale(isvisibe ? 2 : 3);
            } else
                moveScale(isvisibe ? 0 : 1);
        }
        // In portrait the middle layer is set again, so a displayed junction picture hides it even
        // when absorb is off.
        if (CldModeUtils.isPortraitScreen()) {
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_MIDDLE, !isPlayJVPic && !isvisibe);
        }else{
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SHUT, !isvisibe && !isPlayJVPic);
                CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SETUP, !isvisibe && !isPlayJVPic);
            if (isvisibe) refreshContinueBtnStatus(!isvisibe); 
        }
        CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_SEE, !isvisibe);
        a1Handler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
        if (!isvisibe) {
            isNvChangeScale = false;
            a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_GOIN_ABSORB, RESETTIME);
        }
        if (isvisibe) {
            mMapView.setCursorMode(0);
            cancelWholeRoute();
            if (CldModeUtils.isShowPushUpLay())
                CldModeUtils.hidePushUpLay((HFModeFragment) HFModesManager.getCurrentMode());
            if(CldSetting.getBoolean("isNeedRefreshKF", false)){
            	if (trafficLight != null)
            		trafficLight.forceRefreshTraffic();
	    		    CldSetting.put("isNeedRefreshKF", false);
            }
            getButton(WIDGET_ID_BTN_SEE).setSelected(false);
        }
        moveControlPosition();
    }

    /**
     * The parameter hides the actionType field, so the entry type is not changed. 0 aligns the
     * scale with the left edge of the reference button (BL in portrait, shut in landscape), 1
     * places it just right of that button, and 2 or 3 place it right of the half junction-view
     * layer; 3 also hides the scale.
     */
    protected void moveScale(int actionType) {
        HFWidgetBound mbound;
        if (CldModeUtils.isPortraitScreen())
            mbound = getButton(WIDGET_ID_BTN_BL).getBound();
        else
            mbound = getButton(WIDGET_ID_BTN_SHUT).getBound();
        int mLeft = mbound.getLeft();
        int mWidth = mbound.getWidth();
        int mScaleLeft = 0;
        switch (actionType) {
            case 0:
                mScaleLeft = mLeft;
                break;
            case 1:
                // Example: a button at left 20 with width 80 puts the scale at 100; a junction
                // layer at left 0 with width 600 gives 610 when getScaleX(10) is 10.
                mScaleLeft = mLeft + mWidth;
                break;
            case 2:
            case 3:
                HFWidgetBound jvBound = getLayer(CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HALFJV).getBound();
                mScaleLeft = jvBound.getLeft() + jvBound.getWidth() + CldModeUtils.getScaleX(10);
                break;
        }
        HFImageWidget imgScale = getImage(CldModeUtils.CldCommCtrlId.COMMON_IMG_SCAL);
        HFLabelWidget lblScale = getLabel(CldModeUtils.CldCommCtrlId.COMMON_LBL_SCAL);
        imgScale.setVisible(actionType == 3 ? false : true);
        lblScale.setVisible(actionType == 3 ? false : true);
        if (imgScale != null) {
            mbound = imgScale.getBound();
            mbound.setLeft(mScaleLeft);
            imgScale.setBound(mbound);
            imgScale.getObject().postInvalidate();
        }
        if (lblScale != null) {
            mbound = lblScale.getBound();
            mbound.setLeft(mScaleLeft);
            lblScale.setBound(mbound);
            lblScale.getObject().postInvalidate();
        }
    }

    @Override
    protected void changeOrientation(int orientation) {
    	try{
        CldLog.i(TAG_GUIDE_A1, "changeOrientation1");
        if (((HFModesManager.isLandScapeMode() && orientation == 2)
                || (!HFModesManager.isLandScapeMode() && orientation == 1))
                || (isPortraitLeaveSignal == 1 && orientation == 2)
                || (isPortraitLeaveSignal == 2 && orientation == 1))
            return;
        CldLog.i(TAG_GUIDE_A1, "changeOrientation2");
        isPortraitLeaveSignal = 0;
        if(popWin != null){
            BubbleTipsUtils.dismiss(popWin);
        }
        isChangeOrationning = true;
        CldMapAnimationPresenter.clearAllAnimation();
        clearMessage();
        zoomLevel = CldMapApi.getZoomLevel();
        if (CldMapApi.isWholeRoute()) {
            CldMapApi.cancelWholeRoute();
        }
        // Map rendering stays off from here until the layers, controls and guide presenter are
        // built again, and is switched back on at the end of the try block or after an exception.
        HPGLRenderer.setMapUpdateEnable(false);

        // The old presenter is destroyed because initData creates and attaches a new one; keeping
        // the old one would leave two displayers.
        super.changeOrientation(orientation);
        if(guidePresenter != null){
            guidePresenter.destory();
            guidePresenter = null;
        }
        initData();
        initMapView();
        initLayers();
        initControls();
        initAfter(1);
        // onResume is called directly so the resume-time setup (start animation, panel,
        // keep-screen-on, guide bubbles) is applied to the rebuilt widgets.
        onResume();
        onUpdate();
        CldMapApi.setZoomLevel(zoomLevel);
        CldMapSurround.drawScal();
        if (isAbsorbInNv) {
            enableAbsorbNv(true);
        }

        HPGLRenderer.setMapUpdateEnable(true);
        isChangeOrationning = false;
    	}catch(Exception e){
    		e.printStackTrace();
    		HPGLRenderer.setMapUpdateEnable(true);
    		isChangeOrationning = false;
    	}
    }

    @Override
    protected boolean initControls() {
        CldModeUtils.initCommonControls(this, mClickListener);
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_SHUT, "btnShut");
        bindControl(WIDGET_ID_BTN_SEE, "btnSee");
        bindControl(WIDGET_ID_BTN_SETUP, "btnSetUpThe");
        bindControl(WIDGET_ID_BTN_CONTINUE, "btnContinue");
        bindControl(WIDGET_ID_BTN_BL, "btnSource");
        bindControl(WIDGET_ID_IMG_BL, "imgSource");
        bindControl(WIDGET_ID_IMG_REPOART, "imgSuccessful", null);
        bindControl(WIDGET_ID_BTN_REPOART_CLOSE, "btnClose2");
        bindControl(WIDGET_ID_BTN_REPOART_REFRESH, "btnRefresh");
        bindControl(WIDGET_ID_LBL_REPOART_TEXT, "lblPrompt");
        if(CldModeUtils.isShowPushUpLay()){
            CldModeUtils.hidePushUpLay((HFModeFragment) HFModesManager.getCurrentMode());
        }
        if(CldModeUtils.isPortraitScreen()){
            CldPanelUtil.initControls(this, 2);
        }
        getButton("btnFoundWay").setVisible(false);
        refreshContinueBtnStatus(false);
        getLayer(WIDGET_ID_LAY_MIDDLE).getBound().getTop();
        rSPoiUtil.updateNaviNRBtnStatus();
        getButton(WIDGET_ID_BTN_BL).setVisible(!isHY);
        moveScale(isAbsorbInNv || CldModeUtils.isPortraitScreen() ? 0 : 1);
        return true;
    }

    @Override
    protected boolean onUpdate() {
        mMapWidget.update(true);
        if(!isMapAniWorking){
            CldMapSurround.drawScal();
        }
        autoChangeUI();
        if (guider != null && guidePresenter != null)
            guidePresenter.refreshAndDrawGuide(guider.getNavigationInfomation());
        return super.onUpdate();
    }

    /**
     * True in the whole-route view or after the landscape continue button was last made visible.
     */
    private boolean checkCanShowContinue() {

        return CldMapApi.isWholeRoute() || isShowContinue;
    }

    /**
     * Applies layout rules that depend on the junction view, bridge view and absorb state at every
     * update. In landscape a full junction picture with eType 3, or a bridge view, hides the
     * middle, toolbar and bottom layers; otherwise they follow absorb, and the guide background
     * colour follows the day/night setting.
     */
    private void autoChangeUI() {
        boolean isPlayJVPic = CldGuide.isDisplayJvPic();
        CldHotSpotManager.getInstatnce().isDrawHotSpot = !CldGuide.isPassBridgeJv();
        if (trafficLight != null)
            trafficLight.setLightVisible(trafficLight.isShowLight(isAbsorbInNv,isNeedHideTmcLight));
        if (!CldModeUtils.isPortraitScreen()) {
            if (guider == null)
                return;
            HPGuidanceAPI.HPGDInfo gdInfo = guider.getNavigationInfomation();
            if (gdInfo == null)
                return;
            HPGuidanceAPI.HPGDJV jv = gdInfo.getJv();
            if (((CldGuide.isDisplayJvPic() && jv.eType == 3) || CldGuide.isPassBridgeJv())) {
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_MIDDLE, false);
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_TOOLBAR, false);
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LARER_BOTTOM, false);
            } else {
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_MIDDLE, !isAbsorbInNv);
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_TOOLBAR, true);
                CldModeUtils.setLayerVisible(this, WIDGET_ID_LARER_BOTTOM, true);
                CldModeUtils.setWidgetVisible(this,WIDGET_ID_BTN_SHUT,(!isAbsorbInNv&&!isPlayJVPic));
                CldModeUtils.setWidgetVisible(this,WIDGET_ID_BTN_SETUP,(!isAbsorbInNv));
                CldModeUtils.setWidgetVisible(this,WIDGET_ID_BTN_BL,!isPlayJVPic&&!isAbsorbInNv&&!isHY);
                CldModeUtils.setWidgetVisible(this,WIDGET_ID_BTN_CONTINUE, !isPlayJVPic&& checkCanShowContinue());
                CldModeUtils.setWidgetVisible(this, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_REMAINDISTANCE, 
                        !isPlayJVPic&& CldGuideRecord.getInStance().isLocFInish());
                // The remaining-time label is hidden whenever the continue button could show, so
                // both never take the same place.
                CldModeUtils.setWidgetVisible(this, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_RAMIAN_TIME, 
                        (!isPlayJVPic&& CldGuideRecord.getInStance().isLocFInish())&&!checkCanShowContinue());
                int dayNight = CldNvSetting.getNaviDayNightMode();
                HFImageWidget pnaviLay = getImage(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_BG);
                ((ImageView)pnaviLay.getObject()).setImageDrawable(null);
                // 按日夜间模式设置背景色
                if(dayNight == 1){
                    ((ImageView)pnaviLay.getObject()).setBackgroundColor(Color.parseColor("#33383e"));
                }else{
                    ((ImageView)pnaviLay.getObject()).setBackgroundColor(Color.rgb(30, 36, 42));
                }
            }
        } else {
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_MIDDLE, !isPlayJVPic
                    && !isAbsorbInNv);
            // Portrait only: the prompt layer depends on bl_status, and bridge views hide the
            // bottom and toolbar layers.
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_BL_PROMOTE, bl_status != 3
                    && !isPlayJVPic);
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LARER_BOTTOM, !CldGuide.isPassBridgeJv());
            CldModeUtils.setLayerVisible(this, WIDGET_ID_LAY_TOOLBAR, !CldGuide.isPassBridgeJv());
        }
        moveControlPosition();
        if (!CldModeUtils.isPortraitScreen()) {
            if (CldGuide.isDisplayJvPic())
                moveScale(isAbsorbInNv ? 2 : 3);
            else
                moveScale(isAbsorbInNv ? 0 : 1);
        }
    }

    /**
     * Removes every MSG_A1_* code of this class; called on close, rotation, guidance finish and
     * confirmed cancel.
     */
    private void clearMessage() {
        if(a1Handler != null){
            a1Handler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
            a1Handler.removeMessages(MSG_A1_NV_AUTO_HIDE_TRAFFICTIP);
            a1Handler.removeMessages(MSG_A1_NV_HIDE_BL_TIPS);
            a1Handler.removeMessages(MSG_A1_GlINT_UPDATE);
            a1Handler.removeMessages(MSG_A1_NV_START_DELAY);
            a1Handler.removeMessages(MSG_A1_CHECK_CALLNAVIMSG);
            a1Handler.removeMessages(MSG_A1_SEND_WIFIAPOP);
            a1Handler.removeMessages(MSG_A1_UPDATE);
            a1Handler.removeMessages(MSG_A1_CANCEL_ROUTE);
            a1Handler.removeMessages(MSG_A1_BACKFINISH);
            a1Handler.removeMessages(MSG_A1_OPENCHANGEORATION);
            a1Handler.removeMessages(MSG_A1_NV_START_M);
        }
    }

    /**
     * The confirm label reads "返回" plus the caller's app tag when guidance was started by another
     * app. onSure does nothing while a route is being planned; otherwise it stops animations and
     * timed messages, cancels guidance and, for an external caller, returns to that app and
     * forgets the caller.
     */
    private void showCanleNaviDialog() {
        String confirmContent = "确定";
        if (CldNaviCtx.getmStdCall() != null) {
            isReturnStdApp = true;
            confirmContent = "返回" + CldNaviCtx.getmStdCall().apptag;
        }
        CldPromptDialog.createPromptDialog(getContext(), null, "确定要结束导航?",
                confirmContent, "取消", new CldPromptDialog.PromptDialogListener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSure() {
                        if (!CldRoute.isPlanningRoute()) {
                            CldMapAnimationPresenter.clearAllAnimation();
                            CldDriveRouteUtil.clearAvoidBeanLst();
                            clearMessage();
                            if (guider != null) {
                                guider.doCancle(new Bundle());
                            }
                            // 由第三方应用调起时返回该应用
                            if (isReturnStdApp && CldNaviCtx.getmStdCall() != null) {
                                CldCustomVerUtil.returnStdApp(HFModesManager.getContext(),
                                        CldNaviCtx.getmStdCall().pkgname);
                                CldNaviCtx.setmStdCall(null);
                            }
                        }
                    }
                });
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        if (event.eventType == 1 && event.eventSubtype == 2) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            // 返回键
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                if (!isMapAniWorking && CldGuideRecord.getInStance().isPlayedNvStart()) {
                    showCanleNaviDialog();
                }
                return true;
            }
            // 音量键
            if (keyEvent.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyEvent.keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                onUpdate();
                return true;
            }
        }
        return super.onMessageProc(event);
    }

    /**
     * Click dispatcher. Clicks are ignored during planning or re-planning. Outside absorb, any
     * click re-arms the RESETTIME countdown through enableAbsorbNv(false); while absorbed, clicks
     * do not leave absorb.
     */
    public class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        protected HMIOnCtrlClickListener() {
        }

        @Override
        public void onClick(HFBaseWidget sender) {
            if (CldRoute.isPlanningRoute() || CldRoute.isYawingReplanningRoute())
                return;
            if (!isAbsorbInNv) {
                enableAbsorbNv(false);
            }
            if (onClickPrimary(sender))
                return;
            int id=sender.getId();
            switch (id) {
            case CldModeUtils.CldCommCtrlId.COMMON_BTN_MAPZOOMIN:
            	CldNvStatistics.onEvent("eNavi_Event", "eNavi_ZoomInValue");
            	break;
            case CldModeUtils.CldCommCtrlId.COMMON_BTN_MAPZOOMout:
            	CldNvStatistics.onEvent("eNavi_Event", "eNavi_ZoomOutValue");
            	break;
            // Statistics events for common buttons are sent before the common handler, so they are
            // recorded even when that handler consumes the click.
            case CldModeUtils.CldCommCtrlId.COMMON_BTN_MAPCTRL:
            	CldNvStatistics.onEvent("eNavi_Event", "eNavi_FullScreenValue");
            	break;
            case CldModeUtils.CldCommCtrlId.COMMON_BTN_TMCSWITCH:
            	CldNvStatistics.onEvent("eNavi_Event", "eNavi_TMCValue");
            	break;
            case CldModeUtils.CldCommCtrlId.COMMON_BTN_POSITION:
            case CldModeUtils.CldCommCtrlId.COMMON_BTN_POSITION_TURN:   
            	CldNvStatistics.onEvent("eNavi_Event", "eNavi_MapViewValue");
            	break;
            default:break;
            }
            if (CldModeUtils.onCommClickHandler(CldModeBaseA1.this, id, mSysEnv, mResource,
					getApplication())) {
                return;
            }
            // A click handled by the guide presenter also leaves absorb and redraws.
            if (guidePresenter.onGuideWidgetClick(sender)) {
                enableAbsorbNv(false);
                onUpdate();
                return;
            }
            switch (sender.getId()) {
                case WIDGET_ID_BTN_SHUT:
                    if(!isMapAniWorking){
                        showCanleNaviDialog();
                    }
                    break;
                case WIDGET_ID_BTN_SETUP:
                    // The orientation is recorded before settings opens, so that changeOrientation
                    // ignores a rotation to the other orientation until this screen accepts one
                    // again.
                    isPortraitLeaveSignal = CldModeUtils.isPortraitScreen() ? 1 : 2;
                    CldModeUtils.enableChangeOration(CldModeBaseA1.this, false);
                    HFModesManager.addMode(new Intent(), CldNaviCtx.getClass("F33"));
                    CldNvStatistics.onEvent("eNavi_Event","eNavi_SettingValue");
                    break;
                // In whole-route view it cancels the view at once; otherwise it slides back and
                // zooms to level 2. Absorb is posted after 500 ms, after moveAndChangeScale has
                // cleared pending posts; resetAbsorb at the end of the zoom replaces whatever is
                // still pending.
                case WIDGET_ID_BTN_CONTINUE: {
                    if (CldMapApi.isWholeRoute()) {
                        HFButtonWidget seeWhole = getButton(WIDGET_ID_BTN_SEE);
                        seeWhole.setSelected(false);
                        cancelWholeRoute();
                        refreshContinueBtnStatus(false);
                        mMapView.setCursorMode(0);
                        onUpdate();
                    } else {
                        moveAndChangeScale(8000);
                    }
                    a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_GOIN_ABSORB, 500);
                    break;
                }
                // Opens the overview with the continue button and the zoom-back flag set
                // (landscape also leaves absorb), or, when already open, slides back and absorbs
                // as soon as the zoom ends.
                case WIDGET_ID_BTN_SEE: {
                    if (isMapAniWorking) {
                        return;
                    }

                    CldNvStatistics.onEvent("eNavi_Event", "eNavi_WholeRoadValue");
                    HFButtonWidget seeWhole = getButton(WIDGET_ID_BTN_SEE);
                    if (seeWhole != null) {
                        if (!CldMapApi.isWholeRoute()) {
                            if (showWholeRoute()) {
                                refreshContinueBtnStatus(true);
                                onUpdate();
                            }
                            seeWhole.setSelected(true);
                            if (!CldModeUtils.isPortraitScreen())
                                enableAbsorbNv(false);
                            isNvChangeScale = true;
                        } else {
                            moveAndChangeScale(0);
                        }
                    }
                    break;
                }
                // With no network only a toast is shown; otherwise the bottom layer is lowered and
                // the report mode F32 opens with rotation disabled.
                case WIDGET_ID_BTN_BL:
                    if (!CldPhoneNet.isNetConnected()) {
                        Toast.makeText(CldNvBaseEnv.getAppContext(), "网络不给力,请检查网络连接!",
                                Toast.LENGTH_LONG).show();
                    } else {
                    	isPortraitLeaveSignal = CldModeUtils.isPortraitScreen() ? 1 : 2;
                        if (CldModeUtils.isShowPushUpLay())
                            CldModeUtils.hidePushUpLay(CldModeBaseA1.this);
                        updateLayerPosition(false);
                        CldModeUtils.enableChangeOration(CldModeBaseA1.this, false);
                        HFModesManager.addMode(CldModeF32.class);
                        CldNvStatistics.onEvent("eNavi_Event", "eNavi_ReportValue");
                    }
                    break;
                case CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_BTN_LOOKALL:
                case CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_BTN_LOOKALL:
                case CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_LIMIT_KU_EVENT_BTN_LOOKALL:{
                	CldModeUtils.enableChangeOration(CldModeBaseA1.this, false);
                	CldNvStatistics.onEvent("eNavi_Event", "eNavi_RoadListValue");
                	HFModesManager.createMode(CldNaviCtx.getClass("T1"));
                break;
                }
                default:
                    break;
            }
        }
    }
    /**
     * Recomputes the target rectangle first, so that the fit uses the current orientation's
     * layout. The overpass junction view stays off while the overview is open.
     */
    private boolean showWholeRoute(){
        CldMapApi.setSugRouteOverpassJVIsEnabled(false);
        calWholeRect();
        CldRoute.setRouteShowMode(0);
        return CldMapApi.showWholeRoute(wholeRouteLeftP, wholeRouteTopP, wholeRouteWidthP,
                wholeRouteHeightP);
    }
    /**
     * Inverse of showWholeRoute; returns true at once when the overview is not open.
     */
    private boolean cancelWholeRoute(){
        CldMapApi.setSugRouteOverpassJVIsEnabled(true);
        CldRoute.setRouteShowMode(1);
        if(CldMapApi.isWholeRoute()){
            return CldMapApi.cancelWholeRoute();
        }else{
            return true;
        }
    }

    /**
     * Replaces any pending absorb message. Example: 8000 posts it 8 s later; 0 or below posts it
     * at once. isNvChangeScale decides whether the handler animates back to level 2 first.
     */
    public void resetAbsorb(boolean isNvChange, int resetTime) {
        a1Handler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
        isNvChangeScale = isNvChange;
        if (resetTime > 0) {
            a1Handler.sendEmptyMessageDelayed(MSG_A1_NV_GOIN_ABSORB, resetTime);
        }else
            a1Handler.sendEmptyMessage(MSG_A1_NV_GOIN_ABSORB);
    }

    /**
     * Slides to the car, then zooms to level 2. At the end the overview is cancelled at that zoom
     * and absorb is re-armed with the zoom-back flag set; because the zoom is already 2, the
     * absorb handler skips its own zoom animation.
     */
    private void moveAndChangeScale(final int resetTime){
        isMapAniWorking = true;
        a1Handler.removeMessages(MSG_A1_NV_GOIN_ABSORB);
        HFButtonWidget seeWhole = getButton(WIDGET_ID_BTN_SEE);
        if (seeWhole != null) {
            seeWhole.setSelected(false);
        }
        refreshContinueBtnStatus(false);
        CldModeUtils.smoothMoveMap(CldModeBaseA1.this, CldMapApi.getBMapCenter(),
                CldMapApi.getNMapCenter(), false, new CldModeUtils.ISmoothMoveMapListener() {

                    @Override
                    public void onMoveEnd(HPDefine.HPWPoint targetPoint) {
                        CldMapScaleAnimation s = new CldMapScaleAnimation(CldMapApi.getZoomLevel(), 2);
                        s.start(10);
                        s.mListener = new CldMapAnimation.ICldMapAnimationListener() {

                            public void onAnimationStart(CldMapAnimation animation) {

                            }

                            public void onAnimationRepeat(CldMapAnimation animation) {

                            }

                            public void onAnimationEnd(CldMapAnimation animation) {

                                isMapAniWorking = false;
                                mMapView.setCursorMode(0);
                                int scalIndex = CldMapApi.getZoomLevel();
                                    wholeRouteCenter = CldMapApi.getMapCenter();
                                    cancelWholeRoute();
                                CldMapApi.setZoomLevel(scalIndex);
                                resetAbsorb(true, resetTime);
                                onUpdate();
                            }
                        };
                    }
                });
    }
    /**
     * Shows one POI from position info as a single-marker panel of type 2. It is skipped while a
     * junction picture is displayed.
     */
    private void showSinglePoi(CldPositonInfos.PositionInfor mPositionInfor) {
        if(CldGuide.isDisplayJvPic()){
            return;
        }
        if(CldModeUtils.isPortraitScreen()){
         //底部弹起layer隐藏
        CldPanelUtil.hideKclanLay(getCurrentMode());
        }
        //水波纹动画
        CldWaterManager.setVisible(false);
        ArrayList<Overlay> markLst = new ArrayList<Overlay>();
        MapMarker mark=new MapMarker();
        HPDefine.HPWPoint position=new HPDefine.HPWPoint();
        position.x=mPositionInfor.poiX;
        position.y=mPositionInfor.poiY;
        mark.setPosition(position);
        mark.setDataEx(mPositionInfor);
        updateLayerPosition(true);
        markLst.add(mark);
        rSPoiUtil.showPoi(2, markLst, 0);
    }
    
    /**
     * 将搜索到的POi数据的尺寸调整到适合当前界面上下文的放大比例
     */
    private void zoomScal(Bundle data){
		if (null != data) {
            ArrayList<Overlay> nrSearchOverlay = (ArrayList<Overlay>) data.getSerializable("nr_searchResult_value");
            if (null != nrSearchOverlay&&nrSearchOverlay.size() > 0) {
                ArrayList<HPDefine.HPWPoint> mList = new ArrayList<HPDefine.HPWPoint>();
                for (int i = 0; i < nrSearchOverlay.size(); i++) {
                    MapMarker mMapMarker = (MapMarker) nrSearchOverlay
                            .get(i);
                    HPDefine.HPWPoint mHPWPoint = mMapMarker.getPosition();
                    if (mHPWPoint != null && mHPWPoint.x > 0
                            && mHPWPoint.y > 0) {
                        mList.add(mHPWPoint);
                    }
                }
                
                if (mList.size() <= 1) {
                    mList.add(CldRoute.getStart().getPoint());
                    mList.add(CldRoute.getDestination().getPoint());
                }
                CldMapApi.zoomProperScal(mList, wholeRouteWidthP, wholeRouteHeightP, true, 8);
            }
        }
        // Set even when data is null or empty, so the next automatic return animates back to level
        // 2.
        isNvChangeScale = true;
    }
	/**
	 * Landscape: the continue button shows only when visible is true and no junction picture is
	 * displayed, the remaining-distance label shows in the opposite case once the first fix is
	 * done, and remaining time shows only when none of the hiding conditions hold. Portrait simply
	 * swaps continue and remaining distance.
	 */
	private void refreshContinueBtnStatus(boolean visible) {
		boolean isPlayJVPic = CldGuide.isDisplayJvPic();
		if (!CldModeUtils.isPortraitScreen()) {
			isShowContinue = visible;
			HFButtonWidget continueBtn = (HFButtonWidget) CldModeUtils.findWidgetById(this, WIDGET_ID_BTN_CONTINUE);
			if (continueBtn != null) {
				continueBtn.setVisible(visible&&!isPlayJVPic && checkCanShowContinue());
			}
			CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_CONTINUE, visible&&!isPlayJVPic && checkCanShowContinue());
	            CldModeUtils.setWidgetVisible(this, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_REMAINDISTANCE,
	                    (!visible&& !isPlayJVPic && CldGuideRecord.getInStance().isLocFInish()));
	            CldModeUtils.setWidgetVisible(this, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_RAMIAN_TIME,
	                    (visible||isPlayJVPic|| !CldGuideRecord.getInStance().isLocFInish())||checkCanShowContinue() ? false
	                            : true);
     } else {
			CldModeUtils.setWidgetVisible(this, WIDGET_ID_BTN_CONTINUE, (visible));
			CldModeUtils.setWidgetVisible(this, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_REMAINDISTANCE,
				(!visible));
		}
	}
    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAY_BL_PROMOTE, "layPrompt", false);
        bindLayer(CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_NR_PAGE, "layPage", false);
        bindLayer(WIDGET_ID_LAY_TOOLBAR, "layToolbar", true);
        if(CldModeUtils.isPortraitScreen()){
            // 拦截工具栏点击，避免穿透到地图
            getLayer(WIDGET_ID_LAY_TOOLBAR).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                }
            });
        }
        bindLayer(WIDGET_ID_LARER_BOTTOM, "layBottom", true);
        bindLayer(WIDGET_ID_LAYER_POI, "layPOI", false);
        bindLayer(WIDGET_ID_LAY_MIDDLE, "layMiddle", false);
        return false;
    }

    @Override
    public void onCancel() {
        CldDriveRouteUtil.cancleRoutePlan();
        if (a1Handler != null) {
            a1Handler.sendEmptyMessage(MSG_A1_CANCEL_ROUTE);
        }
    }

    /**
     * Every use in this class checks the result for null, so a subclass may return null to run
     * without a traffic light bar.
     */
    protected abstract CldTrafficLight getTrafficLight(HFModeWidget mode);
    
    /**
     * Called only in portrait, from initData.
     */
    protected abstract CldTrafficTipUtil getTrafficTipUtil();
}
