/*
 * Shows an information panel for hot spots tapped on the map. A spot can be a fellow user's
 * position, a point or line traffic event, a community report or, in one project type, a corporate
 * warning circle. showKclanPanel shows a single spot directly or lists several in a dialog, then
 * moves the map and its marker to the chosen spot. showKClanInfor fills the panel's labels and
 * icon at once and starts asynchronous lookups for the address, event detail or reporter name.
 * Each lookup posts a tagged Message to the static mHandler, which overwrites the matching label.
 * initControls must run first for the current mode so that the widgets exist and upLayerId is set.
 */
package com.belbetra.cm.ui.navi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.hotspots.CldSpot;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldUserInfo;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.module.position.bean.CldKFellow;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;

import java.util.List;

/**
 * Holds only static state (the layer id and the handler), so every caller shares one panel state
 * and one reply route.
 */
public class CldPanelUtil {

    /**
     * What codes tagging the asynchronous replies; mHandler switches on them to pick which label a
     * reply overwrites. Point and line address codes are handled the same way.
     */
    private static final int MSG_ID_GET_POINT_RC_ADDRESS = 101;
    private static final int MSG_ID_GET_LINE_RC_ADDRESS = 102;
    private static final int MSG_ID_GET_KF_ADDRESS = 103;
    private static final int MSG_ID_GET_RP_ADDRESS = 104;
    private static final int MSG_ID_GET_CW_ADDRESS = 105;
    private static final int MSG_ID_GET_RP_KU_NAME = 106;
    private static final int MSG_ID_GET_LINE_RC_SEDESC = 107;
    private static final int MSG_ID_GET_POINT_RC_DETAIL = 108;
    private static final int MSG_ID_GET_LINE_RC_DETAIL = 109;

    /**
     * Sets up the panel for a mode: binds the layers and controls, hides them (in portrait only),
     * then stores id for later push-up calls. A null mode leaves upLayerId unchanged, so later
     * panels push up under the previous id.
     */
    public static void initControls(HFModeWidget mode, int id) {
        if (mode != null) {
            initKclanControls(mode);
            hideKclanLay(mode);
            upLayerId = id;
        }
    }

    /**
     * Layer id passed to CldModeUtils.showPushUpLay by every branch of showKClanInfor; it stays 0
     * until initControls runs with a non-null mode.
     */
    private static int upLayerId = 0;

    /**
     * Callback run synchronously once a panel's immediate fields are filled, before any of its
     * asynchronous lookups have replied.
     */
    public static interface CldPanelShowListener {
        void onShowLayerResult();
    }

    /**
     * A null or empty list does nothing. One spot is shown at once. Two or more open a dialog, and
     * nothing is shown until an item is picked. showKClanInfor always runs before the map moves,
     * so the distance label measures from the map centre as it was before recentring.
     */
    public static void showKclanPanel(final List<CldSpot> hotSpots,
            final Context mContext, final boolean isSmoothMoveMap,
            final CldPanelShowListener listener) {
        if (hotSpots != null && hotSpots.size() > 0) {
            CldMapApi.setMapCursorMode(1);
            // Single-spot path; the same show-then-move sequence is repeated for the dialog item
            // below.
            if (hotSpots.size() == 1) {
                showKClanInfor(hotSpots.get(0), mContext, listener);
                if (isSmoothMoveMap) {
                    // Smooth path: the animation runs from the current centre to the spot, and the
                    // marker is placed at the reported end point only when the move finishes.
                    CldModeUtils.smoothMoveMap(HFModesManager.getCurrentMode(),
                            CldMapApi.getBMapCenter(),
                            getSpotPoint(hotSpots.get(0)), true,
                            new CldModeUtils.ISmoothMoveMapListener() {
                                @Override
                                public void onMoveEnd(HPDefine.HPWPoint targetPoint) {
                                    CldWaterManager.setWaterPos(targetPoint,
                                            null);
                                    CldWaterManager.setVisible(true);
                                }
                            });
                } else {
                    // getSpotPoint is called once per use here, so each of the three calls builds
                    // a fresh point object from the spot's data.
                    CldWaterManager.setWaterPos(getSpotPoint(hotSpots.get(0)),
                            null);
                    CldWaterManager.setVisible(true);
                    CldMapApi.setBMapCenter(getSpotPoint(hotSpots.get(0)));
                }
            } else {
                // The dialog receives the whole list; the clicked position indexes straight into
                // hotSpots, so the list must not change while the dialog is open.
                CldKuEventListDialog.createKuEventListDialog(mContext, null,
                        hotSpots, new CldKuEventListDialog.CldKuEventListClickListener() {
                            @Override
                            public void onDialogItemClick(int position) {
                                showKClanInfor(hotSpots.get(position),
                                        mContext, listener);
                                // On this dialog path the smooth move places and shows the marker
                                // at the end. The direct path places the marker first and then
                                // recentres the map.
                                if (isSmoothMoveMap) {
                                    CldModeUtils.smoothMoveMap(HFModesManager
                                            .getCurrentMode(),
                                            CldMapApi.getBMapCenter(),
                                            getSpotPoint(hotSpots
                                                    .get(position)), true,
                                            new CldModeUtils.ISmoothMoveMapListener() {
                                                @Override
                                                public void onMoveEnd(
                                                        HPDefine.HPWPoint targetPoint) {
                                                    CldWaterManager
                                                            .setWaterPos(
                                                                    targetPoint,
                                                                    null);
                                                    CldWaterManager.setVisible(true);
                                                }
                                            });
                                } else {
                                    // The non-smooth dialog path places the marker and recentres
                                    // the map on the chosen spot.
                                    CldWaterManager.setWaterPos(getSpotPoint(hotSpots
                                            .get(position)), null);
                                    CldWaterManager.setVisible(true);
                                    CldMapApi.setBMapCenter(getSpotPoint(hotSpots
                                            .get(position)));
                                }
                            }
                        });
            }
        }
    }

    /**
     * Converts a spot's payload into map coordinates by casting getData() to the class expected
     * for its type. Returns null for a null spot, null data or an unhandled type. For example, a
     * KFELLOW spot yields the fellow's x and y, and a LINERC spot yields the event's start point,
     * not its end. The cast is unchecked, so data of the wrong class for its type throws
     * ClassCastException.
     */
    static HPDefine.HPWPoint getSpotPoint(CldSpot spot) {
        HPDefine.HPWPoint point = null;
        if (spot != null && spot.getData() != null) {
            point = new HPDefine.HPWPoint();
            // Point, line and report spots all carry a CldEventInfo, so one branch serves all
            // three.
            switch (spot.getType()) {
            case KFELLOW:
                CldKFellow kFellow = (CldKFellow) spot.getData();
                if (kFellow == null) {
                    point = null;
                    break;
                }
                point.x = kFellow.getX();
                point.y = kFellow.getY();
                break;
            case POINTRC:
            case LINERC:
            case REPORT:
                CldEventInfo eventInfo = (CldEventInfo) spot.getData();
                if (eventInfo == null) {
                    point = null;
                    break;
                }
                point.x = eventInfo.Start.getX();
                point.y = eventInfo.Start.getY();
                break;
            case NJITS:
                MapMarker njSpot = (MapMarker) spot.getData();
                if (njSpot == null) {
                    point = null;
                    break;
                }
                point.x = njSpot.getPosition().x;
                point.y = njSpot.getPosition().y;
                break;
            case CORPWARNING:
                CldSapKDeliveryParam.CldDeliCorpWarning data = (CldSapKDeliveryParam.CldDeliCorpWarning) spot.getData();
                if (data == null) {
                    point = null;
                    break;
                }
                point.x = data.x;
                point.y = data.y;
                break;
            // Any other type discards the point created above, so callers must handle null.
            default:
                point = null;
                break;
            }
        }
        return point;
    }

    /**
     * Runs only in a clickable kclan mode and returns true in that case, false otherwise. Each
     * layer is bound in the same order: create it under its layout name, attach a listener whose
     * body is empty, hide it, then bind its image and labels by widget name. The ids registered
     * here are the ones showKClanInfor and mHandler later look up through
     * HFModesManager.getCurrentMode().
     */
    private static boolean initKclanControls(final HFModeWidget curMode) {
        boolean result = false;
        if (CldKclanUtil.isKClanClickableMode()) {
            CldModeUtils.initLayer(CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_KFELLOW, curMode,
                    "layKFriends");
            CldModeUtils.findLayerById(curMode,
                    CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_KFELLOW).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            CldModeUtils.setLayerVisible(curMode,
                    CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_KFELLOW, false);
            CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_IMG_KFELLOW,
                    curMode, "imgKF", null);
            CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_KFELLOW_NAME,
                    curMode, "lblName", null);
            CldModeUtils.initControl(
                    CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_KFELLOW_DISTANCE, curMode,
                    "lblDistanse", null);
            CldModeUtils.initControl(
                    CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_KFELLOW_SPEED, curMode,
                    "lblSpeedDisplay", null);

            CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_KFELLOW_PLACE,
                    curMode, "lblPlace", null);

            // This traffic layer serves both point and line events; showKClanInfor and mHandler
            // write both kinds into these same widget ids.
            CldModeUtils.initLayer(CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_POINT_RC, curMode,
                    "layTraffic");
            CldModeUtils.findLayerById(curMode,
                    CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_POINT_RC).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            CldModeUtils.setLayerVisible(curMode,
                    CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_POINT_RC, false);
            CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_IMG_POINT_RC,
                    curMode, "imgIcon", null);
            CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_NAME,
                    curMode, "lblTrafficName", null);
            CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_PLACE,
                    curMode, "lblRoad", null);
            CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_DIRECTION,
                    curMode, "lblDirection", null);
            CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_DISTANCE,
                    curMode, "lblDistanceLine", null);

            // Report layer; its KUNAME label first receives the report time and later the time
            // plus reporter alias from mHandler.
            CldModeUtils.initLayer(CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_REPORT, curMode,
                    "laySource");
            CldModeUtils.findLayerById(curMode,
                    CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_REPORT).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
            CldModeUtils.setLayerVisible(curMode,
                    CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_REPORT, false);
            CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_IMG_REPORT,
                    curMode, "imgSourceIcon", null);
            CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_REPORT_NAME,
                    curMode, "lblSource", null);
            CldModeUtils.initControl(
                    CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_REPORT_DISTANCE, curMode,
                    "lblDisSource", null);
            CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_REPORT_PLACE,
                    curMode, "lblAddress", null);
            CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_REPORT_KUNAME,
                    curMode, "lblAddress1", null);
            CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_REPORT_TIME,
                    curMode, "lblMinutes1", null);

            // The warning layer exists only under this project-type test; hideKclanLay, the
            // CORPWARNING branch and the handler's warning case all repeat the same test, so
            // warning widgets are touched only when they were bound here.
            if (CldNvBaseEnv.getProjectType() == 2) {
                CldModeUtils.initLayer(CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_WARNING,
                        curMode, "layRemind");
                CldModeUtils.findLayerById(curMode,
                        CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_WARNING).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                CldModeUtils.setLayerVisible(curMode,
                        CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_WARNING, false);
                CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_IMG_WARNING,
                        curMode, "imgRemind1", null);
                CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_WARNING_DISCRIP,
                        curMode, "lblRemind1", null);
                CldModeUtils.initControl(
                        CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_WARNING_DISTANCE, curMode, "lblDistance5",
                        null);
                CldModeUtils.initControl(
                		CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_WARNING_PLACE, curMode, "lblLogistics",
                        null);
            }
            
            result = true;
        }
        return result;
    }
    
    /**
     * Hides all four panel layers, but only on a portrait screen; in landscape this call changes
     * nothing, so a panel shown there stays visible.
     */
    public static void hideKclanLay(HFModeWidget curMode) {
    	//XXX 一定只能是竖屏下才能隐藏
    	if(CldModeUtils.isPortraitScreen()) {
    		CldModeUtils.setLayerVisible(curMode, CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_KFELLOW, false);
    		CldModeUtils.setLayerVisible(curMode, CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_POINT_RC, false);
    		CldModeUtils.setLayerVisible(curMode, CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_REPORT, false);
    		if (CldNvBaseEnv.getProjectType() == 2) {
    		    CldModeUtils.setLayerVisible(curMode, CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_WARNING, false);
    		}
    	}
    }

    /**
     * Fills the panel for one spot and pushes it up. The map centre is read once on entry and used
     * for every distance. mContext is dereferenced for the loading text, so it must be non-null.
     * Each branch does the same: cast the data and skip if null, write the immediate labels, put
     * the loading text in the async labels, start the lookups, notify the listener, then push the
     * layer if none is showing. A null spot or an unhandled type does nothing and does not notify
     * the listener.
     */
    @SuppressLint("SimpleDateFormat")
    static void showKClanInfor(final CldSpot hotSpot, final Context mContext,
            final CldPanelShowListener listener) {
        if (hotSpot != null) {
            // Centre captured before any map move by the caller; each distance label below
            // measures from this point.
            HPDefine.HPWPoint mapCenter = new HPDefine.HPWPoint();
            CldNvBaseEnv.getHpSysEnv().getMapView().getCenter(0, mapCenter);
            // Placeholder text for labels that an async lookup later replaces; if a lookup fails
            // or returns nothing, the placeholder stays.
            String strLoading = mContext.getResources().getString(R.string.loading_data_from_web);
            switch (hotSpot.getType()) {
            case KFELLOW: {
                CldKFellow kFellow = (CldKFellow) hotSpot.getData();
                if (kFellow != null) {
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_KFELLOW_NAME,
                            kFellow.getKuName());
                    CldModeUtils.setWidgetDrawableById(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_IMG_KFELLOW,
                            CldKclanUtil.getKFellowIcon(kFellow));
                    // Shrinks the icon to a 40-unit square scaled by baseScal and keeps it centred
                    // in its old bound. For example, with baseScal 1.5 and an old 80x80 bound, the
                    // new side is 60, and top and left each move by (80-60)/2 = 10. The same block
                    // is repeated for every spot type.
                    HFImageWidget imgWidget = (HFImageWidget) HFModesManager
                            .getCurrentMode().findWidgetById(
                                    CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_IMG_KFELLOW);
                    if (imgWidget != null) {
                        HFWidgetBound bound = imgWidget.getBound();
                        int sH = bound.getHeight();
                        int sW = bound.getWidth();
                        bound.setHeight((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));
                        bound.setWidth((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));
                        bound.setTop(bound.getTop() + (sH - bound.getHeight())
                                / 2);
                        bound.setLeft(bound.getLeft() + (sW - bound.getWidth())
                                / 2);
                        imgWidget.setBound(bound);
                    }
                    /**
                     * 该处地址还没有数据
                     */
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_KFELLOW_PLACE, strLoading);

                    // Reverse-geocodes the fellow's position; the reply arrives as
                    // MSG_ID_GET_KF_ADDRESS and replaces the loading text in the place label.
                    getPointAddress(kFellow.getX(), kFellow.getY(),
                            MSG_ID_GET_KF_ADDRESS, null);

                    // Metres from the captured centre to the fellow, truncated to int before being
                    // formatted as a distance string.
                    float distance = (float) CldNvBaseEnv
                            .getHpSysEnv()
                            .getMathAPI()
                            .getLengthByMeter(kFellow.getX(), kFellow.getY(),
                                    (int) mapCenter.x, (int) mapCenter.y);
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_KFELLOW_DISTANCE,
                            CldSearchUtils.getStrByMeterDis((int) distance,
                                    false));
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_KFELLOW_SPEED,
                            "速度：" + kFellow.getSpeed() + "km/h");
                    // Called after the immediate fields are set but before any asynchronous reply,
                    // so the place label may still show loading text.
                    if (listener != null) {
                        listener.onShowLayerResult();
                    }
                    // When a push-up layer is already showing, only the widgets are updated and no
                    // new layer is pushed.
                    if (!CldModeUtils.isShowPushUpLay()) {
                        CldModeUtils.showPushUpLay(
                                (HFModeFragment) HFModesManager
                                        .getCurrentMode(), upLayerId,
                                0, CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_KFELLOW);
                    }
                }
                break;
            }
            case POINTRC: {// 点事件
                final CldEventInfo mRcEvent = (CldEventInfo) hotSpot.getData();
                if (mRcEvent != null) {
                    String rcName = CldKclanUtil.getRcDescribe(mRcEvent);
                    // For this source value the fixed suffix " | " plus four characters is
                    // appended and greyed. The suffix is 7 characters long, so the span from size
                    // - 7 to size covers exactly the suffix; for example, a 10-character
                    // description gives 17 characters and a span of 10 to 17.
                    if(mRcEvent.Source == 10){
                    	rcName = rcName + " | 深圳交警";
                    	int size = rcName.length();
                    	SpannableStringBuilder ssb = new SpannableStringBuilder(rcName);
                    	ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), size - 7, size,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    	CldModeUtils.setLabWidgetText(
        						HFModesManager.getCurrentMode(),
        						CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_NAME,
        						ssb);
                    }else {
                    	CldModeUtils.setLabWidgetText(
                                HFModesManager.getCurrentMode(),
                                CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_NAME,
                                rcName);
					}
                    
                    // The widget is looked up twice: once through CldModeUtils to set the icon and
                    // once directly to resize it.
                    HFImageWidget mRcPointImg = (HFImageWidget) CldModeUtils
                            .findWidgetById(HFModesManager.getCurrentMode(),
                                    CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_IMG_POINT_RC);
                    CldModeUtils.setWidgetDrawable(
                            mRcPointImg,
                            CldKclanUtil.getRcEventIcon(mRcEvent,
                                    2, false));
                    HFImageWidget imgWidget = (HFImageWidget) HFModesManager
                            .getCurrentMode().findWidgetById(
                                    CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_IMG_POINT_RC);
                    if (imgWidget != null) {
                        HFWidgetBound bound = imgWidget.getBound();
                        int sH = bound.getHeight();
                        int sW = bound.getWidth();
                        bound.setHeight((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));
                        bound.setWidth((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));
                        bound.setTop(bound.getTop() + (sH - bound.getHeight())
                                / 2);
                        bound.setLeft(bound.getLeft() + (sW - bound.getWidth())
                                / 2);
                        imgWidget.setBound(bound);
                    }
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_PLACE,
                            strLoading);
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_DIRECTION, strLoading);
                    // The event's start point is used for both the address lookup and the
                    // distance.
                    HPDefine.HPWPoint pos = new HPDefine.HPWPoint();
                    pos.x = mRcEvent.Start.getX();
                    pos.y = mRcEvent.Start.getY();
                    getPointAddress(pos.x, pos.y,
                            MSG_ID_GET_POINT_RC_ADDRESS, null);
                    // Detail arrives on another callback and is forwarded through mHandler; only a
                    // zero error code with a non-null detail is posted, so on failure the
                    // direction label keeps the loading text.
                    CldKNvTmc.getInstance().getEventDetail(mRcEvent.ID,
                            new CldKNvTmc.IKtmcEvDetailListener() {
                                @Override
                                public void onGetResult(int errCode,
                                        CldEventDetail eventDetail) {
                                    if (errCode == 0 && eventDetail != null) {
                                        Message msg = mHandler.obtainMessage();
                                        msg.obj = eventDetail;
                                        msg.what = MSG_ID_GET_POINT_RC_DETAIL;
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            });
                    HPDefine.HPWPoint pMapCenteradf = new HPDefine.HPWPoint();
                    CldNvBaseEnv.getHpSysEnv().getMapView().getCenter(0, pMapCenteradf);
                    HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv()
                            .getMathAPI();
                    // Distance from the start point to the centre captured on entry.
                    float distance1 = (float) mathAPI.getLengthByMeter(
                            (int) pos.x, (int) pos.y,
                            (int) mapCenter.x, (int) mapCenter.y);
                    CldModeUtils
                            .setLabWidgetText(
                                    HFModesManager.getCurrentMode(),
                                    CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_DISTANCE,
                                    CldSearchUtils.getStrByMeterDis(
                                            (int) distance1, false));

                    if (listener != null) {
                        listener.onShowLayerResult();
                    }
                    if (!CldModeUtils.isShowPushUpLay()) {
                        CldModeUtils.showPushUpLay(
                                (HFModeFragment) HFModesManager
                                        .getCurrentMode(), upLayerId,
                                0, CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_POINT_RC);
                    }
                }
                break;
            }
            // Line events reuse the point-event widgets. Unlike the point branch, the name label
            // first gets the loading text and is overwritten with the description later in this
            // same call.
            case LINERC: {// 段事件
                CldEventInfo mRcEvent2 = (CldEventInfo) hotSpot.getData();
                if (mRcEvent2 != null) {
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_NAME, strLoading);
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_PLACE,
                            strLoading);
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_DIRECTION, strLoading);
                    HPDefine.HPWPoint pos = new HPDefine.HPWPoint();
                    pos.x = mRcEvent2.Start.getX();
                    pos.y = mRcEvent2.Start.getY();
                    // The address reply is tagged with the line code, but mHandler writes it to
                    // the same place label as a point event.
                    getPointAddress(pos.x, pos.y,
                            MSG_ID_GET_LINE_RC_ADDRESS, null);
                    // Line detail is formatted differently in mHandler: start and end
                    // descriptions, direction and length together in the direction label.
                    CldKNvTmc.getInstance().getEventDetail(mRcEvent2.ID,
                            new CldKNvTmc.IKtmcEvDetailListener() {
                                @Override
                                public void onGetResult(int errCode,
                                        CldEventDetail eventDetail) {
                                    if (errCode == 0 && eventDetail != null) {
                                        Message msg = mHandler.obtainMessage();
                                        msg.obj = eventDetail;
                                        msg.what = MSG_ID_GET_LINE_RC_DETAIL;
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            });
                    HPDefine.HPWPoint pMapCenteradf = new HPDefine.HPWPoint();
                    CldNvBaseEnv.getHpSysEnv().getMapView().getCenter(0, pMapCenteradf);
                    HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv()
                            .getMathAPI();
                    float distance1 = (float) mathAPI.getLengthByMeter(
                            (int) pos.x, (int) pos.y,
                            (int) mapCenter.x, (int) mapCenter.y);
                    CldModeUtils
                            .setLabWidgetText(
                                    HFModesManager.getCurrentMode(),
                                    CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_DISTANCE,
                                    CldSearchUtils.getStrByMeterDis(
                                            (int) distance1, false));
                    // Name is set after the distance, replacing the loading text written above;
                    // the greyed suffix works the same way as for point events.
                    String rcName = CldKclanUtil.getRcDescribe(mRcEvent2);
                    if(mRcEvent2.Source == 10){
                    	rcName = rcName + " | 深圳交警";
                    	int size = rcName.length();
                    	SpannableStringBuilder ssb = new SpannableStringBuilder(rcName);
                    	ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), size - 7, size,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    	CldModeUtils.setLabWidgetText(
        						HFModesManager.getCurrentMode(),
        						CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_NAME,
        						ssb);
                    }else {
                    	CldModeUtils.setLabWidgetText(
                                HFModesManager.getCurrentMode(),
                                CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_NAME,
                                rcName);
					}
                    
                    // Icon is set after the resize here, while the point branch sets it before;
                    // both act on the same point-event image widget.
                    HFImageWidget mRcLineImg = (HFImageWidget) CldModeUtils
                            .findWidgetById(HFModesManager.getCurrentMode(),
                                    CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_IMG_POINT_RC);
                    HFImageWidget imgWidget = (HFImageWidget) HFModesManager
                            .getCurrentMode().findWidgetById(
                                    CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_IMG_POINT_RC);
                    if (imgWidget != null) {
                        HFWidgetBound bound = imgWidget.getBound();
                        int sH = bound.getHeight();
                        int sW = bound.getWidth();
                        bound.setHeight((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));
                        bound.setWidth((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));
                        bound.setTop(bound.getTop() + (sH - bound.getHeight())
                                / 2);
                        bound.setLeft(bound.getLeft() + (sW - bound.getWidth())
                                / 2);
                        imgWidget.setBound(bound);
                    }
                    CldModeUtils.setWidgetDrawable(mRcLineImg, CldKclanUtil
                            .getRcEventIcon(mRcEvent2,
                                    2, false));
                    if (listener != null) {
                        listener.onShowLayerResult();
                    }
                    if (!CldModeUtils.isShowPushUpLay()) {
                        CldModeUtils.showPushUpLay(
                                (HFModeFragment) HFModesManager
                                        .getCurrentMode(), upLayerId,
                                0, CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_POINT_RC);
                    }
                }
                break;
            }
            case REPORT: {// 社区上报
                // Report branch. The address label shows loading text, but the name, distance,
                // icon and time are filled at once; only the address and the reporter alias come
                // later.
                CldEventInfo mRcEvent3 = (CldEventInfo) hotSpot.getData();
                if (mRcEvent3 != null) {
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_REPORT_PLACE,
                            strLoading);
                    HPDefine.HPWPoint pos = new HPDefine.HPWPoint();
                    pos.x = mRcEvent3.Start.getX();
                    pos.y = mRcEvent3.Start.getY();
                    CldLog.d("rc",pos.x+","+pos.y);
                    getPointAddress(pos.x, pos.y, MSG_ID_GET_RP_ADDRESS,
                            null);
                    HPDefine.HPWPoint pMapCenteradf = new HPDefine.HPWPoint();
                    CldNvBaseEnv.getHpSysEnv().getMapView().getCenter(
                            0, pMapCenteradf);
                    HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv()
                            .getMathAPI();
                    float distance1 = (float) mathAPI.getLengthByMeter(
                            (int) pos.x, (int) pos.y,
                            (int) mapCenter.x, (int) mapCenter.y);

                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_REPORT_DISTANCE,
                            CldSearchUtils.getStrByMeterDis(
                                    (int) distance1, false));
                    CldModeUtils
                            .setLabWidgetText(
                                    HFModesManager.getCurrentMode(),
                                    CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_REPORT_NAME,
                                    CldKclanUtil.getRcDescribe(mRcEvent3));

                    HFImageWidget mReportImg = (HFImageWidget) CldModeUtils
                            .findWidgetById(HFModesManager.getCurrentMode(),
                                    CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_IMG_REPORT);
                    HFImageWidget imgWidget = (HFImageWidget) HFModesManager
                            .getCurrentMode().findWidgetById(
                                    CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_IMG_REPORT);
                    if (imgWidget != null) {
                        HFWidgetBound bound = imgWidget.getBound();
                        int sH = bound.getHeight();
                        int sW = bound.getWidth();
                        bound.setHeight((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));
                        bound.setWidth((int) (40 * CldBaseGlobalvas
                                .getInstance().baseScal));
                        bound.setTop(bound.getTop() + (sH - bound.getHeight())
                                / 2);
                        bound.setLeft(bound.getLeft() + (sW - bound.getWidth())
                                / 2);
                        imgWidget.setBound(bound);
                    }
                    CldModeUtils.setWidgetDrawable(mReportImg, CldKclanUtil
                            .getRcEventIcon(mRcEvent3,
                                    2, false));
                    // The report time is computed once and reused by the alias callback, so the
                    // final label reads the time, two spaces, then the alias.
                    final String reportTime = CldModeUtils
                            .getReportTime(mRcEvent3.StartTime);
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_REPORT_KUNAME, reportTime);
                    // The reporter alias is fetched only for a positive KUID; otherwise the label
                    // keeps the time alone and the id is logged.
                    if (mRcEvent3.KUID > 0) {
                        CldKAccountAPI.getInstance().getUserInfoByKuid(
                                mRcEvent3.KUID, new CldKAccountAPI.ICldGetUIListener() {
                                    @Override
                                    public void onGetUserInfo(int errCode,
                                            CldUserInfo userInfo) {
                                        // Any non-zero error or null user leaves the label at the
                                        // bare report time.
                                        if (errCode == 0 && userInfo != null) {
                                            String userAlias = userInfo.getUserAlias();
                                            Message msg = mHandler.obtainMessage();
                                            msg.obj = reportTime + "  " + userAlias;
                                            msg.what = MSG_ID_GET_RP_KU_NAME;
                                            mHandler.sendMessage(msg);
                                        }
                                    }
                                });
                    } else {
                        CldLog.d("kclan",mRcEvent3.KUID+"");
                    }

                    if (listener != null) {
                        listener.onShowLayerResult();
                    }
                    if (!CldModeUtils.isShowPushUpLay()) {
                        CldModeUtils.showPushUpLay(
                                (HFModeFragment) HFModesManager
                                        .getCurrentMode(), upLayerId,
                                0, CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_REPORT);
                    }
                }
                break;
            }
            // The warning branch runs only in project type 2, the only type in which its widgets
            // are bound; outside that project type a warning spot changes nothing, though the log
            // line below still runs only inside the test.
            case CORPWARNING:// 安全预警（圈）
                if (CldNvBaseEnv.getProjectType() == 2) {
                    CldSapKDeliveryParam.CldDeliCorpWarning warning = (CldSapKDeliveryParam.CldDeliCorpWarning) hotSpot.getData();
                    if (warning != null) {
                        CldModeUtils.setLabWidgetText(
                                HFModesManager.getCurrentMode(),
                                CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_WARNING_PLACE,
                                strLoading);
                        HPDefine.HPWPoint pos = new HPDefine.HPWPoint();
                        pos.x = warning.x;
                        pos.y = warning.y;
                        CldLog.d("rc",pos.x+","+pos.y);
                        // The corp name travels with the address request as the extra text, and
                        // mHandler prefixes it to the address when it is non-empty.
                        final String corpName = CldKDeliveryAPI.getInstance()
                                .getCorpNameById(warning.corpid);
                        getPointAddress(pos.x, pos.y,
                                MSG_ID_GET_CW_ADDRESS, corpName);
                        HPDefine.HPWPoint pMapCenteradf = new HPDefine.HPWPoint();
                        CldNvBaseEnv.getHpSysEnv().getMapView().getCenter(
                        		0, pMapCenteradf);
                        HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv()
                                .getMathAPI();
                        float distance1 = (float) mathAPI.getLengthByMeter(
                                (int) pos.x, (int) pos.y,
                                (int) mapCenter.x, (int) mapCenter.y);

                        CldModeUtils.setLabWidgetText(
                                HFModesManager.getCurrentMode(),
                                CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_WARNING_DISTANCE,
                                CldSearchUtils.getStrByMeterDis(
                                        (int) distance1, false));
                        CldModeUtils.setLabWidgetText(
                                HFModesManager.getCurrentMode(),
                                CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_WARNING_DISCRIP,
                                warning.voiceContent);

                        HFImageWidget mWarningImg = (HFImageWidget) CldModeUtils
                                .findWidgetById(HFModesManager.getCurrentMode(),
                                        CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_IMG_WARNING);
                        HFImageWidget imgWidget = (HFImageWidget) HFModesManager
                                .getCurrentMode().findWidgetById(
                                        CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_IMG_WARNING);
                        if (imgWidget != null) {
                            HFWidgetBound bound = imgWidget.getBound();
                            int sH = bound.getHeight();
                            int sW = bound.getWidth();
                            bound.setHeight((int) (40 * CldBaseGlobalvas
                                    .getInstance().baseScal));
                            bound.setWidth((int) (40 * CldBaseGlobalvas
                                    .getInstance().baseScal));
                            bound.setTop(bound.getTop() + (sH - bound.getHeight())
                                    / 2);
                            bound.setLeft(bound.getLeft() + (sW - bound.getWidth())
                                    / 2);
                            imgWidget.setBound(bound);
                        }
                        // Unlike the other branches, the icon comes from a fixed map picture id
                        // rather than from the spot's data.
                        CldModeUtils.setWidgetDrawable(mWarningImg, CldMapApi.getPicDrawable(74530));

                        if (listener != null) {
                            listener.onShowLayerResult();
                        }
                        if (!CldModeUtils.isShowPushUpLay()) {
                            CldModeUtils.showPushUpLay(
                                    (HFModeFragment) HFModesManager
                                            .getCurrentMode(), upLayerId,
                                    0, CldModeUtils.CldCommLayerId.WIDGET_ID_PANEL_LAY_WARNING);
                        }
                    }
                    CldLog.d("kclan", "click corpwarning!");
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * A no-argument Handler binds to the Looper of the thread that initialises this class, so
     * replies from geocoder and network callbacks are applied to widgets on that thread. Every
     * case looks up the widget in the current mode when the message arrives, so a reply after a
     * mode change writes to that mode's widget with the same id.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Point and line address replies share the place label; an empty or missing address
            // leaves the loading text.
            case MSG_ID_GET_POINT_RC_ADDRESS:
            case MSG_ID_GET_LINE_RC_ADDRESS:
                if (msg.obj != null
                        && msg.obj instanceof CldPannelMsgObj) {
                    CldPannelMsgObj obj = (CldPannelMsgObj) msg.obj;
                    String address = obj.address;
                    if (!TextUtils.isEmpty(address)) {
                        CldModeUtils.setLabWidgetText(
                                HFModesManager.getCurrentMode(),
                                CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_PLACE,
                                address);
                    }
                }
                break;
            // Writes the fellow's resolved address; an empty address keeps the loading text.
            case MSG_ID_GET_KF_ADDRESS:
                if (msg.obj != null
                        && msg.obj instanceof CldPannelMsgObj) {
                    CldPannelMsgObj obj = (CldPannelMsgObj) msg.obj;
                    String address = obj.address;
                    if (!TextUtils.isEmpty(address)) {
                        CldModeUtils.setLabWidgetText(
                                HFModesManager.getCurrentMode(),
                                CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_KFELLOW_PLACE,
                                address);
                    }
                }
                break;
            // Writes the report's resolved address into the report place label.
            case MSG_ID_GET_RP_ADDRESS:
                if (msg.obj != null
                        && msg.obj instanceof CldPannelMsgObj) {
                    CldPannelMsgObj obj = (CldPannelMsgObj) msg.obj;
                    String address = obj.address;
                    if (!TextUtils.isEmpty(address)) {
                        CldModeUtils.setLabWidgetText(
                                HFModesManager.getCurrentMode(),
                                CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_REPORT_PLACE, address);
                    }
                }
                break;
            // Guarded by the same project-type test as the warning layer, so no write is attempted
            // on an unbound widget.
            case MSG_ID_GET_CW_ADDRESS:
                if (CldNvBaseEnv.getProjectType() == 2) {
                    if (msg.obj != null
                            && msg.obj instanceof CldPannelMsgObj) {
                        CldPannelMsgObj obj = (CldPannelMsgObj) msg.obj;
                        String address = obj.address;
                        if (!TextUtils.isEmpty(address)) {
                            // With a corp name "A" and an address "B", the label becomes "A | B";
                            // with an empty corp name it is just "B". An empty address skips the
                            // update even when a corp name exists.
                            String corpName = obj.add;
                            if (!TextUtils.isEmpty(corpName)) {
                                address = corpName + " | " + address;
                            }
                            CldModeUtils.setLabWidgetText(
                                    HFModesManager.getCurrentMode(),
                                    CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_WARNING_PLACE,
                                    address);
                        }
                    }
                }
                break;
            // Carries the report time joined with the alias; the cast assumes only a String is
            // posted with this code.
            case MSG_ID_GET_RP_KU_NAME:
                String strDirection = (String) msg.obj;
                if (!TextUtils.isEmpty(strDirection)) {
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_REPORT_KUNAME, strDirection);
                }
                break;
            // Point events show only the start description in the direction label.
            case MSG_ID_GET_POINT_RC_DETAIL:
                CldEventDetail eventDetail = (CldEventDetail) msg.obj;
                if (eventDetail != null) {

                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_DIRECTION,
                            eventDetail.StartDesc);
                }
                break;
            // Builds one line-event sentence from start, end, direction and length, then writes it
            // to the direction label.
            case MSG_ID_GET_LINE_RC_DETAIL:
                CldEventDetail lineEventDetail = (CldEventDetail) msg.obj;
                if (lineEventDetail != null) {
                    String direction = lineEventDetail.Direction;

                    // Start/end prefix. With start "A" and end "B" it is "A - B,". An empty end
                    // gives "A,". An empty start gives "" whatever the end holds, because that
                    // check runs last.
                    String strSE = lineEventDetail.StartDesc + " - "
                            + lineEventDetail.EndDesc + ",";
                    if (TextUtils.isEmpty(lineEventDetail.EndDesc)) {
                        strSE = lineEventDetail.StartDesc + ",";
                    }
                    if (TextUtils.isEmpty(lineEventDetail.StartDesc)) {
                        strSE = "";
                    }
                    String strDircetion;
                    // Only the first character of the direction is tested; each of the four
                    // compass characters is replaced by a full from-to phrase, and any other first
                    // character leaves the direction text unchanged.
                    if (!TextUtils.isEmpty(direction)) {
                        String firStr = (String) direction.subSequence(0, 1);
                        if ("东".equals(firStr)) {
                            direction = "由西向东";
                        } else if ("西".equals(firStr)) {
                            direction = "由东向西";
                        } else if ("南".equals(firStr)) {
                            direction = "由北向南";
                        } else if ("北".equals(firStr)) {
                            direction = "由南向北";
                        }
                        // With prefix "A - B," and a direction, the result is the prefix, the
                        // direction, a comma, a fixed length prefix and the formatted Distance.
                        strDircetion = ""
                                + strSE
                                + direction
                                + ",长约"
                                + CldSearchUtils.getStrByMeterDis(
                                        lineEventDetail.Distance, false);
                    } else {
                        // With no direction, the sentence is just the prefix followed by the
                        // length text.
                        String str = CldSearchUtils.getStrByMeterDis(
                                lineEventDetail.Distance, false);
                        strDircetion = strSE + "长约" + str;
                    }
                    CldModeUtils.setLabWidgetText(
                            HFModesManager.getCurrentMode(),
                            CldModeUtils.CldCommCtrlId.WIDGET_ID_PANEL_LBL_POINT_RC_DIRECTION,
                            strDircetion);
                }

                break;
            default:
                break;
            }
        }
    };

    /**
     * Requests a reverse geocode with x as longitude and y as latitude; the reply is tagged with
     * whatCode and carries add unchanged to mHandler. Callers pass null for add except warnings,
     * which pass the corp name.
     */
    private static void getPointAddress(final long x, final long y,
            final int whatCode, final String add) {
        // The listener is registered on the shared geocoder instance before the request is sent,
        // replacing the one of an earlier call, so a reply goes to the label of the panel that
        // asked last. Only the first POI's name is used as the address. With no result, no POI or a
        // null first POI, nothing is posted and the label keeps the loading text.
        CldGeoCoder
                .getInstance()
                .setOnGetGeoCodeResultListener(
                        new CldOnGetGeoCoderResultListener() {
                            @Override
                            public void onGetGeoCodeResult(CldGeoCodeResult res) {
                            }

                            @Override
                            public void onGetReverseGeoCodeResult(
                                    CldReverseGeoCodeResult res) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = whatCode;
                                if (res != null && res.getPoiInfos() != null
                                        && res.getPoiInfos().size() > 0
                                        && res.getPoiInfos().get(0) != null
                                        && msg != null) {
                                    CldPannelMsgObj obj = new CldPannelMsgObj();
                                    obj.address = res.getPoiInfos().get(0).name;
                                    obj.add = add;
                                    msg.obj = obj;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        });
        CldReverseGeoCodeOption param = new CldReverseGeoCodeOption();
        // An invalid-argument exception is only printed; no message is posted, so the label keeps
        // its loading text.
        try {
            param.location.longitude = x;
            param.location.latitude = y;
            CldGeoCoder.getInstance().reverseGeoCode(param);
        } catch (IllegalSearchArgumentException e) {
            e.printStackTrace();
        }
    }
    /**
     * Payload for address replies; the handler checks for this type before reading it.
     */
    public static class CldPannelMsgObj {
        /**
         * Name of the first POI returned by the reverse geocoder.
         */
        public String address;
        /**
         * Extra text supplied by the caller; only the warning case reads it, as a prefix to the
         * address.
         */
        public String add;
    }
    
}
