// Stand-in for the map engine's guidance: follows the selected route from the positions fed in.
package hmi.packages;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class HPGuidanceAPI {
    /** Farther than this (metres) from the route counts as off the route. */
    private static final double OFF_ROUTE = 80;
    /** Closer than this (metres) to the destination counts as arrived. */
    private static final double ARRIVED = 30;
    private static final int MAX_PINS = 3;
    /** A restricted place this close (metres) to a road of the route restricts that road. */
    private static final double RESTRICT_NEAR = 30;
    /** Restricted places on the roads (stubs/data restricts.txt): lon, lat, flags, text, limit. */
    private static final List<String[]> RESTRICT_DATA = read("/restricts.txt");
    /**
     * Lowest height (metres) of each height class a truck setting gives (iHeight): the classes
     * CldTruckUtil sends for map data without a version, as this data is.
     */
    private static final double[] HEIGHT_FROM = {0, 0, 2.4, 2.8, 3.3, 3.8, 4.3, 4.8};
    /** Lanes at junctions and section cameras (stubs/data guide.txt). */
    private static final List<String[]> GUIDE_DATA = read("/guide.txt");

    public static class HPGDInfo {
        public int lTotalDistance;
        public int lTotalTime;
        public int lRemDistance;
        public int lRemTime;
        private final HPGDJV mJv = new HPGDJV();
        private final HPGDPinExInfo mPinEx = new HPGDPinExInfo();

        public HPGDJV getJv() {
            return mJv;
        }

        public HPGDPinExInfo getPinEx() {
            return mPinEx;
        }
    }

    /** Guidance view: the next turn pins (eType 0: no junction picture) and the lanes at the first. */
    public static class HPGDJV {
        public int eType;
        public int eSPType;
        public int eDirection;
        public int ucNumber;
        public int b5NumOfLanes;
        public int blFartherSAPins;
        private byte[] mLanes = new byte[0];
        private final HPGDPinInfo[] mPins = new HPGDPinInfo[MAX_PINS];

        public HPGDJV() {
            for (int i = 0; i < mPins.length; i++) {
                mPins[i] = new HPGDPinInfo();
            }
        }

        public HPGDPinInfo getPinInfo(int index) {
            return mPins[index];
        }

        public byte getByteLaneStates(int lane) {
            return mLanes[lane];
        }
    }

    /**
     * A turn ahead: its point, distance to it and length of the stretch leading to it, direction (0 straight; 1, 2, 3 half, normal, sharp
     * right; 6, 5, 4 half, normal, sharp left) and the name after it (the next given point, a
     * direction the program says with 往, when blDirectionName is 1).
     */
    public static class HPGDPinInfo {
        private final HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
        public int lRemLength;
        public int lTotalLength;
        public int eDirection;
        public int eHWGPType;
        public int eSPGPType;
        public int blCombined;
        public int blDirectionName;
        public String uiName1;
        public String uiName2;
        public String uiRoadNo;

        public HPDefine.HPWPoint getPoint() {
            return mPoint;
        }
    }

    /** Camera or safety point ahead: eType 1, lCode 4 inside a section camera's stretch, else eType 0. */
    public static class HPGDPinExInfo {
        public int eType;
        public int eStatus;
        public int lCode;
        public int lRemLength;
        public int lTotalLength;
        public int lSpeedLimit;
        public int lTKSpeedLimit;
    }

    /**
     * A route detail item: eIconType 2 start, 1 pass point, 0 destination, 3 straight on, 4 to 6
     * half, normal, sharp right, 7 to 9 sharp, normal, half left; lLength metres from the start.
     */
    public static class HPGDRDInfo {
        private final HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
        public int eIconType;
        public int ePulledOutRoadType;
        public int lLength;
        public String uiName;
        public String uiRoadNo;

        public HPDefine.HPWPoint getPoint() {
            return mPoint;
        }
    }

    public static class HPGDVoiceSettings {
        public boolean blTmc;
        public boolean blCamera;
        public boolean blSafety;
        public boolean blSA;
        public boolean blTG;
        public boolean blBridge;
        public boolean blTunnel;
        public int uiHighWay;
        public int uilExpressWay;
        public int uiNormalWay;

        void copyTo(HPGDVoiceSettings o) {
            o.blTmc = blTmc;
            o.blCamera = blCamera;
            o.blSafety = blSafety;
            o.blSA = blSA;
            o.blTG = blTG;
            o.blBridge = blBridge;
            o.blTunnel = blTunnel;
            o.uiHighWay = uiHighWay;
            o.uilExpressWay = uilExpressWay;
            o.uiNormalWay = uiNormalWay;
        }
    }

    private final HPSysEnv mSysEnv;
    private final HPGDVoiceSettings mVoiceSettings = new HPGDVoiceSettings();
    private HPRoutePlanAPI.Route mRoute;
    private boolean mGuiding;
    /** Metres travelled along the route and the distance from it at the last position. */
    private double mProgress;
    private double mOffset;
    private int mEdge;
    /** Restrictions on the selected route, nearest the start first: {metres from start, data row, edge}. */
    private final List<int[]> mRestricts = new ArrayList<int[]>();
    /** Section cameras on the selected route: {metres from start of its start, of its end, data row}. */
    private final List<int[]> mSections = new ArrayList<int[]>();
    /** The section the position is in (or null), and the time (ms) and metres at the first position in it. */
    private int[] mSection;
    private long mSectionTime;
    private double mSectionFrom;

    public HPGuidanceAPI(HPSysEnv sysEnv) {
        mSysEnv = sysEnv;
    }

    /** The planned route changed (planned, selected or cleared): guidance starts over on it. */
    synchronized void onRouteChanged() {
        mRoute = mSysEnv.getRoutePlanAPI().getSelectedRoute();
        mProgress = 0;
        mOffset = 0;
        mEdge = 0;
        if (mRoute == null) {
            mGuiding = false;
        }
        findRestricts();
    }

    private static List<String[]> read(String name) {
        List<String[]> rows = new ArrayList<String[]>();
        InputStream in = HPGuidanceAPI.class.getResourceAsStream(name);
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line; (line = r.readLine()) != null;) {
                if (!line.startsWith("#")) {
                    rows.add(line.split("\t"));
                }
            }
            r.close();
        } catch (IOException | NullPointerException e) {
            rows.clear();
        }
        return rows;
    }

    /** The point at columns i (lon) and i + 1 (lat) of a data row. */
    private static HPDefine.HPWPoint point(String[] row, int i) {
        HPDefine.HPWPoint p = new HPDefine.HPWPoint();
        p.x = Math.round(Double.parseDouble(row[i]) * HPMathAPI.UNITS_PER_DEGREE);
        p.y = Math.round(Double.parseDouble(row[i + 1]) * HPMathAPI.UNITS_PER_DEGREE);
        return p;
    }

    /** {metres from the start, edge} of the first place of the selected route this close to p, or null. */
    private int[] onRoute(HPDefine.HPWPoint p) {
        for (int e = 0; e + 1 < mRoute.shape.length; e++) {
            HPDefine.HPWPoint a = mRoute.shape[e], b = mRoute.shape[e + 1];
            double t = Math.max(0, Math.min(1, HPRoutePlanAPI.project(a, b, p)));
            if (mSysEnv.getMathAPI().getLength(HPRoutePlanAPI.lerp(a, b, t), p) < RESTRICT_NEAR) {
                return new int[] {(int) Math.round(mRoute.cum[e] + t * (mRoute.cum[e + 1] - mRoute.cum[e])), e};
            }
        }
        return null;
    }

    /** A height limit concerns a truck whose height class starts above it (or no truck given); the rest every truck. */
    private boolean concerns(String[] row) {
        HPOSALDefine.HPTruckSetting truck = mSysEnv.getRoutePlanAPI().getTruckSetting();
        if ((Integer.decode(row[2]) & 0x80) == 0 || row.length < 5 || truck == null) {
            return true;
        }
        return HEIGHT_FROM[Math.max(0, Math.min(truck.iHeight, HEIGHT_FROM.length - 1))] > Double.parseDouble(row[4]);
    }

    /** The restricted places (by distance from the start) and the section cameras on the selected route. */
    private void findRestricts() {
        mRestricts.clear();
        mSections.clear();
        mSection = null;
        for (int i = 0; mRoute != null && i < RESTRICT_DATA.size(); i++) {
            int[] at = onRoute(point(RESTRICT_DATA.get(i), 0));
            if (at != null && concerns(RESTRICT_DATA.get(i))) {
                int k = 0;
                while (k < mRestricts.size() && mRestricts.get(k)[0] <= at[0]) {
                    k++;
                }
                mRestricts.add(k, new int[] {at[0], i, at[1]});
            }
        }
        for (int i = 0; mRoute != null && i < GUIDE_DATA.size(); i++) {
            if (GUIDE_DATA.get(i)[0].equals("C")) {
                int[] from = onRoute(point(GUIDE_DATA.get(i), 1)), to = onRoute(point(GUIDE_DATA.get(i), 3));
                if (from != null && to != null && from[0] < to[0]) {
                    mSections.add(new int[] {from[0], to[0], i});
                }
            }
        }
    }

    /** Starts guiding along the selected route; -1 when no route is planned. */
    public synchronized int start() {
        if (mRoute == null) {
            return -1;
        }
        mGuiding = true;
        HPDefine.HPWPoint pos = mSysEnv.getLocAPI().getPosition();
        if (pos != null) {
            onPosition(pos);
        }
        return 0;
    }

    public synchronized void stop() {
        mGuiding = false;
    }

    public synchronized boolean isGuiding() {
        return mGuiding;
    }

    /** Follows a new position: it is matched to the nearest point of the route. */
    synchronized void onPosition(HPDefine.HPWPoint pos) {
        if (!mGuiding || mRoute == null) {
            return;
        }
        HPMathAPI math = mSysEnv.getMathAPI();
        double best = Double.MAX_VALUE;
        for (int e = 0; e + 1 < mRoute.shape.length; e++) {
            HPDefine.HPWPoint a = mRoute.shape[e], b = mRoute.shape[e + 1];
            double t = Math.max(0, Math.min(1, HPRoutePlanAPI.project(a, b, pos)));
            double d = math.getLength(HPRoutePlanAPI.lerp(a, b, t), pos);
            if (d < best) {
                best = d;
                mEdge = e;
                mProgress = mRoute.cum[e] + t * (mRoute.cum[e + 1] - mRoute.cum[e]);
            }
        }
        mOffset = best;
    }

    /** Metres travelled along the route while guiding (0 otherwise). */
    synchronized double getProgress() {
        return mGuiding ? mProgress : 0;
    }

    public synchronized boolean isOffRoute() {
        return mGuiding && mOffset > OFF_ROUTE;
    }

    public synchronized boolean isArrived() {
        return mGuiding && mRoute != null && mRoute.cum[mRoute.cum.length - 1] - mProgress < ARRIVED;
    }

    /** Road on which the matched position lies, or null when not guiding. */
    synchronized HPRoutePlanAPI.HPRoadUID getCurrentRoad() {
        return mGuiding && mRoute != null ? HPRoutePlanAPI.roadUIDOfEdge(mRoute, mEdge) : null;
    }

    synchronized boolean isOnHighway() {
        return mGuiding && mRoute != null && mRoute.condition == HPRoutePlanAPI.MODE_HIGHWAY;
    }

    /** Distances and times of the selected route, and the next turns ahead of the position. */
    public synchronized HPGDInfo getInfo(boolean blSlave) {
        HPGDInfo info = new HPGDInfo();
        if (mRoute == null) {
            return info;
        }
        double total = mRoute.cum[mRoute.cum.length - 1];
        info.lTotalDistance = (int) Math.round(total);
        info.lTotalTime = mRoute.time(total);
        info.lRemDistance = (int) Math.round(Math.max(0, total - mProgress));
        info.lRemTime = mRoute.time(info.lRemDistance);
        HPGDJV jv = info.getJv();
        for (int v = 1; v < mRoute.shape.length && jv.ucNumber < MAX_PINS; v++) {
            if (mRoute.cum[v] > mProgress) {
                HPGDPinInfo pin = jv.getPinInfo(jv.ucNumber++);
                pin.getPoint().x = mRoute.shape[v].x;
                pin.getPoint().y = mRoute.shape[v].y;
                pin.lRemLength = (int) Math.round(mRoute.cum[v] - mProgress);
                pin.lTotalLength = (int) Math.round(mRoute.cum[v] - mRoute.cum[v - 1]);
                pin.eDirection = direction(v);
                pin.uiName1 = nameAfter(v);
                pin.blDirectionName = pointIndex(v) < 0 ? 1 : 0;
                pin.uiName2 = "";
                pin.uiRoadNo = "";
            }
        }
        jv.eDirection = jv.ucNumber > 0 ? jv.getPinInfo(0).eDirection : 0;
        for (int i = 0; jv.ucNumber > 0 && i < GUIDE_DATA.size(); i++) {
            String[] row = GUIDE_DATA.get(i);
            if (row[0].equals("L") && mSysEnv.getMathAPI().getLength(point(row, 1), jv.getPinInfo(0).getPoint()) < RESTRICT_NEAR) {
                String[] states = row[3].split(",");
                jv.mLanes = new byte[states.length];
                for (int k = 0; k < states.length; k++) {
                    jv.mLanes[k] = Integer.decode(states[k]).byteValue();
                }
                jv.b5NumOfLanes = states.length;
            }
        }
        int[] in = null;
        for (int[] s : mSections) {
            in = mGuiding && s[0] <= mProgress && mProgress <= s[1] ? s : in;
        }
        if (in != mSection) {
            mSection = in;
            mSectionTime = SystemClock.elapsedRealtime();
            mSectionFrom = mProgress;
        }
        if (in != null) {
            HPGDPinExInfo ex = info.getPinEx();
            long ms = SystemClock.elapsedRealtime() - mSectionTime;
            int average = ms > 0 ? (int) Math.round((mProgress - mSectionFrom) * 3600 / ms) : 0;
            ex.eType = 1;
            ex.eStatus = 2;
            ex.lCode = 4;
            ex.lRemLength = (int) Math.round(in[1] - mProgress);
            ex.lTotalLength = in[1] - in[0];
            ex.lSpeedLimit = average << 16 | Integer.parseInt(GUIDE_DATA.get(in[2])[5]);
        }
        return info;
    }

    /** Index of the given point (start, passes, destination) at shape vertex v, or -1. */
    private int pointIndex(int v) {
        for (int i = 0; i < mRoute.pointAt.length; i++) {
            if (mRoute.pointAt[i] == v) {
                return i;
            }
        }
        return -1;
    }

    /** The given point's own name there, else the name of the next given point (a direction name: blDirectionName). */
    private String nameAfter(int v) {
        return pointIndex(v) >= 0 ? pointName(pointIndex(v)) : nextPointName(v);
    }

    /** Name of the first given point after shape vertex v (the destination at the end). */
    private String nextPointName(int v) {
        int next = 0;
        while (next < mRoute.pointAt.length - 1 && mRoute.pointAt[next] <= v) {
            next++;
        }
        return pointName(next);
    }

    private String pointName(int index) {
        HPRoutePlanAPI.HPRPPosition p = new HPRoutePlanAPI.HPRPPosition();
        mSysEnv.getRoutePlanAPI().getPosition(index, p);
        return p.uiName == null ? "" : p.uiName;
    }

    /** Turn at shape vertex v: 0 straight, 1..3 right, 4..6 left (sharp to half); 0 at the end. */
    private int direction(int v) {
        if (v <= 0 || v + 1 >= mRoute.shape.length) {
            return 0;
        }
        HPMathAPI math = mSysEnv.getMathAPI();
        double in = math.getBearing(mRoute.shape[v - 1], mRoute.shape[v]);
        double out = math.getBearing(mRoute.shape[v], mRoute.shape[v + 1]);
        double turn = ((out - in) % 360 + 540) % 360 - 180;
        double a = Math.abs(turn);
        int step = a < 20 ? 0 : (a < 60 ? 1 : (a < 135 ? 2 : 3));
        return step == 0 ? 0 : (turn > 0 ? step : 7 - step);
    }

    public synchronized int getNumOfRDItem() {
        return mRoute == null ? 0 : mRoute.shape.length;
    }

    /** Route detail item at shape vertex index: the start, each turn, pass point and the end. */
    public synchronized int getRDItem(int index, HPGDRDInfo out) {
        if (mRoute == null || index < 0 || index >= mRoute.shape.length) {
            return -1;
        }
        int at = pointIndex(index);
        int[] icons = {3, 4, 5, 6, 7, 8, 9};
        out.eIconType = index == 0 ? 2 : (index == mRoute.shape.length - 1 ? 0 : (at > 0 ? 1 : icons[direction(index)]));
        out.lLength = (int) Math.round(mRoute.cum[index]);
        out.getPoint().x = mRoute.shape[index].x;
        out.getPoint().y = mRoute.shape[index].y;
        out.uiName = index == mRoute.shape.length - 1 ? nextPointName(index) : "往" + nextPointName(index);
        out.uiRoadNo = "";
        return 0;
    }

    /** Start (pointIndex 1) or end (2) of the section camera the position is in (pin 0). */
    public synchronized int getPinExPointByIndex(int pinIndex, int pointIndex, HPDefine.HPWPoint out) {
        if (mSection == null || pinIndex != 0 || pointIndex < 1 || pointIndex > 2) {
            return -1;
        }
        HPDefine.HPWPoint p = point(GUIDE_DATA.get(mSection[2]), pointIndex * 2 - 1);
        out.x = p.x;
        out.y = p.y;
        return 0;
    }

    /** Restrictions on the roads of the selected route (check stations: the stand-in's roads have none). */
    public synchronized int getRestrictCount() {
        return mRestricts.size();
    }

    public int getRestrictCountByType(int type) {
        return 0;
    }

    /** Indexes of the restrictions from `from` to `to` metres from the start: up to num of them; num gets the count. */
    public synchronized int getRestrictByDistRange(int from, int to, int[] indexes, HPDefine.HPLongResult num) {
        int n = 0;
        for (int i = 0; i < mRestricts.size() && n < Math.min(num.getData(), indexes.length); i++) {
            if (mRestricts.get(i)[0] >= from && mRestricts.get(i)[0] <= to) {
                indexes[n++] = i;
            }
        }
        num.setData(n);
        return 0;
    }

    public synchronized int getRestrictInfo(int index, HPRoutePlanAPI.HPRPSuggestRestrictInfo out) {
        if (index < 0 || index >= mRestricts.size()) {
            return -1;
        }
        int[] r = mRestricts.get(index);
        HPRoutePlanAPI.HPRoadUID road = HPRoutePlanAPI.roadUIDOfEdge(mRoute, r[2]);
        out.Distance = r[0];
        out.RestrictFlag = Integer.decode(RESTRICT_DATA.get(r[1])[2]);
        out.Custom = false;
        out.CellID = road.CellID;
        out.LinkID = road.UID;
        out.SegIndex = (short) (road.UID & 0xffff);
        out.LinkIndex = (short) (road.UID >>> 16);
        return 0;
    }

    public synchronized int getRestrictText(int index, HPDefine.HPString out) {
        out.setData(index >= 0 && index < mRestricts.size() ? RESTRICT_DATA.get(mRestricts.get(index)[1])[3] : "");
        return index >= 0 && index < mRestricts.size() ? 0 : -1;
    }

    public synchronized int getVoiceSettings(HPGDVoiceSettings out) {
        mVoiceSettings.copyTo(out);
        return 0;
    }

    public synchronized int setVoiceSettings(HPGDVoiceSettings settings) {
        settings.copyTo(mVoiceSettings);
        return 0;
    }
}
