/*
 * Static facade over the engine map view. It covers centre and cursor mode, scale levels and view
 * mode. It fits a set of world points, or the planned route, into a screen area. It also draws
 * images, text, lines and polygons onto a view handle. Scale fitting tries levels on the live map
 * view and restores the old level afterwards. Several display settings are only kept in static
 * fields here. showWholeRoute and cancelWholeRoute share the whole-route flag.
 */
package com.belbetra.nv.map;

import android.graphics.drawable.Drawable;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.assist.CldMap3DRoadDispalyType;
import com.belbetra.nv.map.assist.CldMapSkin;
import com.belbetra.nv.route.CldRoute;

import hmi.facades.HWDrawableLauncher;
import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapProjection;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPIRect;
import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPDefine.HPSize;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPOSEXAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 地图操作接口：中心、比例尺、视角、全程显示及地图上的绘制
 */
public class CldMapApi {
    /** 比例尺级别 0（最详细）到 MAX_ZOOM_LEVEL */
    public static final int MAX_ZOOM_LEVEL = 16;
    private static final int MAX_LOOKDOWN_ANGLE = 60;

    public static boolean isMapViewCreated = false;
    private static boolean mIsWholeRoute = false;
    /** 地图显示状态：俯视角、建筑、3D路名、地铁面、立交放大图、皮肤 */
    private static int mLookDownAngle = 0;
    private static int mBuildShowMode = 3;
    private static CldMap3DRoadDispalyType m3DRoadNameType = CldMap3DRoadDispalyType.NORMAL;
    private static int mMTRSurfaceShowType = 0;
    private static boolean mSugRouteOverpassJV = false;
    private static CldMapSkin mSkin = CldMapSkin.SKIN_NORMAL;
    /**
     * Image sizes are cached by id; callers fill and read the cache, and nothing here evicts
     * entries.
     */
    private static final HashMap<Integer, HPSize> mPicCache = new HashMap<Integer, HPSize>();

    /** 切换地图皮肤失败 */
    public static class MapSymbolChangeException extends Exception {
        public MapSymbolChangeException(String msg) {
            super(msg);
        }
    }

    private static HPMapView getMapView() {
        return CldNvBaseEnv.getHpSysEnv().getMapView();
    }

    private static HPMapAPI.HPMapUserSettings getUserSettings() {
        // Settings are read fresh from the engine each time, so each setter changes one field and
        // writes the rest back unchanged.
        HPMapAPI.HPMapUserSettings us = new HPMapAPI.HPMapUserSettings();
        getMapView().getUserSettings(us);
        return us;
    }

    private static int setUserSettings(HPMapAPI.HPMapUserSettings us) {
        return getMapView().setUserSettings(us);
    }

    /**
     * Uses whichever cursor mode is current, while getNMapCenter and getBMapCenter fix the mode at
     * 0 and 1.
     */
    public static HPWPoint getMapCenter() {
        return getCenter(getMapCursorMode());
    }

    public static HPWPoint getNMapCenter() {
        return getCenter(0);
    }

    public static HPWPoint getBMapCenter() {
        return getCenter(1);
    }

    private static HPWPoint getCenter(int mode) {
        HPWPoint p = new HPWPoint();
        getMapView().getCenter(mode, p);
        return p;
    }

    public static void setMapCenter(HPWPoint p) {
        getMapView().setCenter(getMapCursorMode(), p);
    }

    public static void setNMapCenter(HPWPoint p) {
        getMapView().setCenter(0, p);
    }

    public static void setBMapCenter(HPWPoint p) {
        getMapView().setCenter(1, p);
    }

    public static int getMapCursorMode() {
        return getMapView().getCursorMode();
    }

    public static void setMapCursorMode(int mode) {
        getMapView().setCursorMode(mode);
    }

    public static int getZoomLevel() {
        return getMapView().getScaleIndex();
    }

    public static void setZoomLevel(int level) {
        // Out-of-range levels are clamped, so -2 becomes 0 and 20 becomes 16.
        getMapView().setScaleIndex(Math.max(0, Math.min(MAX_ZOOM_LEVEL, level)));
    }

    public static boolean isMaxScal() {
        // Level 0 is the most detailed, so this test is level <= 0 and isMinScal tests level >=
        // 16.
        return getZoomLevel() <= 0;
    }

    public static boolean isMinScal() {
        return getZoomLevel() >= MAX_ZOOM_LEVEL;
    }

    /** 0 2D北朝上 1 2D车头朝上 2 3D车头朝上 3 3D北朝上 */
    public static int getMapAngleView() {
        return getUserSettings().eViewMode;
    }

    public static void setMapAngleView(int mode) {
        HPMapAPI.HPMapUserSettings us = getUserSettings();
        us.eViewMode = mode;
        setUserSettings(us);
    }

    public static int getMapLookDownAngle() {
        return mLookDownAngle;
    }

    public static void setMapLookDownAngle(int angle) {
        // Clamped to 0..60 and only stored; nothing in this class passes it to the engine.
        mLookDownAngle = Math.max(0, Math.min(MAX_LOOKDOWN_ANGLE, angle));
    }

    public static int getMaxLookdownAngle() {
        return MAX_LOOKDOWN_ANGLE;
    }

    public static int getMapRotationAngle() {
        return getMapView().getRotationAngle();
    }

    public static void setCarDir(int dir) {
        HPMapAPI.HPMapUserSettings us = getUserSettings();
        // The direction is narrowed to short.
        us.b9Direction = (short) dir;
        setUserSettings(us);
    }

    /** 1 导航中 2 3D 3 2D */
    public static int setBuildShowMode(int mode) {
        mBuildShowMode = mode;
        return 0;
    }

    public static void set3DRoadnameDisplayType(CldMap3DRoadDispalyType type) {
        m3DRoadNameType = type;
    }

    public static void setMapMTRSerfaceShowType(int type) {
        mMTRSurfaceShowType = type;
    }

    public static void setSugRouteOverpassJVIsEnabled(boolean enabled) {
        mSugRouteOverpassJV = enabled;
    }

    public static int switchMapSymbol(CldMapSkin skin) throws MapSymbolChangeException {
        // A null skin throws; any other skin is stored and 0 is returned.
        if (skin == null) {
            throw new MapSymbolChangeException("no map skin");
        }
        mSkin = skin;
        return 0;
    }

    /** 屏幕矩形对应的世界坐标范围：[0] 左下 [1] 右上 */
    public static HPWPoint[] getWinWorldRect(long left, long top, long right, long bottom) {
        // All four corners are converted because a rotated map makes the screen rectangle's world
        // footprint tilted. The result is its bounding box, min first, then max.
        int[][] corners = {{(int) left, (int) top}, {(int) right, (int) top},
                {(int) left, (int) bottom}, {(int) right, (int) bottom}};
        HPWPoint min = null, max = null;
        for (int[] c : corners) {
            HPWPoint w = CldCoordUtil.screen2World(c[0], c[1]);
            // The first corner seeds both min and max.
            if (min == null) {
                min = new HPWPoint();
                max = new HPWPoint();
                min.x = max.x = w.x;
                min.y = max.y = w.y;
            }
            min.x = Math.min(min.x, w.x);
            min.y = Math.min(min.y, w.y);
            max.x = Math.max(max.x, w.x);
            max.y = Math.max(max.y, w.y);
        }
        return new HPWPoint[] {min, max};
    }

    /** 能在 width x height（各边留 margin 像素）中显示整个范围的最详细级别 */
    public static int getProperScal(long minX, long maxX, long minY, long maxY, int width,
            int height, int margin) {
        HPMapView mapView = getMapView();
        // The live scale is changed while probing and restored before returning.
        int old = mapView.getScaleIndex();
        // Margins come off both sides, so 800 px with margin 8 leaves 784 px. A non-positive
        // result becomes 1.
        int w = Math.max(1, width - 2 * margin);
        int h = Math.max(1, height - 2 * margin);
        int level = MAX_ZOOM_LEVEL;
        // Levels run from most detailed to coarsest. The first level whose w by h pixel window
        // covers both extents wins, and 16 is returned if none does.
        for (int i = 0; i <= MAX_ZOOM_LEVEL; i++) {
            mapView.setScaleIndex(i);
            HPWPoint p0 = CldCoordUtil.screen2World(0, 0);
            HPWPoint p1 = CldCoordUtil.screen2World(w, h);
            if (Math.abs(p1.x - p0.x) >= maxX - minX && Math.abs(p1.y - p0.y) >= maxY - minY) {
                level = i;
                break;
            }
        }
        mapView.setScaleIndex(old);
        return level;
    }

    public static void zoomProperScal(long minX, long maxX, long minY, long maxY, int width,
            int height, boolean isSetCenter, int margin) {
        zoomProperScal(minX, maxX, minY, maxY, width, height, isSetCenter, margin, MAX_ZOOM_LEVEL);
    }

    /** maxLevel：最粗不超过的级别 */
    public static void zoomProperScal(long minX, long maxX, long minY, long maxY, int width,
            int height, boolean isSetCenter, int margin, int maxLevel) {
        // maxLevel caps the coarseness, so a fitted 12 with maxLevel 10 gives 10.
        setZoomLevel(Math.min(maxLevel, getProperScal(minX, maxX, minY, maxY, width, height, margin)));
        if (isSetCenter) {
            HPWPoint c = new HPWPoint();
            // The centre is the range midpoint and is set through cursor mode 1.
            c.x = (minX + maxX) / 2;
            c.y = (minY + maxY) / 2;
            setBMapCenter(c);
        }
    }

    public static void zoomProperScal(List<HPWPoint> points, int width, int height,
            boolean isSetCenter, int margin) {
        // An empty or null list changes nothing.
        long[] b = getBound(points);
        if (b != null) {
            zoomProperScal(b[0], b[1], b[2], b[3], width, height, isSetCenter, margin);
        }
    }

    /** 只调比例尺，范围中心写入 outCenter */
    public static void zoomProperScal(List<HPWPoint> points, HPWPoint outCenter, int width,
            int height) {
        long[] b = getBound(points);
        if (b != null) {
            // The centre is left alone and reported through outCenter instead, with margin 0.
            zoomProperScal(b[0], b[1], b[2], b[3], width, height, false, 0);
            outCenter.x = (b[0] + b[1]) / 2;
            outCenter.y = (b[2] + b[3]) / 2;
        }
    }

    private static long[] getBound(List<HPWPoint> points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        // The order is minX, maxX, minY, maxY, seeded with extremes so the first point sets all
        // four.
        long[] b = {Long.MAX_VALUE, Long.MIN_VALUE, Long.MAX_VALUE, Long.MIN_VALUE};
        for (HPWPoint p : points) {
            b[0] = Math.min(b[0], p.x);
            b[1] = Math.max(b[1], p.x);
            b[2] = Math.min(b[2], p.y);
            b[3] = Math.max(b[3], p.y);
        }
        return b;
    }

    public static boolean isWholeRoute() {
        return mIsWholeRoute;
    }

    /** 退出全程显示；原来在全程显示时返回 true */
    public static boolean cancelWholeRoute() {
        // Only clears the flag; the map keeps its current scale and centre.
        boolean was = mIsWholeRoute;
        mIsWholeRoute = false;
        return was;
    }

    public static boolean showWholeRoute() {
        HPOSEXAPI os = CldNvBaseEnv.getHpSysEnv().getOSEXAPI();
        return showWholeRoute(0, 0, os.getScreenWidth(), os.getScreenHeight());
    }

    /** 以浏览模式把规划路线（起点、途经点、终点）放进屏幕上给定的矩形里显示 */
    public static boolean showWholeRoute(int left, int top, int width, int height) {
        // Without a planned route nothing changes and false is returned.
        if (!CldRoute.isPlannedRoute()) {
            return false;
        }
        List<HPWPoint> pts = new ArrayList<HPWPoint>();
        pts.add(CldRoute.getStart().getPoint());
        for (int i = 0; i < CldRoute.getNumOfPass(); i++) {
            pts.add(CldRoute.getPass(i).getPoint());
        }
        pts.add(CldRoute.getDestination().getPoint());
        long[] b = getBound(pts);
        // Cursor mode 1 is set first, so the mode-1 centre written by the fit and by the shift is
        // the one in use.
        setMapCursorMode(1);
        // The fit uses the rectangle's size with an 8 px margin but centres the route on the whole
        // screen.
        zoomProperScal(b[0], b[1], b[2], b[3], width, height, true, 8);
        // 把范围中心移到矩形中心
        HPOSEXAPI os = CldNvBaseEnv.getHpSysEnv().getOSEXAPI();
        HPWPoint screenCenter = CldCoordUtil.screen2World(os.getScreenWidth() / 2,
                os.getScreenHeight() / 2);
        HPWPoint rectCenter = CldCoordUtil.screen2World(left + width / 2, top + height / 2);
        HPWPoint c = getBMapCenter();
        // Adding the world offset between screen centre and rectangle centre moves the route
        // centre onto the rectangle centre. For example, a left-half rectangle on a 1080 px screen
        // needs a 270 px shift.
        c.x += screenCenter.x - rectCenter.x;
        c.y += screenCenter.y - rectCenter.y;
        setBMapCenter(c);
        mIsWholeRoute = true;
        return true;
    }

    public static HPSize getEnginePicCache(int imageId) {
        return mPicCache.get(imageId);
    }

    public static void setEnginePicCache(int imageId, HPSize size) {
        mPicCache.put(imageId, size);
    }

    public static HPSize getImageSize(int hVSN, int imageId) {
        HWPicresAPI picres = (HWPicresAPI) CldNvBaseEnv.getHpSysEnv().getPicresAPI();
        HWPicresAPI.HWPRImage img = picres.getImageInfoByUId(imageId);
        // Returns null when the picture resource has no image with that id.
        return img == null ? null : new HPSize(img.getWidth(), img.getHeight());
    }

    public static Drawable getPicDrawable(int imageId) {
        HWDrawableLauncher launcher = (HWDrawableLauncher) CldNvBaseEnv.getHpSysEnv()
                .getDrawableLauncher();
        // Null when no drawable launcher is available.
        return launcher == null ? null : launcher.SearchBitmapOffset(imageId);
    }

    public static int drawPng(HPSysEnv sysEnv, int imageId, int x, int y, int align, int hVSN,
            float scal) {
        // Uses the same scale on both axes.
        return drawPng(sysEnv, imageId, x, y, align, hVSN, scal, scal);
    }

    public static int drawPng(HPSysEnv sysEnv, int imageId, int x, int y, int align, int hVSN,
            float scalX, float scalY) {
        return sysEnv.getGraphicAPI().drawImage(hVSN, imageId, x, y, align, scalX, scalY);
    }

    public static int drawText(int hVSN, String text, HPIRect rect, int color, int bgColor,
            int height, int align) {
        return CldNvBaseEnv.getHpSysEnv().getGraphicAPI().drawTextW(hVSN, text, rect,
                toEngineColor(color), bgColor, height, align);
    }

    /** 沿屏幕折线的每个顶点贴图 */
    public static int drawPolyLineofPng(int hVSN, HPLPoint[] points, int num, int imageId) {
        HPGraphicAPI gr = CldNvBaseEnv.getHpSysEnv().getGraphicAPI();
        // Draws one image per vertex, not along segments, for at most min(num, array length)
        // points, passing align 32 and scale 1.
        for (int i = 0; i < num && i < points.length; i++) {
            gr.drawImage(hVSN, imageId, (int) points[i].x, (int) points[i].y, 32, 1, 1);
        }
        return 0;
    }

    public static int drawWorldPolyLineOfPng(int hVSN, HPLPoint[] points, int num, int imageId) {
        return drawPolyLineofPng(hVSN, points, num, imageId);
    }

    public static int drawWorldPolyLineOfPng(int hVSN, HPWPoint[] points, int num, int imageId) {
        // World points are projected with the view handle first.
        return drawPolyLineofPng(hVSN, toScreen(hVSN, points, num), num, imageId);
    }

    public static int drawWorldPolyLine(HPSysEnv sysEnv, HPWPoint[] points, int num, int color,
            int width, int hVSN) {
        HPLPoint[] s = toScreen(hVSN, points, num);
        HPGraphicAPI gr = sysEnv.getGraphicAPI();
        // Joins consecutive projected points, so fewer than two points draw nothing.
        for (int i = 1; i < s.length; i++) {
            gr.drawLine(s[i - 1], s[i], toEngineColor(color), 0, width, 0, hVSN);
        }
        return 0;
    }

    public static int drawWorldPolygon(HPSysEnv sysEnv, ArrayList<HPWPoint> points, int num,
            int borderWidth, int borderColor, int fillColor, int texWidth, int texHeight,
            int texFormat, byte[] texture, int hVSN) {
        // Only the first num points, capped at the list size, are projected, and the projected
        // count is passed on.
        HPLPoint[] s = toScreen(hVSN, points.toArray(new HPWPoint[0]), num);
        return sysEnv.getGraphicAPI().drawPolygon(s, s.length, borderWidth,
                toEngineColor(borderColor), toEngineColor(fillColor), texWidth, texHeight,
                texFormat, texture, hVSN);
    }

    private static HPLPoint[] toScreen(int hVSN, HPWPoint[] points, int num) {
        HPMapProjection proj = CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapProjection();
        // The count is the smaller of num and the array length.
        int n = Math.min(num, points.length);
        HPLPoint[] out = new HPLPoint[n];
        for (int i = 0; i < n; i++) {
            HPPoint sp = new HPPoint();
            proj.worldToWinByVsn(hVSN, points[i], sp);
            out[i] = new HPLPoint();
            out[i].x = sp.x;
            out[i].y = sp.y;
        }
        return out;
    }

    /** Android ARGB 转为引擎的 ABGR */
    private static int toEngineColor(int c) {
        // Swaps the red and blue bytes and keeps alpha and green, so 0xFF112233 becomes
        // 0xFF332211.
        return (c & 0xff000000) | ((c & 0xff) << 16) | (c & 0xff00) | ((c >> 16) & 0xff);
    }
}
