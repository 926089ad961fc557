package com.belbetra.cm.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetDrawInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.emode.CldEModeUtil;
import com.belbetra.cm.ui.navi.displayer.CldGuideDrawer;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSelectUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.search.parse.ProtSearch.SearchResultType;

import hmi.facades.HWPicresAPI;
import hmi.facades.HWPicresAPI.HWPRImage;
import hmi.mapctrls.HPMapAPI.HPMapCarIconInfo;
import hmi.mapctrls.HPMapAPI.HPMapScreenSettings;
import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapControl.HPDrawWorldPolylineInterface;
import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI.HPCamera;
import hmi.packages.HPCommonAPI.HPSafety;
import hmi.packages.HPDefine.HPIRect;
import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPDefine.HPSize;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPGuidanceAPI.HPGDPinExInfo;
import hmi.packages.HPMathAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of the class itself are all static, so the marker fields, display flags, cached
 * ratios and mRect are shared by every caller, whichever mode or view triggers the draw.
 */
public class CldMapSurround {

    /**
     * Route markers created on demand by drawRouteSymbol and registered with CldCustomMarkManager;
     * a null field means the marker is not currently added and will be built again on the next
     * draw that needs it.
     */
    private static MapMarker         startMarker           = null;
    private static MapMarker         destinationMarker     = null;
    private static MapMarker         passMarker            = null;

    /**
     * Accuracy radius in meters, the unit calCarIconRadius multiplies by pixels per meter;
     * drawLocCircle caps it at 200 by writing the clamped value back here, and a value of 0 leaves
     * the accuracy image at scale 1.
     */
    public static int                locAccuracy           = 100;                                      // 定位精度半径
    /**
     * Marker at the user-set destination, created and removed only by drawToTargetDestLine.
     */
    private static MapMarker         usrSetDestMarker      = null;
    /**
     * Gates the test-build line between the two map centers in drawToDestLine, together with mode
     * A and CldNaviUtil.isTestVerson.
     */
    private static boolean           displayLine           = false;                            // 绘制点到目的地直线开关
    
    /**
     * Shared scale for camera and safety icons; it stays 0 until drawRouteCamra or drawRouteSafety
     * copies baseScal into it on first use, and both methods reuse that value afterwards.
     */
    public static float                  cameraIconScal = 0f;

    // 附近搜索中心点位图
    private static Boolean           isDisplayNear         = false;
    /**
     * World point of the nearby-search center; drawNearImg only uses it when both coordinates are
     * positive.
     */
    private static HPWPoint          near_center_wPoint    = new HPWPoint();

    // B52-扩大区域区块
    private static Boolean           isDisplayDistrictRange = false;
    // 子POI区域
    private static Boolean           isDisplayChildPoi     = false;
    // B5-探路中心点位置
    private static Boolean           isDisplayReportPoi    = false;
    // 道路路线
    private static Boolean           isDisplayRoad         = false;
    // 区域范围点
    private static HPLPoint[]              in_pSPoints = null;

    /**
     * 各比例尺下屏幕长度与实际距离之比，按需计算
     */
    private static double[] scaleRatioValue = new double[] { 0.00, 0.00, 0.00, 0.00,
        0.00, 0.00, 0.00, 0.00,
        0.00, 0.00, 0.00, 0.00,
        0.00, 0.00, 0.00, 0.00, 0.00 };
     
    /**
     * One value per zoom level, 17 entries like the scale text and value tables, so it must be
     * indexed with the same zoom index; ScalDrawner multiplies the entry by baseScal in its
     * 3D-view branch.
     */
    private static double[] scale3dWidth = new double[] { 36.199999999999996, 45.26666666666667,
        45.25333333333333, 45.24666666666667,
        45.24666666666667, 56.56,
        56.55866666666666, 56.559333333333335,
        42.419333333333334, 35.349333333333334,
        35.349333333333334, 35.349333333333334,
        44.18666666666667, 44.18666666666667,
        44.18666666666667, 55.234,
        55.234 };
    
    /**
     * 绘制车标图标
     */
    public static void drawCarIcon(HPSysEnv sysEnv, int hVSN) {
        // Nothing is drawn unless a current mode exists that passes isnCarMode and isShowLoc, so
        // the car is hidden before the first fix except in modes A1 and A5.
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (mode == null || !CldModeUtils.isnCarMode(mode) || !isShowLoc(mode)) {
            return;
        }
        String modeName = mode.getName();
        HPMapCarIconInfo carIconInfo = new HPMapCarIconInfo();
        // getCarIconInfo fills carIconInfo with the car's screen point and its heading iCarDir,
        // both used below for position and rotation.
        HPMapView pMapView = sysEnv.getMapView();
        pMapView.getCarIconInfo(true, false, carIconInfo);
        // 绘制车标
        if (carIconInfo.getCarPoint().x <= 0 && carIconInfo.getCarPoint().y <= 0) {
            // Reached only when both x and y are at or below 0; a point with just one non-positive
            // coordinate is still drawn.
            return;
        }

        // Default image ID; the bridge branch or the angle-view switch below may replace it.
        int lUID = 1490000;
        // While isPassBridgeJv holds, the car is drawn unrotated (-2, -2) with an image picked by
        // status, and the method returns before the normal path, so mRect is not updated in that
        // state.
        if (CldGuide.isPassBridgeJv()) {
            if (CldGuide.getPassBridgeJvStatus() == 1) {
                lUID = 1570000;
            } else {
                lUID = 1569000;
            }
            // The smaller of the two mode scale factors keeps the icon's proportions: factors 1.5
            // and 1.2 give 1.2.
            float scal = Math.min(mode.getXScaleFactor(), mode.getYScaleFactor());
            pMapView.sameMapToDraw(-2, -2, scal, scal);
            CldMapApi.drawPng(sysEnv, lUID, carIconInfo.getCarPoint().x, carIconInfo.getCarPoint().y,
                            32, hVSN, scal);
            pMapView.sameMapToDraw(0, 0, 1, 1);
            return;
        }
        float scal = Math.min(mode.getXScaleFactor(), mode.getYScaleFactor());
        
        // 查询定位是否有效（结果未使用）
        CldLocator.isLocationValid();
        
        // 地图视角
        int mapView = CldMapApi.getMapAngleView();
        // Angle views 0/1 and 2/3 pick different base images, and both switch to one shared image
        // during navigation or in mode A5; any other view value keeps the default set above.
        switch (mapView) {
        case 0:
        case 1: {
            // 普通箭头车标
            lUID = 1490000;
            // 导航状态或A5模式下的车标
            if (CldGuide.isInNaviStatus() || "A5".equals(modeName)) {
                lUID = 1493000;
            }
        }
            break;
        case 2:
        case 3: {
            lUID = 1562000;
            // 导航状态或A5模式下的车标
            if (CldGuide.isInNaviStatus() || "A5".equals(modeName)) {
                lUID = 1493000;
            }
        }
            break;
        }
        
        // Only cursor modes 0 and 1 draw the icon; any other cursor mode falls into the empty
        // default and nothing is drawn.
        switch (pMapView.getCursorMode()) {// 获取光标模式
        case 0:
        case 1: {
            int lookAngle = -1;     //-1不处理，-2跟随主图, 其它数值头朝此方向显示
            if (CldMapApi.getMapAngleView() == 3 ||
                CldMapApi.getMapAngleView() == 2) {
                lookAngle = -1;
            }
            // Turns the car heading into the draw angle: (90 - iCarDir + 360) % 360, so a heading
            // of 30 gives 60 and 120 gives 330; the added 360 keeps the value non-negative for
            // headings up to 450.
            pMapView.sameMapToDraw((90 - carIconInfo.iCarDir + 360) % 360, lookAngle, scal, scal);
            CldMapApi.drawPng(sysEnv, lUID, carIconInfo.getCarPoint().x, carIconInfo.getCarPoint().y,
                            32, hVSN, scal);
            // Only mode A records the icon's on-screen rectangle, which isClickCarIcon later tests
            // taps against.
            if (modeName.equals("A")) {
                HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
                // With a non-zero picture-cache handle the size is first looked up in CldMapApi's
                // size cache; when that lookup fails, or the handle is 0, the size is read from
                // the picture resource and stored in the cache for later frames.
                int pbCache = pGrAPI.getPicCacheByUID(lUID, hVSN);
                int szW, szH;
                // 获取车标图片尺寸
                if (pbCache != 0) {
                    HPSize size = CldMapApi.getEnginePicCache(lUID);
                    if (size != null) {
                        szW = size.width;
                        szH = size.height;
                    } else {
                        HWPicresAPI pPicResAPI = (HWPicresAPI) sysEnv.getPicresAPI();
                        HWPRImage picImage = pPicResAPI.getImageInfoByUId(lUID);
                        szW = picImage.getWidth();
                        szH = picImage.getHeight();
                        CldMapApi.setEnginePicCache(lUID, new HPSize(szW, szH));
                    }
                } else {
                    HWPicresAPI pPicResAPI = (HWPicresAPI) sysEnv.getPicresAPI();
                    HWPRImage picImage = pPicResAPI.getImageInfoByUId(lUID);
                    szW = picImage.getWidth();
                    szH = picImage.getHeight();
                    CldMapApi.setEnginePicCache(lUID, new HPSize(szW, szH));
                }
                // mRect is allocated once and then overwritten on each mode-A draw.
                if(mRect==null){
                    mRect = new HPIRect();
                }
                // The rectangle uses the drawn size: a 64 by 64 image at scale 1.5 becomes 96 by
                // 96, and with the car at (500, 300) it spans left 452, top 252, right 548, bottom
                // 348; the short casts only hold coordinates in -32768 to 32767.
                szW = (int)(szW *scal);
                szH = (int)(szH *scal);
                mRect.left = (short) (carIconInfo.getCarPoint().x - szW / 2);
                mRect.top = (short) (carIconInfo.getCarPoint().y - szH / 2);
                mRect.right = (short) (carIconInfo.getCarPoint().x + szW / 2);
                mRect.bottom = (short) (carIconInfo.getCarPoint().y + szH / 2);
            }
            // Resets the draw parameters to 0, 0, 1, 1 after the icon, as each sameMapToDraw setup
            // in this class is followed by, so rotation and scale do not carry into the next
            // drawing.
            pMapView.sameMapToDraw(0, 0, 1, 1);
        }
            break;
        default: {

        }
            break;
        }
    }
    /**
     * Screen rectangle of the car icon from the last mode-A draw in drawCarIcon; null until the
     * first such draw and left unchanged while other modes draw.
     */
    private static HPIRect mRect = null;
    /**
     * 判断车标是否被点击
     * 
     */
    public static boolean isClickCarIcon(float x, float y) {
        boolean isClickIcon = false;

        HPMapCarIconInfo carIconInfo = new HPMapCarIconInfo();
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        mapView.getCarIconInfo(true, false, carIconInfo);

        if (carIconInfo.getCarPoint().x > 0 || carIconInfo.getCarPoint().y > 0) {
            if(mRect!=null){
               int x1 = Math.round(x);
               int y1 = Math.round(y);
               isClickIcon = inRect(x1, y1,mRect);
            }
        }
        return isClickIcon;
    }
    /**
     * Location UI is shown after the first successful fix, and in modes A1 and A5 regardless of
     * the fix.
     */
    private static boolean isShowLoc(HFModeWidget mode) {
        return (CldNaviCtx.isFirstLocSuccess() || "A1".equals(mode.getName()) || "A5"
                        .equals(mode.getName()));
    }
    /**
     * Inclusive bounds test with zero padding in offsetw and offseth; a rectangle whose width or
     * height is 0 or negative never matches. With left 452 and right 548, x = 548 is inside and
     * 549 is not.
     */
    public static boolean inRect(int x, int y, HPIRect rect) {
    
        int offsetw = 0 ;
        int offseth = 0;
        int width = rect.right - rect.left;
        int height = rect.bottom- rect.top;
        if( width>0 && height>0 
                && x >= (rect.left-offsetw) 
                && x <= (rect.right+ offsetw)
                && y >= (rect.top-offseth)  
                && y <= (rect.bottom+ offseth) ){
            return true;
        }
        return false;
    }
    /**
     * 绘制定位点精度圈
     */
    public static void drawLocCircle(HPSysEnv sysEnv, int hVSN) {
        // Validity is read before the mode checks and only decides whether the accuracy image is
        // drawn at the end.
        boolean isLoc = CldLocator.isLocationValid();
        HPMapView mapView = sysEnv.getMapView();
        HFModeWidget mode = HFModesManager.getCurrentMode();
        // Same gates as drawCarIcon, and nothing at all while isPassBridgeJv holds.
        if (mode == null || !CldModeUtils.isnCarMode(mode) || !isShowLoc(mode) || CldGuide.isPassBridgeJv()) {
            return;
        }

        HPMapCarIconInfo carIconInfo = new HPMapCarIconInfo();
        mapView.getCarIconInfo(true, false, carIconInfo);
        if (carIconInfo.getCarPoint().x <= 0 && carIconInfo.getCarPoint().y <= 0) {
            return;
        }

        int imageID = 1492000; // 定位点
        float scal = 1.0f;
        int scaleIdx = CldMapApi.getZoomLevel();
        // Caps the accuracy at 200 meters and stores the capped value back into the shared field.
        locAccuracy = locAccuracy > 200 ? 200 : locAccuracy;
        // calCarIconRadius multiplies the accuracy by the cached pixels per meter for this zoom
        // level: 100 m at 0.4 px/m gives 40 px, and 40 / 320 gives an image scale of 0.125.
        float raduis = calCarIconRadius(locAccuracy, scaleIdx);
        // Zero accuracy would give radius 0 and scale 0, so the scale stays at 1.0 in that case.
        if (locAccuracy != 0) {
            float dia = 320.0f;
            scal = raduis / dia;
        }
        int lookAngle = -1;     //-1不处理，-2跟随主图，其它数值头朝此方向显示
        if (CldMapApi.getMapAngleView() == 3 ||
            CldMapApi.getMapAngleView() == 2) {
            lookAngle = -1;
        }
        // Angle views 1 and 2 get an extra image at the car, rotated by the heading with the same
        // formula as drawCarIcon and drawn at the mode's smaller scale factor.
        if (CldMapApi.getMapAngleView() == 1
                || CldMapApi.getMapAngleView() == 2) {
            float scalt = Math.min(mode.getXScaleFactor(), mode.getYScaleFactor());

            mapView.sameMapToDraw((90 - carIconInfo.iCarDir + 360) % 360, lookAngle, scalt, scalt);
            CldMapApi.drawPng(sysEnv, 1561000, carIconInfo.getCarPoint().x, carIconInfo.getCarPoint().y,
                            32, hVSN, scalt);
            mapView.sameMapToDraw(0, 0, 1, 1);
        }
        // Index 5 is the 500m entry of the scale tables and lower indexes are closer zooms, so
        // with a valid fix the accuracy image appears only at 500m and closer.
        if (isLoc && scaleIdx <= 5) {
            // The first argument is -1 here instead of the heading angle used for the image above.
            mapView.sameMapToDraw(-1, lookAngle, scal, scal);
            CldMapApi.drawPng(sysEnv, imageID, carIconInfo.getCarPoint().x, carIconInfo.getCarPoint().y,
                            32, hVSN, scal);
            mapView.sameMapToDraw(0, 0, 1, 1);
        }
        
    }

    /**
     * 绘制车外围图标
     */
    public static void drawCarCircle(HPSysEnv sysEnv, int hVSN) {
        HPMapView mapView = sysEnv.getMapView();
        HFModeWidget mode = HFModesManager.getCurrentMode();
        // Same mode gates as drawLocCircle, including nothing while isPassBridgeJv holds.
        if (mode == null || !CldModeUtils.isnCarMode(mode) || !isShowLoc(mode) || CldGuide.isPassBridgeJv()) {
            return;
        }
        // 地图视角
        int angleView = CldMapApi.getMapAngleView();
        // 非导航和模拟导航状态下，视角为3或0时不绘制车外圈标志
        if (!(CldGuide.isInNaviStatus() || CldGuide.isInNaviEmuStatus()) && (angleView == 3 || angleView == 0)) {
            // Outside navigation and simulated navigation, views 0 and 3 skip the image; views 1,
            // 2 and any other value still draw it.
            return;
        }
        HPMapCarIconInfo carIconInfo = new HPMapCarIconInfo();
        mapView.getCarIconInfo(true, false , carIconInfo);
        if (carIconInfo.getCarPoint().x <= 0 && carIconInfo.getCarPoint().y <= 0) {
            return;
        }

        int imageID = 1489000;
        // Uses the mode's smaller scale factor, as drawCarIcon does.
        float scal = Math.min(mode.getXScaleFactor(), mode.getYScaleFactor());

        int lookAngle = -1;     //-1不处理，-2跟随主图, 其它数值头朝此方向显示
        if (CldMapApi.getMapAngleView() == 3 ||
            CldMapApi.getMapAngleView() == 2) {
            lookAngle = -1;
        }
        // In views 1 and 2 the image counter-rotates against the map rotation: (720 - rotation) %
        // 360, so a rotation of 90 gives 270 and 0 gives 0; other views use angle 0.
        mapView.sameMapToDraw((CldMapApi.getMapAngleView() == 1 || CldMapApi.getMapAngleView() == 2)? (720 - mapView.getRotationAngle()) % 360 : 0, lookAngle ,  scal, scal);
        CldMapApi.drawPng(sysEnv, imageID, carIconInfo.getCarPoint().x, carIconInfo.getCarPoint().y, 32, hVSN,
                scal);
        mapView.sameMapToDraw(0, 0, 1, 1);
    }

    /**
     * 绘制附近搜索中心点位图
     */
    public static void drawNearImg(HPSysEnv sysEnv, int hVSN) {
        // Off until setIsDisplayNear turns it on; the mode must also pass isnNearMode.
        if (false == isDisplayNear) {
            return;
        }
        HPMapView mapView = sysEnv.getMapView();
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (mode == null || !CldModeUtils.isnNearMode(mode)) {
            return;
        }

        // 绘制附近搜索中心
        HPWPoint nearPointTemp = near_center_wPoint;
        // Both world coordinates of the search center must be positive to draw.
        if (null != nearPointTemp && nearPointTemp.x > 0L && nearPointTemp.y > 0L) {
            HPWPoint currentPoint = CldMapApi.getNMapCenter();
            long spac = 500;
            // The center image is drawn only when the normal-map center is null or more than 500
            // world units away on x or on y; offsets of 300 and 200 hide it, an x offset of 600
            // shows it.
            if (null == currentPoint || Math.abs(currentPoint.x - nearPointTemp.x) > spac
                    || Math.abs(currentPoint.y - nearPointTemp.y) > spac) {
                
                int imageID = 1078000;
                HPPoint nHPPoint = CldCoordUtil.world2Screen(nearPointTemp.x, nearPointTemp.y);
                // Only points that project to positive screen coordinates are drawn, so a center
                // off the left or top edge is skipped.
                if (nHPPoint != null && nHPPoint.x > 0 && nHPPoint.y > 0) {
                    // Drawn unrotated at the global baseScal with alignment 512, like the report
                    // point and speed-zone marks.
                    mapView.sameMapToDraw(-2, -2, CldBaseGlobalvas.getInstance().baseScal, CldBaseGlobalvas.getInstance().baseScal);
                    CldMapApi.drawPng(sysEnv, imageID, nHPPoint.x, nHPPoint.y, 512, hVSN, CldBaseGlobalvas.getInstance().baseScal);
                    mapView.sameMapToDraw(0, 0, 1, 1);
                }
            }
        }
    }

    /**
     * 绘制B5-探路中心点位图
     */
    public static void drawReportImg(HPSysEnv sysEnv, int hVSN) {
        // Off until setIsDisplayReportPoi turns it on; the mode must be B5 and CldPoiSelectUtil
        // must hold a point, which is read again for drawing.
        if (false == isDisplayReportPoi) {
            return;
        }
        HPMapView mapView = sysEnv.getMapView();
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (mode == null || !"B5".equals(mode.getName()) || CldPoiSelectUtil.getmTranHPWPoint() == null) {
            return;
        }
        // 绘制探路中心点
        HPWPoint mHPWPoint = CldPoiSelectUtil.getmTranHPWPoint();
        int imageID = 1494200;
        HPPoint nHPPoint = CldCoordUtil.world2Screen(mHPWPoint.x, mHPWPoint.y);
        // Only drawn when the point projects to positive screen coordinates.
        if (nHPPoint != null && nHPPoint.x > 0 && nHPPoint.y > 0) {
            mapView.sameMapToDraw(-2, -2, CldBaseGlobalvas.getInstance().baseScal, CldBaseGlobalvas.getInstance().baseScal);
            CldMapApi.drawPng(sysEnv, imageID, nHPPoint.x, nHPPoint.y, 512, hVSN, CldBaseGlobalvas.getInstance().baseScal);
            mapView.sameMapToDraw(0, 0, 1, 1);
        }
    }

    /**
     * 绘制等待查路时间（当前不绘制）
     * 
     */
    public static void drawRouteTime(HPSysEnv sysEnv, int hVSN) {
    }

    /**
     * 绘制用户设置的目的地到目标终点的直线
     */
    public static void drawToTargetDestLine(HPSysEnv sysEnv, int hVSN) {
        // Active only while CldGuideRecord reports isSetNearParkAsDest and a route is planned; in
        // any other frame the else branch removes the marker and clears the field, so it is
        // rebuilt on the next activation.
        if (CldGuideRecord.getInStance().isSetNearParkAsDest() && (CldRoute.isPlannedRoute())) {
            HPWPoint start = null;
            HPWPoint dest = null;
            if (CldGuideRecord.getInStance().getUserSetDest() != null) {
                start = CldGuideRecord.getInStance().getUserSetDest().getPoint();
            }
            if (CldGuideRecord.getInStance().getTargetDest() != null) {
                dest = CldGuideRecord.getInStance().getTargetDest().getPoint();
            }
            if (start != null && dest != null) {
                // During isPassBridgeJv nothing is drawn and the marker is left as it is, neither
                // removed nor hidden.
                if (CldGuide.isPassBridgeJv()) {
                    return;
                }
                // The marker's position is set only when it is created; later frames reuse it
                // without moving it.
                if (null == usrSetDestMarker) {
                    usrSetDestMarker = new MapMarker();
                    
                    MarkImageDesc markDesc = new MarkImageDesc();
                    markDesc.setImageData(new Integer(1072000));
                    usrSetDestMarker.setImageDesc(markDesc);
                    usrSetDestMarker.setAlignType(512);
    
                    usrSetDestMarker.setPosition(start);
                    usrSetDestMarker.setzIndex(9);            
                    CldCustomMarkManager.getInstatnce().addOverlay(usrSetDestMarker);
                }
                
                // The engine gets two new points holding copies of the coordinates, not the
                // record's own point objects.
                final HPWPoint pt[] = new HPWPoint[2];
                pt[0] = new HPWPoint();
                pt[1] = new HPWPoint();
                pt[0].x = start.x;
                pt[0].y = start.y;
                pt[1].x = dest.x;
                pt[1].y = dest.y;
                HPMapControl mapCtrl = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl(); 
                // drawWorldPolyline projects the two world points and calls back with screen
                // points; the callback draws an image-textured line only when exactly two points
                // come back, and returns 0.
                mapCtrl.drawWorldPolyline(pt, 2, new HPDrawWorldPolylineInterface() {
                              @Override
                              public int OnDrawWorldPolyline(Object pParams, Object ptsPoints, int hVSN) {
                                    HPLPoint[] lPoints=(HPLPoint[])ptsPoints;
                                    if(lPoints.length==2){
                                        CldMapApi.drawPolyLineofPng(hVSN, lPoints, lPoints.length, 1851000);
                                    }
                                    return 0;
                              }
                }, null, hVSN);
            }
        } else {
            // Runs every frame the condition is false, including when usrSetDestMarker is already
            // null.
            CldCustomMarkManager.getInstatnce().remove(usrSetDestMarker);
            usrSetDestMarker = null;
        }
    }

    /**
     * 绘制到终点直线
     * 
     */
    public static void drawToDestLine(HPSysEnv sysEnv, int hVSN) {
        HFModeWidget mode = HFModesManager.getCurrentMode();
        String modeName = mode != null ? mode.getName() : null;
        // Needs a current mode with a name; the test branch and the route branch both compare it.
        if (mode == null || modeName == null) {
            return;
        }
        // No line is drawn while isPassBridgeJv holds.
        if (CldGuide.isPassBridgeJv()) {
            return;
        }
        // Test builds only: in mode A with displayLine on, draws a 1 dp line from the normal-map
        // center to the other map center and labels its length at the far end.
        if (displayLine && modeName.equals("A") && CldNaviUtil.isTestVerson()) {
            final HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();
            
            HPWPoint start = CldMapApi.getNMapCenter();
            HPWPoint dest = CldMapApi.getBMapCenter();
                  
            final HPWPoint pt[] = new HPWPoint[2];
            pt[0] = new HPWPoint();
            pt[1] = new HPWPoint();
            pt[0].x = start.x;
            pt[0].y = start.y;
            pt[1].x = dest.x;
            pt[1].y = dest.y;
            HPMapControl mapCtrl = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl(); 
            mapCtrl.drawWorldPolyline(pt, 2, new HPDrawWorldPolylineInterface() {
                          @Override
                          public int OnDrawWorldPolyline(Object pParams, Object ptsPoints, int hVSN) {
                                HPLPoint[] lPoints=(HPLPoint[])ptsPoints;
                                if(lPoints.length==2){
                                    pGrAPI.drawLine(lPoints[0], lPoints[1], 0xFF0000FF, 0, CldModeUtils.dip2px(1), 0,
                                            hVSN);           
                                }
                                return 0;
                          }
            }, null, hVSN);
       
            HPMathAPI hpMathAPI = new HPMathAPI();
            // Distance in meters between the two centers, truncated to int and turned into a text
            // with unit by formateDis.
            double distance = hpMathAPI.getLengthByMeter((int) dest.x, (int) dest.y, (int) start.x, (int) start.y);
            String strDistance = CldDataFromat.formateDis((int) distance);// 换算单位
            HPIRect iRect = new HPIRect();
            float xScale = mode.getXScaleFactor(); 
            float yScale = mode.getYScaleFactor();
            // f is the smaller scale factor; the label height is 28 * f, for example 21 at f =
            // 0.75.
            float f = xScale > yScale ? yScale : xScale;
            int stringHeight = 28;
            int stringWidth = 150;
            HPPoint pos = CldCoordUtil.world2Screen(dest.x, dest.y);
            // The label box starts at the destination's screen point and is 150 by 30 pixels,
            // unscaled; nothing is written when the point does not project.
            if (pos != null) {
                iRect.left = pos.x;
                iRect.top = pos.y;
                iRect.right = (short) (iRect.left + stringWidth);
                iRect.bottom = (short) (iRect.top + 30);
                pGrAPI.drawTextW(hVSN, strDistance, iRect, 524428, 0, (int) (stringHeight * f), 0);
            }
        } else if (!CldMapApi.isWholeRoute() && !HFMapWidget.isCancelUpdate()
                        && CldRoute.isPlannedRoute()) {
            // Reached when the test case does not apply and the map is not showing the whole
            // route, updates are not cancelled and a route is planned; only modes A1 and A5 then
            // get a 2 dp line from the map center to the route destination.
            if (modeName.equals("A1") || modeName.equals("A5")) {
                final HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();

                HPWPoint start = CldMapApi.getNMapCenter();
                HPWPoint dest = CldRoute.getDestination().getPoint();
                final HPWPoint pt[] = new HPWPoint[2];
                pt[0] = new HPWPoint();
                pt[1] = new HPWPoint();
                pt[0].x = start.x;
                pt[0].y = start.y;
                pt[1].x = dest.x;
                pt[1].y = dest.y;
                
                HPMapControl mapCtrl = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapControl();
                mapCtrl.drawWorldPolyline(pt, 2, new HPDrawWorldPolylineInterface() {
                    @Override
                    public int OnDrawWorldPolyline(Object pParams, Object ptsPoints, int hVSN) {
                        HPLPoint[] lPoints = (HPLPoint[]) ptsPoints;
                        if (lPoints.length == 2) {
                            pGrAPI.drawLine(lPoints[0], lPoints[1], 0xFF0000FF, 0, CldModeUtils.dip2px(2), 0,
                                    hVSN);
                        }
                        return 0;
                    }
                }, null, hVSN);

            }
        }
    }

    // 起点、终点或途经点的图标阴影
    private static void drawMarkShadow(HPSysEnv sysEnv, int hVSN, int imageId, HPWPoint pos) {
        HPMapView mapView = sysEnv.getMapView();
        float scalt = CldBaseGlobalvas.getInstance().baseScal;
        HPPoint p = CldCoordUtil.world2Screen(pos.x, pos.y);
        // Drawn only when the point projects to positive screen coordinates.
        if (p != null && p.x > 0 && p.y > 0) {
            // Views 2 and 3 draw the shadow with -2, -2; other views with 0, -1; both at baseScal
            // and alignment 512.
            if (CldMapApi.getMapAngleView() == 3 ||
                CldMapApi.getMapAngleView() == 2) {
                mapView.sameMapToDraw(-2, -2, scalt, scalt);
            } else {
                mapView.sameMapToDraw(0, -1, scalt, scalt);
            }
            CldMapApi.drawPng(sysEnv, imageId, p.x, p.y, 512, hVSN, scalt);
            mapView.sameMapToDraw(0, 0, 1, 1);
        }
    }
    
    /**
     * 绘制途中的水滴
     * 
     */
    public static void drawWaterShadow(HPSysEnv sysEnv, int hVSN) {
        
    }

    /**
     * 绘制区间限速起终点标记
     * 
     */
    public static void drawRegionRouteMark(int hVSN, HPGDPinExInfo camera) {
        // Speed-zone marks appear only in navigation or simulated navigation, not during
        // isPassBridgeJv, and need camera info.
        if (!CldGuide.isInNaviStatus() && !CldGuide.isInNaviEmuStatus()) {
            return;
        }
        if (CldGuide.isPassBridgeJv()) {
            return;
        }
        if (camera == null) {
            return;
        }
        int limit;
        if (CldNvBaseEnv.getProjectType() == 2 && camera.lTKSpeedLimit > 0) {// 项目类型为2时优先使用TK限速
            limit = camera.lTKSpeedLimit;
        } else {
            limit = camera.lSpeedLimit;
        }

        // In status 2 only the low 16 bits hold the limit: 0x00030050 becomes 0x50, which is 80.
        if (camera.eStatus == 2) {
            limit = limit & 0xffff;
        }
        // Limits of 0 or above 120 are not shown, while 120 itself is.
        if (limit == 0 || limit > 120) {
            return;
        }

        HPPoint ppt = new HPPoint();
        // The start mark is drawn only while eStatus is below 2; the end mark is drawn in any
        // status when start and end differ, so equal points give only the start mark and, in
        // status 2, no mark at all.
        if (camera.eStatus < 2) {
            ppt = CldCoordUtil.world2ScreenByVsn(hVSN, CldGuideDrawer.getRegionCameraStart(), false);
            drawdrawRegionPoint(hVSN, ppt, limit, true);
        } 

        // 先确认两个限速起终点是否相同
        if (!CldModeUtils.isSamePoint(CldGuideDrawer.getRegionCameraStart(),
                CldGuideDrawer.getRegionCameraEnd())) {
            ppt = CldCoordUtil.world2ScreenByVsn(hVSN, CldGuideDrawer.getRegionCameraEnd(), false);
            drawdrawRegionPoint(hVSN, ppt, limit, false);
        }

    }

    /**
     * Draws the start or end image at the screen point, then the limit number in a square box,
     * both scaled by baseScal; it repeats the 0 and above-120 check and ignores a null point.
     */
    private static void drawdrawRegionPoint(int hVSN, HPPoint ppt, int limit, boolean start) {
        if ((limit == 0 || limit > 120)) {// 没有限速或者限速超过120均不提示
            return;
        }

        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPMapView pMapView = sysEnv.getMapView();
        if (ppt == null) {
            return;
        }
        int x = ppt.x;
        int y = ppt.y;
        float scal = CldBaseGlobalvas.getInstance().baseScal;
        pMapView.sameMapToDraw(-2, -2, scal, scal);

        // Start and end use different image IDs, chosen by the start flag.
        int imgID = 4122000;
        if (!start) {
            imgID = 4123000;
        }
        CldMapApi.drawPng(sysEnv, imgID, x, y, 512, hVSN, scal);

        HPIRect newRect = new HPIRect();
        // 文字列背景
        int width = (int) (46 * scal);
        int height = width;
        // The text box sits up and to the right of the point: at scale 1 and point (300, 400) it
        // spans left 304, top 306, right 350, bottom 352.
        int left = (int) (x + 4 * scal);
        int top = (int) (y - 94 * scal);
        newRect.left = (short) left;
        newRect.top = (short) top;
        newRect.bottom = (short) (top + width);
        newRect.right = (short) (left + height);
        String showlimit = limit + "";
        
        // 计算限速字体大小
        int textHeight = limit >= 100 ? 22 : 32;
        // Three-digit limits use 22 instead of 32 so they fit the same box; at scale 1.5, 32
        // becomes 48.
        textHeight = (int) (textHeight * scal);
        CldMapApi.drawText(hVSN, showlimit, newRect, Color.parseColor("#e33543"), 0, textHeight, 3);
        
        pMapView.sameMapToDraw(0, 0, 1, 1);
    }

    /**
     * 绘制天空,绘制后返回true
     * 
     * @return 是否已绘制
     */
    public static boolean drawSky(HPIRect skyRect, HPMapScreenSettings screenSet, HPPoint toPoint, int hVsn) {
        // Returns true whenever in navigation or simulated navigation, even if neither image size
        // is found; in any other state nothing is drawn and false is returned.
        boolean isDraw = false;
        // 模拟导航或导航状态下绘制天空和地面
        if ((CldGuide.isInNaviEmuStatus() || CldGuide.isInNaviStatus()) ) {

            HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
            HPMapView pMapView = sysEnv.getMapView();
            int x = skyRect.left;
            // The sky image starts lSkyHeight below the top of skyRect and fills down to its
            // bottom.
            int y = (int) (skyRect.top + screenSet.lSkyHeight);
            float skyWidth = skyRect.right - x;
            float skyHeight = skyRect.bottom - y;

            // 天空部分为比例方式绘制
            int lImageID;
            // Landscape and portrait each have a pair of images, chosen by render mode 1 versus
            // any other value.
            if (!CldModeUtils.isPortraitScreen()) {
                // 横屏日间天空
                if (CldMapSetting.getMapRenderMode() == 1) {
                    lImageID = 1584000;
                } else {
                    // 横屏夜间天空
                    lImageID = 1585000;
                }
            } else {
                if (CldMapSetting.getMapRenderMode() == 1) {
                    lImageID = 1581000;
                } else {
                    lImageID = 1582000;
                }
            }

            HPSize skySize = CldMapApi.getImageSize(hVsn, lImageID);

            float scaleingW;
            float scaleingH;

            // Stretch factors fit the image to the area, but any factor at or below 1 becomes 1.1,
            // so the image is always enlarged: 800 px over a 400 px image gives 2.0, while 300 px
            // gives 0.75 and then 1.1.
            if (skySize != null) {
                scaleingW = skyWidth / skySize.width;
                scaleingH = skyHeight / skySize.height;
                if (scaleingW <= 1) {
                    scaleingW = 1.1f;
                }
                if (scaleingH <= 1) {
                    scaleingH = 1.1f;
                }
                pMapView.sameMapToDraw(-2, -2, scaleingW, scaleingH);
                // The two-factor drawPng stretches width and height separately with the factors
                // set just above.
                CldMapApi.drawPng(sysEnv, lImageID, x, y, 1, hVsn, scaleingW, scaleingH);
                pMapView.sameMapToDraw(0, 0, 1, 1);
            }

            x = skyRect.left;
            // The ground image starts one scaled unit above the sky area's bottom, overlapping the
            // sky by that amount, and reaches down to the bottom of the master screen rect.
            y = (int) (skyRect.bottom - CldModeUtils.getScaleY(1));
            
            float glassLandHeight = screenSet.getMaster().bottom - y;
            float glassLandWidth = skyWidth;

            // 绘制地面图片
            int lGlasslandImgID = 2108000;
            // Uses the same stretch rule as the sky, with the sky's width and the ground's own
            // height.
            HPSize glassLanSize = CldMapApi.getImageSize(hVsn, lGlasslandImgID);
            if (glassLanSize != null) {
                scaleingW = glassLandWidth / glassLanSize.width;
                scaleingH = glassLandHeight / glassLanSize.height;
                if (scaleingW <= 1) {
                    scaleingW = 1.1f;
                }
                if (scaleingH <= 1) {
                    scaleingH = 1.1f;
                }
                pMapView.sameMapToDraw(-2, -2, scaleingW, scaleingH);
                CldMapApi.drawPng(sysEnv, lGlasslandImgID, x, y, 1, hVsn, scaleingW, scaleingH);
                pMapView.sameMapToDraw(0, 0, 1, 1);
            }

            isDraw = true;
        } 
        return isDraw;
    }

    /**
     * 绘制路线摄像头图标
     * 
     */
    public static void drawRouteCamra(HPCamera camera, HPPoint screenPoint, int hVSN) {
        // 初始化图标缩放比例
        if(cameraIconScal < 1.e-6){
            // Lazy setup: a scale still below 1e-6 takes baseScal once; later calls reuse the
            // stored value even if baseScal changes.
            cameraIconScal = CldBaseGlobalvas.getInstance().baseScal;
        }
        // Only in navigation or simulated navigation, and cameras with TypeCode 4 are skipped.
        if ((CldGuide.isInNaviEmuStatus() || CldGuide.isInNaviStatus())
                && 4 != camera.TypeCode) {
            HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
            HPMapView pMapView = sysEnv.getMapView();

            pMapView.sameMapToDraw(-2, -2, cameraIconScal, cameraIconScal);

            int x = screenPoint.x;
            int y = screenPoint.y;

            // 绘制摄像头图标
            CldMapApi.drawPng(sysEnv, 835000, x, y, 256, hVSN, cameraIconScal);

            // 绘制摄像头类型图标
            int imagID = CldGuideUtils.getCameraImageID(camera);
            // The type image ID is the helper's ID times 100, drawn up and to the right of the
            // base image: at scale 1.5 the offset is 48 right and 34 up, after int truncation of
            // 34.5.
            int offsetx = (int) (32.0f * cameraIconScal);
            int offsety = (int) (23.0f * cameraIconScal);
            CldMapApi.drawPng(sysEnv, imagID * 100, x + offsetx, y - offsety, 256, hVSN, cameraIconScal);
            pMapView.sameMapToDraw(0, 0, 1, 1);
        }
    }

    /**
     * 绘制路线安全点图标
     * 
     */
    public static void drawRouteSafety(HPSafety safety, HPPoint screenPoint, int hVSN) {
        
        // 初始化图标缩放比例
        if(cameraIconScal < 1.e-6){
            cameraIconScal = CldBaseGlobalvas.getInstance().baseScal;
        }
        
        // Unlike cameras, no safety type is skipped here.
        if ((CldGuide.isInNaviEmuStatus() || CldGuide.isInNaviStatus())) {
            HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
            HPMapView pMapView = sysEnv.getMapView();

            pMapView.sameMapToDraw(-2, -2, cameraIconScal, cameraIconScal);

            int x = screenPoint.x;
            int y = screenPoint.y;

            // 绘制底图图标
            CldMapApi.drawPng(sysEnv, 835000, x, y, 256, hVSN, cameraIconScal);
            // 绘制安全点类型
            int imagID = CldGuideUtils.getSafetyImageID(safety);
            // Offsets of 35 and 28 scaled by the icon scale, giving 52 and 42 at scale 1.5.
            int offsetx = (int) (35.0f * cameraIconScal);
            int offsety = (int) (28.0f * cameraIconScal);
            CldMapApi.drawPng(sysEnv, imagID * 100, x + offsetx, y - offsety, 256, hVSN, cameraIconScal);
            pMapView.sameMapToDraw(0, 0, 1, 1);
        }
    }

    /**
     * 绘制路线起点、终点、途经点标记及其阴影
     * 
     */
    public static void drawRouteSymbol(HPSysEnv sysEnv, int hVSN) {
        
        // With a planned route each marker is created once, registered with CldCustomMarkManager
        // and then repositioned every frame; without a route all three are removed and cleared, so
        // they are rebuilt next time.
        if (CldRoute.isPlannedRoute()) {
            if (CldRoute.getStart()!=null) {
                if(startMarker == null){
                    startMarker = new MapMarker();
                    MarkImageDesc markDesc = new MarkImageDesc();
                    markDesc.setImageData(new Integer(1066000));
                    startMarker.setImageDesc(markDesc);
                    startMarker.setAlignType(512);
                    startMarker.setPosition(CldRoute.getStart().getPoint());
                    startMarker.setzIndex(14); 
                    CldCustomMarkManager.getInstatnce().addOverlay(startMarker);
                }
                HPWPoint startPos = CldRoute.getStart().getPoint();
                startMarker.setPosition(startPos);
                // During isPassBridgeJv the shadow is skipped and the marker hidden; once it ends
                // the marker is shown again.
                if (!CldGuide.isPassBridgeJv()) {
                    drawMarkShadow(sysEnv, hVSN, 1065000, startPos);
                }
                startMarker.setVisible(!CldGuide.isPassBridgeJv());
            }

            if (CldRoute.getDestination() != null) {
                if(destinationMarker == null){
                    destinationMarker = new MapMarker();
                    MarkImageDesc markDesc = new MarkImageDesc();
                    markDesc.setImageData(new Integer(1070000));
                    destinationMarker.setImageDesc(markDesc);
                    destinationMarker.setAlignType(512);
                    destinationMarker.setPosition(CldRoute.getDestination().getPoint());
                    destinationMarker.setzIndex(14); 
                    CldCustomMarkManager.getInstatnce().addOverlay(destinationMarker);
                }
                HPWPoint destPos = CldRoute.getDestination().getPoint();
                destinationMarker.setPosition(destPos);
                if (!CldGuide.isPassBridgeJv()) {
                    drawMarkShadow(sysEnv, hVSN, 1065000, destPos);
                }
                destinationMarker.setVisible(!CldGuide.isPassBridgeJv());
            }

            // 设置途经点
            if (CldRoute.getNumOfPass() > 0 && CldRouteUtis.checkRPPoint(CldRoute.getPass(0))) {
                // Only the first pass point is marked, and only when checkRPPoint accepts it;
                // otherwise the pass marker is removed and cleared.
                if(passMarker == null ){
                    passMarker = new MapMarker();
                    MarkImageDesc markDesc = new MarkImageDesc();
                    markDesc.setImageData(new Integer(1067000));
                    passMarker.setAlignType(512);
                    passMarker.setImageDesc(markDesc);
                    // The first position is the start point; the pass point replaces it a few
                    // lines below in the same call.
                    passMarker.setPosition(CldRoute.getStart().getPoint());
                    passMarker.setzIndex(14);
                    CldCustomMarkManager.getInstatnce().addOverlay(passMarker);
                }
                HPWPoint passPos = CldRoute.getPass(0).getPoint();
                passMarker.setVisible(CldGuide.isPassBridgeJv() ?  false :  true);
                // After the pass point has been passed during navigation the marker is hidden, and
                // its shadow is skipped too because the shadow depends on isVisible.
                if(CldGuideRecord.getInStance().isOverPass() && (CldGuide.isInNaviStatus()  || CldGuide.isInNaviEmuStatus())){
                    passMarker.setVisible(false);
                }
                passMarker.setPosition(passPos);
                if(!CldGuide.isPassBridgeJv() ){
                    if(passMarker.isVisible()){
                        drawMarkShadow(sysEnv, hVSN, 1065000, passPos);
                    }
                }
            } else {
                CldCustomMarkManager.getInstatnce().remove(passMarker);
                passMarker = null;  
            }
        } else {
            CldCustomMarkManager.getInstatnce().remove(startMarker);
            CldCustomMarkManager.getInstatnce().remove(destinationMarker);
            CldCustomMarkManager.getInstatnce().remove(passMarker);
            startMarker = null;
            destinationMarker = null;
            passMarker = null;
        }

    }

    /*
     * 手机信息(E驾模式下显示GPS信息, 另可显示用户ID, 设备ID)
     */
    public static void drawPhoneInfo(int hVSN) {
        // Fixed positions in unscaled pixels; only the text height follows the mode's smaller
        // scale factor.
        int lDestTextX = 30;
        int lDestTextY = 800;
        HPGraphicAPI pGrAPI = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
        // In EMode, draws GPS speed with two decimals and the GPS time as HH:MM:SS, the second
        // line below the first.
        if (CldNvBaseEnv.isEMode()) {
            HPIRect iRect = new HPIRect();
            iRect.left = (short) ((HFModesManager.getScreenWidth() / 2) + lDestTextX);
            iRect.top = (short) lDestTextY;
            iRect.right = (short) 630;
            iRect.bottom = (short) (iRect.top + 50);
            HFModeWidget mode = HFModesManager.getCurrentMode();
            // A null mode here returns from the whole method, so the device and user ID lines
            // below are not drawn either.
            if (mode == null) {
                return;
            }
            float xScale = mode.getXScaleFactor();
            float yScale = mode.getYScaleFactor();
            if (xScale > yScale) {
                xScale = yScale;
            }

            // 计算字体大小
            int stringHeight = 28;
            int textHeight = (int) (stringHeight * xScale);

            // 先显示GPS
            CldLocator.GPSInfo info = CldLocator.getGpsInfo();
            if (info != null) {
                String str = String.format("%s%.02f%s", "GPS速度:", info.dSpeed, "km/h");
                pGrAPI.drawTextW(hVSN, str, iRect, 524428, 0, textHeight, 0);

                // 偏移一个字体的高度
                int offset = textHeight / 2;
                // The next line starts half a text height below the previous box: a text height of
                // 28 * 0.8 = 22 gives an offset of 11, so a box ending at 850 is followed by one
                // spanning 861 to 911.
                iRect.top = (short) (iRect.bottom + offset);
                iRect.bottom = (short) (iRect.top + 50);

                str = String.format("%s%02d%s%02d%s%02d%s", "GPS时间:[", info.time.Hour, ":",
                                info.time.Minute, ":", info.time.Second, "]");
                pGrAPI.drawTextW(hVSN, str, iRect, 524428, 0, textHeight, 0);
            }
        }

        // The ID lines do not depend on EMode; they appear when CldEModeUtil enables phone info
        // and map updates are not cancelled.
        boolean isShowPhoneInfo = CldEModeUtil.ismIsShowPhoneInfo();
        if (isShowPhoneInfo && !HFMapWidget.isCancelUpdate()) {
            long duid = CldKAccountAPI.getInstance().getDuid();
            long kuid = CldKAccountAPI.getInstance().getKuid();
            
            HPIRect iRect = new HPIRect();
            iRect.left = (short) lDestTextX;
            iRect.top = (short) lDestTextY;
            iRect.right = (short) 630;
            iRect.bottom = (short) (iRect.top + 50);

            HFModeWidget mode = HFModesManager.getCurrentMode();
            if (mode == null) {
                return;
            }
            float xScale = mode.getXScaleFactor();
            float yScale = mode.getYScaleFactor();
            if (xScale > yScale) {
                xScale = yScale;
            }

            // 计算字体大小
            int stringHeight = 28;
            int textHeight = (int) (stringHeight * xScale);
            String str = "设备id:" + duid;
            pGrAPI.drawTextW(hVSN, str, iRect, 524428, 0, textHeight, 0);
            
            int offset = textHeight/2;
            iRect.top = (short) (iRect.bottom + offset);
            iRect.bottom = (short) (iRect.top + 50);
            str = "用户id:" + kuid;
            pGrAPI.drawTextW(hVSN, str, iRect, 524428, 0, textHeight, 0);

        }

    }

    /**
     * 显示内存及流量信息
     * 
     */
    public static void drawMemoryInfo(Context context, HPSysEnv sysEnv, int hVSN) {

        boolean showMemoryInfo = CldEModeUtil.isShowMemInfo();
        // Memory and traffic text at y = 600 in two lines, with the same scaling and spacing as
        // drawPhoneInfo.
        if (showMemoryInfo && !HFMapWidget.isCancelUpdate()) {
            HFModeWidget mode = null;
            HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();

            int lDestTextX = 30;
            int lDestTextY = 600;
            HPIRect iRect = new HPIRect();
            iRect.left = (short) lDestTextX;
            iRect.top = (short) lDestTextY;
            iRect.right = (short) 630;
            iRect.bottom = (short) (iRect.top + 50);

            mode = HFModesManager.getCurrentMode();
            // Without a current mode nothing is drawn.
            if (mode == null) {
                return;
            }
            float xScale = mode.getXScaleFactor();
            float yScale = mode.getYScaleFactor();
            if (xScale > yScale) {
                xScale = yScale;
            }

            // 计算字体大小
            int stringHeight = 28;
            int textHeight = (int) (stringHeight * xScale);
            String str = "导航占用内存:" + CldEModeUtil.getNaviUsingMemory();
            str += ", 总流量:" + CldEModeUtil.getNaviUsedFlow();
            pGrAPI.drawTextW(hVSN, str, iRect, 524428, 0, textHeight, 0);

            // 偏移一个字体的高度
            int offset = textHeight / 2;
            iRect.top = (short) (iRect.bottom + offset);
            iRect.bottom = (short) (iRect.top + 50);
            str = "系统剩余内存:" + CldEModeUtil.getUnusedMemory(context);
            str += ", 卡流量:" + CldEModeUtil.getNaviUsedMobileFlow();
            pGrAPI.drawTextW(hVSN, str, iRect, 524428, 0, textHeight, 0);

        }
    }

    /**
     * 显示内测版本
     * 
     */
    public static void drawTestVersion(HPSysEnv sysEnv, int hVSN) {
        boolean isShowPhoneInfo = CldNaviUtil.isTestVerson();
        // Test-build label at fixed coordinates; with no current mode the scale stays 1, so the
        // text height is 32.
        if (isShowPhoneInfo && !HFMapWidget.isCancelUpdate()) {
             HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();

            int lDestTextX = 200;
            int lDestTextY = 825;
            HPIRect iRect = new HPIRect();
            iRect.left = (short) lDestTextX;
            iRect.top = (short) lDestTextY;
            iRect.right = (short) 800;
            iRect.bottom = (short) (iRect.top + 50);

            HFModeWidget mode = HFModesManager.getCurrentMode();
            float xScale = 1.0f;
            float yScale = 1.0f;
            if (mode != null) {
                xScale = mode.getXScaleFactor();
                yScale = mode.getYScaleFactor();
            }
            if (xScale > yScale) {
                xScale = yScale;
            }

            // 计算字体大小
            int stringHeight = 32;
            int textHeight = (int) (stringHeight * xScale);
            pGrAPI.drawTextW(hVSN, CldNaviUtil.getString(R.string.common_test_version), iRect, 983180, 0, textHeight, 0);
        }
    }

    /**
     * 显示剩余长度/总长度（E驾模式下）
     * 
     */
    public static void drawSpeedLimit(HPSysEnv sysEnv, int hVSN) {
        boolean isEMode = CldNvBaseEnv.isEMode();
        // In EMode, and while updates are not cancelled, draws the remaining and total lengths
        // from CldGuideRecord as one text line.
        if (isEMode && !HFMapWidget.isCancelUpdate()) {
            int mRenLen = CldGuideRecord.getInStance().getmRemLength();
            int mTolLen = CldGuideRecord.getInStance().getmTolLength();
            // If either length is 0 the text is skipped.
            if (mRenLen == 0 || mTolLen == 0) {
                return;
            }
            HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();

            int lDestTextX = 300;
            int lDestTextY = 525;
            HPIRect iRect = new HPIRect();
            iRect.left = (short) lDestTextX;
            iRect.top = (short) lDestTextY;
            iRect.right = (short) 900;
            iRect.bottom = (short) (iRect.top + 50);

            HFModeWidget mode = HFModesManager.getCurrentMode();
            float xScale = 1.0f;
            float yScale = 1.0f;
            if (mode != null) {
                xScale = mode.getXScaleFactor();
                yScale = mode.getYScaleFactor();
            }
            if (xScale > yScale) {
                xScale = yScale;
            }

            // 计算字体大小
            int stringHeight = 32;
            int textHeight = (int) (stringHeight * xScale);

            // For example, 1200 and 5000 become "1200m/5000m".
            pGrAPI.drawTextW(hVSN, mRenLen + "m/" + mTolLen + "m", iRect, 983180, 0, textHeight, 0);
        }
    }

    public static Boolean getIsDisplayReportPoi() {
        return isDisplayReportPoi;
    }

    /**
     * Read by drawReportImg at the start of each draw.
     */
    public static void setIsDisplayReportPoi(Boolean isDisplayReportPoi) {
        CldMapSurround.isDisplayReportPoi = isDisplayReportPoi;
    }

    public static Boolean getIsDisplayChildPoi() {
        return isDisplayChildPoi;
    }

    /**
     * Read by drawRoad to decide whether child POI areas follow the roads.
     */
    public static void setIsDisplayChildPoi(Boolean isDisplayChildPoi) {
        CldMapSurround.isDisplayChildPoi = isDisplayChildPoi;
    }

    public static Boolean getIsDisplayNear() {
        return isDisplayNear;
    }

    /**
     * Read by drawNearImg at the start of each draw.
     */
    public static void setIsDisplayNear(Boolean isDisplayNear) {
        CldMapSurround.isDisplayNear = isDisplayNear;
    }

    public static HPWPoint getNear_center_wPoint() {
        return near_center_wPoint;
    }

    /**
     * Stores the given object itself, so drawNearImg sees any later change made to that object's
     * coordinates.
     */
    public static void setNear_center_wPoint(HPWPoint near_center_wPoint) {
        CldMapSurround.near_center_wPoint = near_center_wPoint;
    }

    public static Boolean isDisplayDistrictRange() {
        synchronized (isDisplayDistrictRange) {
            return isDisplayDistrictRange;
        }
    }

    /**
     * Read by drawDistrictRange together with in_pSPoints.
     */
    public static void setDisplayDistrictRange(Boolean isDisplay) {      
        synchronized (isDisplayDistrictRange) {
            isDisplayDistrictRange = isDisplay;
        }
    }

    public static Boolean getIsDisplayRoad() {
        return isDisplayRoad;
    }

    /**
     * When false, drawRoad returns before drawing roads or child areas.
     */
    public static void setIsDisplayRoad(Boolean isDisplayRoad) {
        CldMapSurround.isDisplayRoad = isDisplayRoad;
    }

    public static HPLPoint[] getIn_pSPoints() {
        return in_pSPoints;
    }

    /**
     * drawDistrictRange draws this array as given and holds its lock while drawing.
     */
    public static void setIn_pSPoints(HPLPoint[] in_pSPoints) {
        CldMapSurround.in_pSPoints = in_pSPoints;
    }

    /**
     * 绘制区域范围线
     */
    public static void drawDistrictRange(int hVSN) {
        // A null array returns before the lock is taken, since synchronized needs a non-null
        // object.
        if (in_pSPoints == null) {
            return;
        }
        synchronized (in_pSPoints) {
            HFModeWidget mode = HFModesManager.getCurrentMode();
            if (mode == null) {
                return;
            }
            // Portrait shows the range only in mode A; landscape only in mode B52, and only when
            // the current search result is of location type.
            if (CldModeUtils.isPortraitScreen()) {
                if (!isDisplayDistrictRange || !mode.getName().equals("A")) {
                    return;
                }
                CldLog.p("in_pSPoints.length=" + in_pSPoints.length);
                CldLog.p("hVSN=" + hVSN);
                if (in_pSPoints != null && in_pSPoints.length > 0) {
                    CldMapApi.drawWorldPolyLineOfPng(hVSN, in_pSPoints, in_pSPoints.length, 1849000);
                }
            } else {
                if (!isDisplayDistrictRange || !mode.getName().equals("B52")) {
                    return;
                }
                if (CldPoiSearch.getInstance().getSearchResult().resultType == SearchResultType.RESULT_LOCATION) {
                    if (in_pSPoints != null && in_pSPoints.length > 0) {
                        CldMapApi.drawWorldPolyLineOfPng(hVSN, in_pSPoints, in_pSPoints.length, 1849000);
                    }
                }
            }
        }

    }
    
    /**
     * @param sysEnv
     * 					系统环境
     * @param screenPoints
     * 					屏幕坐标点
     * @param numOfScreenPoint
     * 					点个数
     * @param borderWidth 
     * 					边界宽度
     * @param borderColor 
     * 					边界颜色
     * @param fillColor 
     * 					填充颜色
     * @param texWidth 
     * 					纹理宽度
     * @param texHeight 
     * 					纹理高度
     * @param texFormat 
     * 					纹理格式
     * @param texture 
     * 					纹理数据 
     * @param hVsn
     * 					绘制句柄
     * @return 引擎绘制结果
     */
    protected static int drawPolygon(HPSysEnv sysEnv,HPLPoint[] screenPoints, int numOfScreenPoint, int borderWidth,
    		int borderColor, int fillColor, int texWidth, int texHeight,
    		int texFormat, byte[] texture, int hVsn){
    	// Converts both Android ARGB colors to the engine's byte order before delegating; the
    	// result is whatever the engine's drawPolygon returns.
    	HPGraphicAPI  pGrAPI = sysEnv.getGraphicAPI();
    	int eBorderColor = androidColor2EnginColor(borderColor);
    	int eFillColor = androidColor2EnginColor(fillColor);
    	return pGrAPI.drawPolygon(screenPoints,numOfScreenPoint,borderWidth,eBorderColor, eFillColor, texWidth,
    			texHeight, texFormat, texture, hVsn);
    }
    /**
     * 在世界坐标系中画一个多边形，
     * 并把世界坐标点转换到屏幕坐标点上
     * @param sysEnv
     * 					系统环境
     * @param cldPointsLst
     * 					世界坐标点列表
     * @param numOfScreenPoint
     * 					点个数
     * @param borderWidth 
     * 					边界宽度
     * @param borderColor 
     * 					边界颜色
     * @param fillColor 
     * 					填充颜色
     * @param texWidth 
     * 					纹理宽度
     * @param texHeight 
     * 					纹理高度
     * @param texFormat 
     * 					纹理格式
     * @param texture 
     * 					纹理数据 
     * @param hVSN
     * 					绘制句柄
     * @return 引擎绘制结果，无可绘制点时为-1
     */
    public static int drawWorldPolygon(HPSysEnv sysEnv,ArrayList<HPWPoint> cldPointsLst, int numOfScreenPoint, int borderWidth,
    		int borderColor, int fillColor, int texWidth, int texHeight,
    		int texFormat, byte[] texture, int hVSN){
    	// Stays -1 for a null or empty list; otherwise the engine's result is returned.
    	int ret = -1;
    	if ((null==cldPointsLst)||(cldPointsLst.size()==0)){
    		return ret;
    	}
    	
    	// Projects each world point to screen coordinates for this view and keeps only the first
    	// of exactly equal screen points, comparing with every point kept so far: A, B, A, C keeps
    	// A, B, C.
    	ArrayList<HPPoint> screenPList = new ArrayList<HPPoint>();
    	for (HPWPoint p : cldPointsLst){
    		HPPoint pScreen = new HPPoint();
    		HPMapProjection  mapProjection = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapProjection();  //投影函数
    		mapProjection.worldToWinByVsn(hVSN, p, pScreen);   		
    		if (null!=pScreen){
    			boolean isExit = false;
    			for (HPPoint sp : screenPList){
        			if (pScreen.x==sp.x&&pScreen.y==sp.y){
        				//如果有多个相同的点，忽略
        				isExit = true;
        				break;
        			}
        		}
    			if (false==isExit){
    				//没有多个相同的点才加入
    				screenPList.add(pScreen);
    			}
    		}
    	}
    	//如果屏幕坐标点个数大于0，则尝试绘制
    	int countNum=0;
    	if (screenPList.size()>0){
    		//封闭的环
    		HPLPoint[] screenPointsArr = new HPLPoint[screenPList.size()+1];
    		// The array has one spare slot for a closing point; after the loop i equals the number
    		// of kept points, which is that spare slot's index.
    		int i=0;
    		HPPoint pScreen;
    		for (i=0;i<screenPList.size();++i) {
    			pScreen = screenPList.get(i);
    			screenPointsArr[i]= new HPLPoint();
    			screenPointsArr[i].x = pScreen.x;
    			screenPointsArr[i].y = pScreen.y;
    			countNum++;
    		}
    		//首尾点的x、y均不相同时补上首点
    		if ((screenPointsArr[countNum-1].x!=screenPointsArr[0].x)
    				&&(screenPointsArr[countNum-1].y!=screenPointsArr[0].y))
    		{
    			screenPointsArr[i]= new HPLPoint();
    			screenPointsArr[i].x = screenPointsArr[0].x;
    			screenPointsArr[i].y = screenPointsArr[0].y;
    			countNum++;
    		}
    		CldLog.i("B1", "countNum:"+countNum);
    		for(int mm=0;mm<countNum;mm++){
    			CldLog.i("B1", "x:"+screenPointsArr[mm].x+"y:"+screenPointsArr[mm].y);
    		}
    		// countNum is the number of kept points, plus one when the closing point was appended.
    		ret = drawPolygon(sysEnv,screenPointsArr, countNum, borderWidth,
    			       borderColor, fillColor, texWidth, texHeight, texFormat, texture, hVSN);
    	}
    	return ret;
    }
    /**
     * 绘制道路的polyLine
     * 
     */
    public static void drawRoad(int hVSN) {
        // The whole draw holds the lock of the road shapes map, taken before the isDisplayRoad
        // check.
        synchronized (CldSearchResultUtil.getRoadShapesList()) {
            if (!isDisplayRoad) {
                return;
            }
            HFModeWidget mode = HFModesManager.getCurrentMode();
            if (mode == null) {
                return;
            }

            // Portrait draws in modes B1 and B4 and landscape in B52; both branches then do the
            // same work.
            if (CldModeUtils.isPortraitScreen()) {
                CldLog.d("B", mode.getName());
                if (!mode.getName().equals("B1") && !mode.getName().equals("B4")) {
                    return;
                }
                CldLog.p("hVSN=" + hVSN);
                // Shapes are keyed by the current result index as a string, so index 2 is stored
                // under "2".
                if (CldSearchResultUtil.getRoadShapesList().containsKey(
                        String.valueOf(CldSearchResultUtil.getCurrentIndex()))) {
                    List<List<HPLPoint>> list = CldSearchResultUtil.getRoadShapesList().get(
                            String.valueOf(CldSearchResultUtil.getCurrentIndex()));

                    int size = list.size();
                    int m, count;

                    HPWPoint temp;
                    for (int i = 0; i < size; i++) {
                        if (list.get(i) != null) {
                            count = 0;
                            // Each shape's array is sized for all its points, but only non-null
                            // points with positive x and y are copied, packed at the front; count
                            // tells drawWorldPolyLine how many are valid, so a 5-point shape with
                            // one point at (0, 0) draws 4.
                            HPWPoint[] hwPs = new HPWPoint[list.get(i).size()];
                            for (m = 0; m < list.get(i).size(); m++) {
                                if (list.get(i).get(m) != null && list.get(i).get(m).x > 0
                                        && list.get(i).get(m).y > 0) {
                                    temp = new HPWPoint();
                                    temp.x = list.get(i).get(m).x;
                                    temp.y = list.get(i).get(m).y;
                                    hwPs[count] = temp;
                                    count++;
                                }
                            }
                            CldMapApi.drawWorldPolyLine(CldNvBaseEnv.getHpSysEnv(), hwPs, count,
                                    Color.parseColor("#4b98f8"), 10, hVSN);
                        }
                    }
                }

                // Child areas are drawn only when isDisplayChildPoi is set; this return also ends
                // the method.
                if (!isDisplayChildPoi) {
                    return;
                }

                if (CldSearchResultUtil.getPoiChildsList().containsKey(
                        String.valueOf(CldSearchResultUtil.getCurrentIndex()))) {
                    ArrayList<HPWPoint> childsList = CldSearchResultUtil.getPoiChildsList().get(
                            String.valueOf(CldSearchResultUtil.getCurrentIndex()));

                    if (childsList.size() > 0) {
                        // Alpha 51 of 255 gives a translucent fill with border width 0; the same
                        // points are then drawn again as an image-textured polyline.
                        int color = Color.argb(51, 41, 98, 255);
                        CldMapApi.drawWorldPolygon(CldNvBaseEnv.getHpSysEnv(),
                                childsList, childsList.size(), 0,
                                Color.parseColor("#ffffff"), color, 5, 5, 5, null, hVSN);

                        // A local array, separate from the static field of the same name.
                        HPLPoint[] in_pSPoints;
                        int size = childsList.size();
                        in_pSPoints = new HPLPoint[size];
                        for (int i = 0; i < size; ++i) {
                            in_pSPoints[i] = new HPLPoint();
                            in_pSPoints[i].x = childsList.get(i).x;
                            in_pSPoints[i].y = childsList.get(i).y;
                        }

                        if (in_pSPoints != null && in_pSPoints.length > 0) {
                            CldMapApi.drawWorldPolyLineOfPng(hVSN, in_pSPoints, in_pSPoints.length,
                                    1849000);
                        }
                    }
                }
            } else {
            	// Landscape draws roads and child areas only in mode B52, with the same steps as
            	// the portrait branch.
            	if (!mode.getName().equals("B52")) {
            		return;
            	}
            	CldLog.p("hVSN=" + hVSN);
            	if (CldSearchResultUtil.getRoadShapesList().containsKey(String.valueOf(CldSearchResultUtil.getCurrentIndex()))) {
            		List<List<HPLPoint>> list = CldSearchResultUtil.getRoadShapesList().get(String.valueOf(CldSearchResultUtil.getCurrentIndex()));
            
            		int size = list.size();
            		int m, count;
            		  
            		HPWPoint temp;
           		    for (int i = 0; i < size; i++) {
            			if (list.get(i) != null) {
            				count = 0;
            				HPWPoint[] hwPs = new HPWPoint[list.get(i).size()];
            				for (m = 0; m < list.get(i).size(); m++) {
  	                            if (list.get(i).get(m) != null && list.get(i).get(m).x > 0 && list.get(i).get(m).y > 0) {
  	                                  temp = new HPWPoint();
  	                                  temp.x = list.get(i).get(m).x;
  	                                  temp.y = list.get(i).get(m).y;
  	                                  hwPs[count] = temp;
  	                                  count++;
  	                            }
            				}
            
            				CldMapApi.drawWorldPolyLine(CldNvBaseEnv.getHpSysEnv(), hwPs, count, Color.parseColor("#4b98f8"), 10, hVSN);
            			}
            		}
            	}
            
            	// Same rule as portrait: without isDisplayChildPoi the method ends after the
            	// roads.
            	if (!isDisplayChildPoi) {
            		return;
            	}
            
            	if (CldSearchResultUtil.getPoiChildsList().containsKey(String.valueOf(CldSearchResultUtil.getCurrentIndex()))) {
            		ArrayList<HPWPoint> childsList = CldSearchResultUtil.getPoiChildsList().get(String.valueOf(CldSearchResultUtil.getCurrentIndex()));
                
            		if (childsList.size() > 0) {
            			int color = Color.argb(51, 41, 98, 255);
            			CldMapApi.drawWorldPolygon(CldNvBaseEnv.getHpSysEnv(),
            					childsList, childsList
            					.size(), 0,
            					Color.parseColor("#ffffff"), color, 5, 5, 5, null, hVSN);
            
            			HPLPoint[] in_pSPoints;
            			int size = childsList.size();
            			in_pSPoints = new HPLPoint[size];
            			for (int i = 0; i < size; ++i) {
            				in_pSPoints[i] = new HPLPoint();
            				in_pSPoints[i].x = childsList.get(i).x;
            				in_pSPoints[i].y = childsList.get(i).y;
            			}
            
            			if (in_pSPoints != null && in_pSPoints.length > 0) {
            				CldMapApi.drawWorldPolyLineOfPng(hVSN, in_pSPoints, in_pSPoints.length,
            						1849000);
            			}
            		}
            	}
            }
        }
    }

    /**
     * Null whenever no route is planned or the marker has not been created yet.
     */
    public static MapMarker getStartMarker() {
        return startMarker;
    }

    public static MapMarker getDestinationMarker() {
        return destinationMarker;
    }

    public static MapMarker getPassMarker() {
        return passMarker;
    }

    
    /************************** 地图视图内其他组件 ***********************/
    public static class ScalDrawner implements HFOnWidgetDrawInterface {
        /**
         * Last non-zero bar width, reused while the ratio for the current zoom is still unknown;
         * starts at 0.
         */
        private double lastScalelength=0.0;
        @Override  
        public boolean onDraw(HFBaseWidget widget, Canvas canvas) {
            // Bar width in pixels is the scale value in meters times pixels per meter for this
            // zoom: index 3 (100 m) at 0.4 px/m gives 40 px.
            int scaleIdx = CldMapApi.getZoomLevel();
            // Fills the ratio for the current zoom level if it is still 0.
            CldMapSurround.calScalLen();//计算长度
            HFWidgetBound bound = widget.getBound();
            double scalRatioValue = CldMapSurround.getScaleRatioValue(scaleIdx);
            double width = CldMapSurround.getScaleValue(scaleIdx) * scalRatioValue;

            if((CldMapApi.getMapAngleView() == 3 || 
                CldMapApi.getMapAngleView() == 2) && width < 10){
                // 3D视角下的比例尺宽度（未应用到width）
                double width3d = CldMapSurround.scale3dWidth[scaleIdx] * CldBaseGlobalvas.getInstance().baseScal;
            }            
            // A width near 0 means the ratio is not known yet, so the previous width is used; any
            // other width becomes the new fallback.
            if(Math.abs(width) < (1.e-05)){
                width = lastScalelength;
            }else{
                lastScalelength = width;
            }

            // Widths wider than the widget, or at most 5 px, are replaced by the widget width
            // minus 2; a width of 300 in a 200 px widget becomes 198.
            if (width > bound.getWidth() || width <= 5) {
                width = bound.getWidth() - 2;
            }
            
            // Centers the bar in the widget: widget width 200 and bar width 40 give start 80.
            double start = (bound.getWidth() / 2 - width / 2);
            if (!(start > 0)) {
                //如果比例尺很长，导致起点小于零，那么就设置起点从零开始绘制
                start = 0;
            }

            // White pieces are drawn first, grown by offset pixels on each side, then the same
            // pieces in black on top, leaving a 2-pixel white outline around a black bar.
            int marginBottom = 4;
            int offset = 2;
            
            // 设置画笔
            Paint paint = new Paint();
            paint.setColor(Color.WHITE); // 白色矩形外边
            paint.setStrokeWidth(3);
            //左右边
            RectF rect = new RectF();
            rect = new RectF();
            rect.left = (float) (start) - offset;
            rect.right = (float) start + 2 + offset;
            // The end ticks run from two-thirds of the widget height down to marginBottom above
            // its bottom: height 30 gives 16 to 26 for the black pieces and 14 to 28 for the
            // white.
            rect.top = (float) bound.getHeight() * 2 / 3 - marginBottom - offset;
            rect.bottom = (float) bound.getHeight() - marginBottom + offset;
            canvas.drawRect(rect, paint);
            rect = new RectF();
            rect.left = (float) (start + width - 2) - offset;
            rect.right = (float) (start + width) + offset;
            rect.top = bound.getHeight() * 2 / (float) 3 - marginBottom - offset;
            rect.bottom = (float) (bound.getHeight() - marginBottom + offset);
            canvas.drawRect(rect, paint);
            // 下沿
            rect = new RectF();
            rect.left = (float) (2 + start - offset);
            rect.right = (float) (start + width - 2 + offset);
            // The bottom bar is 2 pixels tall and spans between the two ticks.
            rect.top = (float) (bound.getHeight() - 2 - marginBottom - offset);
            rect.bottom = (float) bound.getHeight() - marginBottom + offset;
            canvas.drawRect(rect, paint);

            
            // 内框
            // 设置画笔
            paint.setColor(Color.BLACK); // 黑色矩形内边
            // 左右框
            rect = new RectF();
            rect.left = (float) (start);
            rect.right = (float) start + 2;
            rect.top = (float) bound.getHeight() * 2 / 3 - marginBottom;
            rect.bottom = (float) bound.getHeight() - marginBottom;
            canvas.drawRect(rect, paint);
            rect = new RectF();
            rect.left = (float) (start + width - 2);
            rect.right = (float) (start + width);
            rect.top = bound.getHeight() * 2 / (float) 3 - marginBottom;
            rect.bottom = (float) (bound.getHeight() - marginBottom);
            canvas.drawRect(rect, paint);
            // 下沿框
            rect = new RectF();
            rect.left = (float) (2 + start);  
            rect.right = (float) (start + width - 2);
            rect.top = (float) (bound.getHeight() - 2 - marginBottom);
            rect.bottom = (float) bound.getHeight() - marginBottom;
            canvas.drawRect(rect, paint);

            // 恢复画笔颜色
            paint.setColor(Color.WHITE);
            return true;
        }
    };
    
   /**
    * @param locAccuracy
    *            定位精度
    * @param scalIndex
    *            比例尺数组下标
    * @return 精度圈半径
    */
    private static float calCarIconRadius(int locAccuracy, int scalIndex) {
        // Fills the cache first, so the ratio is 0 only when the measurement could not be taken.
        calScalLen();
        return (float) (locAccuracy * getScaleRatioValue(scalIndex));
    }
    
    /**
     * 取得比例尺数值文本
     * 
     * @param index
     *            比例尺数组下标
     * @return 比例尺文本
     */
    public static String getScaleText(int index) {
        // Labels for zoom indexes 0 to 16; any other index throws ArrayIndexOutOfBoundsException,
        // as getScaleValue and getScaleRatioValue do.
        String[] scaleStr = { "10m", "25m", "50m", "100m", "200m", "500m", "1km", "2km", "3km", "5km",
                "10km", "20km", "50km", "100km", "200km", "500km", "1000km" };
        return scaleStr[index];
    }

    public static int getScaleValue(int index) {
        // Meters for each zoom index, matching getScaleText: index 6 is 1000, shown as 1km.
        int[] scaleValue = { 10, 25, 50, 100, 200, 500, 1000, 2000, 3000, 5000, 10000, 20000, 50000, 100000, 200000, 500000, 1000000 };
        return scaleValue[index];
    }

     public static double getScaleRatioValue(int index) {
        return scaleRatioValue[index];
    }

    /**
     * 计算屏幕中心左右各200像素两点间的实际距离，得出当前比例尺的屏幕长度与实际距离之比
     * 
     * @return 始终为0
     */
    public static int calScalLen() {
        // Measures only while the cached ratio for this level is 0; once set, the level's value is
        // reused, as no other code in this class writes the array.
        int index = CldMapApi.getZoomLevel();
        if (Math.abs(getScaleRatioValue(index)) < 1.e-05) {
            // Projects the map center to screen, takes the points 200 px to its left and right,
            // and converts both back to world coordinates.
            HPWPoint wPoint = CldMapApi.getMapCenter();
            HPPoint carPoint = CldCoordUtil.world2Screen(wPoint.x, wPoint.y);
            if (carPoint != null) {
                wPoint = CldCoordUtil.screen2World(carPoint.x - 200, carPoint.y);
                HPPoint carPoint2 = new HPPoint();
                carPoint2.setXY(carPoint.x + 200, carPoint.y);
                HPWPoint wPoint2 = CldCoordUtil.screen2World(carPoint2.x, carPoint2.y);
                if (wPoint2 != null) {
                    // 计算比例尺长度，并算出和实际距离比
                    HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
                    float distance = (float) mathAPI.getLengthByMeter((int) wPoint.x, (int) wPoint.y,
                            (int) wPoint2.x, (int) wPoint2.y);
                    // 400 screen pixels over the measured meters: 1000 m gives 0.4 px/m.
                    scaleRatioValue[index] = 400.0 / distance;
                }
            }
        }
        // The ratio is stored as a side effect; the return value is always 0.
        return 0;
    }

    /**
     * 绘制比例尺
     */
    public static void drawScal() {
        HFModeWidget pobjMode = HFModesManager.getCurrentMode();
        // Outside map modes nothing here runs, including the KClan and zoom-button updates.
        if (!CldModeUtils.isMapMode(pobjMode)) {
            return;
        }
        final HFLabelWidget scallbl = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_LBL_SCAL);
        if (scallbl != null) {
            int mapScalLevel = CldMapApi.getZoomLevel();
            scallbl.setText(getScaleText(mapScalLevel));
            // Widens the label's layout width to the measured text width when the text would not
            // fit, for example going from 10m to 1000km.
            if (scallbl.getObject() != null
                    && scallbl.getObject().getLayoutParams().width < (int) ((TextView) scallbl.getObject()).getPaint()
                            .measureText(getScaleText(mapScalLevel))) {
                LayoutParams pm = (LayoutParams) ((TextView) scallbl.getObject()).getLayoutParams();
                pm.width = (int) ((TextView) scallbl.getObject()).getPaint().measureText(getScaleText(mapScalLevel));
                scallbl.getObject().setLayoutParams(pm);
            }

            // White text for render mode 2 during navigation or simulated navigation, black
            // otherwise.
            if (CldMapSetting.getMapRenderMode() == 2
                    && (CldGuide.isInNaviStatus() || CldGuide.isInNaviEmuStatus())) {
                ((TextView) scallbl.getObject()).setTextColor(Color.WHITE);
            } else {
                ((TextView) scallbl.getObject()).setTextColor(Color.BLACK);
            }
            HFImageWidget imgScale = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_IMG_SCAL);
            imgScale.getObject().postInvalidate(); // 刷新比例尺时，背景颜色和字体颜色都同时刷新
            scallbl.getObject().postInvalidate();

        }
        CldKclanUtil.showOrHideKClan();
        // 放大缩小按钮状态控制
        updateScalBtnStatus(pobjMode);
    }

    
    private static void updateScalBtnStatus(HFModeWidget pobjMode) {
        // Both buttons must be found; at maximum scale zoom-in is disabled, at minimum scale
        // zoom-out, otherwise both are enabled.
        HFButtonWidget zoomIn = (HFButtonWidget) CldModeUtils.findWidgetById(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_BTN_MAPZOOMIN);
        HFButtonWidget zoomOut = (HFButtonWidget) CldModeUtils.findWidgetById(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_BTN_MAPZOOMout);
        if (zoomIn != null && zoomOut != null) {
            if (CldMapApi.isMaxScal()) {
                zoomIn.setEnabled(false);
                zoomOut.setEnabled(true);
            } else if (CldMapApi.isMinScal()) {
                zoomIn.setEnabled(true);
                zoomOut.setEnabled(false);
            } else {
                zoomIn.setEnabled(true);
                zoomOut.setEnabled(true);
            }
        }
    }
    
    private static int androidColor2EnginColor(int androidColor) {
    	int a,r,g,b;
    	int enginColor;
    	
    	// Swaps red and blue: Android ARGB 0xFF112233 becomes 0xFF332211. For alpha 0x80 and above
    	// the shift sign-extends a to a negative value, but a << 24 drops the extra bits, so the
    	// alpha byte comes back unchanged.
    	a = (androidColor & 0xff000000) >> 24;
    	r = (androidColor & 0xff0000) >> 16;
    	g = (androidColor & 0xff00) >> 8;
    	b = androidColor & 0xff;
    	
    	// As a further example, Color.argb(51, 41, 98, 255), which is 0x332962FF, becomes
    	// 0x33FF6229.
    	enginColor = a << 24 | b << 16 | g << 8 | r;
    	return enginColor;
    }
}
