/*
 * Static helpers shared by the mode screens built on the HF mode and widget framework: they bind
 * named layout widgets to numeric IDs and click listeners, route the common map buttons (zoom,
 * layer popup, traffic, near-route, locate) and the landscape header buttons to their actions, and
 * start or leave simulated and real guidance. Widget setup has to come first, because
 * initCommonControls and initControl give widgets the CldCommCtrlId values that onCommClickHandler
 * and the find*ById helpers later look them up by. Static fields carry state between calls and
 * between modes: the last requested orientation, the map angle and orientation saved before
 * guidance and restored on exit, the pushed-up layer's saved position, render-mode check
 * timestamps and a line color. The remaining members are conversions and formatters for pixel
 * scaling, keyword highlighting, report times, distances and numeric strings, plus constant tables
 * of message, widget and layer IDs.
 */
package com.belbetra.cm.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDrawableWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.ui.navi.mode.CldModeA;
import com.belbetra.cm.ui.navi.mode.CldModeF1;
import com.belbetra.cm.ui.navi.mode.CldModeF1_H;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.ui.route.mode.CldModeF14;
import com.belbetra.cm.ui.route.mode.CldModeF35;
import com.belbetra.cm.ui.search.mode.CldModeB5;
import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.cm.ui.search.mode.CldModeP3;
import com.belbetra.cm.ui.search.mode.CldModeP4;
import com.belbetra.cm.ui.search.mode.CldModeP6;
import com.belbetra.cm.ui.search.mode.CldModeS1_H;
import com.belbetra.cm.ui.search.mode.CldModeS2;
import com.belbetra.cm.ui.search.mode.CldModeS2H;
import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldPoiSelectUtil;
import com.belbetra.cm.ui.webbrowser.CldModeWebBrowse;
import com.belbetra.cm.ui.webbrowser.CldWebBrowser;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.guide.CldGuideMessageManager;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.hy.util.CldElectfenceAPI;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.statistics.CldStatistics;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.model.CldEPoiDeepType;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.anim.CldMapScaleAnimation;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.guide.guider.CldGuiderLaunchListener;
import com.belbetra.nv.guide.guider.CldGuiderType;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.assist.CldMap3DRoadDispalyType;
import com.belbetra.nv.map.assist.CldMapSkin;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.CldWalkRoute;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldGBK2Alpha;
import com.belbetra.utils.CldNumber;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVoiceAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so every field below is shared by all modes in the process rather
 * than owned by one screen.
 */
public class CldModeUtils {

    /**
     * Mode names for which isMapMode returns true; matching is exact and case-sensitive through
     * String.equals.
     */
    private static String[] mapModeTable = { "A1", "A",
            "A5", "A2", "A21", "B1", "B5", "B51", "B52", "B6", "B4", "B7", "A3", "A31", "A6", "Y17" };

    /**
     * Mode names accepted by isnCarMode: the same names as mapModeTable plus "F33" and "F1".
     */
    private static String[] carModeTable = { "A1", "A", "A5", "A2", "A21", "F33",
            "F1", "B1", "B5", "B51", "B52", "B6", "B4", "B7", "A3", "A31", "A6", "Y17" };

    /**
     * Mode names accepted by isnNaviMode; the traffic-switch click uses it to suppress the F14
     * popup while one of these modes is current.
     */
    private static String[] naviModeTable = { "A1", "A4", "A5" };

    /**
     * The three orientation requests that setOration turns into ActivityInfo orientation
     * constants.
     */
    public enum CldOrationType {
        SENSOR, PORTRAIT, LANDSCAPE
    }

    /**
     * Last orientation actually applied by setOration, which skips any request equal to it;
     * because it starts as PORTRAIT, an initial PORTRAIT request changes nothing.
     */
    public static CldOrationType orationTypeBack = CldOrationType.PORTRAIT;

    /**
     * Read once when the class loads; enterNaviGationMode overwrites it when real guidance starts
     * and puts it back on the map in the interrupt, finish and cancel callbacks.
     */
    public static int backMapAngleView = CldMapApi.getMapAngleView();
    /**
     * Also read at class load, then refreshed just before real guidance is launched; the exit
     * callbacks use it to pick PORTRAIT or LANDSCAPE and to return to "A" or "A0".
     */
    public static boolean backIsOrientation = isPortraitScreen();
    
    /**
     * Set by the real-guidance onFinish callback when the host has saved its instance state,
     * meaning the usual map restoration and mode return were not run; nothing in this class clears
     * it.
     */
    public static boolean isBackGroundFinishNavigation = false;

    /**
     * Top and left of the pushed-up layer before showPushUpLay moved it; null when no layer is
     * pushed up.
     */
    static HPDefine.HPIRect pushUpLayerRectBack = null;

    /**
     * ID of the layer currently pushed up, or -1 when none; showPushUpLay compares against it to
     * avoid pushing the same layer twice.
     */
    static int pushUpLayerIdBack = -1;

    /**
     * ID of the layer shown alongside the pushed-up layer, kept so hidePushUpLay can hide it
     * again.
     */
    static int pushUpPlayLayerIdBack = -1;

    /**
     * True between a successful showPushUpLay and the next hidePushUpLay or resetPushUpLay.
     */
    private static boolean isShowPushUpLay = false;

    /**
     * Read by promptOpenGpsSwitch; while true the GPS dialog is shown even in mode "A1".
     */
    private static boolean isNeedPromoteOpenGps = true;

    /**
     * Wall-clock milliseconds of the last render-mode check that got past the throttle in
     * checkDayNight.
     */
    private static long mLoastCheckMs = 0l;

    /**
     * Wall-clock milliseconds of the last render-mode change seen by an unforced checkDayNight
     * call; 0 means no lock is active.
     */
    private static long mLoastChangeMs = 0l;

    /**
     * Color applied by setHBGlineBackColor; it stays 0 until setHBGLineColor is called.
     */
    private static int hBglineColor = 0;

    /**
     * Last hotel or house POI handed to a detail mode by getPoiDetails, stored before that mode is
     * created.
     */
    public static CldSearchSpec.CldPoiInfo poispec = null;
    
    /**
     * Plain flag read and written only through setSecondComeIn and getSecondComeIn.
     */
    public static boolean secondComeIn = false;
    
    /**
     * Assigns the shared map-control IDs and the click listener to widgets found by layout name in
     * the given mode; which optional controls are bound depends on the mode's name, and a name the
     * layout lacks is skipped by initControl. Returns true once binding finishes, and the mode
     * must not be null because its name is read first.
     */
    public static boolean initCommonControls(HFModeWidget pobjMode, HFBaseWidget.HFOnWidgetClickInterface listener) {

        String pobJModeName = pobjMode.getName();
        // The zoom buttons get the listener but the zoom images are bound with null, so they carry
        // an ID without reacting to clicks.
        initControl(CldCommCtrlId.COMMON_BTN_MAPZOOMIN, pobjMode, "btnZoomIn", listener);
        initControl(CldCommCtrlId.COMMON_BTN_MAPZOOMout, pobjMode, "btnZoomOut", listener);
        initControl(CldCommCtrlId.COMMON_IMG_MAPZOOMIN, pobjMode, "imgZoomIn", null);
        
        initControl(CldCommCtrlId.COMMON_IMG_MAPZOOMOUT, pobjMode, "imgZoomOut", null);
        
        // Only these mode names get the map-layer popup button; "A1" is not in the list, although
        // onCommClickHandler still handles the ID for "A1" by opening "A4".
        if (pobJModeName.equals("A2") || pobJModeName.equals("A") || pobJModeName.equals("B1")
                || pobJModeName.equals("B4") || pobJModeName.equals("A3") || pobJModeName.equals("A6")
                || pobJModeName.equals("A21") || pobJModeName.equals("A31") || pobJModeName.equals("B51") || pobJModeName.equals("B6")
                || pobJModeName.equals("B52") || pobJModeName.equals("B7") || pobJModeName.equals("Y17")) 
        {
            initControl(CldCommCtrlId.COMMON_BTN_MAPCTRL, pobjMode, "btnFunction", listener);
        } 
        
        // The traffic button list is the popup list plus "A1".
        if (pobJModeName.equals("A2") || pobJModeName.equals("A1") || pobJModeName.equals("A")
                || pobJModeName.equals("B1") || pobJModeName.equals("B4") || pobJModeName.equals("A3")
                || pobJModeName.equals("A6")|| pobJModeName.equals("A21") || pobJModeName.equals("A31") || pobJModeName.equals("B51")
                || pobJModeName.equals("B6") || pobJModeName.equals("B52") || pobJModeName.equals("B7") || pobJModeName.equals("Y17")) 
        {
            initControl(CldCommCtrlId.COMMON_BTN_TMCSWITCH, pobjMode, "btnRoad", listener);
        }
        
        // The locate controls are bound for this list, which includes "B5" but neither "A1" nor
        // the "B51", "B52" and "B6" modes.
        if (pobJModeName.equals("A") || pobJModeName.equals("A2") || pobJModeName.equals("A21")
                || pobJModeName.equals("B1") || pobJModeName.equals("B5") || pobJModeName.equals("B4")
                || pobJModeName.equals("A3") || pobJModeName.equals("A31") || pobJModeName.equals("B7")|| pobJModeName.equals("A6") || pobJModeName.equals("Y17")) 
        {
            initControl(CldCommCtrlId.COMMON_BTN_POSITION, pobjMode, "btnPostion", listener);
            // The rotated locate button exists only in portrait, where it is also forced visible
            // and enabled.
            if (isPortraitScreen()) {
            	initControl(CldCommCtrlId.COMMON_BTN_POSITION_TURN, pobjMode, "btnPostion1", listener, false, true);
			}
            initControl(CldCommCtrlId.COMMON_IMG_POSITION, pobjMode, "imgPostion", listener);
        }
        
        // The near-route button and the near-route page control are bound only for "A2" and "A1";
        // the page control is also forced visible and enabled.
        if (pobJModeName.equals("A2") || pobJModeName.equals("A1")) {
            initControl(CldCommCtrlId.COMMON_BTN_NEARROUTE, pobjMode, "btnFoundWay", listener);
        }
        
        if (pobJModeName.equals("A2") || pobJModeName.equals("A1")) {
            initControl(CldCommCtrlId.WIDGET_ID_NR_SERCH_VIEWPAGE, pobjMode, "PageControl1", listener, true, true);
        }
        
        
        // The scale image and label are forced visible and enabled in every mode that has them.
        initControl(CldCommCtrlId.COMMON_IMG_SCAL, pobjMode, "imgScale", null, true,true);
        
        initControl(CldCommCtrlId.COMMON_LBL_SCAL, pobjMode, "lblScale", null, true,true);
        
        // The lookup works by ID, so it only succeeds after the initControl call above has
        // assigned COMMON_IMG_SCAL; the listener then draws the scale bar onto the image.
        HFImageWidget scalImgWidget = (HFImageWidget)findWidgetById(pobjMode, CldCommCtrlId.COMMON_IMG_SCAL);
        if (scalImgWidget != null) {
			scalImgWidget.setOnDrawListener(new CldMapSurround.ScalDrawner());
		}
        
        
        return true;
    }

    /**
     * Handles clicks on the shared map controls bound by initCommonControls, switching on the
     * widget ID. It returns true only when a near-route press clears existing results; every other
     * case, including ones it handled, returns false, so callers cannot use the result to tell
     * whether the click was consumed.
     */
    public static boolean onCommClickHandler(final HFModeFragment pobjMode, int in_lCtrlID, HPSysEnv sysEnv,
            final Resources resources, Application application) {
        HFButtonWidget btnZoomIn = (HFButtonWidget) findWidgetById(pobjMode, CldCommCtrlId.COMMON_BTN_MAPZOOMIN);
        HFButtonWidget btnZoomOut = (HFButtonWidget) findWidgetById(pobjMode, CldCommCtrlId.COMMON_BTN_MAPZOOMout);
        HFImageListWidget imgZoomIn = (HFImageListWidget) findWidgetById(pobjMode, CldCommCtrlId.COMMON_IMG_MAPZOOMIN);
        HFImageListWidget imgZoomOut = (HFImageListWidget) findWidgetById(pobjMode, CldCommCtrlId.COMMON_IMG_MAPZOOMOUT);
        switch (in_lCtrlID) {
        case CldCommCtrlId.COMMON_BTN_MAPZOOMIN:
        {
            // Statistics are recorded only in portrait.
            if (!HFModesManager.isLandScapeMode()) {
                CldNvStatistics.onEvent("eVerticalFunction_Event", "eZoomIn_Value");
            }
            // Zooming in moves the zoom index down by one over 500 ms, for example from level 10
            // to level 9; the end callback then checks isMaxScal.
            int scalIndex = CldMapApi.getZoomLevel();
            CldMapScaleAnimation scaleAnim = new CldMapScaleAnimation(scalIndex, scalIndex - 1);
            scaleAnim.mDuration = 500L;
            scaleAnim.mListener = new CldMapAnimation.ICldMapAnimationListener() {
                @Override
                public void onAnimationStart(CldMapAnimation animation) {
                }

                @Override
                public void onAnimationRepeat(CldMapAnimation animation) {
                }

                // Runs once the animation finishes, so the scale bar and the max-scale toast
                // reflect the new level; afterwards the map is redrawn, a scale-change message is
                // broadcast to modes, and a planned bus route in "A3" or the walk route in "A6" is
                // redrawn for that level.
                @Override
                public void onAnimationEnd(CldMapAnimation animation) {
                    CldMapSurround.drawScal();
                    if (CldMapApi.isMaxScal()) {
                        Toast.makeText(pobjMode.getContext(),
                                resources.getString(R.string.hmimodeutils_toast_scale_max), Toast.LENGTH_SHORT).show();
                    }
                    CldKclanUtil.tryToUpdateKClanEvent();
                    updateMap();
                    HFModesManager.sendMessage(null, CLDMessageId.MSG_ID_MAP_SCAL_CHANGE, null, null);
                    if (isCurrentMode("A3") && CldBusLine.getInstance().isPlannedRoute()) {
                        CldBusLine.getInstance().updateBusLineViewInCurMapLevel();
                    } else if (isCurrentMode("A6")) {
                        CldWalkRoute.updateWalkViewAtScalChange();
                    }
                }
            };
            scaleAnim.start(0);
        }
            break;
        case CldCommCtrlId.COMMON_BTN_MAPZOOMout:
        {
            if (!HFModesManager.isLandScapeMode()) {
                CldNvStatistics.onEvent("eVerticalFunction_Event", "eZoomOut_Value");
            }
            int scalIndex = CldMapApi.getZoomLevel();
            // Zooming out is the mirror case: the index moves up by one, for example 10 to 11, and
            // the end callback checks isMinScal instead.
            CldMapScaleAnimation scaleAnim = new CldMapScaleAnimation(scalIndex, scalIndex + 1);
            scaleAnim.mDuration = 500L;
            scaleAnim.mListener = new CldMapAnimation.ICldMapAnimationListener() {
                @Override
                public void onAnimationStart(CldMapAnimation animation) {
                }

                @Override
                public void onAnimationRepeat(CldMapAnimation animation) {
                }

                @Override
                public void onAnimationEnd(CldMapAnimation animation) {
                    CldMapSurround.drawScal();
                    if (CldMapApi.isMinScal()) {
                        Toast.makeText(pobjMode.getContext(),
                                resources.getString(R.string.hmimodeutils_toast_scale_min), Toast.LENGTH_SHORT).show();
                    }
                    CldKclanUtil.tryToUpdateKClanEvent();
                    updateMap();
                    HFModesManager.sendMessage(null, CLDMessageId.MSG_ID_MAP_SCAL_CHANGE, null, null);
                    if (isCurrentMode("A3") && CldBusLine.getInstance().isPlannedRoute()) {
                        CldBusLine.getInstance().updateBusLineViewInCurMapLevel();
                    } else if (isCurrentMode("A6")) {
                        CldWalkRoute.updateWalkViewAtScalChange();
                    }
                }
            };
            scaleAnim.start(0);
        }
            break;
        case CldCommCtrlId.COMMON_BTN_MAPCTRL:
        {
            // In "A1" this button opens mode "A4" instead of the layer popup, and the break leaves
            // the switch without the statistics event below.
            if (pobjMode.getName().equals("A1")) {
                HFModesManager.createMode(CldNaviCtx.getClass("A4"));
                break;
            }
            HFModeWidget mode = HFModesManager.getCurrentMode();
            String modeName = mode == null ? null : mode.getName();
            // The popup receives the button's top and left through the intent so it can open next
            // to the button; the current mode must contain this button, or the chained getBound
            // call has nothing to work on.
            HFWidgetBound mboBound = ((HFButtonWidget) findWidgetById(mode, CldCommCtrlId.COMMON_BTN_MAPCTRL)).getBound();
            Intent intent = new Intent();
            // These modes pass showButtons=false so the popup hides its extra buttons; other modes
            // leave the extra unset.
            if ("B1".equals(modeName) || "B4".equals(modeName) || "B6".equals(modeName)
                    || "B51".equals(modeName) || "B52".equals(modeName)) {
                intent.putExtra("showButtons", false);
            }
            // Portrait opens CldModeF1 and landscape opens CldModeF1_H, with the same position
            // extras.
            if (isPortraitScreen()) {
                intent.putExtra("top", mboBound.getTop());
                intent.putExtra("left", mboBound.getLeft());
                HFModesManager.addMode(intent, CldModeF1.class);
            } else {
                intent.putExtra("top", mboBound.getTop());
                intent.putExtra("left", mboBound.getLeft());
                HFModesManager.addMode(intent, CldModeF1_H.class);
            }
            CldNvStatistics.onEvent("eVerticalFunction_Event", "eMapLay_Value");
        }
            break;
        case CldCommCtrlId.COMMON_BTN_TMCSWITCH:
        {
            HFModeWidget mode = HFModesManager.getCurrentMode();
            // The F14 popup is opened only the first time (while the traffic-image guide has not
            // been recorded), in portrait and outside the navigation modes; both branches toggle
            // traffic and force a map redraw first.
            if (!GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.IMG_ROAD) && isPortraitScreen()
                    && !isnNaviMode(mode)) {
                CldKclanUtil.setTmcSwitch(pobjMode);
                CldMapController.getInstatnce().updateMap(true);
                HFWidgetBound mboBound = ((HFButtonWidget) findWidgetById(mode, CldCommCtrlId.COMMON_BTN_TMCSWITCH)).getBound();
                Intent intent = new Intent();
                intent.putExtra("top", mboBound.getTop());
                intent.putExtra("left", mboBound.getLeft());
                HFModesManager.addMode(intent, CldModeF14.class);
            } else {
                CldKclanUtil.setTmcSwitch(pobjMode);
                CldMapController.getInstatnce().updateMap(true);
            }
            CldNvStatistics.onEvent("eVerticalFunction_Event", "eRoadTraffic_Value");
        }
            break;
        case CldCommCtrlId.COMMON_BTN_NEARROUTE:
        {
            // When near-route results already exist, a press clears them and returns true instead
            // of opening the search popup.
            if (CldNRPoiSearchUtil.isHaveNRPoi()) {
                HFModesManager.sendMessage(null, CLDMessageId.MSG_ID_NR_CLEAR_SEARCH_RESULT, null, null);
                return true;
            }
            HFModeWidget mode = HFModesManager.getCurrentMode();
            HFWidgetBound mboBound = ((HFButtonWidget) findWidgetById(mode, CldCommCtrlId.COMMON_BTN_NEARROUTE)).getBound();
            Intent intent = new Intent();
            intent.putExtra("top", mboBound.getTop());
            intent.putExtra("left", mboBound.getLeft());
            HFModesManager.addMode(intent, CldNaviCtx.getClass("F31"));
        }
            break;
        // Hides the road guide image and marks its guide message as finished in the "A" guide
        // manager, so the guide is not shown again; returns false without doing anything when
        // there is no current mode or the image is absent.
        case CldCommCtrlId.COMMON_IMG_ROAD:
        {
            HFModeWidget mode = HFModesManager.getCurrentMode();
            if (mode == null) {
                return false;
            }
            HFImageWidget imgRoad = (HFImageWidget) findWidgetById(mode, CldCommCtrlId.COMMON_IMG_ROAD);
            if (imgRoad == null) {
                return false;
            }
            imgRoad.setVisibility(View.GONE);
            CldGuideMessageManager.getInstance("A").finishedMsg(CLDMessageId.MSG_ID_GUIDE_SHOW_IMG_ROAD);
        }
            break;
        // The normal and the rotated locate buttons share one handler.
        case CldCommCtrlId.COMMON_BTN_POSITION:
        case CldCommCtrlId.COMMON_BTN_POSITION_TURN:
        {
            CldLocationUtil.dealClickMyLoc(pobjMode);
            CldNvStatistics.onEvent("eVerticalFunction_Event", "eLocation_Value");
        }
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * Binds the landscape header controls; the voice button is skipped for modes that isHasVoice
     * excludes, and the method returns true once binding finishes.
     */
    public static boolean initCommonLandControls(HFModeWidget pobjMode, HFBaseWidget.HFOnWidgetClickInterface listener) {
    	
        String pobJModeName = pobjMode.getName();
       
        if (isHasVoice(pobjMode)) {
            initControl(CldCommCtrlId.COMMON_BTN_VIOCE, pobjMode, "btnVoice", listener);
		}
        initControl(CldCommCtrlId.COMMON_BTN_LEFT, pobjMode, "btnLeft", listener);
        initControl(CldCommCtrlId.COMMON_BTN_MORE, pobjMode, "btnMore", listener);
        
        return true;
    }
    
	/**
	 * Handles clicks on the landscape header buttons bound by initCommonLandControls; it returns
	 * false in every case.
	 */
	public static boolean onCommClickLandHandler(HFModeFragment pobjMode, int in_lCtrlID, HPSysEnv sysEnv,
			Resources resources, Application application) {
	    switch (in_lCtrlID) {
		case CldCommCtrlId.COMMON_BTN_VIOCE:
		{
			// The current mode name is captured before the speech UI opens, so the success
			// callback can unwind back to it.
			final String modeName = HFModesManager.getCurrentMode().getName();
			CldSpeachUtils.createSpeachMode(new CldSpeachUtils.SpeachListener() {
				
				@Override
				public void onSuccess(String msg) {
					
					// Returning first and then creating S1_H stacks the voice search, with the
					// recognized text as searchContent, directly on the mode that started it.
					HFModesManager.returnToMode(modeName);
					
					Intent search_intent = new Intent();
					search_intent.setClass(HFModesManager.getContext(), CldModeS1_H.class);
					search_intent.putExtra("isVoice", true);
					search_intent.putExtra("searchContent", msg);
					HFModesManager.createMode(search_intent);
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
		case CldCommCtrlId.COMMON_BTN_LEFT:
		{
			Context context = HFModesManager.getContext();
			// The framework context is assumed to be an Activity; the null check guards only
			// against no context at all.
			Activity activity = (Activity)context;
			if (activity != null) {
				CldInputMethodHelper.hideSoftInput(activity);
			}
			// Modes that offer voice go back to "A0"; the others pop a single mode.
			if (isHasVoice(pobjMode)) {
	    		HFModesManager.returnToMode("A0");
			}else {
				HFModesManager.returnMode();
			}
			
			
		}
			break;
		case CldCommCtrlId.COMMON_BTN_MORE:
		{
			HFModesManager.addMode(CldModeF35.class);
		}
			break;

		default:
			break;
		}
		return false;
		
	}
    /**
     * Gives the named layer its numeric ID and shows it or makes it INVISIBLE (never GONE, so it
     * keeps its space); does nothing when the mode or layer is missing.
     */
    public static void initLayer(int lResourceID, HFModeWidget in_pobjMode, String in_sName, boolean visibla) {
        if (in_pobjMode != null) {
            HFLayerWidget pobjLayer = in_pobjMode.findLayerByName(in_sName);
            if (pobjLayer != null) {
                int id = lResourceID;
                pobjLayer.setWidgetId(id);
                pobjLayer.setVisibility(visibla ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Same as the overload above but leaves visibility unchanged and finds the layer through
     * findLayerByName, which also ignores an empty name.
     */
    public static void initLayer(int lResourceID, HFModeWidget in_pobjMode, String in_sName) {
        if (in_pobjMode != null) {
            HFLayerWidget pobjLayer = findLayerByName(in_pobjMode, in_sName);
            if (pobjLayer != null) {
                int id = lResourceID;
                pobjLayer.setWidgetId(id);
            }
        }
    }

    /**
     * Sets visibility and enabled state on a widget that already has its numeric ID; silently
     * ignores a missing mode or widget.
     */
    public static void initControlSimple(HFModeWidget in_pobjMode, int widgetId, boolean visible, boolean enabled) {

        if (in_pobjMode != null) {
            HFBaseWidget base = findWidgetById(in_pobjMode, widgetId);
            if (base != null) {

                base.setVisible(visible);
                base.setEnabled(enabled);

            }
        }

    }

    /**
     * Finds a widget by layout name, gives it the numeric ID later used by findWidgetById and
     * onCommClickHandler, applies visibility and enabled state, and attaches the click listener
     * when one is given; returns the widget, or null when the mode or name is not found.
     */
    public static HFBaseWidget initControl(int lResourceID, HFModeWidget in_pobjMode, String in_sBaseName,
            HFBaseWidget.HFOnWidgetClickInterface oClick, boolean visible, boolean enabled) {
        HFBaseWidget base = null;
        if (in_pobjMode != null) {

            base = findWidgetByName(in_pobjMode, in_sBaseName);
            if (base != null) {
                int id = lResourceID;
                base.setId(id);
                base.setVisible(visible);
                base.setEnabled(enabled);
                if (oClick != null) {
                    base.setOnClickListener(oClick);
                }
            }
        }

        return base;
    }

    /**
     * Like the six-argument overload but leaves visibility and enabled state as the layout defined
     * them.
     */
    public static HFBaseWidget initControl(int lResourceID, HFModeWidget in_pobjMode, String in_sBaseName,
            HFBaseWidget.HFOnWidgetClickInterface oClick) {
        HFBaseWidget base = null;
        if (in_pobjMode != null) {

            base = findWidgetByName(in_pobjMode, in_sBaseName);
            if (base != null) {
                int id = lResourceID;
                base.setId(id);
                if (oClick != null) {
                    base.setOnClickListener(oClick);
                }
            }
        }

        return base;
    }
    
	/**
	 * Same binding as initControl, but the search is limited to one layer's children.
	 */
	public static HFBaseWidget initLayControl(int lResourceID, HFLayerWidget in_pobjLayer, String in_sBaseName,
			HFBaseWidget.HFOnWidgetClickInterface oClick) {
		HFBaseWidget base = null;
		if (in_pobjLayer != null) {

			base = findWidgetByName(in_pobjLayer, in_sBaseName);
			if (base != null) {
				int id = lResourceID;
				base.setId(id);
				if (oClick != null) {
					base.setOnClickListener(oClick);
				}
			}
		}

		return base;
	}
    
    /**
     * Finds an expandable list by name, assigns its ID and attaches the group-click listener and
     * adapter when given; the widget found under that name must be an HFExpandableListWidget for
     * the cast to succeed.
     */
    public static HFExpandableListWidget initListView(int lResourceID, HFModeWidget in_pobjMode, String in_sBaseName,
            HFExpandableListWidget.HFExpandableAdapterWidget objListAdapter,
            HFExpandableListWidget.HFOnListGroupClickInterface onGroupClickListener) {

        HFExpandableListWidget base = null;
        if (in_pobjMode != null) {

            base = (HFExpandableListWidget) findWidgetByName(in_pobjMode, in_sBaseName);
            if (base != null) {
                int id = lResourceID;
                base.setId(id);

                if (onGroupClickListener != null) {
                    base.setOnGroupClickListener(onGroupClickListener);
                }

                if (objListAdapter != null) {
                    base.setAdapter(objListAdapter);
                }

            }
        }

        return base;
    }

    /**
     * Finds an edit widget by name, assigns its ID and attaches the text-change listener when
     * given.
     */
    public static void initEdit(int lResourceID, HFModeWidget in_pobjMode, String in_sBaseName,
            HFEditWidget.HFOnTextChangedInterface onTextChangedInterface) {

        if (in_pobjMode != null) {
            HFEditWidget base = (HFEditWidget) findWidgetByName(in_pobjMode, in_sBaseName);
            if (base != null) {
                base.setId(lResourceID);
                if (onTextChangedInterface != null) {
                    base.setOnTextChangedListener(onTextChangedInterface);
                }

            }
        }
    }

    /**
     * A non-empty name takes precedence; otherwise the widget is looked up by ID directly on the
     * mode, so in that path the mode must not be null.
     */
    public static void setWidgetEnabled(HFModeWidget pobjMode, int lWidgetID, String sWidgetName, boolean enabled) {
        HFBaseWidget pWidget;
        if (sWidgetName != null && sWidgetName.length() > 0)
            pWidget = findWidgetByName(pobjMode, sWidgetName);
        else
            pWidget = pobjMode.findWidgetById(lWidgetID);

        if (pWidget != null) {
            pWidget.setEnabled(enabled);
        }
    }

    /**
     * Looks the layer up by ID through findLayerById, which needs a non-null mode; a missing layer
     * is ignored.
     */
    public static void setLayerVisible(HFModeWidget pobjMode, int lLayerID, boolean visible) {
        HFLayerWidget pLayer = findLayerById(pobjMode, lLayerID);
        if (pLayer != null)
            pLayer.setVisible(visible);
    }

    /**
     * A non-empty name takes precedence over the ID; visible maps to VISIBLE and false to
     * INVISIBLE.
     */
    public static void setLayerVisible(HFModeWidget pobjMode, int lLayerID, String sLayerName, boolean visible) {
        HFLayerWidget pLayer;
        if (sLayerName != null && sLayerName.length() > 0)
            pLayer = pobjMode.findLayerByName(sLayerName);
        else
            pLayer = findLayerById(pobjMode, lLayerID);

        if (pLayer != null) {
            pLayer.setVisibility(visible == true ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A non-empty name takes precedence; otherwise the ID lookup tolerates a null mode and returns
     * nothing.
     */
    public static void setWidgetVisible(HFModeWidget pobjMode, int lWidgetID, String sWidgetName, boolean visible) {
        HFBaseWidget pWidget;
        if (sWidgetName != null && sWidgetName.length() > 0)
            pWidget = findWidgetByName(pobjMode, sWidgetName);
        else
            pWidget = findWidgetById(pobjMode, lWidgetID);

        if (pWidget != null) {
            pWidget.setVisible(visible);
        }
    }
    
    public static void setWidgetVisible(HFModeWidget pobjMode, int lWidgetID, boolean visible) {
        HFBaseWidget pWidget;
    	
        pWidget = findWidgetById(pobjMode, lWidgetID);
        if (pWidget != null) {
            pWidget.setVisible(visible);
        }
    }

    /**
     * Applies one visibility to any number of widgets, skipping null entries.
     */
    public static void setWidgetVisible(boolean visible, HFBaseWidget... widgetList) {
        for (HFBaseWidget widget : widgetList) {
            if (widget != null)
                widget.setVisible(visible);
        }
    }

    /**
     * Builds the widget's drawables from consecutive image IDs. For a button, the default state
     * uses in_imgID, focus and click use in_imgID + 1 and disabled uses in_imgID + 2, so an ID of
     * 100 gives 100, 101, 101 and 102.
     */
    public static void setWidgetDrawable(HFBaseWidget pSender, int in_imgID) {
    
        if (pSender != null) {
            int type = pSender.getType();
            // widget type 1: button, 8: image; drawable effect 2
            if (type == 1) {
                HFButtonWidget pButton = (HFButtonWidget) pSender;
                if (pButton != null) {
                    HFDrawableWidget drawable = pButton.getDefaultDrawable();
                    Drawable bitmap = new HFDynamicDrawable(pSender, in_imgID, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(2);
                    pButton.setDefaultDrawable(drawable);

                    drawable = pButton.getFocusDrawable();
                    bitmap = new HFDynamicDrawable(pSender, in_imgID + 1, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(2);
                    pButton.setFocusDrawable(drawable);

                    drawable = pButton.getClickDrawable();
                    bitmap = new HFDynamicDrawable(pSender, in_imgID + 1, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(2);
                    pButton.setClickDrawable(drawable);

                    drawable = pButton.getDisableDrawable();
                    bitmap = new HFDynamicDrawable(pSender, in_imgID + 2, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(2);
                    pButton.setDisableDrawable(drawable);

                }
            }
            else if (type == 8) {
				// Images get a fresh drawable holder instead of reusing their default one, and the
				// underlying image is cleared so only the drawable set here is left on the widget.
				HFImageWidget image = (HFImageWidget) pSender;		
				Drawable bitmap = new HFDynamicDrawable(pSender, in_imgID, false, null);
				HFDrawableWidget drawable = new HFDrawableWidget();
				drawable.setEffect(2);
				drawable.setBitmap(bitmap);
				image.setDefaultDrawable(drawable);
				image.setImageDrawable(null);
            }
            else {
                // Other widget types only have their default drawable replaced.
                if (pSender != null) {
                    HFDrawableWidget drawable = pSender.getDefaultDrawable();
                    Drawable bitmap = new HFDynamicDrawable(pSender, in_imgID, false, null);
                    drawable.setBitmap(bitmap);
                    drawable.setEffect(2);
                    pSender.setDefaultDrawable(drawable);
                }

            }
        }
    }
    /**
     * Forces the label onto one line with an ellipsis at the end before setting the text; a
     * missing widget or null text leaves the label unchanged.
     */
    public static void setLabWidgetText(HFModeWidget pobjMode,int sendId,CharSequence text){
    	HFLabelWidget widget = (HFLabelWidget)CldModeUtils.findWidgetById(pobjMode, sendId);
		if(widget != null && text != null){
			((TextView)widget.getObject()).setSingleLine(true);
			((TextView)widget.getObject()).setEllipsize(TextUtils.TruncateAt.END);
			widget.setText(text);
		}
    }

    /**
     * Variant taking a ready Drawable: a button gets the same drawable instance for all four
     * states, so pressing or disabling it shows no visual change; a null widget or drawable is
     * ignored.
     */
    public static void setWidgetDrawable(HFBaseWidget pSender, Drawable imgDrawable) {
        if (pSender != null && imgDrawable != null) {
            int type = pSender.getType();
            if (type == 1) {
                HFButtonWidget pButton = (HFButtonWidget) pSender;
                if (pButton != null) {
                    HFDrawableWidget drawable = pButton.getDefaultDrawable();
                    drawable.setBitmap(imgDrawable);
                    drawable.setEffect(2);
                    pButton.setDefaultDrawable(drawable);

                    drawable = pButton.getFocusDrawable();
                    drawable.setBitmap(imgDrawable);
                    drawable.setEffect(2);
                    pButton.setFocusDrawable(drawable);

                    drawable = pButton.getClickDrawable();
                    drawable.setBitmap(imgDrawable);
                    drawable.setEffect(2);
                    pButton.setClickDrawable(drawable);

                    drawable = pButton.getDisableDrawable();
                    drawable.setBitmap(imgDrawable);
                    drawable.setEffect(2);
                    pButton.setDisableDrawable(drawable);

                }
            }
            else if (type == 8) {

				HFImageWidget image = (HFImageWidget) pSender;
				image.getDefaultDrawable();
				HFDrawableWidget drawable = new HFDrawableWidget();
				drawable.setEffect(2);
				drawable.setBitmap(imgDrawable);
				image.setDefaultDrawable(drawable);
				image.setImageDrawable(null);
            }

            else {
                if (pSender != null) {
                    HFDrawableWidget drawable = pSender.getDefaultDrawable();
                    drawable.setBitmap(imgDrawable);
                    drawable.setEffect(2);
                    pSender.setDefaultDrawable(drawable);
                }

            }
        }

    }
    
    /**
     * Resolves the widget by name and delegates to the image-ID overload of setWidgetDrawable; an
     * empty name or a missing widget does nothing.
     */
    public static void setWidgetDrawableByName(HFModeWidget pobjMode, String sWidgetName, int in_imgID) {

        HFBaseWidget pWidget = null;
        if (sWidgetName != null && sWidgetName.length() > 0)
            pWidget = findWidgetByName(pobjMode, sWidgetName);
        if (pWidget != null) {
            setWidgetDrawable(pWidget, in_imgID);
        }

    }
    /**
     * ID-based counterpart of setWidgetDrawableByName.
     */
    public static void setWidgetDrawableById(HFModeWidget pobjMode, int lWidgetID, int in_imgID) {

        HFBaseWidget pWidget = findWidgetById(pobjMode, lWidgetID);
        if (pWidget != null) {
            setWidgetDrawable(pWidget, in_imgID);
        }
    }

    /**
     * Asks the modes to redraw by broadcasting MSG_ID_MAP_UPDATE with no target.
     */
    public static void updateMap() {
        HFModesManager.sendMessage(null, CLDMessageId.MSG_ID_MAP_UPDATE, null, null);
    }


    /**
     * Each findWidgetByName overload returns null for a null container or an empty name instead of
     * calling through.
     */
    public static HFBaseWidget findWidgetByName(HFModeFragment fragment, String name) {
        HFBaseWidget widget = null;
        if (fragment != null && !TextUtils.isEmpty(name)) {
            widget = fragment.findWidgetByName(name);
        }
        return widget;
    }
    public static HFBaseWidget findWidgetByName(HFModeWidget modeWidget, String name) {
        HFBaseWidget widget = null;
        if (modeWidget != null && !TextUtils.isEmpty(name)) {
            widget = modeWidget.findWidgetByName(name);
        }
        return widget;
    }
    public static HFBaseWidget findWidgetByName(HFLayerWidget layer, String name) {
        HFBaseWidget widget = null;
        if (!TextUtils.isEmpty(name) && layer != null) {
            widget = layer.findWidgetByName(name);
        }
        return widget;
    }

    /**
     * Unlike the HFModeWidget overload, this one has no null check, so callers must pass a
     * non-null fragment.
     */
    public static HFBaseWidget findWidgetById(HFModeFragment fragment, int id) {
        HFBaseWidget widget;
        widget = fragment.findWidgetById(id);
        return widget;
    }
    
    /**
     * No null check either; the mode must not be null.
     */
    public static HFLayerWidget findLayerById(HFModeWidget modeWidget, int id) {
        HFLayerWidget layerWidget = modeWidget.findLayerById(id);
        return layerWidget;
    }

    public static HFBaseWidget findWidgetById(HFModeWidget pobjMode, int id) {
        HFBaseWidget widget = null;
        if (pobjMode != null) {
            widget = pobjMode.findWidgetById(id);
        }
        return widget;
    }

    public static HFLayerWidget findLayerByName(HFModeWidget modeWidget, String name) {
        HFLayerWidget widget = null;
        if (modeWidget != null && !TextUtils.isEmpty(name)) {
            widget = modeWidget.findLayerByName(name);
        }
        return widget;
    }

    /**
     * Returns true when the string holds at least one character in the range U+4E00 to U+9FA5; the
     * pattern is compiled on every call, and a null string cannot be matched.
     */
    public static boolean isChinese(String str) {
        String regex = "[\\u4e00-\\u9fa5]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    /**
     * Divides by the display density and rounds half up: at density 2.0, 45 px gives 45 / 2 + 0.5
     * = 23.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Uses the framework context's density; at 1.5, 10 dip gives 10 * 1.5 + 0.5 = 15.5, truncated
     * to 15.
     */
    public static int dip2px(float dipValue) {
        final float scale = HFModesManager.getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Scales a vertical size through the framework's Y factor; zero or negative sizes return 0
     * without scaling.
     */
    public static int getScaleY(int ySize) {
        if (ySize > 0) {
            ySize = HFModesManager.getScaleXY(false, ySize);
        } else {
            ySize = 0;
        }
        return ySize;
    }

    /**
     * Multiplies by the framework's minimum scale and truncates: 30 at a scale of 0.75 gives 22.
     */
    public static int getScaleTextSize(int ySize) {
        float mMinScale = HFModesManager.getMinScale();

        ySize = (int) (ySize * mMinScale);

        return ySize;
    }

    /**
     * Horizontal counterpart of getScaleY; zero or negative sizes return 0.
     */
    public static int getScaleX(int xSize) {
        if (xSize > 0) {
            xSize = HFModesManager.getScaleXY(true, xSize);
        } else {
            xSize = 0;
        }
        return xSize;
    }

    /**
     * Uses display density, not the font scale, so the result does not follow the user's font-size
     * setting; at density 3.0, 14 sp gives 42.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().density;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Inverse of sp2px with the same density, rounded half up.
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Measures a view before it is laid out so getMeasuredWidth and getMeasuredHeight return
     * usable values; a view without layout params is measured as MATCH_PARENT by WRAP_CONTENT.
     */
    public static void measureView(View mView) {
        ViewGroup.LayoutParams p = mView.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The parent spec is 0, which is UNSPECIFIED, so the width is unconstrained unless p.width
        // is an exact size, which becomes EXACTLY.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // WRAP_CONTENT and MATCH_PARENT are negative constants, so only a positive explicit height
        // is measured exactly; everything else is unconstrained.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        mView.measure(childWidthSpec, childHeightSpec);

    }

    /**
     * Returns srcStr with the keyword match styled through MyStyleSpan in the given color, bold or
     * normal; a null keyword returns srcStr unstyled, and a null srcStr returns an empty builder.
     */
    public static Spannable formateName(int colorId, String keyword, String srcStr, boolean isBold) {
    	if (keyword == null || srcStr == null) {
    		if (srcStr != null) {
                return new SpannableStringBuilder(srcStr);
			}
    		else {
                return new SpannableStringBuilder("");
			}
            
        }
        String keypinyin = keyword;
        String pinyin = srcStr;
        // A keyword with no Chinese characters is compared in converted form, so both strings go
        // through CldGBK2Alpha.gbk2kp and lower case; the match offsets found there are applied to
        // srcStr as they are.
        if (!isChinese(keyword)) {
            keypinyin = CldGBK2Alpha.gbk2kp(keyword).toLowerCase();
            pinyin = CldGBK2Alpha.gbk2kp(srcStr).toLowerCase();
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(srcStr);
        int start;
        // Only the first occurrence is styled; no match returns the text with no span.
        start = pinyin.indexOf(keypinyin);
        if (start != -1) {
            if (isBold) {
                ssb.setSpan(new MyStyleSpan(Typeface.BOLD,true,true,colorId), start, keypinyin.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.setSpan(new MyStyleSpan(Typeface.NORMAL,true,true,colorId), start, keypinyin.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return ssb;
    }

    /**
     * Clears the edit's focus and hides the keyboard for its window; mCtx must be an Activity.
     */
    public static void hideEdit(Context mCtx, HFEditWidget edit) {
        ((EditText) edit.getObject()).clearFocus();
        InputMethodManager imm = (InputMethodManager) ((Activity) mCtx).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) edit.getObject()).getWindowToken(), 0);
    }

    /**
     * True when the mode's name appears in mapModeTable; a null mode or empty name gives false.
     */
    public static boolean isMapMode(HFModeWidget mode) {
        boolean isMapMode = false;
        if (mode != null) {
            String modeName = mode.getName();
            if (!TextUtils.isEmpty(modeName)) {
                for (int i = 0; i < mapModeTable.length; i++) {
                    if (modeName.equals(mapModeTable[i])) {
                        isMapMode = true;
                        break;
                    }

                }
            }
        }
        return isMapMode;
    }
    /**
     * Voice is on by default, including for a null mode or name; only the eight listed mode names
     * turn it off.
     */
    public static boolean isHasVoice(HFModeWidget mode){
    	boolean isHasVoice = true;
    	if (mode != null) {
            String modeName = mode.getName();
            if (modeName != null && (modeName.equals("R51")||modeName.equals("R111")||modeName.equals("N21")||modeName.equals("M4")||
            						modeName.equals("R52")||modeName.equals("S42")||modeName.equals("S421")||modeName.equals("M41"))) {
            	isHasVoice = false;
			}
    	}
    	return isHasVoice;
    }

    /**
     * True when the mode's name is in carModeTable; a null mode or empty name gives false.
     */
    public static boolean isnCarMode(HFModeWidget mode) {
        boolean isnCarMode = false;
        if (mode != null) {
            String modeName = mode.getName();
            if (!TextUtils.isEmpty(modeName)) {
                for (int i = 0; i < carModeTable.length; i++) {
                    if (modeName.equals(carModeTable[i])) {
                        isnCarMode = true;
                        break;
                    }

                }
            }
        }
        return isnCarMode;
    }
    /**
     * True only for the names in naviModeTable.
     */
    public static boolean isnNaviMode(HFModeWidget mode) {
        boolean isnNaviMode = false;
        if (mode != null) {
            String modeName = mode.getName();
            if (!TextUtils.isEmpty(modeName)) {
                for (int i = 0; i < naviModeTable.length; i++) {
                    if (modeName.equals(naviModeTable[i])) {
                        isnNaviMode = true;
                        break;
                    }

                }
            }
        }
        return isnNaviMode;
    }
    /**
     * True only for "B1", "B4" and "B6".
     */
    public static boolean isnNearMode(HFModeWidget mode) {
        boolean isNearMode = false;
        if (mode != null) {
            String modeName = mode.getName();
            if (modeName != null && (modeName.equals("B1") ||  modeName.equals("B4") || modeName.equals("B6"))) {
                isNearMode = true;
            }
        }
        return isNearMode;
    }

    /**
     * Plays the first iNum strings as text prompts in one call; the array is sized by iNum, so
     * voiceTextArr must hold at least that many entries.
     */
    public static void PlayVoice(String[] voiceTextArr, int iNum, int iLevel) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPVoiceAPI voiceApi = sysEnv.getVoiceAPI();
        HPVoiceAPI.HPVoiceId voiceids[] = new HPVoiceAPI.HPVoiceId[iNum];
        for (int i = 0; i < voiceids.length; ++i) {
            voiceids[i] = new HPVoiceAPI.HPVoiceId();
            voiceids[i].blUText = true;
            voiceids[i].setText(voiceTextArr[i]);
        }
        voiceApi.play(voiceids, iNum, iLevel);
    }

    /**
     * Single-text form of PlayVoice; voice count is fixed at 1.
     */
    public static void PlayVoice(String voiceText, int iLevel) {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPVoiceAPI voiceApi = sysEnv.getVoiceAPI();
        HPVoiceAPI.HPVoiceId[] voiceids = { new HPVoiceAPI.HPVoiceId() };

        voiceids[0].blUText = true;
        voiceids[0].setText(voiceText);

        voiceApi.play(voiceids, 1, iLevel);
    }

    /**
     * Turns a report time in seconds since the epoch (multiplied by 1000 for Date) into relative
     * text measured against the server clock. With a gap of 150 s the minute branch gives 150 / 60
     * = 2 minutes ago; 5000 s gives 1 hour plus (5000 - 3600) / 60 = 23 minutes; 10000 s gives
     * 10000 / 3600 = 2 hours; a day or more shows the report's month and day.
     */
    public static String getReportTime(long reportUtc) {
        SimpleDateFormat yearFormat = new SimpleDateFormat("MM月dd日");
        
        long curUtc = CldKDeviceAPI.getSvrTime();
        
        long dis = curUtc - reportUtc;
        CldLog.d("dis", dis+","+curUtc+","+reportUtc);
        String strTime = "";
        // A report at or after the server time shows the date formatted from curUtc.
        if (dis <= 0) {
            if(curUtc > reportUtc){
                curUtc = reportUtc;
            }

            strTime = yearFormat.format(new Date(curUtc * 1000));
        }
        else if (dis < 120) {
            strTime = "1分钟前";
        }
        else if (dis < 3600) {
            strTime = dis / 60 + "分钟前";
        }
        else if (dis < 7200) {
            strTime = "1小时" + (dis - 3600) / 60 + "分钟前";
        }
        else if (dis < 86400) {
            strTime = dis / 3600 + "小时前";
        }
        else {
            strTime = yearFormat.format(new Date(reportUtc * 1000));
        }

        return strTime;
    }

    /**
     * Registers only the selection listener and selection type on CldPoiSearchUtil; it opens no
     * mode, so the caller is responsible for showing the search screen.
     */
    public static void getPointFromS1H(Context mCtx, int type, CldPoiSearchUtil.PoiSelectedListner mlistner) {
        CldPoiSearchUtil.setmPoiSelectedListner(mlistner);
        CldPoiSearchUtil.setType(type);
    }
    
    /**
     * Registers the listener and type, clears any previously selected object, then opens the
     * search mode for the current orientation: S2 in portrait, S2H in landscape.
     */
    public static void getAdressPoiSelected(Context mCtx, int type, CldPoiSearchUtil.PoiSelectedListner mlistner,String poiname) {
        CldPoiSearchUtil.setmPoiSelectedListner(mlistner);
        CldPoiSearchUtil.setType(type);
        CldPoiSearchUtil.setSelectOldObject(null);
        Intent intent = new Intent();
        intent.putExtra("PoiName", poiname);
        if(isPortraitScreen()){
            intent.setClass(mCtx, CldModeS2.class);
        }else{
            intent.setClass(mCtx, CldModeS2H.class);
        }
        HFModesManager.createMode(intent, 0);

    }
    /**
     * Always sets selection type 7 regardless of the type argument, remembers the object being
     * edited and the transfer-image settings, then opens B5 in portrait or S2H in landscape.
     */
    public static void getReportPoiSelected(Context mCtx, int type, CldPoiSearchUtil.PoiSelectedListner mlistner,String poiname,Object object,boolean isShowTranImg,HPDefine.HPWPoint mTranHPWPoint) {
        CldPoiSearchUtil.setmPoiSelectedListner(mlistner);
        CldPoiSearchUtil.setType(7);
        CldPoiSearchUtil.setSelectOldObject(object);
        CldPoiSelectUtil.setShowTranImg(isShowTranImg);
        CldPoiSelectUtil.setmTranHPWPoint(mTranHPWPoint);
        Intent intent = new Intent();
        intent.putExtra("PoiName", poiname);
        if(isPortraitScreen()){
            intent.setClass(mCtx, CldModeB5.class);
        }else{
            intent.setClass(mCtx, CldModeS2H.class);
        }
        HFModesManager.createMode(intent, 0);

    }
    /**
     * Registers the listener, selection type and route type, then opens the route point search for
     * the current orientation.
     */
    public static void getRoutePoiSelected(int type, final int routeType, CldPoiSearchUtil.PoiSelectedListner mlistner,String poiname) {
    	
        CldPoiSearchUtil.setmPoiSelectedListner(mlistner);
        CldPoiSearchUtil.setType(type);
        CldPoiSearchUtil.setRoutetype(routeType);

        Intent intent = new Intent();
        // An empty poiname adds no PoiName extra at all; the literal my-location text is replaced
        // by an empty name for types 1, 2 and 3, so the search field starts blank instead.
        if (!CldRouteUtil.isEmpty(poiname)) {
        	if ("我的位置".equals(poiname)) {
        		if (type == 1 || type == 2 || type == 3) {
        			intent.putExtra("PoiName", "");
        		}else {
        			intent.putExtra("PoiName", poiname);
        		}
			}else {
				 intent.putExtra("PoiName", poiname);
			}
		}
        if(isPortraitScreen()){
            intent.setClass(HFModesManager.getContext(), CldModeS2.class);
        }else{
            intent.setClass(HFModesManager.getContext(), CldModeS2H.class);
        }
        HFModesManager.createMode(intent, 0);
    }

    /**
     * Checks the text's shape only: after removing all spaces it must be exactly 9 characters,
     * start with 5, 6, 7 or 8, and contain no l, L, o or O. "5 1234 5678" becomes "512345678" and
     * passes. A null input cannot be trimmed.
     */
    public static boolean isKcode(String inputStr) {
        boolean isKcode = false;
        HPSysEnv mSysEnv = CldNvBaseEnv.getHpSysEnv();

        // The map cursor mode is set to 1 on every call, before and regardless of the check's
        // result.
        mSysEnv.getMapView().setCursorMode(1);

        String kcode = inputStr.trim().replaceAll(" ", "");
        if (kcode.length() == 9) {
            String content = kcode.charAt(0) + "";
            if ("5678".indexOf(content) != -1 && !kcode.contains("l") && !kcode.contains("L")
                && !kcode.contains("o") && !kcode.contains("O")) {
                isKcode = true;
            }
        }
        return isKcode;

    }
    
     /**
      * Opens the detail screen that fits the POI. Hotels with a booking button and house-type POIs
      * open their own modes straight from the data given; anything else first fetches full detail,
      * then opens the gas-station mode or the general P1 mode from the fetched item.
      */
     public static void getPoiDetails(final Context mCtx,int type,final int mpoitype,final boolean isFromMap,Object mPoiInfo,final FavoritePoiInfo favoritePoiInfo) {
    	 
    	if (mPoiInfo != null && mPoiInfo instanceof CldSearchSpec.CldPoiInfo) {
			CldSearchSpec.CldPoiInfo mPoiSpec = (CldSearchSpec.CldPoiInfo)mPoiInfo;
			LatLng latLng = getNaviLocation(mPoiSpec);
			 // The hotel path is taken only when the POI is a CldSearchSpec.CldPoiInfo; the
			 // navigation point from getNaviLocation goes along as naviPoix and naviPoiy, separate
			 // from the POI's own position.
			 if (CldEPoiDeepType.isHotelType(mPoiSpec) && mPoiSpec.deepInfo.book_button ) {
				poispec = mPoiSpec;
				Intent intent = new Intent(mCtx, CldModeP4.class);
				intent.putExtra("poiId", mPoiSpec.uid);
				intent.putExtra("isFrom", isFromMap);
				intent.putExtra("poiX", mPoiSpec.location.longitude);
				intent.putExtra("poiY", mPoiSpec.location.latitude);
				intent.putExtra("hasGroups", mPoiSpec.deepInfo.has_group_buy);
				
				intent.putExtra("naviPoix", latLng.longitude);
				intent.putExtra("naviPoiy", latLng.latitude);
				 if (favoritePoiInfo != null) {
					 intent.putExtra("info", favoritePoiInfo);
				}
				HFModesManager.createMode(intent);
				return;
			}
			// House-type POIs go to P6 and also store the POI in poispec before the mode is
			// created.
			if (CldEPoiDeepType.isHouseType(mPoiSpec)) {
	        	poispec = mPoiSpec;
	        	Intent intent = new Intent(mCtx,CldModeP6.class);
	        	intent.putExtra("PoiId",mPoiSpec.uid);
	        	intent.putExtra("poiName", mPoiSpec.name);
	        	intent.putExtra("poiX", mPoiSpec.location.longitude);
				intent.putExtra("poiY", mPoiSpec.location.latitude);
				intent.putExtra("address", mPoiSpec.address);
				intent.putExtra("Typename", mPoiSpec.typeName);
				intent.putExtra("naviPoix", latLng.longitude);
				intent.putExtra("naviPoiy", latLng.latitude);
				intent.putExtra("isFrom", isFromMap);
				 if (favoritePoiInfo != null) {
					 intent.putExtra("info", favoritePoiInfo);
				}
				HFModesManager.createMode(intent);
				return;
			}
		}
    	
        // From here on, the progress dialog is shown and the full detail is requested
        // asynchronously; the callback decides the target mode.
        CldProgress.showProgress("正在获取详情", new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {
            }
        });
        CldPoiDetail.getInstance().getDetail(mPoiInfo, new CldPoiDetail.CldPoiDetailListener(){

			@Override
			public void onPoiDetailresult(CldSearchSpec.CldPoiInfo mLocationItem) {
				
				LatLng latLng = getNaviLocation(mLocationItem);
				
				// Gas-station POIs go to P3 with their own extras; the favorite info is not passed
				// on this path.
				if (CldEPoiDeepType.isGasType(mLocationItem)) {
					Intent intent = new Intent(mCtx, CldModeP3.class);
		            intent.putExtra("objId", mLocationItem.uid);
		            intent.putExtra("name", mLocationItem.name);
		            intent.putExtra("typename", mLocationItem.typeName);
		            
		            intent.putExtra("isFromMap", isFromMap);
		            intent.putExtra("point", mLocationItem.location);
		            
		            intent.putExtra("naviPoix", latLng.longitude);
		            intent.putExtra("naviPoiy", latLng.latitude);
		            
		            intent.putExtra("address", mLocationItem.address);
		            intent.putExtra("Tel", mLocationItem.tel);
		            
		            HFModesManager.createMode(intent);
				}else {
					Intent intent = new Intent(mCtx, CldModeP1.class);
					// mpoitype 0, 2 and 1 map to POITYPE_NET, POITYPE_FAVORITE and POITYPE_BASE.
					// Any other value sends no PoiType.
					if (mpoitype == 0) {
						intent.putExtra("PoiType", CldModeP1.POITYPE_NET);
					}else if (mpoitype == 2) {
						intent.putExtra("PoiType", CldModeP1.POITYPE_FAVORITE);
					}else if (mpoitype == 1) {
						intent.putExtra("PoiType", CldModeP1.POITYPE_BASE);
					}
					intent.putExtra("POIInfoData", mLocationItem);
					intent.putExtra("CurrentLat", latLng.getLatitude());
					intent.putExtra("CurrentLng", latLng.getLongitude());
					intent.putExtra("info",favoritePoiInfo);
					HFModesManager.createMode(intent, 0);
				}
				
				
			}
        	
        });
    	 
     }

    public static void search(Object params, int pageNum) {
    }

	/**
	 * Returns the map's center for the given cursor mode as a new point filled in by the map view.
	 */
	public static HPDefine.HPWPoint getCenter(int cursorMode) {
		HPSysEnv mSysEnv = CldNvBaseEnv.getHpSysEnv();
		HPMapView mMapView = mSysEnv.getMapView();
		HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
		mMapView.getCenter(cursorMode, mHPWPoint);
		return mHPWPoint;
	}
	/**
	 * Measures the unwrapped width of the text in a throwaway TextView; uint is the TypedValue
	 * unit passed to setTextSize together with textSize.
	 */
	public static int getStringWidth(Context mCtx,String mText ,int textSize ,int uint) {
       
	   TextView mTextView = new TextView(mCtx);
	   mTextView.setText(mText);
	   mTextView.setTextSize(uint, textSize);
	   CldModeUtils.measureView(mTextView);
	   int length = mTextView.getMeasuredWidth();
	   return length;
   }
	
	/**
	 * Same measurement as getStringWidth, returning the height instead.
	 */
	public static int getStringheight(Context mCtx,String mText ,int textSize ,int uint) {
		TextView mTextView = new TextView(mCtx);
		mTextView.setText(mText);
		mTextView.setTextSize(uint, textSize);
		CldModeUtils.measureView(mTextView);
		int height = mTextView.getMeasuredHeight();
		return height;
	}
	
	/**
	 * Scales the icon by screen width divided by icon width, times 0.08; a 54 px icon on a 1080 px
	 * screen gives 1080 / 54 * 0.08 = 1.6. The drawable must be a BitmapDrawable, and null is
	 * returned when no drawable is found.
	 */
	public static Bitmap getIconBitmap(int iconId){
	    Drawable carDrawable = HFModesManager.getDrawable(iconId);
	    Bitmap carBitmap = null;
	    if (carDrawable != null) {
	        carBitmap = ((BitmapDrawable) carDrawable).getBitmap();
	        
	        int w = carBitmap.getWidth();
	        int h = carBitmap.getHeight();
	        Matrix matrix = new Matrix(); 
	        
	        float x = (float) (HFModesManager.getScreenWidth()/w*0.08);
	        matrix.postScale(x, x);
	       
	        carBitmap = Bitmap.createBitmap(carBitmap, 0, 0, w, h, matrix, true);
	    }
	    
	    return carBitmap;
	}
	/**
	 * Installs both the clear icon and the rotating loading icon on a search edit.
	 */
	public static void editLoadInit(HFEditWidget edtSearch, Context mCtx){
		edtSearch.setClearDrawable(mCtx.getResources().getDrawable(R.drawable.editdelete));
		edtSearch.setLoadingDrawable((RotateDrawable)mCtx.getResources().getDrawable(R.drawable.progressload));
	}
	
	/**
	 * Installs only the loading icon.
	 */
	public static void editLoad(HFEditWidget edtSearch, Context mCtx){
		edtSearch.setLoadingDrawable((RotateDrawable)mCtx.getResources().getDrawable(R.drawable.progressload));
	}
    
    /**
     * True when the event's x and y lie strictly inside the EditText's rectangle in window
     * coordinates, so a touch exactly on an edge counts as outside; views that are not EditText
     * always give false.
     */
    public static boolean isClickEt(View view,MotionEvent event) {
       if (view != null && view instanceof EditText) {
           int leftTop[] = new int[2];
           view.getLocationInWindow(leftTop);
           int left=leftTop[0],top=leftTop[1],
                   bottom=top+view.getHeight(),right=left+view.getWidth();
           if (event.getX() > left && event.getX() < right
                   && event.getY() > top && event.getY() < bottom) {
            return true;
         } else {
            return false;
         }
       }
       return false;
    }
    
    /**
     * True only for non-empty text that CldNumber.parseFloat reads as 0, such as "0" or "0.00";
     * empty text gives false.
     */
    public static boolean isEditTextZero(EditText et){
    	if (et != null && et instanceof EditText) {
			String content = et.getText().toString();
			if (content.length()!= 0) {
				float param = CldNumber.parseFloat(content);
				if (param==0) {
					return true;
				}
			}
			
		}
    	return false;
    }
    
    /**
     * True only for modes "Y10" and "Y1".
     */
    public static boolean isSoftInputHidenMode(HFModeWidget mode){
    	boolean isSoftInputHidenMode = false;
    	if (mode != null) {
			String modeName = mode.getName();
			if (!TextUtils.isEmpty(modeName) && (modeName.equals("Y10") || modeName.equals("Y1"))) {
				isSoftInputHidenMode = true;
			}
		}
    	return isSoftInputHidenMode;
    }

	/**
	 * Installs only the clear icon on the edit.
	 */
	public static void editDeleteInit(HFEditWidget edtSearch, Context mCtx) {
		 edtSearch.setClearDrawable(mCtx.getResources().getDrawable(R.drawable.editdelete));
		
	}
	
	/**
	 * Reads the system auto-rotate setting; a missing value defaults to 0, which counts as locked.
	 */
	public static boolean isRotationLocked(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
	}
	
	/**
	 * Overload that uses the framework context.
	 */
	public static boolean isRotationLocked() {
	    Context context = HFModesManager.getContext();
	    return isRotationLocked(context);
	}
	
	/**
	 * A true flag lets the sensor decide the orientation (when auto-rotate is on); false pins the
	 * current orientation. The orientation is applied to the framework's map mode, and curMode is
	 * not read.
	 */
	public static void enableChangeOration(HFModeWidget curMode, boolean extraFlag) {
	    
	    Context context = HFModesManager.getMapMode();
		if (extraFlag == true) {
			setOration(context, CldOrationType.SENSOR);
		    
		} else {
		    setOration(context, isPortraitScreen() ? CldOrationType.PORTRAIT : CldOrationType.LANDSCAPE);
		}
	}
    public static void enableChangeOration(boolean extraFlag) {
        enableChangeOration(HFModesManager.getMapMode(), extraFlag);
    }    

	/**
	 * Applies the orientation to the framework's map mode as its context.
	 */
	public static void setOration(CldOrationType orationType) {

	    Context context = HFModesManager.getMapMode();
	    setOration(context, orationType);
	    
	}
	
	/**
	 * Does nothing when the request equals orationTypeBack or the context is not an Activity.
	 * SENSOR is applied only when auto-rotate is on, and if it is off orationTypeBack stays
	 * unchanged so a later SENSOR request tries again.
	 */
	private static void setOration(Context context, CldOrationType orationType){
		if (orationTypeBack != orationType && context != null) {
			if (context != null && context instanceof Activity) {
				Activity activity = (Activity) context;
				switch (orationType) {
				case SENSOR:
					if (!isRotationLocked(context)) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						orationTypeBack = CldOrationType.SENSOR;
					}
					break;
				case PORTRAIT:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					orationTypeBack = CldOrationType.PORTRAIT;
					// The fixed orientations also update the framework's landscape flag, which
					// isPortraitScreen and several layout choices read.
					HFModesManager.setIsLandScapeMode(false);
					break;
				case LANDSCAPE:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					orationTypeBack = CldOrationType.LANDSCAPE;
					HFModesManager.setIsLandScapeMode(true);
					break;

				default:
					break;
				}
			}
		}
	}
	/**
	 * Prepares the map for guidance: guidance map skin and building mode via
	 * switchMapShowCtrl(true), route show mode 1, the overpass JV and JV view turned off, and
	 * upright 3D road names.
	 */
	public static void setMapAsNavigationMap() {
        switchMapShowCtrl(true);
        CldRoute.setRouteShowMode(1);
        CldGuide.setNaviRefreshType(1);
        CldMapApi.setSugRouteOverpassJVIsEnabled(false);
        CldGuide.setJvVisible(false);
        CldMapApi.set3DRoadnameDisplayType(CldMap3DRoadDispalyType.UPRIGHT);
	}
	/**
	 * Reverses the guidance map settings: centers on the current location, restores the saved
	 * angle view, unmutes voice, sets render mode 1, shows the JV view again and returns 3D road
	 * names to NORMAL. Route show mode and refresh type are each set twice, and the final values
	 * are 0 and 1.
	 */
	public static void setMapAsNoNavigationMode(){

        CldMapApi.setNMapCenter(CldLocator.getLocationPosition());
		CldMapApi.setMapAngleView(backMapAngleView);
	    CldRoute.setRouteShowMode(0);
        CldGuide.setNaviRefreshType(1);
        CldNvSetting.setMute(false);
        CldMapSetting.setMapRenderMode(1);
        CldMapApi.setSugRouteOverpassJVIsEnabled(false);
        CldGuide.setJvVisible(true);
        CldRoute.setRouteShowMode(0);
        CldGuide.setNaviRefreshType(1);
        
        CldMapApi.set3DRoadnameDisplayType(CldMap3DRoadDispalyType.NORMAL);
	}
    /**
     * Starts simulated guidance from the given mode. It returns -1 when the mode has no name,
     * otherwise 0 as soon as the launch is requested, before the launch succeeds or fails; on
     * success the "A5" mode is created.
     */
    public static int enterSimulateMode(final HFModeFragment curMode) {

        final String name = curMode.getName();
        if (name == null) {
            return -1;
        }
        CldGuide.launchNavigation(CldGuiderType.SIMULATE, new CldGuiderLaunchListener() {
            
            @Override
            public void onSuccess(CldGuider navigator) {
                HFModesManager.createMode(CldNaviCtx.getClass("A5"));
               
				// The simulation statistic is recorded for launches from "R11", "R111" and "A2";
				// "A2" also reports the online ID of the selected route.
				if ("R11".equals(name) || "R111".equals(name)) {
					CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_EmuValue");
				}
				else if ("A2".equals(name)) {
					CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_EmuValue");
					String routeId = String.valueOf(CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().getOnlineRouteUID(CldRoute.getSelectMulRouteIndex()));
					CldStatistics.getInstanc().EmulateNavi(routeId);
				}
            }
      
            @Override
            public void onInterupt(Bundle bundle) {
                
            }

          
            @Override
            public void onFinish() {
                
            }

           
            @Override
            public void onFail(int errorCode) {
                
            }

            @Override
            public void onCancle(Bundle bundle) {
                
            }
        });
        return 0;
    }

    /**
     * Starts real guidance from the current mode. If guidance is already running it instead
     * selects route 1 when several routes exist and none is chosen, returns to the previous mode,
     * asks it to show the navigation request (preceded by the whole-route view when
     * enterNaviGationType is 2) and returns -1. It also returns -1 without a current mode or mode
     * name, and 0 once the launch is requested.
     */
    public static int enterNaviGationMode(final int enterNaviGationType) {
    	
    	final HFModeFragment curMode = (HFModeFragment) HFModesManager.getCurrentMode();
		
        if (CldGuide.isInNaviStatus())
        {
        	if (!CldRoute.isMulRouteSelected() && CldRoute.getNumOfMulRoute() > 0 ) {
        		CldRoute.selectMulRoute(1);
        	}
            HFModesManager.returnMode();
           
            if (enterNaviGationType == 2) {
            	 HFModesManager.sendMessage(null, CLDMessageId.MSG_ID_GUIDE_SHOW_A1_WHOLE_ROUTE, null, null);
			}
            HFModesManager.sendMessage(null, CLDMessageId.MSG_ID_GUIDE_SHOW_A1_REQUSTNAVIGATION, null, null);
            return -1;
        }
        if (curMode == null) {
            return -1;
        }

        final String name = curMode.getName();
        if (name == null) {
            return -1;
        }
        
        // Saved before the launch, so every exit callback restores the orientation the user had
        // before guidance, not whatever it was when guidance ended.
        backIsOrientation = isPortraitScreen();
        CldGuide.launchNavigation(CldGuiderType.REAL, new CldGuiderLaunchListener() {
            @Override
            public void onSuccess(CldGuider mNavi) {     
                CldLog.i("cldlog cp---", "onSuccess isNeedDoRecoverParams =true");
                // The pre-guidance angle view is saved here; the exit callbacks write it back.
                backMapAngleView = CldMapApi.getMapAngleView();
                setMapAsNavigationMap();
                CldLog.i("nv", "onSuccess");
				Intent intent = new Intent(curMode
						.getActivity(), CldNaviCtx.getClass("A1"));
				Bundle b = new Bundle();
				b.putInt("enterNaviGationType", enterNaviGationType);
				intent.putExtras(b);
				// enterNaviGationType travels to "A1" in a bundle so it can tell which entry path
				// started guidance.
				HFModesManager.createMode(
						intent,                                
						0, 0, "A1");
                
            }

			@Override
			public void onInterupt(Bundle b) {
				CldElectfenceAPI.getInstance().onExitNavi();
				CldMapApi.setMapAngleView(backMapAngleView);
				CldModeUtils.setMapAsNoNavigationMode();
				switchMapShowCtrl(false);
				CldLocationUtil.updateBuildVisible();
				setOration(backIsOrientation ? CldOrationType.PORTRAIT
						: CldOrationType.LANDSCAPE);
			}

			@Override
			public void onFinish() {
			    CldElectfenceAPI.getInstance().onExitNavi();
			    // While the host's instance state is saved, UI changes are deferred and only
			    // isBackGroundFinishNavigation is set; otherwise the map is restored, the app
			    // returns to "A" (portrait) or "A0", map rendering and updates are enabled, and
			    // the new current mode is told to show either the waybill or R12 with argument 1.
			    if (HFModesManager.isSaveInstanceState()) {
			        isBackGroundFinishNavigation = true;
			    }
			    else {
			        CldMapApi.setMapAngleView(backMapAngleView);
	                CldModeUtils.setMapAsNoNavigationMode();
	                switchMapShowCtrl(false);
	                CldLocationUtil.updateBuildVisible();
	                setOration(backIsOrientation ? CldOrationType.PORTRAIT
	                        : CldOrationType.LANDSCAPE);
	                // The waybill flag is read before returnToMode, so the mode switch cannot
	                // change which message is sent afterwards.
	                boolean isWayBillRoute = CldDriveRouteUtil.isWayBillRoute;
	                HFModesManager
	                .returnToMode(isPortraitScreen() ? "A" : "A0");
	                HPGLRenderer.setMapGLRenderer(true);
	                HPGLRenderer.setMapUpdateEnable(true);
	                HFModeWidget mMode = HFModesManager.getCurrentMode();
	                if (isWayBillRoute) {
	                    mMode.sendEmptyMessage(CLDMessageId.MSG_ID_SHOW_WAYBILL);
	                }
	                else{
	                    mMode.sendMessage(CLDMessageId.MSG_ID_A_SHOW_R12, new Integer(1));
	                }
			    }
			}

			// A failed launch only clears the navigation status flag.
			@Override
            public void onFail(int errorCode) {
				CldGuide.setInNaviStatus(false);
			}
            
			@Override
			public void onCancle(Bundle b) {
				CldElectfenceAPI.getInstance().onExitNavi();
				// A cancel tagged with source "stdNavi" goes straight back to "R1" and skips the
				// map restoration below.
				if (b != null && b.getString("source", "navi").equals("stdNavi")) {
					HFModesManager
							.returnToMode("R1");
					return;
				}
				CldModeUtils.setMapAsNoNavigationMode();
				setOration(backIsOrientation ? CldOrationType.PORTRAIT
						: CldOrationType.LANDSCAPE);
				CldMapApi.setNMapCenter(CldLocator.getLocationPosition());
				CldMapApi.setMapAngleView(backMapAngleView);
				// A cancel that carries isAppIntnet restores the map but stays on the current
				// mode.
				if (b != null && b.getBoolean("isAppIntnet")) {
					CldLog.i("A1", "isAppIntnet");
				}else {
					int limitDis = 1000;
					// After a drive longer than 1000 by CldDriveAchievement's count, the record
					// list is saved and the app returns to the map home with the waybill or R12
					// with argument 2; shorter drives fall through to the per-mode return.
					if (CldDriveAchievement.getInstance().getDriveDistance() > limitDis) {
						CldUiGuideUtil.saveRDBeanList();
						boolean isWayBillRoute = CldDriveRouteUtil.isWayBillRoute;
						HFModesManager
								.returnToMode(backIsOrientation ? "A" : "A0");
						HFModeWidget mMode = HFModesManager.getCurrentMode();
						if (isWayBillRoute) {
							mMode.sendEmptyMessage(CLDMessageId.MSG_ID_SHOW_WAYBILL);
						} else {
							mMode.sendMessage(CLDMessageId.MSG_ID_A_SHOW_R12, new Integer(2));
						}

					} else {
						// A short drive discards the guidance record and near-route and search
						// results before going back to the mode that started guidance.
						CldModeUtils.clearNvCache();
						// Except when guidance was started from "A2", "R11" or "R111", the
						// destination search data is cleared and the map is switched back to its
						// non-guidance skin.
						if (!name.equals("A2") && !name.equals("R11") && !name.equals("R111")) {
							CldDNPoiSearchUtil.clearDNData();
							CldModeUtils.switchMapShowCtrl(false);
							CldLocationUtil.updateBuildVisible();
						}
						if (name.equals("A2")) {
							HFModesManager.returnToMode("A2");
							if (CldDriveRouteUtil.isWayBillRoute) {
								HFModeWidget mMode = HFModesManager
										.getCurrentMode();
								mMode.sendEmptyMessage(CLDMessageId.MSG_ID_SHOW_WAYBILL);
							}
						} else if (name.equals("R1")) {
							CldRoute.clearRoute();
							HFModesManager.returnToMode("R1");
						}else if (name.equals("R11")) {
							HFModesManager.returnToMode("R11");
						} else if (name.equals("B1")) {
							CldRoute.clearRoute();
							HFModesManager.returnToMode("B1");
						} else if (name.equals("R51") || name.equals("M4") || name.equals("R4")) {
							HFModesManager.returnToMode("R4");
						} else if (name.equals("R5")) {
							CldRoute.clearRoute();
							HFModesManager.returnToMode("R5");
						}else if(name.equals("R111")){
						    HFModesManager.returnToMode("R111");
						}else if (name.equals("B6")) {
							CldRoute.clearRoute();
                            HFModesManager.returnToMode("B6");
						}
						else {
							HFModesManager
									.returnToMode(backIsOrientation ? "A" : "A0");
						}
						
					}
				}
			}
        });
        return 0;
    }

    /**
     * Moves the map center by the offset from startPoint to targetPoint in one jump on the UI
     * thread, redraws and then calls the listener. If the points are equal and a listener is
     * given, the listener is called at once and false is returned. curMode must be a
     * BaseHFModeFragment, and false is also returned when it has no activity.
     */
    public static boolean smoothMoveMap(HFModeWidget curMode, final HPDefine.HPWPoint startPoint, final HPDefine.HPWPoint targetPoint,
            final boolean isEnableDrawMapMark, final ISmoothMoveMapListener moveMapListener)
    {
        // The move runs when the points differ or when no listener is supplied; when curMode is
        // null nothing is posted, yet true is still returned.
        if (startPoint.x != targetPoint.x || startPoint.y != targetPoint.y || moveMapListener == null) {
            if (curMode != null) {
                if(((BaseHFModeFragment)curMode).getActivity() == null) {
                    return false;
                }
                ((BaseHFModeFragment)curMode).getActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
                        HPDefine.HPWPoint center = new HPDefine.HPWPoint();
                        mapView.getCenter(1, center);
                        // shift the map center by the offset between the two points
                        center.x += targetPoint.x - startPoint.x;
                        center.y += targetPoint.y - startPoint.y;
                        CldMapApi.setNMapCenter(center);
                        updateMap();
                        if (moveMapListener != null) {
                            moveMapListener.onMoveEnd(targetPoint);
                        }
                    }
                });
            }
        }
        else {
            moveMapListener.onMoveEnd(targetPoint);
            return false;
        }
        return true;
    }

    /**
     * Ends the loading state of the edit widget.
     */
    public static void displayEditClear(HFEditWidget edtSearch) {
        edtSearch.setLoadingFinished();
    }

    /**
     * Opens CldWebBrowser in a new task with a loading text, title, result code 203 and the URL.
     * Offline, only a network toast is shown; a null context or empty URL online does nothing.
     */
    public static void enterWebBrowse(Context context, String url, String title) {
        if (CldPhoneNet.isNetConnected()) {
            if (context != null && !TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, CldWebBrowser.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(CldWebBrowser.PROGRESS_TEXT, "页面加载中，请稍候...");
                intent.putExtra(CldWebBrowser.WEB_TITLE, title);
                intent.putExtra(CldWebBrowser.WEB_RESULTCODE, 203);
                intent.putExtra(CldWebBrowser.OPEN_URL, url);
                HFModesManager.createMode(intent);
            }
        } else {
            Toast.makeText(context, R.string.common_network_abnormal, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as enterWebBrowse but opens CldModeWebBrowse.
     */
    public static void enterCldModeWebBrowse(Context context, String url, String title) {
        if (CldPhoneNet.isNetConnected()) {
            if (context != null && !TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, CldModeWebBrowse.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(CldWebBrowser.PROGRESS_TEXT, "页面加载中，请稍候...");
                intent.putExtra(CldWebBrowser.WEB_TITLE, title);
                intent.putExtra(CldWebBrowser.WEB_RESULTCODE, 203);
                intent.putExtra(CldWebBrowser.OPEN_URL, url);
                HFModesManager.createMode(intent);
            }
        } else {
            Toast.makeText(context, R.string.common_network_abnormal, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A POI name counts as usable unless it is empty or equals one of the five placeholder labels
     * (my location, on map, start, destination, pass-through).
     */
    public static boolean isPoiNameEffective(Resources resources, String name) {
        boolean isEffective = true;
        if (TextUtils.isEmpty(name) || name.equals(resources.getString(R.string.mode_m1_label_lbl_mylocation))
                || name.equals(resources.getString(R.string.mode_m1_label_lbl_onmap))
                || name.equals(resources.getString(R.string.mode_m1_label_lbl_started))
                || name.equals(resources.getString(R.string.mode_m1_label_lbl_destination))
                || name.equals(resources.getString(R.string.mode_m1_label_lbl_passtion))) {
            isEffective = false;
        }
        return isEffective;
    }

    public static boolean isShowPushUpLay() {
        return isShowPushUpLay;
    }

    /**
     * Forgets the pushed-up layer without moving any layer back; use hidePushUpLay to restore
     * positions.
     */
    public static void resetPushUpLay() {
        pushUpLayerRectBack = null;
        pushUpLayerIdBack = -1;
        pushUpPlayLayerIdBack = -1;
        pushUpLayerRectBack = null;
        isShowPushUpLay = false;
    }

    /**
     * Restores the pushed-up layer's saved top and hides its companion layer. This works only in
     * portrait while a push is recorded; if either layer is missing from the given mode, the saved
     * state is kept.
     */
    public static void hidePushUpLay(HFModeFragment mode) {
        if (isPortraitScreen() && pushUpLayerIdBack != -1 && pushUpLayerRectBack != null) {
            HFLayerWidget pushUpLay = findLayerById(mode, pushUpLayerIdBack);
            HFLayerWidget pushUpPlayLay = findLayerById(mode, pushUpPlayLayerIdBack);
            if (pushUpLay != null && pushUpPlayLay != null) {
                HFWidgetBound bound = pushUpLay.getBound();
                bound.setTop(pushUpLayerRectBack.top);
                pushUpLay.setBound(bound);
                pushUpLayerIdBack = -1;
                pushUpLayerRectBack = null;
                isShowPushUpLay = false;
                pushUpPlayLay.setVisible(false);
                CldLog.i("PL", "hidePushUpLay ");
            }
        }
    }

    /**
     * Pushes a layer up so it sits above a companion layer. In portrait only, any other pushed
     * layer is restored first, and the original top and left plus both IDs are saved. For example,
     * with a play layer at top 800, gap 10, scale 1.5 and layer height 200, the new top is 800 -
     * 15 - 200 = 585.
     */
    public static void showPushUpLay(HFModeFragment mode, int pushUpLayerId, int gap, int playLayerId) {
        if (isPortraitScreen()) {
            float scal = Math.min(mode.getXScaleFactor(), mode.getYScaleFactor());
            HFLayerWidget pushUpLay = findLayerById(mode, pushUpLayerId);
            HFLayerWidget playLay = findLayerById(mode, playLayerId);
            CldLog.i("PL", "pushUpLayerId: " + pushUpLayerId + "pushUpLayerIdBack : " + pushUpLayerIdBack);
            // Asking for the layer that is already pushed does nothing, so repeated calls do not
            // overwrite the saved original position.
            if (pushUpLayerId != pushUpLayerIdBack) {
                hidePushUpLay(mode);
                if (pushUpLay != null && playLay != null) {
                    playLay.setVisible(true);
                    HFWidgetBound bound = pushUpLay.getBound();
                    if (pushUpLayerRectBack == null) {
                        pushUpLayerRectBack = new HPDefine.HPIRect();
                    }
                    // The saved coordinates are stored as short, so the original position must fit
                    // in the short range.
                    pushUpLayerRectBack.top = (short) bound.getTop();
                    pushUpLayerRectBack.left = (short) bound.getLeft();
                    pushUpLayerIdBack = pushUpLayerId;
                    pushUpPlayLayerIdBack = playLayerId;
                    // place the pushed layer just above the play layer
                    bound.setTop((int) (playLay.getTop() - gap * scal - pushUpLay.getBound().getHeight()));
                    pushUpLay.setBound(bound);
                    isShowPushUpLay = true;
                    CldLog.i("PL", "showPushUpLay ");
                }
            }
        }
    }

    /**
     * Switches to cursor mode 1, moves the map center to the point and drops the water mark there
     * once the move ends; independently, it asks for all position information at the point and
     * reports it to the listener.
     */
    public static void setPostion(HFModeWidget mode, final HPDefine.HPWPoint point, CldPositonInfos.PisitionListener listener) {
        CldMapApi.setMapCursorMode(1);
        smoothMoveMap(mode, CldMapApi.getBMapCenter(), point, true, new ISmoothMoveMapListener() {
            @Override
            public void onMoveEnd(HPDefine.HPWPoint targetPoint) {
                CldWaterManager.setWaterPos(point, null);
            }
        });
        CldPositonInfos.PositionInfor pointInfo = new CldPositonInfos.PositionInfor();
        pointInfo.poiX = point.x;
        pointInfo.poiY = point.y;
        CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_ALL, point, mode.getContext(), false,
                listener, true, false);
    }

    /**
     * Builds highlighted text from a keyword marked up with color tags such as <R>...</R>: the
     * tags are removed and each tagged segment is styled bold in one fixed color, whatever its
     * tag. Returns null for an empty keyword.
     */
    public static Spannable formateName(Context mCtx, String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            List<String> listLight = new ArrayList<String>();
            String[] colorsStarts = { "<R>", "<O>", "<Y>", "<G>", "<C>", "<B>", "<P>" };
            String[] colorsEnds = { "</R>", "</O>", "</Y>", "</G>", "</C>", "</B>", "</P>" };
            // highStr accumulates the text with every tag pair removed, and checkStr is consumed
            // from the left to find each tagged segment.
            String highStr = keyword.subSequence(0, keyword.length()).toString();
            int i;
            for (i = 0; i < colorsStarts.length; i++) {
                if (keyword.contains(colorsStarts[i]) && keyword.contains(colorsEnds[i])) {
                    String checkStr = keyword.subSequence(0, keyword.length()).toString();
                    highStr = highStr.replaceAll(colorsStarts[i], "");
                    highStr = highStr.replaceAll(colorsEnds[i], "");
                    int legth = 0;
                    // collect "start-length" pairs of the tagged segments
                    while (checkStr.contains(colorsStarts[i]) && checkStr.contains(colorsEnds[i])) {
                        int start = checkStr.indexOf(colorsStarts[i]);
                        int end = checkStr.indexOf(colorsEnds[i]);
                        // start is the offset in the original keyword, and the length excludes the
                        // tags: in "a<R>bc</R>d" the entry is 1-2.
                        String startStr = (legth + start) + "-" + (end - start - colorsStarts[i].length());
                        listLight.add(startStr);
                        // legth adds the consumed prefix, so offsets stay relative to the full
                        // keyword even after checkStr is shortened.
                        checkStr = checkStr.subSequence(colorsEnds[i].length() + end, checkStr.length()).toString();
                        legth += colorsEnds[i].length() + end;
                    }
                }
            }
            // Entries from different tags are sorted by original offset so the shift below can
            // count how many earlier segments exist.
            Collections.sort(listLight, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return CldNumber.parseInt(a.split("-")[0]) - CldNumber.parseInt(b.split("-")[0]);
                }
            });
            SpannableStringBuilder ssb = new SpannableStringBuilder(highStr);
            List<String> listNewLight = new ArrayList<String>();
            for (i = 0; i < listLight.size(); i++) {
                String positionStr = listLight.get(i);
                String[] positionStrs = positionStr.split("-");
                // Every earlier segment removed a 3-character start tag and a 4-character end tag.
                // For "a<R>bc</R>d<G>e</G>", the entries 1-2 and 11-1 become offsets 1 and 11 - 7
                // = 4 in "abcde".
                int index = CldNumber.parseInt(positionStrs[0]) - i * 3 - i * 4;
                listNewLight.add(index + "-" + positionStrs[1]);
                ssb.setSpan(new MyStyleSpan(Typeface.BOLD, true, true, mCtx.getResources().getColor(R.color.six_ff7c4e)), index,
                        CldNumber.parseInt(positionStrs[1]) + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return ssb;
        }
        return null;
    }

    /**
     * Shows the network toast and returns true when there is no connection; otherwise returns
     * false silently.
     */
    public static boolean isPromptNoNet() {
        if (!CldNaviUtil.isNetConnected()) {
            ToastDialog.showToast(CldNvBaseEnv.getAppContext(), CldNaviUtil.getString(R.string.common_network_abnormal));
            return true;
        }
        return false;
    }

    /**
     * Stores 0 under checkIntException whatever step is, then logs the step and the stored value.
     */
    public static void checkIntException(int step) {
        CldSetting.put("checkIntException", 0);
        CldLog.i("CE", "checkIntException Int:" + step + "   :" + CldSetting.getInt("checkIntException"));
    }

    /**
     * Logs map rendering and gesture states for diagnosis and returns true whatever they are.
     */
    public static boolean checkMapUpdateEnable(BaseHFModeFragment mode) {
        CldLog.i("MAP", "isModeContainMapView：" + mode.isModeContainMapView());
        CldLog.i("MAP", "isMapGLRenderer：" + HPGLRenderer.isMapGLRenderer());
        CldLog.i("MAP", "isMapUpdateEnable：" + HPGLRenderer.isMapUpdateEnable());
        CldLog.i("MAP", "getGestureEnabled：" + HPGestureRecognizer.getGestureEnabled());
        return true;
    }

    /**
     * Portrait means the framework orientation index is not 1 and the landscape flag that
     * setOration maintains is not set; either one alone makes this false.
     */
    public static boolean isPortraitScreen() {
        int ornindex = HFModesManager.getOrientation();
        return ornindex != 1 && !HFModesManager.isLandScapeMode();
    }

    /**
     * Callback from smoothMoveMap with the target point once the move is done.
     */
    public interface ISmoothMoveMapListener {
        public void onMoveEnd(HPDefine.HPWPoint targetPoint);
    }

    /**
     * Callback from getPointCityId: result 0 with the city ID on success, -1 with 0 otherwise.
     */
    public interface OnGetLocCityIdListener {
        public void onGetLocCityId(int result, int cityId);
    }

	/**
	 * Message IDs passed to HFModesManager.sendMessage and mode handlers; the values must stay
	 * stable because senders and handlers compare them numerically.
	 */
	public static final class CLDMessageId {
		public static final int MIG_ID_GET_SOURCES_INFO = 2138;
		public static final int MIS_ID_GET_SOURCES_INFO_FAILED = 2139;
		public static final int MSG_EMU_CONTINUE = 1025;
		public static final int MSG_EMU_STOPPED = 1026;
		public static final int MSG_FAVORITE_UPDATE = 2202;
		public static final int MSG_ID_A1_GET_LOC_INFO = 2074;
		public static final int MSG_ID_A1_GET_NONPOI_INFO = 2071;
		public static final int MSG_ID_A1_GET_POI_INFO = 2073;
		public static final int MSG_ID_A1_GET_SHARE_POI_INFO = 2072;
		public static final int MSG_ID_A1_KU_UPDATE = 2075;
		public static final int MSG_ID_A1_REPORT_FAIL = 2070;
		public static final int MSG_ID_A1_REPORT_START = 2068;
		public static final int MSG_ID_A1_REPORT_SUCEESS = 2069;
		public static final int MSG_ID_A1_TOUCH_MAP = 2067;
		public static final int MSG_ID_A2_LIMIT_UPDATE = 2076;
		public static final int MSG_ID_ACCREDIT_ALTER_TIME = 2233;
		public static final int MSG_ID_ACCREDIT_LIST = 2228;
		public static final int MSG_ID_ACCREDIT_PHONE_LINKMAN = 2232;
		public static final int MSG_ID_ACCREDIT_TIME = 2231;
		public static final int MSG_ID_ACTIVITY_SHOW_NEW_BUBBLE = 2220;
		public static final int MSG_ID_ACTIVITY_SHOW_NEW_TIPS = 2219;
		public static final int MSG_ID_ADD_ENTERPRISE = 2243;
		public static final int MSG_ID_ADRESSS_RENAME = 2236;
		public static final int MSG_ID_ADRESS_DELETE = 2237;
		public static final int MSG_ID_ADRESS_EDIT = 2235;
		public static final int MSG_ID_ALTER_REMARK = 2229;
		public static final int MSG_ID_AVOID_AUTO_DISAPPEAR = 2249;
		public static final int MSG_ID_A_OPEN_GPS_TIP = 2063;
		public static final int MSG_ID_A_SHOW_R12 = 2066;
		public static final int MSG_ID_A_START_APP_BY_INTENT = 2064;
		public static final int MSG_ID_BINGMAIL_FAIL = 2216;
		public static final int MSG_ID_BINGMAIL_SUCCESS = 2215;
		public static final int MSG_ID_BT_CONNECTED = 2206;
		public static final int MSG_ID_BT_DISCONNECTED = 2207;
		public static final int MSG_ID_BT_SCREEN_OFF = 2210;
		public static final int MSG_ID_BT_SCREEN_ON = 2209;
		public static final int MSG_ID_BT_USER_PRESENT = 2211;
		public static final int MSG_ID_C1_GET_BINDMOBILE = 2174;
		public static final int MSG_ID_C1_GET_BINDMOBILE_FAIL = 2176;
		public static final int MSG_ID_C1_GET_BINDMOBILE_SUCCESS = 2175;
		public static final int MSG_ID_C1_GET_CALLMSG_FAIL = 2179;
		public static final int MSG_ID_C1_GET_CALLMSG_SUCCESS = 2177;
		public static final int MSG_ID_C1_GET_ONLYCALLMSG_SUCCESS = 2178;
		public static final int MSG_ID_C2M_GET_M0DIFY_VERICODE_FAILED = 2226;
		public static final int MSG_ID_C2M_GET_M0DIFY_VERICODE_SUCCESS = 2225;
		public static final int MSG_ID_C2M_GET_VERICODE_FAILED = 2218;
		public static final int MSG_ID_C2M_GET_VERICODE_SUCCESS = 2217;
		public static final int MSG_ID_C2_CALLNAVI_REGISTER_FAIL = 2181;
		public static final int MSG_ID_C2_CALLNAVI_REGISTER_SUCCESS = 2180;
		public static final int MSG_ID_C2_GET_IDENTIFYCODE_FAIL = 2183;
		public static final int MSG_ID_C2_GET_IDENTIFYCODE_REPEAT = 2184;
		public static final int MSG_ID_C2_GET_IDENTIFYCODE_SUCCESS = 2182;
		public static final int MSG_ID_C2_SET_BINDMOBILE_FAIL = 2186;
		public static final int MSG_ID_C2_SET_BINDMOBILE_SUCCESS = 2185;
		public static final int MSG_ID_C5_CLOSE_WIFIAPOP_BEGIN = 2148;
		public static final int MSG_ID_C5_CLOSE_WIFIAPOP_END = 2149;
		public static final int MSG_ID_C5_OPEN_WIFIAPOP_BEGIN = 2146;
		public static final int MSG_ID_C5_OPEN_WIFIAPOP_CONNECT = 2150;
		public static final int MSG_ID_C5_OPEN_WIFIAPOP_DISCONNECT = 2151;
		public static final int MSG_ID_C5_OPEN_WIFIAPOP_END = 2147;
		public static final int MSG_ID_CAL_FAIL_TO_SHORT = 2038;
		public static final int MSG_ID_CARICON_CLICK = 2040;
		public static final int MSG_ID_CHOOSEPOINT = 1000;
		public static final int MSG_ID_CLICK_COELECT_POINT_TO_ROUTE = 2030;
		public static final int MSG_ID_CLICK_STORE_POINT = 2037;
		public static final int MSG_ID_CLOSE_ADVICE = 2223;
		public static final int MSG_ID_COLLECTION_CLICK = 2039;
		public static final int MSG_ID_COLLECT_RENAME = 2238;
		public static final int MSG_ID_CREAT_MODE = 2227;
		public static final int MSG_ID_DELETE_ACCREDIT = 2230;
		public static final int MSG_ID_DELI_DL_GET_DISPLAY_REFRESH = 2120;
		public static final int MSG_ID_DELI_DL_GET_UNREAD_TASK_COUNT_SECCESS = 2119;
		public static final int MSG_ID_DELI_DL_GET_UN_DONE_COUNT = 2121;
		public static final int MSG_ID_DISPATCH = 2244;
		public static final int MSG_ID_DISPATCH_BROWSE_MODE = 2247;
		public static final int MSG_ID_DN_SERCH_FINISH = 2057;
		public static final int MSG_ID_DOWNLOAD_OFFLINE_MAP = 2135;
		public static final int MSG_ID_EDITTEXT_NUMBER_ZERO = 2253;
		public static final int MSG_ID_EMPTYCACHE_SUCCED = 2126;
		public static final int MSG_ID_FEEDBACK_FAILED = 2214;
		public static final int MSG_ID_FEEDBACK_SUCCESS = 2213;
		public static final int MSG_ID_FINISH = 2134;
		public static final int MSG_ID_FINISH_REQUEST_ACT = 2123;
		public static final int MSG_ID_GET_CALLMSG_ADDRESS_FAILED = 2188;
		public static final int MSG_ID_GET_CALLMSG_ADDRESS_SUCCESS = 2187;
		public static final int MSG_ID_GET_GROUPS_FAIL = 2143;
		public static final int MSG_ID_GET_GROUPS_SUCCESS = 2142;
		public static final int MSG_ID_GET_HOTELDETAIL_FAILED = 2141;
		public static final int MSG_ID_GET_HOTELDETAIL_SUCCESS = 2140;
		public static final int MSG_ID_GET_ROADDATA = 2061;
		public static final int MSG_ID_GET_ROOMS_INFO = 2136;
		public static final int MSG_ID_GET_ROOMS_INFO_FAIL = 2137;
		public static final int MSG_ID_GET_SHORTURL_SUCCESS = 2159;
		public static final int MSG_ID_GUIDE_ARRIVE_DEST_NEAR = 2028;
		public static final int MSG_ID_GUIDE_CLOSE_3DBRIDGE = 2052;
		public static final int MSG_ID_GUIDE_FINISH = 2027;
		public static final int MSG_ID_GUIDE_SHOW_A1_GUIDE = 2197;
		public static final int MSG_ID_GUIDE_SHOW_A1_REQUSTNAVIGATION = 2199;
		public static final int MSG_ID_GUIDE_SHOW_A1_SETTING = 2196;
		public static final int MSG_ID_GUIDE_SHOW_A1_WHOLE_ROUTE = 2198;
		public static final int MSG_ID_GUIDE_SHOW_A_REDOWNMAP = 2200;
		public static final int MSG_ID_GUIDE_SHOW_IMG_ROAD = 2189;
		public static final int MSG_ID_GUIDE_SHOW_KEY_CALL_BUBBLE = 2191;
		public static final int MSG_ID_GUIDE_SHOW_KEY_GUIDE_PAGE = 2190;
		public static final int MSG_ID_GUIDE_SHOW_LANDSCAPE_BUBBLE = 2192;
		public static final int MSG_ID_GUIDE_SHOW_MYLOC_SHARE_BUBBLE = 2195;
		public static final int MSG_ID_GUIDE_SHOW_POI_SHARE_BUBBLE = 2194;
		public static final int MSG_ID_GUIDE_SHOW_PORTRAIT_BUBBLE = 2193;
		public static final int MSG_ID_GUIDE_TMC_RENEW = 2031;
		public static final int MSG_ID_HMI = 2000;
		public static final int MSG_ID_HOTSPOT_CLICK = 2041;
		public static final int MSG_ID_HOTSPOT_CLICK_BUSLINE = 2046;
		public static final int MSG_ID_HOTSPOT_CLICK_DN = 2044;
		public static final int MSG_ID_HOTSPOT_CLICK_NR = 2043;
		public static final int MSG_ID_HOTSPOT_CLICK_SEARCHRESULT = 2045;
		public static final int MSG_ID_HOTSPOT_UNFOCUS = 2042;
		public static final int MSG_ID_L11_BIND_MOBILE_FAILED = 2099;
		public static final int MSG_ID_L11_BIND_MOBILE_SUCCESS = 2098;
		public static final int MSG_ID_L11_GET_VERICODE_FAILED = 2097;
		public static final int MSG_ID_L11_GET_VERICODE_SUCCESS = 2096;
		public static final int MSG_ID_L11_REVISE_MOBILE_FAILED = 2101;
		public static final int MSG_ID_L11_REVISE_MOBILE_SUCCESS = 2100;
		public static final int MSG_ID_L12_GET_VERICODE_FAILED = 2103;
		public static final int MSG_ID_L12_GET_VERICODE_SUCCESS = 2102;
		public static final int MSG_ID_L12_REVISE_MOBILE_FAILED = 2105;
		public static final int MSG_ID_L12_REVISE_MOBILE_SUCCESS = 2104;
		public static final int MSG_ID_L1_DL_USERPHOTO_SUCCESS = 2118;
		public static final int MSG_ID_L1_SAVEUSERINFO_FAILED = 2117;
		public static final int MSG_ID_L1_SAVEUSERINFO_SUCCESS = 2116;
		public static final int MSG_ID_L2_ACCOUNT_LOGIN_FAILED = 2091;
		public static final int MSG_ID_L2_ACCOUNT_LOGIN_SUCCESS = 2090;
		public static final int MSG_ID_L2_AUTO_LOGIN_FAILED = 2095;
		public static final int MSG_ID_L2_AUTO_LOGIN_SUCCESS = 2094;
		public static final int MSG_ID_L2_GET_VERICODE_FAILED = 2087;
		public static final int MSG_ID_L2_GET_VERICODE_SUCCESS = 2086;
		public static final int MSG_ID_L2_MOBILE_LOGIN_FAILED = 2089;
		public static final int MSG_ID_L2_MOBILE_LOGIN_SUCCESS = 2088;
		public static final int MSG_ID_L2_THIRD_LOGIN_FAILED = 2093;
		public static final int MSG_ID_L2_THIRD_LOGIN_SUCCESS = 2092;
		public static final int MSG_ID_L51_REVISE_PWD_FAILED = 2113;
		public static final int MSG_ID_L51_REVISE_PWD_SUCCESS = 2112;
		public static final int MSG_ID_L52_REVISE_PWD_FAILED = 2115;
		public static final int MSG_ID_L52_REVISE_PWD_SUCCESS = 2114;
		public static final int MSG_ID_L5_SET_PWD_FAILED = 2111;
		public static final int MSG_ID_L5_SET_PWD_SUCCESS = 2110;
		public static final int MSG_ID_L6_CHECK_VERICODE_FAILED = 2109;
		public static final int MSG_ID_L6_CHECK_VERICODE_SUCCESS = 2108;
		public static final int MSG_ID_L6_GET_VERICODE_FAILED = 2107;
		public static final int MSG_ID_L6_GET_VERICODE_SUCCESS = 2106;
		public static final int MSG_ID_LIMIT_AUTO_DISAPPEAR = 2248;
		public static final int MSG_ID_LIST_ANIMATION = 2047;
		public static final int MSG_ID_LOAD_PIC_FAILED = 2144;
		public static final int MSG_ID_LOAD_PIC_SUCCESS = 2145;
		public static final int MSG_ID_LOC = 2060;
		public static final int MSG_ID_LOOK_MAP_LOCATION = 2201;
		public static final int MSG_ID_M83_CLD_SHARE_KUID_FAIL = 2168;
		public static final int MSG_ID_M83_CLD_SHARE_KUID_SUCCESS = 2167;
		public static final int MSG_ID_M83_CONTACT_CHANGE = 2172;
		public static final int MSG_ID_M83_IS_REGISTER = 2163;
		public static final int MSG_ID_M83_NET_ERROR = 2171;
		public static final int MSG_ID_M83_NOT_REGISTER = 2164;
		public static final int MSG_ID_M83_SHAER_MSG_RECENT_CONTACTS = 2165;
		public static final int MSG_ID_M83_SHAER_MSG_RECENT_CONTACTSF = 2166;
		public static final int MSG_ID_M83_SMS_SEND_CHANGE = 2173;
		public static final int MSG_ID_M83_UPDATE_LV = 2169;
		public static final int MSG_ID_M83_UPDATE_OUTTIME = 2170;
		public static final int MSG_ID_M8_DOWN_DATA_FAILED = 2081;
		public static final int MSG_ID_M8_DOWN_DATA_SUCCESSED = 2080;
		public static final int MSG_ID_M8_DOWN_NO_MORE = 2084;
		public static final int MSG_ID_M8_INIT_DATA_FAILED = 2078;
		public static final int MSG_ID_M8_INIT_DATA_NO_MORE = 2079;
		public static final int MSG_ID_M8_INIT_DATA_SUCCESS = 2077;
		public static final int MSG_ID_M8_NO_INIT = 2254;
		public static final int MSG_ID_M8_UP_DATA_FAILED = 2083;
		public static final int MSG_ID_M8_UP_DATA_SUCCESSED = 2082;
		public static final int MSG_ID_M8_UP_NO_MORE = 2085;
		public static final int MSG_ID_M9_QR_PALN_ROUTE = 2125;
		public static final int MSG_ID_M9_QR_SEARCH_LOCATION = 2124;
		public static final int MSG_ID_MAPMARK_CLICK_DESTINATION = 2051;
		public static final int MSG_ID_MAPMARK_CLICK_PASS = 2050;
		public static final int MSG_ID_MAPMARK_CLICK_START = 2049;
		public static final int MSG_ID_MAP_GL_CHANGE = 2003;
		public static final int MSG_ID_MAP_LONG_PRESS = 2007;
		public static final int MSG_ID_MAP_MOVE_END = 2006;
		public static final int MSG_ID_MAP_MOVING = 2004;
		public static final int MSG_ID_MAP_SCAL_CHANGE = 2001;
		public static final int MSG_ID_MAP_SINGLE_PRESS = 2008;
		public static final int MSG_ID_MAP_SINGLE_PRESS_COLLECTION = 2010;
		public static final int MSG_ID_MAP_SINGLE_PRESS_POI = 2009;
		public static final int MSG_ID_MAP_SingleFingerDown = 2005;
		public static final int MSG_ID_MAP_UPDATE = 2002;
		public static final int MSG_ID_MAX = 2250;
		public static final int MSG_ID_M_GET_CITYID_FAILED = 2157;
		public static final int MSG_ID_M_GET_CITYID_SUCCESS = 2156;
		public static final int MSG_ID_M_LOAD_PM25_FAILED = 2155;
		public static final int MSG_ID_M_LOAD_PM25_SUCCESS = 2154;
		public static final int MSG_ID_M_LOAD_WEATHER_FAILED = 2153;
		public static final int MSG_ID_M_LOAD_WEATHER_SUCCESS = 2152;
		public static final int MSG_ID_M_NEW_MSG_COUNT = 2158;
		public static final int MSG_ID_N11_OPEN_GPS_TIP = 2221;
		public static final int MSG_ID_NEW_ACCREDIT = 2240;
		public static final int MSG_ID_NEW_EnterpriseMessage = 2241;
		public static final int MSG_ID_NEW_SystemMessage = 2242;
		public static final int MSG_ID_NJ_SHOW_OPEN_TIPS = 2133;
		public static final int MSG_ID_NR_CLEAR_SEARCH_RESULT = 2055;
		public static final int MSG_ID_NR_SEARCH_MOVE_POSITION = 2056;
		public static final int MSG_ID_NR_SERCH_CANCEL = 2054;
		public static final int MSG_ID_NR_SERCH_FINISH = 2053;
		public static final int MSG_ID_OTHER = 2246;
		public static final int MSG_ID_PIC_RESH = 2252;
		public static final int MSG_ID_REFSHLISTVIEW = 2132;
		public static final int MSG_ID_RETURMODE = 2257;
		public static final int MSG_ID_ROUTELIST = 2239;
		public static final int MSG_ID_ROUTE_BUS_FAIL = 2020;
		public static final int MSG_ID_ROUTE_BUS_START = 2018;
		public static final int MSG_ID_ROUTE_BUS_SUCCESS = 2019;
		public static final int MSG_ID_ROUTE_NR_PARK_ACTION = 2016;
		public static final int MSG_ID_ROUTE_PLAN_FAIL = 2014;
		public static final int MSG_ID_ROUTE_PLAN_NEED_REFRESH = 2011;
		public static final int MSG_ID_ROUTE_PLAN_PASS_ACTION = 2015;
		public static final int MSG_ID_ROUTE_PLAN_START = 2012;
		public static final int MSG_ID_ROUTE_PLAN_SUCCESS = 2013;
		public static final int MSG_ID_ROUTE_SETTING_IGNORE = 2017;
		public static final int MSG_ID_ROUTE_WALK_FAIL = 2023;
		public static final int MSG_ID_ROUTE_WALK_START = 2021;
		public static final int MSG_ID_ROUTE_WALK_SUCESS = 2022;
		public static final int MSG_ID_ROUTE_YAWINGPLAN_FIAL = 2026;
		public static final int MSG_ID_ROUTE_YAWINGPLAN_START = 2024;
		public static final int MSG_ID_ROUTE_YAWINGPLAN_SUCCESS = 2025;
		public static final int MSG_ID_SEARCHRESULT = 1036;
		public static final int MSG_ID_SEARCH_MY_LOCATION = 2062;
		public static final int MSG_ID_SENGCAR_FAILED = 2161;
		public static final int MSG_ID_SENGCAR_OUTTIME = 2162;
		public static final int MSG_ID_SENGCAR_SUCCESS = 2160;
		public static final int MSG_ID_SERCH_CITY_LOCATION = 2059;
		public static final int MSG_ID_SERCH_POI_RESULT = 1001;
		public static final int MSG_ID_SERCH_RESULT_FINISH = 2058;
		public static final int MSG_ID_SESSION_INVAILD = 2122;
		public static final int MSG_ID_SHOW_ENTERPRISE = 2256;
		public static final int MSG_ID_SHOW_WAYBILL = 2255;
		public static final int MSG_ID_SWITCH_MAP_LIST = 2222;
		public static final int MSG_ID_SYNC = 2029;
		public static final int MSG_ID_TMC_AVOID_FAILED = 2128;
		public static final int MSG_ID_TMC_AVOID_LIMIT = 2129;
		public static final int MSG_ID_TMC_AVOID_SUCCEED = 2127;
		public static final int MSG_ID_TMC_CANCEL_AVOID_FAILED = 2131;
		public static final int MSG_ID_TMC_CANCEL_AVOID_SUCCEED = 2130;
		public static final int MSG_ID_TOUCH = 2251;
		public static final int MSG_ID_UPDATE_ADRESS = 2205;
		public static final int MSG_ID_UPDATE_APP = 2204;
		public static final int MSG_ID_UPDATE_APP_OR_TIMEOUT = 2203;
		public static final int MSG_ID_UPDATE_FAVORITE = 2208;
		public static final int MSG_ID_UPDATE_POI = 2212;
		public static final int MSG_ID_UPDATE_SEARCHRESULT = 2048;
		public static final int MSG_ID_UPVERSION = 2234;
		public static final int MSG_ID_VIEWPAGE_MOVE = 2224;
		public static final int MSG_ID_WAYBILL = 2245;
		public static final int MSG_ID_WAYBILL_GETDATA = 2032;
		public static final int MSG_ID_WM_USER = 1024;
		public static final int MSG_ID_Y17_REFRESH = 2034;
		public static final int MSG_ID_Y18_CANCEL = 2036;
		public static final int MSG_ID_Y18_DONE = 2035;
		public static final int MSG_ID_Y24_REFRESH = 2033;
		public static final int MSG_KTMC_ROUTE = 1035;
		public static final int MSG_LOC_FIRST_REFRESHED = 2065;
		public static final int MSG_LOC_REFRESHED = 1030;
		public static final int MSG_MAP_FINISHED = 1028;
		public static final int MSG_PSONLIE_DISITEMLIST = 1032;
		public static final int MSG_PSONLINE_NEARBY = 1034;
		public static final int MSG_PSONLINE_RESULT = 1033;
		public static final int MSG_PS_RESULT = 1031;
		public static final int MSG_RP_PLANNED = 1029;
		public static final int MSG_TILE_MAP_UPDATE = 1027;
		public static final int MSG_UPDATEKCLOUD = 1036;
	}
	
	/**
	 * Numeric widget IDs given to layout widgets through initControl and used by click dispatch
	 * and findWidgetById; each value must stay unique within one mode's widgets, or lookups by ID
	 * return the wrong widget.
	 */
	public static final class CldCommCtrlId {
		public static final int COMMON_BTN_LEFT = 10014;
		public static final int COMMON_BTN_MAPCTRL = 10004;
		public static final int COMMON_BTN_MAPZOOMIN = 10000;
		public static final int COMMON_BTN_MAPZOOMout = 10001;
		public static final int COMMON_BTN_MORE = 10015;
		public static final int COMMON_BTN_NEARROUTE = 10006;
		public static final int COMMON_BTN_POSITION = 10008;
		public static final int COMMON_BTN_POSITION_TURN = 10009;
		public static final int COMMON_BTN_TMCSWITCH = 10005;
		public static final int COMMON_BTN_VIOCE = 10013;
		public static final int COMMON_GUIDE_BTN_BG = 11015;
		public static final int COMMON_GUIDE_BTN_CLOSE_3DBRIDEG = 11027;
		public static final int COMMON_GUIDE_BTN_NEXT_DIRECTION = 11014;
		public static final int COMMON_GUIDE_FULL_JV_BTN_HIDEJV = 11049;
		public static final int COMMON_GUIDE_FULL_JV_IMG_BGHALFJV = 11044;
		public static final int COMMON_GUIDE_FULL_JV_IMG_DIRECITON = 11048;
		public static final int COMMON_GUIDE_FULL_JV_LBL_ENTER = 11050;
		public static final int COMMON_GUIDE_FULL_JV_LBL_NEXTROAD = 11046;
		public static final int COMMON_GUIDE_FULL_JV_LBL_NEXT_DIS = 11047;
		public static final int COMMON_GUIDE_FULL_JV_PGB_PROGRESS = 11045;
		public static final int COMMON_GUIDE_HW_LBL_SERVICE1_DIS = 11051;
		public static final int COMMON_GUIDE_HW_LBL_SERVICE1_NAME = 11052;
		public static final int COMMON_GUIDE_HW_LBL_SERVICE2_DIS = 11053;
		public static final int COMMON_GUIDE_HW_LBL_SERVICE2_NAME = 11054;
		public static final int COMMON_GUIDE_HW_LBL_SERVICE3_DIS = 11055;
		public static final int COMMON_GUIDE_IMG_BG = 11001;
		public static final int COMMON_GUIDE_IMG_CAMERA = 11018;
		public static final int COMMON_GUIDE_IMG_DREECTIONS = 11030;
		public static final int COMMON_GUIDE_IMG_IMG_MULT = 11003;
		public static final int COMMON_GUIDE_IMG_IMG_MULT1 = 11004;
		public static final int COMMON_GUIDE_IMG_INFO_BG = 11028;
		public static final int COMMON_GUIDE_IMG_LANE = 11020;
		public static final int COMMON_GUIDE_IMG_NEXT_DIRECTION = 11000;
		public static final int COMMON_GUIDE_IMG_SATELLITE = 11012;
		public static final int COMMON_GUIDE_IMG_SEC_DIRECTION1 = 11002;
		public static final int COMMON_GUIDE_IMG_TRAFFICLIGHT = 11021;
		public static final int COMMON_GUIDE_IMG_TRAFFICLIGHT_BG = 11022;
		public static final int COMMON_GUIDE_IMG_TRAFFICLIGHT_BG_KU = 11023;
		public static final int COMMON_GUIDE_IMG_TRAFFICLIGHT_CARICON = 11024;
		public static final int COMMON_GUIDE_JV_BTN_HIDEJV = 11039;
		public static final int COMMON_GUIDE_JV_BTN_OPENJV = 11040;
		public static final int COMMON_GUIDE_JV_IMG_BGHALFJV = 11034;
		public static final int COMMON_GUIDE_JV_IMG_DIRECITON = 11038;
		public static final int COMMON_GUIDE_JV_IMG_LANE = 11043;
		public static final int COMMON_GUIDE_JV_LBL_ENTER = 11042;
		public static final int COMMON_GUIDE_JV_LBL_NEXTROAD = 11036;
		public static final int COMMON_GUIDE_JV_LBL_NEXT_DIS = 11037;
		public static final int COMMON_GUIDE_JV_LBL_SATELLITE_NUM = 11041;
		public static final int COMMON_GUIDE_JV_PGB_PROGRESS = 11035;
		public static final int COMMON_GUIDE_LAY_CITY = 11026;
		public static final int COMMON_GUIDE_LBL_AFTERWORDS = 11029;
		public static final int COMMON_GUIDE_LBL_CITY = 11025;
		public static final int COMMON_GUIDE_LBL_CURROADNAME = 11006;
		public static final int COMMON_GUIDE_LBL_GPS_OPEN = 11010;
		public static final int COMMON_GUIDE_LBL_GPS_TIP = 11011;
		public static final int COMMON_GUIDE_LBL_NEXT_DIS = 11005;
		public static final int COMMON_GUIDE_LBL_NEXT_DISALONG = 11009;
		public static final int COMMON_GUIDE_LBL_NEXT_ROADNAME = 11007;
		public static final int COMMON_GUIDE_LBL_NEXT_ROADNAMEALONG = 11008;
		public static final int COMMON_GUIDE_LBL_RAMIAN_TIME = 11017;
		public static final int COMMON_GUIDE_LBL_REMAINDISTANCE = 11016;
		public static final int COMMON_GUIDE_LBL_SATELLITE_NUM = 11013;
		public static final int COMMON_GUIDE_PGB_CAMERA_PROGRESS = 11019;
		public static final int COMMON_GUIDE_REGIONSPEEDLIMIT_IMG_INFO_BG = 11031;
		public static final int COMMON_GUIDE_REGIONSPEEDLIMIT_LBL_AVERSPEED = 11032;
		public static final int COMMON_GUIDE_REGIONSPEEDLIMIT_LBL_LIMITSPEED = 11033;
		public static final int COMMON_IMG_MAPZOOMIN = 10002;
		public static final int COMMON_IMG_MAPZOOMOUT = 10003;
		public static final int COMMON_IMG_POSITION = 10010;
		public static final int COMMON_IMG_ROAD = 10007;
		public static final int COMMON_IMG_SCAL = 10011;
		public static final int COMMON_LBL_SCAL = 10012;
		public static final int COMMON_WIDGET_ID_MAX = 11060;
		public static final int WIDGET_ID_AR_KU_BTN_LOOKALL = 10040;
		public static final int WIDGET_ID_AR_KU_EVENT_BTN_LOOKALL = 10045;
		public static final int WIDGET_ID_AR_KU_EVENT_IMG_EVENT = 10043;
		public static final int WIDGET_ID_AR_KU_EVENT_IMG_KU = 10041;
		public static final int WIDGET_ID_AR_KU_EVENT_LBL_EVENT = 10044;
		public static final int WIDGET_ID_AR_KU_EVENT_LBL_KU = 10042;
		public static final int WIDGET_ID_AR_KU_IMG_SINGLE = 10036;
		public static final int WIDGET_ID_AR_KU_LBL_BGEVENT = 10039;
		public static final int WIDGET_ID_AR_KU_LBL_NONE = 10038;
		public static final int WIDGET_ID_AR_KU_LBL_SINGLE = 10037;
		public static final int WIDGET_ID_AR_LIMIT_IMG1 = 10046;
		public static final int WIDGET_ID_AR_LIMIT_IMG2 = 10048;
		public static final int WIDGET_ID_AR_LIMIT_IMG3 = 10050;
		public static final int WIDGET_ID_AR_LIMIT_KU_EVENT_BTN_LOOKALL = 10052;
		public static final int WIDGET_ID_AR_LIMIT_LBL1 = 10047;
		public static final int WIDGET_ID_AR_LIMIT_LBL2 = 10049;
		public static final int WIDGET_ID_AR_LIMIT_LBL3 = 10051;
		public static final int WIDGET_ID_IMG_VIAPOINT_ICON = 11057;
		public static final int WIDGET_ID_LBL_VIAPOINT_DIS = 11059;
		public static final int WIDGET_ID_LBL_VIAPOINT_NAME = 11058;
		public static final int WIDGET_ID_NR_SERCH_VIEWPAGE = 11056;
		public static final int WIDGET_ID_PANEL_IMG_KFELLOW = 10016;
		public static final int WIDGET_ID_PANEL_IMG_POINT_RC = 10021;
		public static final int WIDGET_ID_PANEL_IMG_REPORT = 10026;
		public static final int WIDGET_ID_PANEL_IMG_WARNING = 10032;
		public static final int WIDGET_ID_PANEL_LBL_KFELLOW_DISTANCE = 10018;
		public static final int WIDGET_ID_PANEL_LBL_KFELLOW_NAME = 10017;
		public static final int WIDGET_ID_PANEL_LBL_KFELLOW_PLACE = 10020;
		public static final int WIDGET_ID_PANEL_LBL_KFELLOW_SPEED = 10019;
		public static final int WIDGET_ID_PANEL_LBL_POINT_RC_DIRECTION = 10023;
		public static final int WIDGET_ID_PANEL_LBL_POINT_RC_DISTANCE = 10025;
		public static final int WIDGET_ID_PANEL_LBL_POINT_RC_NAME = 10022;
		public static final int WIDGET_ID_PANEL_LBL_POINT_RC_PLACE = 10024;
		public static final int WIDGET_ID_PANEL_LBL_REPORT_DISTANCE = 10028;
		public static final int WIDGET_ID_PANEL_LBL_REPORT_KUNAME = 10030;
		public static final int WIDGET_ID_PANEL_LBL_REPORT_NAME = 10027;
		public static final int WIDGET_ID_PANEL_LBL_REPORT_PLACE = 10029;
		public static final int WIDGET_ID_PANEL_LBL_REPORT_TIME = 10031;
		public static final int WIDGET_ID_PANEL_LBL_WARNING_DISCRIP = 10033;
		public static final int WIDGET_ID_PANEL_LBL_WARNING_DISTANCE = 10034;
		public static final int WIDGET_ID_PANEL_LBL_WARNING_PLACE = 10035;
	}
	
	/**
	 * Layer IDs built as consecutive offsets, one block from 5000 and one from 3000.
	 */
	public static final class CldCommLayerId {
	    public static final int COMMON_GUIDE_LAY_C0MMON  = 5000;
	    public static final int COMMON_GUIDE_LAY_HALFJV  = COMMON_GUIDE_LAY_C0MMON + 1;
	    public static final int COMMON_GUIDE_LAY_HIGHWAY_SERVICE  = COMMON_GUIDE_LAY_HALFJV + 1;
	    public static final int COMMON_GUIDE_LAY_CAMERA  = COMMON_GUIDE_LAY_HIGHWAY_SERVICE + 1;
	    public static final int COMMON_GUIDE_LAY_LANE    = COMMON_GUIDE_LAY_CAMERA + 1;
	    public static final int COMMON_GUIDE_LAY_TRAFFICLIGHT = COMMON_GUIDE_LAY_LANE + 1;
	    public static final int COMMON_GUIDE_LAY_JV_LANE = COMMON_GUIDE_LAY_TRAFFICLIGHT + 1;
	    public static final int COMMON_GUIDE_LAY_JV_FULL = COMMON_GUIDE_LAY_JV_LANE + 1;
	    public static final int COMMON_GUIDE_LAY_REGIONSPEEDLIMIT = COMMON_GUIDE_LAY_JV_FULL + 1;

	    /**
	     * One past the last guide layer: 5000 plus nine steps gives 5009.
	     */
	    public static final int COMMON_LAY_ID_MAX = COMMON_GUIDE_LAY_REGIONSPEEDLIMIT + 1;
	    
	    /**
	     * The later layer IDs add 1 to 7 to this base, so they run from 3001 to 3007.
	     */
	    public static final int WIDGET_ID_LAY_NR_PAGE               = 3000;
		public static final int WIDGET_ID_LAY_AR_KU					= WIDGET_ID_LAY_NR_PAGE + 1;
		public static final int WIDGET_ID_LAY_AR_KUANDEVENT			= WIDGET_ID_LAY_NR_PAGE + 2;
		public static final int WIDGET_ID_LAY_AR_KUANDEVENT_LIMIT	= WIDGET_ID_LAY_NR_PAGE + 3;
		public static final int WIDGET_ID_PANEL_LAY_KFELLOW			= WIDGET_ID_LAY_NR_PAGE + 4;
		public static final int WIDGET_ID_PANEL_LAY_POINT_RC		= WIDGET_ID_LAY_NR_PAGE + 5;
		public static final int WIDGET_ID_PANEL_LAY_REPORT			= WIDGET_ID_LAY_NR_PAGE + 6;
		public static final int WIDGET_ID_PANEL_LAY_WARNING			= WIDGET_ID_LAY_NR_PAGE + 7;
	}

	/**
	 * Background line colors as packed RGB ints; they are ordinary static fields, not constants,
	 * so they can be reassigned at run time.
	 */
	public static class HBGLineColor {
		public static int COLOR_NAVI = Color.rgb(0, 198, 112);
		public static int COLOR_ROUTE_PLAN = Color.rgb(57, 179, 234);
		public static int COLOR_SEARCH_ADDR = Color.rgb(68, 108, 236);
		public static int COLOR_SEARCH_NEAR = Color.rgb(255, 148, 34);
		public static int COLOR_AKEYCALL = Color.rgb(0, 222, 187);
		public static int COLOR_LOCATION = Color.rgb(188, 112, 241);
		public static int COLOR_MAIN = Color.rgb(30, 36, 42);
	}

	/**
	 * Picture kinds for the locate button: 0, 1 and 2.
	 */
	public static class POSITIN_PIC_TYPE {
		public static final int LOC = 0;
		public static final int NORTH = 1;
		public static final int TURN = 2;
	}

	/**
	 * Image resource values for the pull and push refresh states; the refresh and load entries of
	 * the two directions reuse each other's values.
	 */
	public static class UPANDPULLIMG {
		public static final int LOADING = 0x0000a320;
		public static final int PULL_TO_REFRESH = 0x0000acda;
		public static final int PULL_TO_LOAD = 0x0000ace4;
		public static final int UP_TO_REFRESH = 0x0000ace4;
		public static final int UP_TO_LOAD = 0x0000acda;
	}

	/**
	 * POI kinds: -1, 0, 1 and 2.
	 */
	public static final class PoiType {
		public static final int MyLoc = -1;
		public static final int Normal = 0;
		public static final int No_Normal = 1;
		public static final int Favorite = 2;
	}

	/**
	 * IDs of the two HMI modules.
	 */
	public static final class HMIModuleID {
		public static final int MODULE_HOME_MAP = 1;
		public static final int MODULE_ROUTE_PLAN = 2;
	}

	/**
	 * Route planning return codes; the second group is built as offsets from 65, from 65 to 73.
	 */
	public static final class HMIRoutePlanReturnId {
		public static final int HC_ERRORCODE_NOT_FOUND = 1;
		public static final int HC_ERRORCODE_LICENSE = 2;
		public static final int HC_ERRORCODE_NOT_ENOUGH_MEM = 3;
		public static final int HC_ERRORCODE_RP_NEARBYEND = 4;
		public static final int HC_ERRORCODE_RP_NEARBYBEGIN = 5;
		public static final int HC_ERRORCODE_RP_NOT_SD = 6;
		public static final int HC_ERRORCODE_RP_RANGE_SP = 7;
		public static final int HC_ERRORCODE_RP_RANGE_SD = 8;
		public static final int HC_ERRORCODE_RP_RANGE_SA = 9;
		public static final int HC_ERRORCODE_RP_RANGE_PA = 10;
		public static final int HC_ERRORCODE_RP_RANGE_DA = 11;
		public static final int HC_ERRORCODE_RP_ROAD_SA = 12;
		public static final int HC_ERRORCODE_RP_ROAD_PA = 13;
		public static final int HC_ERRORCODE_RP_ROAD_DA = 14;
		
		public static final int HC_ERRORCODE_OUTSCREEN = 71;

		public static final int HC_ERRORCODE_RP_ROAD_TOO_LONG = 100;
		
        public static final int THROUGH_OPERATION = 72;
		
        public static final int HC_ERRORCODE_RP_ROAD_PP   = (65+2);
        public static final int HC_ERRORCODE_RP_ROAD_SP   =	(65+0);
        public static final int HC_ERRORCODE_RP_ROAD_PD 	=(65+4);
        public static final int HC_ERRORCODE_RP_ROAD_SD 	=(65+5);
        public static final int HC_ERRORCODE_RP_ROAD_FAIL =(65+8);
        public static final int HC_ERRORCODE_RP_RANGE_PP  =(65+1);
        public static final int HC_ERRORCODE_RP_RANGE_PD  =(65+3);
	}

	/**
	 * Plays one built-in prompt chosen by voice ID rather than text, with level -1.
	 */
	public static void playNoticeVoice(){
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPVoiceAPI voiceApi = sysEnv.getVoiceAPI();
        HPVoiceAPI.HPVoiceId voice = new HPVoiceAPI.HPVoiceId();
        voice.blUText = false;
        voice.lID = 6;
        HPVoiceAPI.HPVoiceId[] voceId = new HPVoiceAPI.HPVoiceId[] {voice};
        voiceApi.play(voceId, 1, -1);
	}
	
    /**
     * Plays built-in prompt 7 at level 2; text is left empty because blUText is false.
     */
    public static void playTurnTipVoice() {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPVoiceAPI voiceApi = sysEnv.getVoiceAPI();

        HPVoiceAPI.HPVoiceId voiceids[] = new HPVoiceAPI.HPVoiceId[1];
        for (int i = 0; i < voiceids.length; ++i) {
            voiceids[i] = new HPVoiceAPI.HPVoiceId();
            voiceids[i].blUText = false;
            voiceids[i].setText("");
            voiceids[i].lID = 7;
        }
        voiceApi.play(voiceids, 1, 2); 
    }

    /**
     * Plays built-in prompt 2 at level 2.
     */
    public static void playWarningVoice() {
        
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPVoiceAPI voiceApi = sysEnv.getVoiceAPI();

        HPVoiceAPI.HPVoiceId voiceids[] = new HPVoiceAPI.HPVoiceId[1];
        for (int i = 0; i < voiceids.length; ++i) {
            voiceids[i] = new HPVoiceAPI.HPVoiceId();
            voiceids[i].blUText = false;
            voiceids[i].setText("");
            voiceids[i].lID = 2;
        }
        voiceApi.play(voiceids, 1, 2);
    }

    /**
     * Plays built-in prompt 3 at level 2.
     */
    public static void playDingdongVoice() {
        
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPVoiceAPI voiceApi = sysEnv.getVoiceAPI();

        HPVoiceAPI.HPVoiceId voiceids[] = new HPVoiceAPI.HPVoiceId[1];
        for (int i = 0; i < voiceids.length; ++i) {
            voiceids[i] = new HPVoiceAPI.HPVoiceId();
            voiceids[i].blUText = false;
            voiceids[i].setText("");
            voiceids[i].lID = 3;
        }
        voiceApi.play(voiceids, 1, 2);
    }

	/**
	 * Formats the guidance info's remaining time through CldDataFromat.
	 */
	private static String getTimeStr(HPGuidanceAPI.HPGDInfo gdInfo) {
		int allTime = gdInfo.lRemTime;
		return CldDataFromat.formateTimeStr(allTime);

	}
	/**
	 * Converts total distance through CldDataFromat.m2Km with one decimal and appends the
	 * kilometer unit.
	 */
	private static String getDisStr(HPGuidanceAPI.HPGDInfo gdInfo){
		float dis = CldDataFromat.m2Km(gdInfo.lTotalDistance, 1);
		return CldDataFromat.formateDigit(dis)+"公里";
	}

    /**
     * Reads the guidance voice settings into a fresh struct and logs each switch under the "GD"
     * tag.
     */
    public static void printfVoiceSettingLog() {
        HPGuidanceAPI hpgdApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        HPGuidanceAPI.HPGDVoiceSettings voiceSettings = new HPGuidanceAPI.HPGDVoiceSettings();
        hpgdApi.getVoiceSettings(voiceSettings);
        CldLog.i("GD", "v_vtmc:" + voiceSettings.blTmc);
        CldLog.i("GD", "v_camera:" + voiceSettings.blCamera);
        CldLog.i("GD", "v_highway:" + voiceSettings.uiHighWay);
        CldLog.i("GD", "v_ExpressWay:" + voiceSettings.uilExpressWay);
        CldLog.i("GD", "v_normalway:" + voiceSettings.uiNormalWay);
        CldLog.i("GD", "v_SA:" + voiceSettings.blSA);
        CldLog.i("GD", "v_Brage" + voiceSettings.blBridge);
        CldLog.i("GD", "v_tunnel:" + voiceSettings.blTunnel);
        CldLog.i("GD", "v_safety:" + voiceSettings.blSafety);
        CldLog.i("GD", "v_TG:" + voiceSettings.blTG);
    }

	/**
	 * Builds the guidance start announcement from total distance, adding the time clause only when
	 * the formatted remaining time is not empty.
	 */
	public static String GetNvStartText(HPGuidanceAPI.HPGDInfo gdInfo) {

		String nvVoiceText = null;
		String time = getTimeStr(gdInfo);
		if (TextUtils.isEmpty(time)) {
			nvVoiceText = "导航现在开始,全程"+getDisStr(gdInfo);
		}else {
			nvVoiceText = "导航现在开始,全程"+getDisStr(gdInfo)+",大约需要"+time+"。";
		}
		return nvVoiceText;
	}

	/**
	 * Simulation start text with distance only.
	 */
	public static String getEmuNvStartText(HPGuidanceAPI.HPGDInfo gdInfo) {
		String nvVoiceText = "模拟导航开始,全程"+getDisStr(gdInfo);
		return  nvVoiceText;
	}
	/**
	 * Looks up the district at the point and reports the city-level ID derived from it through the
	 * listener; a null point returns without calling the listener.
	 */
	public static void getPointCityId(HPDefine.HPWPoint mPoint,
			final OnGetLocCityIdListener mOnGetLocCityIdListener) {
		if (mPoint != null) {
			CldPositonInfos mCldPositonInfos = new CldPositonInfos(CldPositonInfos.PositionType.POSITION_DISTRICT, mPoint, false, new CldPositonInfos.PisitionListener() {
				@Override
				public void onPisitionCallBack(CldPositonInfos.PositionInfor mPositionInfor, boolean isSuccessGet) {
					// A district ID of 0 or less, or a derived city ID of 0 or less, reports -1
					// and 0; getSingleDistrict's first element is read as an Integer.
					if (mPositionInfor.districtId > 0) {
						int districtId = (Integer) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[0];
						if (districtId <= 0) {
							mOnGetLocCityIdListener.onGetLocCityId(-1,0);
						}else {
							mOnGetLocCityIdListener.onGetLocCityId(0,districtId);
						}
					}else {
						mOnGetLocCityIdListener.onGetLocCityId(-1,0);
					}
				}
			});
			mCldPositonInfos.getPositionInfos(false, false);
		}
	}
	
	/**
	 * Builds a route position named with the my-location label; without a located position it
	 * falls back to the map center, so the result is never empty.
	 */
	public static HPRoutePlanAPI.HPRPPosition getLocPosition() {
		HPRoutePlanAPI.HPRPPosition mstart = new HPRoutePlanAPI.HPRPPosition();
		HPDefine.HPWPoint mPoint = CldLocator.getLocationPosition();
		if (mPoint == null) {
			mPoint =  new HPDefine.HPWPoint(); 
			mPoint.x = CldMapApi.getNMapCenter().x;
			mPoint.y = CldMapApi.getNMapCenter().y;
		}
		mstart.setPoint(mPoint);
		mstart.uiName = HFModesManager.getContext().getResources().getString(R.string.mode_m1_label_lbl_mylocation);
		return mstart;
	}
    /**
     * Same fallback as getLocPosition, but copies the coordinates into the position's existing
     * point instead of setting a point object.
     */
    public static HPRoutePlanAPI.HPRPPosition getCarPosition() {
        HPRoutePlanAPI.HPRPPosition mMyPosition = new HPRoutePlanAPI.HPRPPosition();
        HPDefine.HPWPoint pos = CldLocator.getLocationPosition();
        if (pos == null) {
            pos = CldMapApi.getNMapCenter();
        }
        mMyPosition.getPoint().x = pos.x;
        mMyPosition.getPoint().y = pos.y;
        mMyPosition.uiName = HFModesManager.getContext().getResources()
                .getString(R.string.mode_m1_label_lbl_mylocation);
        return mMyPosition;
    }
    
    /**
     * Returns the local time as two entries: hour of day (0 to 23) and minute.
     */
    public static int[] getCurrentTime(){
    	int[] times = new int[2];
    	long time=System.currentTimeMillis();
    	 final Calendar mCalendar= Calendar.getInstance();
         mCalendar.setTimeInMillis(time);
         int mHour=mCalendar.get(Calendar.HOUR_OF_DAY);
         int mMinuts=mCalendar.get(Calendar.MINUTE);
         times[0] = mHour;
         times[1] = mMinuts;
         return times;
    }
    
    /**
     * Drops the guidance record plus near-route and search result data.
     */
    public static void clearNvCache(){
    	CldGuideRecord.getInStance().clearRecord();
    	CldNRPoiSearchUtil.clearNearRouteData();
    	CldSearchResultUtil.clearSearchResultData();
    }
    
    public static void setNeedPromoteOpenGps(boolean isneedPromoteOpenGps){
    	isNeedPromoteOpenGps = isneedPromoteOpenGps;
    }
    public static boolean isNeedPromoteOpenGps(){
    	return isNeedPromoteOpenGps;
    }
    /**
     * Shows a non-cancelable dialog offering the system location settings. Outside "A1" it always
     * shows; in "A1" only while isNeedPromoteOpenGps is true. The current mode must be an
     * HFModeFragment attached to an activity.
     */
    public static void promptOpenGpsSwitch(){
    	if (isNeedPromoteOpenGps || !CldModeUtils.isCurrentMode("A1")) {
    		HFModeFragment pjMode = (HFModeFragment) HFModesManager.getCurrentMode();
    		Activity act = pjMode.getActivity();
    		final Context context = pjMode.getContext();
    		final Resources res = pjMode.getContext().getResources();

    		act.runOnUiThread(new Runnable() {
    			public void run() {
    				AlertDialog.Builder builder = new AlertDialog.Builder(context);
    				builder.setTitle(res.getString(R.string.modem5_hint));
    				builder.setMessage(res.getString(R.string.modea_tip_gps_open));
    				builder.setPositiveButton(res.getString(R.string.modea_tip_gps_set), 
    						new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    						paramDialogInterface.dismiss();
    					}
    				});
    				builder.setNegativeButton(res.getString(R.string.common_btn_cancel), 
    						new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    						paramDialogInterface.dismiss();
    					}
    				});
    				builder.setCancelable(false);
    				builder.create().show();
    			}
    		});
    	}
    }
    
    /**
     * Scales padding of LinearLayout, RelativeLayout and FrameLayout views, recursing into nested
     * groups and passing other children to formatControl; other ViewGroup types are left
     * untouched, including their children.
     */
    public static void formatViewSize(View mView) {

        float mMinScale = HFModesManager.getMinScale();
        float scale = CldNaviCtx.getAppContext().getResources().getDisplayMetrics().density;

        // The factor is 2 times the framework's minimum scale divided by display density: with a
        // minimum scale of 0.75 and density 3.0 it is 0.5, halving every padding.
        double minScal = (2 * mMinScale / scale);

        int mPaddingLeft;
        int mPaddingRight;
        int mPaddingBootom;
        int mPaddingTop;
        if (mView instanceof LinearLayout) {
            mPaddingLeft = (int)(mView.getPaddingLeft() * minScal);
            mPaddingRight = (int)(mView.getPaddingRight() * minScal);
            mPaddingBootom = (int)(mView.getPaddingBottom() * minScal);
            mPaddingTop = (int)(mView.getPaddingTop() * minScal);
            mView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBootom);
            LinearLayout lv = (LinearLayout)mView;
            int count = lv.getChildCount();
            for (int i = 0; i < count; i++) {
                View mChildView = lv.getChildAt(i);
                if (mChildView instanceof ViewGroup) {
                    formatViewSize(mChildView);
                }else {
                    formatControl(mView, mChildView, minScal);
                }
            }
        }
        else if (mView instanceof RelativeLayout) {
            mPaddingLeft = (int)(mView.getPaddingLeft() * minScal);
            mPaddingRight = (int)(mView.getPaddingRight() * minScal);
            mPaddingBootom = (int)(mView.getPaddingBottom() * minScal);
            mPaddingTop = (int)(mView.getPaddingTop() * minScal);
            mView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBootom);
            RelativeLayout lv = (RelativeLayout)mView;
            int count = lv.getChildCount();
            for (int i = 0; i < count; i++) {
                View mChildView = lv.getChildAt(i);
                if (mChildView instanceof ViewGroup) {
                    formatViewSize(mChildView);
                }else {
                    formatControl(mView, mChildView, minScal);
                }
            }
        }
        else if (mView instanceof FrameLayout) {
            mPaddingLeft = (int)(mView.getPaddingLeft() * minScal);
            mPaddingRight = (int)(mView.getPaddingRight() * minScal);
            mPaddingBootom = (int)(mView.getPaddingBottom() * minScal);
            mPaddingTop = (int)(mView.getPaddingTop() * minScal);
            mView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBootom);
            FrameLayout lv = (FrameLayout)mView;
            int count = lv.getChildCount();
            for (int i = 0; i < count; i++) {
                View mChildView = lv.getChildAt(i);
                if (mChildView instanceof ViewGroup) {
                    formatViewSize(mChildView);
                }else {
                    formatControl(mView, mChildView, minScal);
                }
            }
        }
    }
    
    /**
     * Scales a leaf view's padding by minScal; images are also measured and given width and height
     * equal to their measured size times minScal, so they need existing layout params.
     */
    public static void formatControl(View mView, View mChildView,double minScal){
        int mPaddingLeft;
        int mPaddingRight;
        int mPaddingBootom;
        int mPaddingTop;
        if (mChildView instanceof TextView) {
            TextView tv = (TextView)mChildView;
            mPaddingLeft = (int)(tv.getPaddingLeft() * minScal);
            mPaddingRight = (int)(tv.getPaddingRight() * minScal);
            mPaddingBootom = (int)(tv.getPaddingBottom() * minScal);
            mPaddingTop = (int)(tv.getPaddingTop() * minScal);
            tv.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBootom);
        }
        else if (mChildView instanceof Button) {
            Button tv = (Button)mChildView;
            mPaddingLeft = (int)(tv.getPaddingLeft() * minScal);
            mPaddingRight = (int)(tv.getPaddingRight() * minScal);
            mPaddingBootom = (int)(tv.getPaddingBottom() * minScal);
            mPaddingTop = (int)(tv.getPaddingTop() * minScal);
            tv.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBootom);
        }
        else if (mChildView instanceof ImageView) {
            ImageView tv = (ImageView)mChildView;
            mPaddingLeft = (int)(tv.getPaddingLeft() * minScal);
            mPaddingRight = (int)(tv.getPaddingRight() * minScal);
            mPaddingBootom = (int)(tv.getPaddingBottom() * minScal);
            mPaddingTop = (int)(tv.getPaddingTop() * minScal);
            tv.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBootom);
            
            measureView(mChildView);
            ViewGroup.LayoutParams mlp = mChildView.getLayoutParams();
            mlp.height = (int)(mChildView.getMeasuredHeight() * minScal);
            mlp.width = (int)(mChildView.getMeasuredWidth() * minScal);
            mChildView.setLayoutParams(mlp);
        }
        
    }

    /**
     * Removes the list's fading edge by setting its length to 0.
     */
    public static void deleteFadingEdge(HFExpandableListWidget mListWidget) {
        if (mListWidget != null) {
            ListView mListView = (ListView)mListWidget.getObject();
            mListView.setFadingEdgeLength(0);
        }
    }
    
    /**
     * Echoes the log, prefixes it with a timestamp and appends it to fileName in the app log
     * folder; empty text is skipped, and any exception is printed and otherwise ignored.
     */
    public static void logToFile(String log,String fileName){
        if (!TextUtils.isEmpty(log)) {
            CldLog.p(log);
            String datime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(System.currentTimeMillis()));
            log=datime+"："+log;
            try {
                CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath()+File.separator+fileName, log);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Strips administrative prefixes from a place name. An empty name becomes the on-map
     * placeholder text. The province and city markers are cut whenever present, and district and
     * county markers only when the name has a city marker and no bracketed district or county; for
     * 甲省乙市丙 the cuts give 乙市丙 and then 丙.
     */
    public static String getPoiName(String name) {
        if (TextUtils.isEmpty(name)) {
            name = "地图上的点";
        }else {
           boolean isCountry = false;
           if (name.contains("市") && !name.contains("区)") && !name.contains("县)")) {
            isCountry = true;
        }
        String[] mName = { "省", "市", "区", "县" };
        for (int i = 0; i < mName.length; i++) {
            // A marker followed by 政府 or 道 anywhere in the name is left alone, so names of
            // government offices and streets keep their prefix.
            if (name.contains(mName[i]) && !name.contains(mName[i] + "政府") && !name.contains(mName[i] + "道")) {
                
                if ((i < 2) || (isCountry)) {
                    // Everything up to and including the first occurrence of the marker is
                    // dropped.
                    name = name.substring(name.indexOf(mName[i]) + 1, name.length());    
                }
            }
        }
        }
        return name;
    }
    
    /**
     * Sets map render mode 1 or 2 from the value native code returns for the current time and
     * position. Checks are throttled to one per 10 s unless forced, and after an unforced check
     * changes the mode, no check runs for 30 minutes.
     */
    @SuppressLint("SimpleDateFormat") 
    public static void checkDayNight(boolean bForseUpdate)
    {
    	long curMs = System.currentTimeMillis();
    	
    	// The 30-minute lock is checked before the force flag, so even a forced call returns early
    	// inside that window.
    	if (mLoastChangeMs > 0 && ((curMs - mLoastChangeMs) < (30*60*1000))) {
    		return;
    	}
    	
    	if (!bForseUpdate && (curMs - mLoastCheckMs) <= (10*1000)) {
    		return;
    	}
    	// The check time is stored before the location test, so a call with no location still
    	// starts a new 10 s throttle window.
    	mLoastCheckMs = curMs;
    	
    	HPDefine.HPWPoint loc = CldLocator.getLocationPosition();
    	if (loc == null) {
    		return;
    	}
    	
    	int x = (int)loc.x;
    	int y = (int)loc.y;
    	int ret = 0;
    	CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
    	// A valid GPS fix supplies its own time; otherwise the system clock is used, with year and
    	// month shifted to calendar values and day of week passed as 0.
    	if (CldLocator.isGpsValid() && gpsInfo != null) {
    		HPDefine.HPSysTime t = gpsInfo.time;
    		if (t != null) {
    	        ret = CldAppUtilJni.getMapDisplayMode(t.Year, t.Month, t.DayOfWeek, t.Day, t.Hour, t.Minute, t.Second, x, y);
    		}
    	}else {
    		Date t = new Date();
    		ret = CldAppUtilJni.getMapDisplayMode(t.getYear() + 1900, t.getMonth() + 1, 0, t.getDate(), t.getHours(), t.getMinutes(), t.getSeconds(), x, y);
    	}
    	
    	// Results other than 1 and 2 leave the render mode unchanged.
    	int lastMode = CldMapSetting.getMapRenderMode();
        if (1 == ret) {
            CldMapSetting.setMapRenderMode(1);
        }
        else if (2 == ret){
            CldMapSetting.setMapRenderMode(2);
        }
        // Only a switch between modes 1 and 2 in an unforced call starts the lock; a forced call
        // clears it instead.
        if (!bForseUpdate) {
            if (1 == lastMode || 2 == lastMode) {
                int curMode = CldMapSetting.getMapRenderMode();
                if (curMode != lastMode) {
                	mLoastChangeMs = curMs;
                }
            }
        }
        else {
        	mLoastChangeMs = 0;
        }
    }
    
    /**
     * Stores the color later applied by setHBGlineBackColor.
     */
    public static void setHBGLineColor(int value) {
    	hBglineColor = value;
    }
    /**
     * Paints the named layer with the stored line color; a null fragment only logs, and an empty
     * name is logged before the lookup still goes ahead.
     */
    public static void setHBGlineBackColor(HFModeFragment fragname, String name) {
		if (fragname == null) {
			CldLog.e("setHBGlineBackColor fragname is null");
		} else {
			if (TextUtils.isEmpty(name)) {
				CldLog.e("setHBGlineBackColor name is empty");
			}
			HFLayerWidget imgBGline = fragname.findLayerByName(name);
			if (imgBGline != null) {
				imgBGline.setBackgroundColor(hBglineColor);
				CldLog.e("bug", hBglineColor + "");
			}
		}
	}
    
	/**
	 * Switches map skin and the MTR surface display for guidance (type 2) or normal viewing (type
	 * 0), logging skin-change failures instead of throwing, and then updates building display.
	 */
	public static void switchMapShowCtrl(boolean isInNavi) {
		if (isInNavi) {
            try {
            	CldMapApi.switchMapSymbol(CldMapSkin.SKIN_IN_NAVI);
			} catch (CldMapApi.MapSymbolChangeException e) {
				e.printStackTrace();
			}
            CldMapApi.setMapMTRSerfaceShowType(2);
		}else{
            try {
            	int ret = CldMapApi.switchMapSymbol(CldKclanSetting.isViewTmcOpen() ? CldMapSkin.SKIN_NORMAL : CldMapSkin.SKIN_NORMAL);
            	CldLog.e("MAP","setMapRenderMode ret:"+ret);
			} catch (CldMapApi.MapSymbolChangeException e) {
				e.printStackTrace();
			}
            CldMapApi.setMapMTRSerfaceShowType(0);
		}
		updateBuildShow(isInNavi);
	}
	
	/**
	 * Returns 0 for guidance, where building mode 1 is set; otherwise angle views 0 and 1 use
	 * building mode 3 and other angles use mode 2, and the map API's return value is passed back.
	 */
	public static int updateBuildShow(boolean isInNavi) {
		int ret = 0;
		if (isInNavi) {
			CldMapApi.setBuildShowMode(1);
		}else {
			int mapAngleView = CldMapApi.getMapAngleView();
	    	if (mapAngleView == 0 || mapAngleView == 1) {
	    		ret = CldMapApi.setBuildShowMode(3);
	        }else {
	            ret = CldMapApi.setBuildShowMode(2);
	        }
		}
        
		return ret;
        
	}
	
	
    /**
     * True when the top task's package differs from this app's package; an empty task list counts
     * as foreground.
     */
    public static boolean isAppToBackground(final Context mContext) {
    	
    	ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Shows a long toast on the UI thread of the framework's current context, skipping it when
     * there is no context or the app is in the background; the context must be an Activity.
     */
    public static void showToast(final String strMsg) {
    	
    	final Context context = HFModesManager.getCurrentContext();
    	if (context != null) {
    	    if (!isAppToBackground(context)) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }
    	}
    }
    
    /**
     * Resource-ID form of showToast with the same checks.
     */
    public static void showToast(final int strMsgId) {
    	final Context context = HFModesManager.getCurrentContext();
    	if (context != null) {
    	    if (!isAppToBackground(context)) {
        	    ((Activity)context).runOnUiThread(new Runnable() {

        	        @Override
        	        public void run() {

        	            Toast.makeText(context, context.getString(strMsgId), Toast.LENGTH_LONG).show();
        	        }
        	    });
    	    }
    	}
    }

    /**
     * Shifts the top and/or grows the height of each widget or layer by moveHeight; a negative
     * value moves up or shrinks. Null entries and objects of other types are skipped.
     */
    public static void moveWidgetY(int moveHeight, boolean isChangeTop, boolean isChangeHeight, Object... baseWidgets) {
        for (Object mWidget : baseWidgets) {
            if (mWidget != null) {
                if (mWidget instanceof HFBaseWidget) {
                    HFBaseWidget mBaseWidget = (HFBaseWidget) mWidget;
                    HFWidgetBound mBound = mBaseWidget.getBound();
                    if (isChangeTop) {
                        mBound.setTop(mBound.getTop() + moveHeight);
                    }
                    if (isChangeHeight) {
                        mBound.setHeight(mBound.getHeight() + moveHeight);
                    }
                    mBaseWidget.setBound(mBound);
                } else if (mWidget instanceof HFLayerWidget) {
                    HFLayerWidget mLayerWidget = (HFLayerWidget) mWidget;
                    HFWidgetBound mBound = mLayerWidget.getBound();
                    if (isChangeTop) {
                        mBound.setTop(mBound.getTop() + moveHeight);
                    }
                    if (isChangeHeight) {
                        mBound.setHeight(mBound.getHeight() + moveHeight);
                    }
                    mLayerWidget.setBound(mBound);
                }
            }
        }
    }

    		
	/**
	 * Straight-line distance in meters from the current position to the point. It is 0 before the
	 * first location fix, and otherwise at least 1, even when the position is not positive and no
	 * distance was computed.
	 */
	public static int getDistance(long currentX, long currentY)
    {
        if(!CldNaviCtx.isFirstLocSuccess()){
            return 0;
        }
        int dis = 0;
        HPDefine.HPWPoint myLocation = getLocPosition().getPoint();
        HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
        if (myLocation != null && myLocation.x > 0 && myLocation.y > 0 
                && mathAPI != null ) {
            dis = (int)mathAPI.getLengthByMeter((int)myLocation.x, (int)myLocation.y, (int)currentX, (int)currentY);
        }
        return dis<1?1:dis;
        
    }

    /**
     * Distance text from the current position: empty before the first fix. Under 1 km it shows
     * meters, for example 250 gives 250 m; from 1 km to under 100 km it shows kilometers through
     * m2Km with ".0" removed; at 100 km and above it shows whole kilometers, for example 150000
     * gives 150 km. isEn chooses the English or Chinese unit.
     */
    public static String getDistanceByLoc(long x, long y, boolean isEn) {
    	if(!CldNaviCtx.isFirstLocSuccess()){
    		return "";
    	}else{
    		String s = "";
    		HPDefine.HPWPoint myLocation = getLocPosition().getPoint();
    		HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
    		int dis = 0;
    		if (myLocation != null && myLocation.x > 0 && myLocation.y > 0 && mathAPI != null) {
    			dis = (int) mathAPI.getLengthByMeter((int) myLocation.x, (int) myLocation.y, (int) x, (int) y);
    		}
    		// Distances below 1 are raised to 1, so an unknown position shows as 1 meter.
    		dis = dis < 1 ? 1 : dis;
    		if (dis != 0) {
    			int nkmNum = dis / 1000;
    			int mNum = dis % 1000;
    			if (nkmNum >= 100) {
    				s = String.format(nkmNum + (isEn ? "km" : "公里"));
    			} else if (nkmNum > 0 && nkmNum < 100) {
    				String disStr =CldDataFromat.m2Km(dis, 1)+  "";
    				s = String.format(disStr.replace(".0", "") + (isEn ? "km" : "公里"));
    			} else {
    				s = String.format(mNum + (isEn ? "m" : "米"));
    			}
    		}else
    		{
    			s="";
    		}

    		return s;
		}
	}
	
	/**
	 * Same formatting as the location-based overload, for an already known distance; values below
	 * 1 are shown as 1 meter.
	 */
	public static String getDistanceByLoc(int distanceI, boolean isEn) {
		String s = "";
		int distance = distanceI;

		if (distance < 1) {
			distance = 1;
		}
		if (distance != 0) {
			int nkmNum = distance / 1000;
			int mNum = distance % 1000;
			if (nkmNum >= 100) {
				s = String.format(nkmNum + (isEn ? "km" : "公里"));
			} else if (nkmNum > 0 && nkmNum < 100) {
				String disStr =CldDataFromat.m2Km(distance, 1)+  "";
				s = String.format(disStr.replace(".0", "") + (isEn ? "km" : "公里"));
			} else {
				s = String.format(mNum + (isEn ? "m" : "米"));
			}
		}
		return s;
	}
	
	/**
	 * Joins distance and address with two spaces, dropping whichever part is empty; with no
	 * distance, the address is returned as is.
	 */
	public static String formatDisAndAdress(String distanceStr, String adress){
         String disAndAdress = "";
         if (!CldRouteUtil.isEmpty(distanceStr)) {
             if (CldRouteUtil.isEmpty(adress)) {
                 disAndAdress = distanceStr;
            }else {
                 disAndAdress = distanceStr + "  "+adress;
            }
        }else {
             disAndAdress = adress;
        }
         return disAndAdress;
    }
	
	/**
	 * Records the hide flag in settings; readers of the flag are outside this class.
	 */
	public static void hideALayer() {
	    CldSetting.put("isHideALayer", true);
	}
	/**
	 * Truck mode is project type 2.
	 */
	public static boolean isTruckCarMode() {
        int projectType = CldNvBaseEnv.getProjectType();
        return 2 == projectType;
    }
	/**
	 * Compares the current mode's name exactly; an empty name never matches, so isCurrentMode("")
	 * is false.
	 */
	public static boolean isCurrentMode(String modeName){
		HFModeWidget currentMode = HFModesManager.getCurrentMode();
		return currentMode != null &&
			   !currentMode.getName().equals("") &&
			   currentMode.getName().equals(modeName);
	}
	
	/**
	 * Returns the current mode's name, or an empty string when there is no mode or the name is
	 * empty.
	 */
	public static String getCurrentModeName(){
		HFModeWidget currentMode = HFModesManager.getCurrentMode();
		if (currentMode != null && !currentMode.getName().equals("") ) {
			
			return currentMode.getName();
		}
		else
			return "";
	}
	/**
	 * Prefers the first routing point, falling back to the POI location, and returns an empty
	 * LatLng instead of null; routingLatLngs must not be null.
	 */
	public static LatLng getNaviLocation(CldSearchSpec.CldPoiInfo mPoiSpec){
		LatLng latLng = null;
		if (mPoiSpec != null) {
			if (mPoiSpec.routingLatLngs.size()>0) {
				latLng = 	mPoiSpec.routingLatLngs.get(0);
			}else {
				latLng = mPoiSpec.location;
			}
		}
		if (latLng == null) {
			latLng = new LatLng();
		}
		
		return latLng;
	}
	/**
	 * In landscape, forces portrait, clears the mode stack and opens mode "A" flagged as coming
	 * from "A0"; in either orientation it then calls CldMapmgrUtil.enterDownMap(2, null).
	 */
	public static void removeLandScapeMode(){
		if (HFModesManager.isLandScapeMode()) {
			Context mContext = HFModesManager.getContext();
			setOration(CldOrationType.PORTRAIT);
			HFModesManager.clearModes();
			Intent intent_a = new Intent();
			intent_a.setClass(mContext, CldModeA.class);
			intent_a.putExtra("isFromA0", true);
			HFModesManager.createMode(intent_a);
		   
		}
		CldMapmgrUtil.enterDownMap(2, null);
	}
	/**
	 * True only when the location manager has no valid location but a first fix has happened.
	 */
	public static boolean isLocationAndisCarLogo() {
		boolean location = false;
		if (!CldLocationManager.getInstance().isLocationValid()) {
			
			if(!CldNaviCtx.isFirstLocSuccess()){
				location = false;
			}else {
				location = true;
			}
		}
		return location;
	}
	/**
	 * Empty before the first fix, otherwise the distance text from getDistanceByLoc.
	 */
	public static String drawingIsCarLogo(long x, long y, boolean isEn) {
		
		String distanceInfo ="";
		if(!CldNaviCtx.isFirstLocSuccess()){
			distanceInfo =  "";
		}else{
			distanceInfo =  getDistanceByLoc(x, y, isEn);
		}
		return distanceInfo;

	}
	/**
	 * Writes the master rectangle's left and top, and the center as shorts, into the screen
	 * settings; center values must fit the short range.
	 */
	public static void setOutSetting(HPMapAPI.HPMapScreenSettings outSettings,int mLeft,int mTop,int mcenterX,int mcenterY){
	
		outSettings.getMaster().left =mLeft;
		outSettings.getMaster().top =mTop;
		outSettings.getMsCenter().x =(short)mcenterX;
		outSettings.getMsCenter().y =(short)mcenterY;
	}
	
	/**
	 * Picks a rounded-corner list background by position: 0, 1 and 2 use their own corner
	 * drawables and any other type gets the plain item background; isSelector chooses the
	 * pressed-state variants.
	 */
	public static void setCornerListItem(int type, View listItem, boolean isSelector) {
        if (null != listItem) {
            if(isSelector) {
                if(type == 0) {
                    listItem.setBackgroundResource(R.drawable.list_corner_item_with_c_selector);
                } else if(type == 1) {
                    listItem.setBackgroundResource(R.drawable.list_corner_item_top_selector);
                } else if(type == 2) {
                    listItem.setBackgroundResource(R.drawable.list_corner_item_bottom_selector);
                } else {
                    listItem.setBackgroundResource(R.drawable.activity_white_selector);
                }
            } else {
                if(type == 0) {
                    listItem.setBackgroundResource(R.drawable.list_corner_item_with_c);
                } else if(type == 1) {
                    listItem.setBackgroundResource(R.drawable.list_corner_item_top_c);
                } else if(type == 2) {
                    listItem.setBackgroundResource(R.drawable.list_corner_item_bottom_c);
                } else {
                    listItem.setBackgroundResource(R.drawable.list_normal_item_c);
                }
            }
        }
    }
	
	/**
	 * True only when both points exist and have identical coordinates.
	 */
	public static boolean isSamePoint(HPDefine.HPWPoint pt1, HPDefine.HPWPoint pt2) {
	    boolean isSamePoint = false;
	    if (pt1 != null && pt2 != null) {
	        if (pt1.x == pt2.x && pt1.y == pt2.y) {
	            isSamePoint = true;
	        }
	    }
	    return isSamePoint;
	}
	
    /**
     * Shortens text that is too wide for the label while keeping its last index characters and
     * cutting the head with "...". Text that fits is returned unchanged; an empty string is
     * returned when index exceeds the length, when the tail alone fills the width, or when no head
     * fits.
     */
    public static String formatString(HFLabelWidget lblName, String content, int index) {
    	
    	float width = lblName.getBound().getWidth();
    	Paint paint = ((TextView) lblName.getObject()).getPaint();	
        if(paint.measureText(content) <= width) {
            return content;
        }
        if (index > content.length()) {
			return "";
		}
        String endString = content.substring(content.length()-index);
        float endWidth = paint.measureText(endString);
        float remainWidth = width - endWidth;
        if (remainWidth <= 0) {
			return "";
		}
        
        // keep the last "index" characters and shorten the head with "..."
        String formatContent = "";
        // Head lengths are tried from longest to shortest, so the first fit keeps as much of the
        // head as possible; with 10 characters and index 3, the first try keeps 6 head characters.
        for (int i = content.length()- index; i > 0; i--) {
        	String before = content.substring(0, i-1)+"...";
            if (paint.measureText(before) <= remainWidth) {
            	formatContent = before + endString;
                break;
            }
        }
            
        return formatContent;
    }
    
    public static void setSecondComeIn(boolean bln) {
    	secondComeIn = bln;
    }
    
    public static boolean getSecondComeIn() {
    	return secondComeIn;
    }
    
    /**
     * Device model name from Build.MODEL.
     */
    public static  String getMobileModel() {
        
        return Build.MODEL;
    }
    
    /**
     * Normalizes a numeric string to at most maxStartOfPoint integer digits and exactly
     * maxEndOfpoint decimals. "0012.3456" with 3 and 2: the integer part is cut to "001", leading
     * zeros are stripped to "1", and the decimals are cut to "34", giving "1.34". Empty input and
     * a non-positive decimal count are returned unchanged.
     */
    public static String getFormatString(String textInput,int maxStartOfPoint,int maxEndOfpoint){
        int numOfStartPoint = 0;
        int numOfEndPoint = 0;
        String strOfStart = "";
        String strOfEnd = "";
        if (!TextUtils.isEmpty(textInput)) {
            if (maxEndOfpoint <=0 || maxEndOfpoint <=0) {
                return textInput;
            }
            // Every dot except the last is removed, so "1.2.3" becomes "12.3".
            int pointNum = textInput.length()-textInput.replace(".", "").length();
            while (pointNum>1) {
                textInput = textInput.replaceFirst("\\.", "");
                pointNum--;
            }
            if (pointNum==1) {
                numOfStartPoint = textInput.indexOf(".");
                numOfEndPoint = textInput.length()-numOfStartPoint - 1;
                strOfEnd = textInput.substring(numOfStartPoint+1);
                if (numOfEndPoint>maxEndOfpoint) {
                    strOfEnd = textInput.substring(numOfStartPoint+1,numOfStartPoint+1+maxEndOfpoint);
                }else if(numOfEndPoint<maxEndOfpoint){
                    int numOfZero = maxEndOfpoint - numOfEndPoint;
                    for (int i = 0; i < numOfZero; i++) {
                        strOfEnd = strOfEnd +"0";
                    }
                }
            }else {
                // Without a dot, all the text is the integer part and the decimals are all zeros:
                // "123" with two decimals gives "123.00".
                numOfStartPoint = textInput.length();
                if (maxEndOfpoint>0) {
                    for (int i = 0; i < maxEndOfpoint; i++) {
                        strOfEnd = strOfEnd +"0";
                    }
                }
            }
            
            if (numOfStartPoint>maxStartOfPoint) {
                strOfStart = textInput.substring(0, maxStartOfPoint);
            }else {
                strOfStart = textInput.substring(0, numOfStartPoint);
            }
            // An integer part that is all zeros or empty becomes "0", so ".5" and "000.5" both
            // give "0.5".
            if (getNumInString(strOfStart,"0") == strOfStart.length()) {
                strOfStart = "0";
            }else {
                strOfStart = strOfStart.replaceAll("^(0+)", "");
            }
            
            if (maxEndOfpoint>0) {
                 strOfStart = strOfStart + "." + strOfEnd;
            }
        } else {
            strOfStart = textInput;
        }
        return strOfStart;
    }
    
    /**
     * Counts the one-character substrings of str1 equal to str2, so str2 should be a single
     * character; an empty str1 gives 0.
     */
    public static int getNumInString(String str1 ,String str2){
    int num= 0;
    for(int i=0;i<=str1.length()-1;i++){
      String getstr=str1.substring(i, i+1);
      if(getstr.equals(str2))
        num++;
      }
    return num;
    }
 
    
    /**
     * Shows a toast with the message for a server error code; 0 shows nothing, and unknown codes
     * get the same load-failure text as 10100 and 22002.
     */
    public static void dealErrorMsg(int errorCode) {
        String errorContent = "";
        if(errorCode != 0){
            switch (errorCode) {
            case 20001:
                errorContent = "您的帐号已在其它终端上登录，您被迫下线。继续操作请重新登录";
                break;
            case 10100:
            case 22002:
                errorContent = "数据加载失败，请稍后再试！";
                break;
            case 10002:
                errorContent = "网络不给力，请检查网络连接";
                break;
            case 10003:
                errorContent = "小凯开小差了，请稍后再试";
                break;
            case 1302:
                errorContent = "您加入的车队已达上限，请退出部分车队后重新尝试";
                break;
            case 1303:
                errorContent = "该车队成员数已达上限，请联系车队管理员进行确认";
                break;
            case 1102:  
                errorContent = "该运货单已取消，请刷新运货单重新查看";
                break;
            case 1021:  
                errorContent = "该车队已不存在";
                break;
            case 1020: 
                errorContent = "该车队邀请信息已过期";
                break;
            case 1023:
                errorContent = "加入车队失败，请与车队管理员联系";
                break;
            case 1039:
                errorContent = "加入车队失败";
                break;
            case 1403: 
                errorContent = "所属车辆正在执行其他任务，请确认后重试";
                break;
            case 1404:  
                errorContent = "您有正在运货的运货单，请确认后重试";
                break;
            case 1070:
                errorContent = "授权数已达上限，请删除部分手机号后重新尝试";
                break;
            case 1071: 
                errorContent = "授权数已达上限，请删除部分手机号后重新尝试";
                break;
            case 1402: 
                errorContent = "运货单更新中，暂无法操作，请稍后再试";
                break;
            default:
                errorContent = "数据加载失败，请稍后再试！";
                break;
            }
            // In E-mode the numeric code is appended to the message.
            if (CldNvBaseEnv.isEMode()) {
                errorContent = errorContent+".错误码:"+errorCode;
            }
            
            ToastDialog.showToast(HFModesManager.getContext(), errorContent);
        }
        
    }


}
