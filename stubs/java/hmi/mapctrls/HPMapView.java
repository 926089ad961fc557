// Stand-in for the map engine's map view: centre, scale, rotation and the world/screen conversions.
package hmi.mapctrls;

import android.graphics.Bitmap;

import hmi.packages.HPDefine;
import hmi.packages.HPMapWarper;
import hmi.packages.HPMathAPI;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

public class HPMapView {
    /** Length in metres of the scale bar at each scale index (shown as SCALE_BAR_PIXELS). */
    private static final int[] SCALE_VALUES = {10, 25, 50, 100, 200, 500, 1000, 2000, 3000, 5000,
            10000, 20000, 50000, 100000, 200000, 500000, 1000000};
    private static final double SCALE_BAR_PIXELS = 100.0;
    private static final double METRES_PER_DEGREE = 111195.0;
    /** Tap distance in pixels within which a place label is hit. */
    private static final int HIT_RADIUS = 24;

    private final HPSysEnv mSysEnv;
    /** Centre per cursor mode: 0 follows the car, 1 is browsed freely. */
    private final HPDefine.HPWPoint[] mCenter = {new HPDefine.HPWPoint(), new HPDefine.HPWPoint()};
    private int mCursorMode;
    private int mScaleIndex = 6;
    private final HPMapAPI.HPMapUserSettings mUserSettings = new HPMapAPI.HPMapUserSettings();
    private HPMapWarper mWarper;

    public HPMapView(HPSysEnv sysEnv) {
        mSysEnv = sysEnv;
    }

    public boolean getMapApiEnable() {
        return true;
    }

    public synchronized int getCursorMode() {
        return mCursorMode;
    }

    /** Switching to browsing starts from the centre shown until then. */
    public int setCursorMode(int mode) {
        synchronized (this) {
            if (mode == mCursorMode || mode < 0 || mode > 1) {
                return 0;
            }
            if (mode == 1) {
                copy(mCenter[0], mCenter[1]);
            }
            mCursorMode = mode;
        }
        mSysEnv.getGlobalVars().onCursorChanged();
        update();
        return 0;
    }

    /** While the map follows the car, the centre it shows is the car's for either cursor mode. */
    public int getCenter(int cursorMode, HPDefine.HPWPoint out) {
        synchronized (this) {
            copy(mCenter[cursorMode == 1 && mCursorMode == 1 ? 1 : 0], out);
        }
        return 0;
    }

    /** While the map is browsed, a centre set for either cursor mode moves the map shown. */
    public int setCenter(int cursorMode, HPDefine.HPWPoint center) {
        if (center == null) {
            return -1;
        }
        synchronized (this) {
            copy(center, mCenter[cursorMode == 1 || mCursorMode == 1 ? 1 : 0]);
        }
        update();
        return 0;
    }

    public synchronized int getScaleIndex() {
        return mScaleIndex;
    }

    public int setScaleIndex(int index) {
        index = Math.max(0, Math.min(SCALE_VALUES.length - 1, index));
        synchronized (this) {
            if (index == mScaleIndex) {
                return 0;
            }
            mScaleIndex = index;
        }
        mSysEnv.getGlobalVars().onScaleChanged();
        update();
        return 0;
    }

    public int getScaleValue(int index) {
        return SCALE_VALUES[Math.max(0, Math.min(SCALE_VALUES.length - 1, index))];
    }

    /** Rotation of the map in degrees, clockwise from north. */
    public synchronized int getRotationAngle() {
        return ((mUserSettings.b9Direction % 360) + 360) % 360;
    }

    public int getUserSettings(HPMapAPI.HPMapUserSettings out) {
        synchronized (this) {
            mUserSettings.copyTo(out);
        }
        return 0;
    }

    public int setUserSettings(HPMapAPI.HPMapUserSettings settings) {
        boolean viewModeChanged;
        synchronized (this) {
            viewModeChanged = settings.eViewMode != mUserSettings.eViewMode;
            settings.copyTo(mUserSettings);
        }
        if (viewModeChanged) {
            mSysEnv.getGlobalVars().onViewModeChanged();
        }
        update();
        return 0;
    }

    /** Called by the locator with a new car position and heading. */
    public void onCarMoved(HPDefine.HPWPoint pos, int heading) {
        synchronized (this) {
            copy(pos, mCenter[0]);
            if (mUserSettings.eViewMode == 1 || mUserSettings.eViewMode == 2) {
                mUserSettings.b9Direction = (short) heading;
            }
        }
        update();
    }

    public void setMapWarper(HPMapWarper warper) {
        mWarper = warper;
        update();
    }

    public int getBackgroundColor() {
        return mUserSettings.eRenderMode == 2 ? 0xFF1E2A38 : 0xFFF2EFE9;
    }

    /** Asks for a redraw: through the application's update listener, else straight to the view. */
    private void update() {
        HPMapWarper warper = mWarper;
        if (!mSysEnv.getGlobalVars().requestMapUpdate(false) && warper != null) {
            warper.update(false);
        }
    }

    private double metresPerPixel() {
        return SCALE_VALUES[mScaleIndex] / SCALE_BAR_PIXELS;
    }

    /** Converts a world point to a screen pixel of the map view. */
    public synchronized int worldToScreen(HPDefine.HPWPoint w, HPDefine.HPPoint out) {
        HPDefine.HPWPoint c = mCenter[mCursorMode];
        double dx = (w.x - c.x) / HPMathAPI.UNITS_PER_DEGREE * METRES_PER_DEGREE * cosLat(c);
        double dy = (w.y - c.y) / HPMathAPI.UNITS_PER_DEGREE * METRES_PER_DEGREE;
        double r = Math.toRadians(getRotationAngle()), mpp = metresPerPixel();
        double rx = dx * Math.cos(r) - dy * Math.sin(r), ry = dx * Math.sin(r) + dy * Math.cos(r);
        out.setXY((float) (centreX() + rx / mpp), (float) (centreY() - ry / mpp));
        return 0;
    }

    /** Converts a screen pixel of the map view to a world point. */
    public synchronized int screenToWorld(int x, int y, HPDefine.HPWPoint out) {
        HPDefine.HPWPoint c = mCenter[mCursorMode];
        double r = Math.toRadians(getRotationAngle()), mpp = metresPerPixel();
        double rx = (x - centreX()) * mpp, ry = (centreY() - y) * mpp;
        double dx = rx * Math.cos(r) + ry * Math.sin(r), dy = -rx * Math.sin(r) + ry * Math.cos(r);
        out.x = c.x + Math.round(dx / (METRES_PER_DEGREE * cosLat(c)) * HPMathAPI.UNITS_PER_DEGREE);
        out.y = c.y + Math.round(dy / METRES_PER_DEGREE * HPMathAPI.UNITS_PER_DEGREE);
        return 0;
    }

    private static double cosLat(HPDefine.HPWPoint c) {
        return Math.max(0.01, Math.cos(Math.toRadians(c.y / HPMathAPI.UNITS_PER_DEGREE)));
    }

    private double centreX() {
        return mSysEnv.getOSEXAPI().getScreenWidth() / 2.0;
    }

    private double centreY() {
        return mSysEnv.getOSEXAPI().getScreenHeight() / 2.0;
    }

    /** The car icon: the located position on screen and its heading relative to the screen. */
    public int getCarIconInfo(boolean blNavi, boolean blSlave, HPMapAPI.HPMapCarIconInfo out) {
        HPDefine.HPWPoint pos = mSysEnv.getLocAPI().getPosition();
        if (pos == null) {
            out.getCarPoint().setXY(0, 0);
            return -1;
        }
        worldToScreen(pos, out.getCarPoint());
        out.iCarDir = (mSysEnv.getLocAPI().getDirection() - getRotationAngle() + 360) % 360;
        return 0;
    }

    /** A picture of the map in the given inclusive screen rectangle: the plain background. */
    public Bitmap getMapScreenShot(HPDefine.HPLRect rect) {
        int w = (int) (rect.right - rect.left + 1), h = (int) (rect.bottom - rect.top + 1);
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(getBackgroundColor());
        return bmp;
    }

    /** Road name at the map centre: the road of the nearest place within 500 m. */
    public HPMapAPI.HPMapTips getTips(boolean blSlave) {
        HPDefine.HPWPoint c = new HPDefine.HPWPoint();
        getCenter(getCursorMode(), c);
        HPOSALDefine.HPRoadInfo[] roads = {new HPOSALDefine.HPRoadInfo()};
        HPDefine.HPLongResult num = new HPDefine.HPLongResult();
        num.setData(1);
        HPMapAPI.HPMapTips tips = new HPMapAPI.HPMapTips();
        if (mSysEnv.getCommonAPI().getNearbyRoadName(c, 500, roads, num) == 0 && num.getData() > 0) {
            tips.uiRoad = roads[0].Name;
        }
        return tips;
    }

    /** Fills label with the place shown nearest to the tapped screen point, if one is close. */
    public int hittestPoiLabel(HPDefine.HPLPoint pt, HPMapAPI.HPMdPoiLabel label) {
        HPDefine.HPWPoint w = new HPDefine.HPWPoint();
        screenToWorld((int) pt.x, (int) pt.y, w);
        HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
        int radius;
        synchronized (this) {
            radius = (int) Math.ceil(HIT_RADIUS * metresPerPixel());
        }
        if (mSysEnv.getPOISearchAPI().getNearestPoi(w, radius, poi) != 0) {
            return -1;
        }
        label.lPoiID = poi.ID;
        label.wstrName = poi.Name;
        label.ulTypeCode = poi.TypeCode;
        label.setPoint(poi.getPoint());
        return 0;
    }

    /** Sets up the transform for drawing a picture into the map; nothing is drawn here. */
    public int sameMapToDraw(int angle, int lookAngle, float scaleX, float scaleY) {
        return 0;
    }

    private static void copy(HPDefine.HPWPoint from, HPDefine.HPWPoint to) {
        to.x = from.x;
        to.y = from.y;
    }
}
