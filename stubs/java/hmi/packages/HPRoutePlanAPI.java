// Stand-in for the map engine's route planner: straight legs through the given points; the route's
// parameters are kept in its data folder for the next start. Offline (HPKintrAPI.setInvalidNetWork(1)) it
// plans only through cities whose offline map has been downloaded into that folder.
package hmi.packages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class HPRoutePlanAPI {
    /** Plan results (as CldRouteUtil.formateError names them). */
    public static final int ERR_NO_ROUTE = 1;
    public static final int ERR_NO_START = 6;
    public static final int ERR_START_PASS_NEAR = 7;
    public static final int ERR_START_DEST_NEAR = 8;
    public static final int ERR_START_AVOID_NEAR = 9;
    public static final int ERR_PASS_AVOID_NEAR = 10;
    public static final int ERR_DEST_AVOID_NEAR = 11;
    public static final int ERR_PASS_DEST_NEAR = 68;
    /** Offline, a city on the way has no downloaded map (its ids in the error info). */
    public static final int ERR_MISSING_CITY = 74;
    public static final int ERR_TOO_LONG = 100;

    /** Plan modes (conditions) and the plan option bit that asks for alternative routes. */
    public static final int MODE_RECOMMEND = 1;
    public static final int MODE_HIGHWAY = 2;
    public static final int MODE_LESS_HIGHWAY = 16;
    public static final int MODE_WALK = 32;
    public static final int OPTION_MULTI = 8;

    /** Points closer than this (metres) count as the same place. */
    private static final double NEAR = 50;
    /** An avoided place this close (metres) to a leg bends the leg around it. */
    private static final double AVOID_RADIUS = 300;
    private static final double MAX_LENGTH = 5000000;

    public static class HPRPPosition {
        private HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
        public String uiName;

        public HPDefine.HPWPoint getPoint() {
            return mPoint;
        }

        public void setPoint(HPDefine.HPWPoint point) {
            mPoint = point;
        }
    }

    public static class HPRPErrorInfo {
        public int lRpRet;
        public int ret;
        public int numOfMissingCity;
        public String uiProvince;
        private int[] mMissingCityIDs = new int[0];

        public int[] getLpMissingCityIDs() {
            return mMissingCityIDs;
        }
    }

    /** A link of the route (one straight piece of a leg) and its end node. */
    public static class HPRPLink {
        public long ToNodeX;
        public long ToNodeY;
    }

    /** A restriction along the route (the stand-in's routes carry none). */
    public static class HPRPSuggestRestrictInfo {
        public int CellID;
        public int LinkID;
        public boolean Custom;
        public int Distance;
        public short LinkIndex;
        public short SegIndex;
        public int RestrictFlag;
    }

    /** Road identifier: CellID is the route's id, UID is (link index << 16) | leg index. */
    public static class HPRoadUID {
        public int CellID;
        public int UID;
    }

    /** One planned route. */
    static final class Route {
        final int uid;
        final int condition;
        final HPDefine.HPWPoint[] shape;
        /** Shape index of each given point (start, passes, destination). */
        final int[] pointAt;
        /** Metres from the start to each shape vertex. */
        final double[] cum;
        final double speed;

        Route(int uid, int condition, List<HPDefine.HPWPoint> shape, int[] pointAt, HPMathAPI math) {
            this.uid = uid;
            this.condition = condition;
            this.shape = shape.toArray(new HPDefine.HPWPoint[0]);
            this.pointAt = pointAt;
            cum = new double[this.shape.length];
            for (int i = 1; i < cum.length; i++) {
                cum[i] = cum[i - 1] + math.getLength(this.shape[i - 1], this.shape[i]);
            }
            speed = speedOf(condition);
        }

        int length() {
            return (int) Math.round(cum[cum.length - 1]);
        }

        int time(double metres) {
            return (int) Math.round(metres / speed);
        }

        /** Leg index of shape edge e (the edge from vertex e to e + 1). */
        int legOf(int e) {
            int leg = 0;
            while (leg + 1 < pointAt.length - 1 && pointAt[leg + 1] <= e) {
                leg++;
            }
            return leg;
        }
    }

    /** Travel speed in metres per second by plan mode. */
    static double speedOf(int mode) {
        switch (mode) {
        case MODE_HIGHWAY:
            return 80 / 3.6;
        case MODE_LESS_HIGHWAY:
            return 45 / 3.6;
        case MODE_WALK:
            return 1.2;
        default:
            return 60 / 3.6;
        }
    }

    private final HPSysEnv mSysEnv;
    private final List<Route> mRoutes = new ArrayList<Route>();
    private int mSelected = -1;
    private HPRPPosition[] mPositions = new HPRPPosition[0];
    private HPRPPosition[] mAvoids = new HPRPPosition[0];
    private HPRoadUID[] mAvoidUIDs = new HPRoadUID[0];
    private int mPlanMode;
    private int mPlanOption;
    private HPOSALDefine.HPTruckSetting mTruckSetting;
    private int mNextUid = 1;

    public HPRoutePlanAPI(HPSysEnv sysEnv) {
        mSysEnv = sysEnv;
    }

    /**
     * Plans a route through points[0..num-1] (start, passes, destination), going around the avoided
     * places and the avoided roads set by setARoadUIDs. planOption with OPTION_MULTI adds
     * alternatives in the other modes. Returns 0 or an ERR_ code, also written to err.
     */
    public int plan(HPRPPosition[] points, int num, int planMode, int planOption,
            HPRPPosition[] avoids, int numOfAvoids, HPOSALDefine.HPTruckSetting truck, HPRPErrorInfo err) {
        int ret;
        synchronized (this) {
            ret = planLocked(points, num, planMode, planOption, avoids, numOfAvoids, truck, err);
        }
        if (ret == 0) {
            mSysEnv.getGuidanceAPI().onRouteChanged();
            saveParams();
        }
        if (err != null) {
            err.lRpRet = ret;
            err.ret = ret;
        }
        return ret;
    }

    private int planLocked(HPRPPosition[] points, int num, int planMode, int planOption,
            HPRPPosition[] avoids, int numOfAvoids, HPOSALDefine.HPTruckSetting truck, HPRPErrorInfo err) {
        HPMathAPI math = mSysEnv.getMathAPI();
        List<HPDefine.HPWPoint> avoidPoints = new ArrayList<HPDefine.HPWPoint>();
        for (int i = 0; i < numOfAvoids; i++) {
            avoidPoints.add(copy(avoids[i].getPoint()));
        }
        for (HPRoadUID u : mAvoidUIDs) {
            HPDefine.HPWPoint p = linkMiddle(u);
            if (p != null) {
                avoidPoints.add(p);
            }
        }
        int ret = check(points, num, avoidPoints, math);
        int[] missing = ret == 0 && HPKintrAPI.isOffline() ? missingCities(points, num, math) : new int[0];
        if (err != null) {
            err.numOfMissingCity = missing.length;
            err.mMissingCityIDs = missing;
        }
        if (missing.length > 0) {
            ret = ERR_MISSING_CITY;
        }
        if (ret == 0) {
            List<Route> routes = new ArrayList<Route>();
            int[] modes = (planOption & OPTION_MULTI) != 0 && planMode != MODE_WALK
                    ? alternatives(planMode) : new int[] {planMode};
            for (int i = 0; i < modes.length; i++) {
                routes.add(build(points, num, modes[i], i == 0 ? 0 : (i == 1 ? 0.15 : -0.1), avoidPoints, math));
            }
            if (routes.get(0).length() > MAX_LENGTH) {
                ret = ERR_TOO_LONG;
            } else {
                mRoutes.clear();
                mRoutes.addAll(routes);
                mSelected = 0;
                mPositions = new HPRPPosition[num];
                for (int i = 0; i < num; i++) {
                    mPositions[i] = copy(points[i]);
                }
                mAvoids = new HPRPPosition[numOfAvoids];
                for (int i = 0; i < numOfAvoids; i++) {
                    mAvoids[i] = copy(avoids[i]);
                }
                mPlanMode = planMode;
                mPlanOption = planOption;
                mTruckSetting = truck;
            }
        }
        return ret;
    }

    /**
     * The cities (city or municipality district ids, as the map list numbers them) that the legs
     * pass, sampled every 2 km, whose offline map (nor their province's) is not downloaded: the
     * map manager's list in the data folder (MAPMGR.CLD, id|task status|...) shows its download
     * done (16) and the file is in mapdata/.
     */
    private int[] missingCities(HPRPPosition[] points, int num, HPMathAPI math) {
        HPPOISearchAPI search = mSysEnv.getPOISearchAPI();
        String path = mSysEnv.getNaviPath();
        Set<String> done = new HashSet<String>();
        try {
            for (String l : Files.readAllLines(new File(path, "MAPMGR.CLD").toPath())) {
                String[] f = l.split("\\|");
                if (f.length > 1 && "16".equals(f[1]) && new File(path, "mapdata/" + f[0] + ".cld").isFile()) {
                    done.add(f[0]);
                }
            }
        } catch (IOException | RuntimeException e) {
            // no map list: nothing downloaded
        }
        Set<Integer> missing = new LinkedHashSet<Integer>();
        HPDefine.HPLongResult id = new HPDefine.HPLongResult();
        HPPOISearchAPI.HPPSDistrictInfo d = new HPPOISearchAPI.HPPSDistrictInfo();
        for (int i = 1; i < num; i++) {
            HPDefine.HPWPoint a = points[i - 1].getPoint(), b = points[i].getPoint();
            int n = Math.max(1, (int) (math.getLength(a, b) / 2000));
            for (int k = 0; k <= n; k++) {
                if (search.getDistrictIDByCoord(lerp(a, b, (double) k / n), 20, id) != 0
                        || search.getDistrictInfo(id.getData(), d, null) != 0) {
                    continue;
                }
                while (d.LevelFlag > 2 && search.getDistrictInfo((int) d.ParentID, d, null) == 0) {
                    // up from the county to its city
                }
                if (!done.contains(String.valueOf(d.ID)) && !(d.ParentID > 0 && done.contains(String.valueOf(d.ParentID)))) {
                    missing.add((int) d.ID);
                }
            }
        }
        int[] out = new int[missing.size()];
        int j = 0;
        for (int c : missing) {
            out[j++] = c;
        }
        return out;
    }

    private static int[] alternatives(int mode) {
        int[] all = {MODE_RECOMMEND, MODE_HIGHWAY, MODE_LESS_HIGHWAY};
        int[] modes = new int[3];
        modes[0] = mode;
        for (int i = 0, n = 1; i < all.length && n < 3; i++) {
            if (all[i] != mode) {
                modes[n++] = all[i];
            }
        }
        return modes;
    }

    private static int check(HPRPPosition[] points, int num, List<HPDefine.HPWPoint> avoids, HPMathAPI math) {
        if (points == null || num < 2 || points[0] == null || points[0].getPoint() == null) {
            return ERR_NO_START;
        }
        for (int i = 1; i < num; i++) {
            if (points[i] == null || points[i].getPoint() == null) {
                return ERR_NO_ROUTE;
            }
            if (math.getLength(points[i - 1].getPoint(), points[i].getPoint()) < NEAR) {
                return i == 1 ? (num == 2 ? ERR_START_DEST_NEAR : ERR_START_PASS_NEAR)
                        : (i == num - 1 ? ERR_PASS_DEST_NEAR : ERR_NO_ROUTE);
            }
        }
        for (HPDefine.HPWPoint a : avoids) {
            for (int i = 0; i < num; i++) {
                if (math.getLength(points[i].getPoint(), a) < NEAR) {
                    return i == 0 ? ERR_START_AVOID_NEAR : (i == num - 1 ? ERR_DEST_AVOID_NEAR : ERR_PASS_AVOID_NEAR);
                }
            }
        }
        return 0;
    }

    /** Builds one route; bend bows each leg sideways by that share of its length. */
    private Route build(HPRPPosition[] points, int num, int mode, double bend, List<HPDefine.HPWPoint> avoids,
            HPMathAPI math) {
        List<HPDefine.HPWPoint> shape = new ArrayList<HPDefine.HPWPoint>();
        int[] pointAt = new int[num];
        shape.add(copy(points[0].getPoint()));
        for (int i = 1; i < num; i++) {
            HPDefine.HPWPoint a = points[i - 1].getPoint(), b = points[i].getPoint();
            double len = math.getLength(a, b);
            TreeMap<Double, HPDefine.HPWPoint> bends = new TreeMap<Double, HPDefine.HPWPoint>();
            if (bend != 0) {
                bends.put(0.5, offset(a, b, 0.5, bend));
            }
            for (HPDefine.HPWPoint av : avoids) {
                double t = project(a, b, av);
                double d = math.getLength(lerp(a, b, t), av);
                if (t > 0 && t < 1 && d < AVOID_RADIUS) {
                    double side = cross(a, b, av) > 0 ? -1 : 1;
                    bends.put(t, offset(a, b, t, side * (AVOID_RADIUS * 2 - d) / len));
                }
            }
            shape.addAll(bends.values());
            shape.add(copy(b));
            pointAt[i] = shape.size() - 1;
        }
        return new Route(mNextUid++, mode, shape, pointAt, math);
    }

    /** Position along a to b at share t, moved sideways (to the left) by share side of its length. */
    private static HPDefine.HPWPoint offset(HPDefine.HPWPoint a, HPDefine.HPWPoint b, double t, double side) {
        HPDefine.HPWPoint p = lerp(a, b, t);
        double k = Math.cos(Math.toRadians(a.y / HPMathAPI.UNITS_PER_DEGREE));
        double dx = (b.x - a.x) * k, dy = b.y - a.y;
        p.x += Math.round(-dy * side / k);
        p.y += Math.round(dx * side);
        return p;
    }

    static double project(HPDefine.HPWPoint a, HPDefine.HPWPoint b, HPDefine.HPWPoint p) {
        double k = Math.cos(Math.toRadians(a.y / HPMathAPI.UNITS_PER_DEGREE));
        double dx = (b.x - a.x) * k, dy = b.y - a.y;
        double l2 = dx * dx + dy * dy;
        return l2 == 0 ? 0 : ((p.x - a.x) * k * dx + (p.y - a.y) * dy) / l2;
    }

    private static double cross(HPDefine.HPWPoint a, HPDefine.HPWPoint b, HPDefine.HPWPoint p) {
        return (double) (b.x - a.x) * (p.y - a.y) - (double) (b.y - a.y) * (p.x - a.x);
    }

    static HPDefine.HPWPoint lerp(HPDefine.HPWPoint a, HPDefine.HPWPoint b, double t) {
        HPDefine.HPWPoint p = new HPDefine.HPWPoint();
        p.x = a.x + Math.round((b.x - a.x) * t);
        p.y = a.y + Math.round((b.y - a.y) * t);
        return p;
    }

    static HPDefine.HPWPoint copy(HPDefine.HPWPoint p) {
        HPDefine.HPWPoint c = new HPDefine.HPWPoint();
        c.x = p.x;
        c.y = p.y;
        return c;
    }

    static HPRPPosition copy(HPRPPosition p) {
        HPRPPosition c = new HPRPPosition();
        c.uiName = p.uiName;
        c.setPoint(copy(p.getPoint()));
        return c;
    }

    synchronized Route getSelectedRoute() {
        return mSelected < 0 ? null : mRoutes.get(mSelected);
    }

    public void clearRoute() {
        synchronized (this) {
            mRoutes.clear();
            mSelected = -1;
            mPositions = new HPRPPosition[0];
            mAvoids = new HPRPPosition[0];
        }
        mSysEnv.getGuidanceAPI().onRouteChanged();
        saveParams();
    }

    /** Name of the file in the engine's data folder that keeps the route's parameters. */
    public static final String PARAMS_FILE = "rpparams.dat";
    private File mParamsFile;

    /**
     * Keeps the route's parameters (points, avoided places, plan mode and option, truck, selected
     * route) in the data folder the engine was started over, where it finds them when it starts
     * again; with no route the file is removed. Done too as a route is planned, selected, cleared.
     */
    public synchronized int saveParams() {
        if (mParamsFile == null) {
            return 0;
        }
        if (mRoutes.isEmpty()) {
            mParamsFile.delete();
            return 0;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(mParamsFile))) {
            out.writeInt(mPlanMode);
            out.writeInt(mPlanOption);
            out.writeInt(mSelected);
            out.writeBoolean(mTruckSetting != null);
            if (mTruckSetting != null) {
                out.writeShort(mTruckSetting.iAxleLoad);
                out.writeShort(mTruckSetting.iWeight);
                out.writeShort(mTruckSetting.iWidth);
                out.writeShort(mTruckSetting.iHeight);
                out.writeInt(mTruckSetting.ulVehicleType);
                out.writeInt(mTruckSetting.uiLicenseNumberType);
            }
            for (HPRPPosition[] list : new HPRPPosition[][] {mPositions, mAvoids}) {
                out.writeInt(list.length);
                for (HPRPPosition p : list) {
                    out.writeLong(p.getPoint().x);
                    out.writeLong(p.getPoint().y);
                    out.writeUTF(p.uiName == null ? "" : p.uiName);
                }
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The engine starting over its data folder naviPath (HPSysEnv.init): no route in memory, then
     * the route whose parameters saveParams kept there is planned again and selected as it was.
     */
    void load(String naviPath) {
        synchronized (this) {
            mRoutes.clear();
            mSelected = -1;
            mPositions = new HPRPPosition[0];
            mAvoids = new HPRPPosition[0];
            mAvoidUIDs = new HPRoadUID[0];
            mParamsFile = naviPath == null ? null : new File(naviPath, PARAMS_FILE);
        }
        mSysEnv.getGuidanceAPI().onRouteChanged();
        if (mParamsFile == null || !mParamsFile.isFile()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(mParamsFile))) {
            int mode = in.readInt(), option = in.readInt(), selected = in.readInt();
            HPOSALDefine.HPTruckSetting truck = null;
            if (in.readBoolean()) {
                truck = new HPOSALDefine.HPTruckSetting();
                truck.iAxleLoad = in.readShort();
                truck.iWeight = in.readShort();
                truck.iWidth = in.readShort();
                truck.iHeight = in.readShort();
                truck.ulVehicleType = in.readInt();
                truck.uiLicenseNumberType = in.readInt();
            }
            HPRPPosition[][] lists = new HPRPPosition[2][];
            for (int l = 0; l < 2; l++) {
                lists[l] = new HPRPPosition[in.readInt()];
                for (int i = 0; i < lists[l].length; i++) {
                    HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
                    pt.x = in.readLong();
                    pt.y = in.readLong();
                    lists[l][i] = new HPRPPosition();
                    lists[l][i].setPoint(pt);
                    lists[l][i].uiName = in.readUTF();
                }
            }
            if (plan(lists[0], lists[0].length, mode, option, lists[1], lists[1].length, truck, null) == 0) {
                selectMulRoute(selected);
            }
        } catch (IOException e) {
            // an unreadable file: the engine starts without a route
        }
    }

    public synchronized int getNumOfMulRoute() {
        return mRoutes.size();
    }

    public synchronized int getSelectedMulRoute() {
        return mSelected;
    }

    public int selectMulRoute(int index) {
        synchronized (this) {
            if (index < 0 || index >= mRoutes.size()) {
                return -1;
            }
            mSelected = index;
        }
        mSysEnv.getGuidanceAPI().onRouteChanged();
        saveParams();
        return 0;
    }

    public synchronized int getMulRouteDisAndTime(int index, HPDefine.HPLongResult dis, HPDefine.HPLongResult time) {
        if (index < 0 || index >= mRoutes.size()) {
            return -1;
        }
        Route r = mRoutes.get(index);
        dis.setData(r.length());
        time.setData(r.time(r.length()));
        return 0;
    }

    public synchronized int getMulRouteCondition(int index) {
        return index < 0 || index >= mRoutes.size() ? 0 : mRoutes.get(index).condition;
    }

    public synchronized int getCurSelectedCondition() {
        return mSelected < 0 ? 0 : mRoutes.get(mSelected).condition;
    }

    /** Shows (selects) the route planned in the given condition. */
    public int display(int condition) {
        int index = -1;
        synchronized (this) {
            for (int i = 0; i < mRoutes.size() && index < 0; i++) {
                if (mRoutes.get(i).condition == condition) {
                    index = i;
                }
            }
        }
        return selectMulRoute(index);
    }

    public synchronized int getPlanMode() {
        return mPlanMode;
    }

    public synchronized int getPlanOption() {
        return mPlanOption;
    }

    public synchronized HPOSALDefine.HPTruckSetting getTruckSetting() {
        return mTruckSetting;
    }

    /** Number of planned points: start, passes and destination. */
    public synchronized int getNumOfPosition() {
        return mPositions.length;
    }

    public synchronized int getPosition(int index, HPRPPosition out) {
        if (index < 0 || index >= mPositions.length) {
            return -1;
        }
        out.uiName = mPositions[index].uiName;
        out.setPoint(copy(mPositions[index].getPoint()));
        return 0;
    }

    public synchronized HPRPPosition[] getAvoidPositions() {
        HPRPPosition[] out = new HPRPPosition[mAvoids.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = copy(mAvoids[i]);
        }
        return out;
    }

    /** Sets the roads the next plan goes around (uids[0..num-1]); null or num 0 clears them. */
    public synchronized int setARoadUIDs(HPRoadUID[] uids, short num, short flag) {
        int n = uids == null ? 0 : Math.min(num, uids.length);
        mAvoidUIDs = new HPRoadUID[n];
        for (int i = 0; i < n; i++) {
            mAvoidUIDs[i] = new HPRoadUID();
            mAvoidUIDs[i].CellID = uids[i].CellID;
            mAvoidUIDs[i].UID = uids[i].UID;
        }
        return 0;
    }

    public synchronized HPRoadUID[] getARoadUIDs() {
        return mAvoidUIDs.clone();
    }

    /** Middle of the link a road uid names, on the route it was taken from; null if gone. */
    private HPDefine.HPWPoint linkMiddle(HPRoadUID u) {
        for (Route r : mRoutes) {
            int e = edgeOf(r, u.UID & 0xffff, u.UID >>> 16);
            if (r.uid == u.CellID && e >= 0) {
                return lerp(r.shape[e], r.shape[e + 1], 0.5);
            }
        }
        return null;
    }

    /** Shape edge of link `link` in leg `seg`, or -1. */
    private static int edgeOf(Route r, int seg, int link) {
        if (seg < 0 || seg >= r.pointAt.length - 1) {
            return -1;
        }
        int e = r.pointAt[seg] + link;
        return link >= 0 && e < r.pointAt[seg + 1] ? e : -1;
    }

    public synchronized int getLinkByIndex(short seg, short link, HPRPLink out) {
        Route r = getSelectedRoute();
        int e = r == null ? -1 : edgeOf(r, seg, link);
        if (e < 0) {
            return -1;
        }
        out.ToNodeX = r.shape[e + 1].x;
        out.ToNodeY = r.shape[e + 1].y;
        return 0;
    }

    static HPRoadUID roadUIDOfEdge(Route r, int e) {
        HPRoadUID u = new HPRoadUID();
        int leg = r.legOf(e);
        u.CellID = r.uid;
        u.UID = ((e - r.pointAt[leg]) << 16) | leg;
        return u;
    }

    /** The road of the selected route nearest to p within radius metres. */
    public synchronized int getRoadUIDByPoint(HPDefine.HPWPoint p, int radius, HPRoadUID out) {
        Route r = getSelectedRoute();
        int e = r == null ? -1 : nearestEdge(r, p, radius);
        if (e < 0) {
            return -1;
        }
        HPRoadUID u = roadUIDOfEdge(r, e);
        out.CellID = u.CellID;
        out.UID = u.UID;
        return 0;
    }

    /** Index of the planned route passing within radius metres of p, or -1. */
    public synchronized int hitTestRoute(HPDefine.HPWPoint p, int radius) {
        for (int i = 0; i < mRoutes.size(); i++) {
            if (nearestEdge(mRoutes.get(i), p, radius) >= 0) {
                return i;
            }
        }
        return -1;
    }

    private int nearestEdge(Route r, HPDefine.HPWPoint p, double radius) {
        int best = -1;
        for (int e = 0; e + 1 < r.shape.length; e++) {
            double t = Math.max(0, Math.min(1, project(r.shape[e], r.shape[e + 1], p)));
            double d = mSysEnv.getMathAPI().getLength(lerp(r.shape[e], r.shape[e + 1], t), p);
            if (d <= radius) {
                radius = d;
                best = e;
            }
        }
        return best;
    }

    /** Shape of a planned route (copies of its vertices). */
    public synchronized HPDefine.HPWPoint[] getShapePoints(int index) {
        if (index < 0 || index >= mRoutes.size()) {
            return new HPDefine.HPWPoint[0];
        }
        HPDefine.HPWPoint[] s = mRoutes.get(index).shape;
        HPDefine.HPWPoint[] out = new HPDefine.HPWPoint[s.length];
        for (int i = 0; i < s.length; i++) {
            out[i] = copy(s[i]);
        }
        return out;
    }

    /** Name of the road a link lies on: the road of the place nearest to the link's end. */
    public int getRoadNameByLinkID(int cellId, int linkId, HPDefine.HPString name, HPDefine.HPString roadNo) {
        HPDefine.HPWPoint end = null;
        synchronized (this) {
            for (Route r : mRoutes) {
                int e = edgeOf(r, linkId & 0xffff, linkId >>> 16);
                if (r.uid == cellId && e >= 0) {
                    end = r.shape[e + 1];
                }
            }
        }
        name.setData(end == null ? "" : mSysEnv.getPOISearchAPI().roadNear(end, 1000));
        roadNo.setData("");
        return end == null ? -1 : 0;
    }

    public synchronized int getOnlineRouteUID(int index) {
        return index < 0 || index >= mRoutes.size() ? 0 : mRoutes.get(index).uid;
    }

    public synchronized int getOnlineURLUCode(HPDefine.HPString code) {
        code.setData(mSelected < 0 ? "" : String.valueOf(mRoutes.get(mSelected).uid));
        return 0;
    }

    /** Traffic stretches of the selected route: one per leg; no traffic information (status 0). */
    public synchronized int getRoadTmcStateNum() {
        Route r = getSelectedRoute();
        return r == null ? 0 : r.pointAt.length - 1;
    }

    public synchronized int getRoadTmcStateItem(int index, HPDefine.HPLongResult startDis,
            HPOSALDefine.NaviMdRPRoadTmcStateItem out) {
        Route r = getSelectedRoute();
        if (r == null || index < 0 || index >= r.pointAt.length - 1) {
            return -1;
        }
        startDis.setData((int) Math.round(r.cum[r.pointAt[index]]));
        out.len = (int) Math.round(r.cum[r.pointAt[index + 1]] - r.cum[r.pointAt[index]]);
        out.status = 0;
        out.connectedNext = index + 2 < r.pointAt.length ? 1 : 0;
        return 0;
    }
}
