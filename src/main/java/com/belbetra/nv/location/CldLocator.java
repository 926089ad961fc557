/*
 * Static hub for location fixes; device callbacks and the GPS emulator both end in onFix. onFix
 * converts WGS84 degrees to world coordinates and pushes them to the engine. It records fix state,
 * speed history and district, then posts the listener callbacks to the main thread. onFix and many
 * getters are synchronized on the class. start must be called with a Context before device fixes
 * arrive, and stop clears only the fix flag.
 */
package com.belbetra.nv.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belbetra.location.CldLocationManager;
import com.belbetra.location.ICldLocationChangeListener;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.ols.env.base.CldOlsEnv;

import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;
import hmi.packages.HPPOISearchAPI;

import java.util.Calendar;

/**
 * 定位：把 GPS/网络定位（或 GPS 模拟器回放）的位置送入内核，记录 GPS 信息，并通知应用
 */
public class CldLocator {
    private static final int AVG_COUNT = 10;
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private static ILocatorListener mListener;
    private static boolean mHasFix = false;
    private static int mFixType = 0;
    private static HPDefine.HPWPoint mLocationPos;
    private static GPSPosInfo mGpsPos;
    private static double mLat, mLon;
    private static int mSatNum = 0;
    /**
     * Ring buffer of the last AVG_COUNT speeds in km/h; mSpeedCount, which only grows, picks the
     * slot.
     */
    private static final double[] mSpeeds = new double[AVG_COUNT];
    private static int mSpeedCount = 0;
    /**
     * 0 means no district is known yet; a failed lookup never overwrites a known one.
     */
    private static int mDistrictId = 0;

    /** GPS 信息：速度和平均速度 km/h，卫星数，定位时间 */
    public static class GPSInfo {
        public double dSpeed;
        public double dAvgSpeed;
        public int iSatNum;
        public HPDefine.HPSysTime time;
    }

    /** GPS 位置：世界坐标、高度（米）和当时的 GPS 信息 */
    public static class GPSPosInfo {
        public int x;
        public int y;
        public int z;
        public GPSInfo gpsInfo;
    }

    private static final ICldLocationChangeListener mGpsListener = new ICldLocationChangeListener() {
        public void onLocationChange(int type, double lat, double lon, int accuracy,
                double altitude, float bearing, long time, float speed) {
            onFix(type, lat, lon, accuracy, altitude, bearing, time, speed);
        }

        public void onSatelliteStatusChange(int svCount, int[] prns, float[] snrs, float[] elev,
                float[] azim) {
            // The satellite count is updated on its own and copied into the next fix's info.
            mSatNum = svCount;
        }
    };

    public static void setLocatorListener(ILocatorListener listener) {
        mListener = listener;
    }

    public static void start(Context ctx) {
        CldLocationManager mgr = CldLocationManager.getInstance();
        mgr.setLocUrl("http://" + CldOlsEnv.getInstance().getSvrAddress() + "/loc");
        mgr.setContext(ctx);
        mgr.setLocationListener(mGpsListener);
        mgr.startLocation();
    }

    public static void stop() {
        CldLocationManager.getInstance().stopLocation();
        // Only the flag is cleared, so validity checks fail while the last position, speeds and
        // district stay.
        mHasFix = false;
    }

    /**
     * 一次定位（type 1 GPS，2 网络），经纬度为 WGS84 度，速度米/秒，方向为顺时针自北的角度
     */
    static synchronized void onFix(int type, double lat, double lon, final int accuracy,
            double altitude, final float bearing, final long time, float speed) {
        HPDefine.HPWPoint pos = CldCoordUtil.wgs84ToCLD(lat, lon, altitude);
        // The engine takes the heading rounded to whole degrees, so 89.6 becomes 90.
        CldNvBaseEnv.getHpSysEnv().getLocAPI().setPosition(pos, Math.round(bearing));
        mHasFix = true;
        mFixType = type;
        mLat = lat;
        mLon = lon;
        mLocationPos = pos;
        double kmh = speed * 3.6;
        // After 12 fixes the 13th lands in slot 2 and overwrites the oldest kept speed, the 3rd
        // fix's.
        mSpeeds[mSpeedCount % AVG_COUNT] = kmh;
        mSpeedCount++;
        GPSPosInfo gps = new GPSPosInfo();
        gps.x = (int) pos.x;
        gps.y = (int) pos.y;
        gps.z = (int) Math.round(altitude);
        gps.gpsInfo = new GPSInfo();
        gps.gpsInfo.dSpeed = kmh;
        // The average already includes this fix's speed.
        gps.gpsInfo.dAvgSpeed = getGpsAvgSpeed();
        gps.gpsInfo.iSatNum = mSatNum;
        // Times of 0 or less fall back to the current clock.
        gps.gpsInfo.time = toSysTime(time > 0 ? time : System.currentTimeMillis());
        mGpsPos = gps;
        if (CldGuide.isInNaviStatus()) {
            // Drive statistics receive fixes only while navigating.
            CldDriveAchievement.getInstance().onLocation(pos, kmh, time);
        }
        final int district = queryDistrict(pos);
        // A change is reported only for a found district that differs from the stored one. The
        // first found district therefore counts as a change when none was stored before.
        final boolean districtChanged = district > 0 && district != mDistrictId;
        if (district > 0) {
            mDistrictId = district;
        }
        // The listener is captured now, so the posted task uses the listener set at fix time. Both
        // callbacks run on the main thread, the district change first.
        final ILocatorListener l = mListener;
        if (l != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (districtChanged) {
                        l.onLocDistrictChange(district, getDistrictName(district));
                    }
                    l.onLocChange(accuracy, time, bearing);
                }
            });
        }
    }

    private static int queryDistrict(HPDefine.HPWPoint pos) {
        HPDefine.HPLongResult r = new HPDefine.HPLongResult();
        int ret = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().getDistrictIDByCoord(pos, 20, r);
        // Returns 0 when the engine lookup fails.
        return ret == 0 ? r.getData() : 0;
    }

    private static String getDistrictName(int districtId) {
        HPPOISearchAPI.HPPSDistrictInfo info = new HPPOISearchAPI.HPPSDistrictInfo();
        CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().getDistrictInfo(districtId, info, null);
        return info.Name;
    }

    private static HPDefine.HPSysTime toSysTime(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        HPDefine.HPSysTime t = new HPDefine.HPSysTime();
        t.Year = c.get(Calendar.YEAR);
        // Calendar months start at 0 and days of week start at 1 for Sunday, so both are shifted
        // and Sunday becomes 0.
        t.Month = c.get(Calendar.MONTH) + 1;
        t.Day = c.get(Calendar.DAY_OF_MONTH);
        t.DayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        t.Hour = c.get(Calendar.HOUR_OF_DAY);
        t.Minute = c.get(Calendar.MINUTE);
        t.Second = c.get(Calendar.SECOND);
        return t;
    }

    public static boolean isLocationValid() {
        return mHasFix;
    }

    public static boolean isGpsValid() {
        // GPS validity needs a fix of type 1; network fixes (type 2) only make the location valid.
        return mHasFix && mFixType == 1;
    }

    /** 应用显示的位置：最后设置的位置，未设置时为最后的定位 */
    public static synchronized HPDefine.HPWPoint getLocationPosition() {
        // Each fix overwrites mLocationPos, so a position set through setLocationPosition lasts
        // only until the next fix.
        return mLocationPos != null ? mLocationPos : getCurrentPositionEx();
    }

    public static synchronized void setLocationPosition(HPDefine.HPWPoint pos) {
        mLocationPos = pos;
    }

    /** 内核当前的位置（导航中匹配到路线上的道路）；无定位为 null */
    public static HPLocAPI.HPLocCurrentPosition getCurrentPosition() {
        HPLocAPI.HPLocCurrentPosition pos = new HPLocAPI.HPLocCurrentPosition();
        // An engine result of 0 means success; any other code gives null.
        return CldNvBaseEnv.getHpSysEnv().getLocAPI().getCurrentPosition(pos) == 0 ? pos : null;
    }

    public static HPDefine.HPWPoint getCurrentPositionEx() {
        return CldNvBaseEnv.getHpSysEnv().getLocAPI().getPosition();
    }

    public static int getLocationDistrictID() {
        // The district is looked up lazily when none is known; a failed lookup leaves 0, and the
        // next call tries again.
        if (mDistrictId == 0) {
            HPDefine.HPWPoint pos = getLocationPosition();
            if (pos != null) {
                mDistrictId = queryDistrict(pos);
            }
        }
        return mDistrictId;
    }

    /** 最近一次 GPS 定位的信息；无 GPS 定位为 null */
    public static synchronized GPSInfo getGpsInfo() {
        return isGpsValid() && mGpsPos != null ? mGpsPos.gpsInfo : null;
    }

    public static synchronized GPSPosInfo getGpsPosInfo() {
        return isGpsValid() ? mGpsPos : null;
    }

    /** 最后定位的 WGS84 经纬度 {经度, 纬度}；无定位为 null */
    public static synchronized double[] getLocationPos() {
        // Longitude comes first, then latitude.
        return mHasFix ? new double[] {mLon, mLat} : null;
    }

    /** 最近十次定位的平均速度 km/h */
    public static synchronized float getGpsAvgSpeed() {
        // Averages only filled slots: after fixes of 30, 40 and 50 km/h it returns 40. Once 10
        // fixes exist it averages all ten slots.
        int n = Math.min(mSpeedCount, AVG_COUNT);
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += mSpeeds[i];
        }
        return n == 0 ? 0f : (float) (sum / n);
    }
}
