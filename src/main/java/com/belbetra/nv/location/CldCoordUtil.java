/*
 * Static conversions between the engine's world coordinates and screen points, K codes, and WGS84,
 * GCJ02 or BD09 degrees. Screen conversions go through the map view, or through the projection for
 * a given view handle. The geodetic conversions all funnel into wgs84ToCLD, which hands WGS84 in
 * arc-milliseconds to the engine. BD09 first becomes GCJ02, and GCJ02 becomes approximate WGS84.
 */
package com.belbetra.nv.location;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPLocAPI;
import hmi.packages.HPOSEXAPI;

/**
 * 坐标换算：世界坐标与屏幕坐标、K码、WGS84/GCJ02/BD09 到世界坐标
 */
public class CldCoordUtil {


    /** 世界坐标对应的屏幕点，不在屏幕内返回 null */
    public static HPPoint world2Screen(long x, long y) {
        HPWPoint w = new HPWPoint();
        w.x = x;
        w.y = y;
        HPPoint p = new HPPoint();
        CldNvBaseEnv.getHpSysEnv().getMapView().worldToScreen(w, p);
        return isInScreen(p) ? p : null;
    }

    /** isCheckScreen 为 true 时，不在屏幕内返回 null */
    public static HPPoint world2ScreenByVsn(int hVSN, HPWPoint w, boolean isCheckScreen) {
        if (w == null) {
            return null;
        }
        HPPoint p = new HPPoint();
        CldNvBaseEnv.getHpSysEnv().getGlobalVars().getMapProjection().worldToWinByVsn(hVSN, w, p);
        // With isCheckScreen false the projected point is returned even when it is off screen.
        return !isCheckScreen || isInScreen(p) ? p : null;
    }

    public static HPWPoint screen2World(int x, int y) {
        HPWPoint w = new HPWPoint();
        CldNvBaseEnv.getHpSysEnv().getMapView().screenToWorld(x, y, w);
        return w;
    }

    private static boolean isInScreen(HPPoint p) {
        HPOSEXAPI os = CldNvBaseEnv.getHpSysEnv().getOSEXAPI();
        // Bounds are inclusive, so on a 1080-wide screen x = 1080 still counts as inside.
        return p.x >= 0 && p.y >= 0 && p.x <= os.getScreenWidth() && p.y <= os.getScreenHeight();
    }

    public static String cldToKCode(HPWPoint p) {
        return CldNvBaseEnv.getHpSysEnv().getCommonAPI().worldToKCode(p);
    }

    public static HPWPoint kcodeToCLD(String kcode) {
        return CldNvBaseEnv.getHpSysEnv().getCommonAPI().kCodeToWorld(kcode);
    }

    /** 度为单位的 WGS84 经纬度和高度，经引擎换算为世界坐标 */
    public static HPWPoint wgs84ToCLD(double lat, double lon, double height) {
        HPLocAPI.HPLocGpsData gps = new HPLocAPI.HPLocGpsData();
        // Degrees become milliseconds of arc: longitude 116.5 gives 419,400,000, which fits in an
        // int for any valid longitude. The original and working fields start equal before the
        // engine converts them in place.
        gps.X = gps.OriginX = (int) (3600.0 * lon * 1000);
        gps.Y = gps.OriginY = (int) (3600.0 * lat * 1000);
        // Negative heights are clamped to 0.
        gps.Z = gps.OriginZ = (int) Math.max(0, height);
        CldNvBaseEnv.getHpSysEnv().getCommonAPI().convertWGS84Coords(gps);
        HPWPoint p = new HPWPoint();
        p.x = gps.X;
        p.y = gps.Y;
        return p;
    }

    /** GCJ02 经纬度（度），先纠偏回 WGS84 */
    public static HPWPoint gcjToCLD(LatLng gcj) {
        double[] d = gcjOffset(gcj.latitude, gcj.longitude);
        // The offset is evaluated at the GCJ point itself rather than at the unknown WGS84 point,
        // so this is a one-step approximation of the inverse. Height is passed as 0.
        return wgs84ToCLD(gcj.latitude - d[0], gcj.longitude - d[1], 0);
    }

    /** BD09 经纬度（度），先转为 GCJ02 */
    public static HPWPoint baiduToCLD(double lat, double lon) {
        // Removes the BD09 shift of 0.0065 in longitude and 0.006 in latitude, then applies a
        // small radius and angle correction to give GCJ02 degrees.
        double x = lon - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000 / 180);
        double t = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000 / 180);
        LatLng gcj = new LatLng();
        gcj.latitude = z * Math.sin(t);
        gcj.longitude = z * Math.cos(t);
        return gcjToCLD(gcj);
    }

    /** GCJ02 相对 WGS84 的偏移（纬度、经度，度） */
    private static double[] gcjOffset(double lat, double lon) {
        double a = 6378245.0, ee = 0.00669342162296594323;
        // The polynomial and sine terms are taken relative to longitude 105 and latitude 35 and
        // come out in metre-like units.
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                + 0.2 * Math.sqrt(Math.abs(x));
        dLat += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLat += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        dLat += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        dLon += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLon += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        dLon += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double rad = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(rad) * Math.sin(rad);
        double sqrtMagic = Math.sqrt(magic);
        // Converts the metre offsets to degrees. Latitude uses the ellipsoid's meridian radius of
        // curvature; longitude uses the parallel radius times cos latitude.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(rad) * Math.PI);
        return new double[] {dLat, dLon};
    }
}
