/*
 * Singleton holding one bus transfer session: planoute converts start and destination, asks the
 * online bus service for schemes and, when the latest request answers, converts them into
 * TransferPlan objects kept in mPlans. A caller picks one with setSelectBusLine, which draws its
 * ride lines, walk lines and station markers as hotspot groups; updateBusLineViewInCurMapLevel
 * must run again when zoom changes because line widths depend on it. getOtherPathInfo derives a
 * variant of the selected plan with another line on one segment without changing the selection.
 */
package com.belbetra.nv.route;

import android.graphics.Color;

import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.busline.BusPlanOption;
import com.belbetra.mapapi.search.CldModelUtil;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.mapapi.search.busline.WalkSegment;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.route.listener.IRoutePlanListener;
import com.belbetra.ols.module.bus.CldKBusAPI;
import com.belbetra.ols.module.bus.bean.CldPtsChangeScheme;

import hmi.packages.HPDefine;
import hmi.packages.HPOSEXAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交换乘路线：规划参数、换乘方案（由在线公交服务规划）、选中的方案及其在地图上的显示
 */
public class CldBusLine {
    /** 没有可改乘的线路 */
    public static final int ERR_NO_SERVICE = 10004;
    /**
     * Hotspot group names; replacing or removing a group by its tag is how the drawing is updated
     * and cleared.
     */
    private static final String BUS_LINE_TAG = "nv_bus_line";
    private static final String BUS_STATION_TAG = "nv_bus_station";
    private static final int STATION_IMAGE = 1076000;
    private static CldBusLine mInstance;

    private HPRPPosition mStart, mDestination;
    private int mPlanMode;
    private boolean mStartNow;
    private boolean mPlanning;
    /**
     * Replaced wholesale on each successful answer; callers only see copies through getAllBusLine.
     */
    private final List<TransferPlan> mPlans = new ArrayList<TransferPlan>();
    private TransferPlan mSelected;
    /** Number of the latest plan request: only its answer replaces the plans. */
    private int mRequest;

    public interface IPathInfoListener {
        void onPathInfo(int status, TransferPlan plan);
    }

    public static synchronized CldBusLine getInstance() {
        if (mInstance == null) {
            mInstance = new CldBusLine();
        }
        return mInstance;
    }

    /**
     * Coordinates are cast straight to long, dropping any fractional part; a null point gives
     * null, which planoute cannot take because it reads both points.
     */
    private static HPRPPosition toPosition(CoordinatePoint p) {
        if (p == null) {
            return null;
        }
        HPRPPosition pos = new HPRPPosition();
        pos.uiName = p.name;
        pos.getPoint().x = (long) p.location.longitude;
        pos.getPoint().y = (long) p.location.latitude;
        return pos;
    }

    /**
     * option.start and option.destination must be non-null. mPlanning stays true until this
     * request's own answer arrives; the number captured in request is compared against mRequest to
     * drop answers to earlier calls.
     */
    public void planoute(BusPlanOption option, final IRoutePlanListener listener) {
        mStart = toPosition(option.start);
        mDestination = toPosition(option.destination);
        mPlanMode = option.planMode;
        // A negative startTime means the plan is not for now.
        mStartNow = option.startTime >= 0;
        mPlanning = true;
        final int request = ++mRequest;
        // the plans are about to be replaced: a plan chosen from now on is kept when they are
        mSelected = null;
        listener.onRoutePlanStart();
        CldKBusAPI.getInstance().planRoute(mStart.getPoint().x, mStart.getPoint().y, mDestination.getPoint().x,
                mDestination.getPoint().y, mPlanMode, new CldKBusAPI.ICldBusPlanListener() {
                    @Override
                    public void onGetBusPlanResult(int errCode, List<CldPtsChangeScheme> plans) {
                        if (request != mRequest) {
                            return; // a late answer to an earlier request
                        }
                        // On failure the earlier plans stay in mPlans, while mSelected was already
                        // cleared when the request began.
                        mPlanning = false;
                        if (errCode != 0) {
                            listener.onRoutePlanFail(errCode);
                            return;
                        }
                        mPlans.clear();
                        // Plan start and end names come from this request's positions.
                        mPlans.addAll(CldModelUtil.convertChangeScheme2TransPlan(plans, mStart.uiName,
                                mDestination.uiName).getTransferPlans());
                        listener.onRoutePlanSucess();
                    }
                });
    }

    /** 选中方案中起止站为startId、endId的乘车段改乘线路pathId（同起止站的其它可乘线路） */
    public void getOtherPathInfo(int cityId, int pathId, String startId, String endId,
            IPathInfoListener listener) {
        TransferPlan plan = null;
        if (mSelected != null) {
            // plan == null in the condition ends the scan after the first segment that produced a
            // match.
            for (int i = 0; i < mSelected.ridePlan.size() && plan == null; i++) {
                TransferSegment s = mSelected.ridePlan.get(i);
                List<BusStation> st = s.passStations;
                // Segments without stations are skipped so get(0) is never called on an empty
                // list.
                if (st.isEmpty() || !st.get(0).id.equals(startId) || !st.get(st.size() - 1).id.equals(endId)) {
                    continue;
                }
                for (OptionPath o : s.optionPaths) {
                    if (o.pathId == pathId) {
                        // The new segment keeps the old one's geometry, stations and alternatives;
                        // only the line fields change.
                        TransferSegment n = new TransferSegment();
                        n.direction = s.direction;
                        n.distance = s.distance;
                        n.type = s.type;
                        n.time = s.time;
                        n.optionPaths = s.optionPaths;
                        n.shapeCoords = s.shapeCoords;
                        n.passStations = s.passStations;
                        n.pathLineId = o.pathId;
                        n.pathLineName = o.pathName;
                        n.pathName = o.pathName;
                        plan = copy(mSelected);
                        plan.ridePlan.set(i, n);
                    }
                }
            }
        }
        listener.onPathInfo(plan == null ? ERR_NO_SERVICE : 0, plan);
    }

    /**
     * Shallow copy: ridePlan entries are added one by one so the set() in getOtherPathInfo changes
     * only the copy's list, while walkPlan and the locations are the same objects as in the
     * source.
     */
    private static TransferPlan copy(TransferPlan p) {
        TransferPlan c = new TransferPlan();
        c.label = p.label;
        c.price = p.price;
        c.totalDis = p.totalDis;
        c.totalTime = p.totalTime;
        c.totalWalkDis = p.totalWalkDis;
        c.startAddress = p.startAddress;
        c.destAddress = p.destAddress;
        c.startLocation = p.startLocation;
        c.destLocation = p.destLocation;
        c.ridePlan.addAll(p.ridePlan);
        c.walkPlan = p.walkPlan;
        return c;
    }

    public boolean isPlannedRoute() {
        return !mPlans.isEmpty();
    }

    public boolean isPlanningRoute() {
        return mPlanning;
    }

    /**
     * Clears plans, selection and both drawn groups; start, destination and plan mode stay
     * readable through the getters.
     */
    public void clearRoute() {
        mPlans.clear();
        mSelected = null;
        CldHotSpotManager.getInstatnce().removeHotSpotGroup(BUS_LINE_TAG);
        hidePopStation();
    }

    public HPRPPosition getStart() {
        return mStart;
    }

    public HPRPPosition getDestination() {
        return mDestination;
    }

    public int getPlanMode() {
        return mPlanMode;
    }

    public boolean isStartNowPlan() {
        return mStartNow;
    }

    /**
     * A copy, so callers cannot change mPlans through it.
     */
    public List<TransferPlan> getAllBusLine() {
        return new ArrayList<TransferPlan>(mPlans);
    }

    public TransferPlan getSelectBusLine() {
        return mSelected;
    }

    public void setSelectBusLine(TransferPlan plan) {
        mSelected = plan;
        updateBusLineViewInCurMapLevel();
    }

    /** 按当前比例尺重画选中方案的乘车段、步行段和经过的站点 */
    public void updateBusLineViewInCurMapLevel() {
        ArrayList<Overlay> lines = new ArrayList<Overlay>();
        ArrayList<Overlay> stations = new ArrayList<Overlay>();
        if (mSelected != null) {
            // Width shrinks as zoom grows: zoom 6 gives 12 - 3 = 9 for rides and 9 / 2 + 1 = 5 for
            // walks; from zoom 20 up rides stay at 2.
            int width = Math.max(2, 12 - CldMapApi.getZoomLevel() / 2);
            for (TransferSegment s : mSelected.ridePlan) {
                lines.add(line(s.shapeCoords, Color.rgb(99, 141, 255), width));
                for (BusStation st : s.passStations) {
                    HPDefine.HPWPoint p = new HPDefine.HPWPoint();
                    // Station coordinates are cast to long the same way as line points.
                    p.x = (long) st.location.longitude;
                    p.y = (long) st.location.latitude;
                    MapMarker m = new MapMarker();
                    m.setImageDesc(new MarkImageDesc().setImageData(STATION_IMAGE)).setPosition(p);
                    stations.add(m);
                }
            }
            for (WalkSegment s : mSelected.walkPlan) {
                lines.add(line(s.shapeCoords, Color.rgb(120, 190, 90), width / 2 + 1));
            }
        }
        // With nothing selected both groups are replaced by empty lists, clearing the earlier
        // drawing.
        CldHotSpotManager.getInstatnce().replaceHotSpotGroup(BUS_LINE_TAG, lines);
        CldHotSpotManager.getInstatnce().replaceHotSpotGroup(BUS_STATION_TAG, stations);
    }

    private static MapPolyLine line(List<LatLng> shape, int color, int width) {
        ArrayList<HPDefine.HPWPoint> pts = new ArrayList<HPDefine.HPWPoint>();
        for (LatLng l : shape) {
            HPDefine.HPWPoint p = new HPDefine.HPWPoint();
            p.x = (long) l.longitude;
            p.y = (long) l.latitude;
            pts.add(p);
        }
        MapPolyLine line = new MapPolyLine();
        line.setCldWorldPoints(pts);
        line.mFillColor = color;
        line.mLineWidth = width;
        return line;
    }

    /** 去掉站点标注 */
    public void hidePopStation() {
        CldHotSpotManager.getInstatnce().removeHotSpotGroup(BUS_STATION_TAG);
    }

    /** 让起点和终点都在屏幕内 */
    public void fitMap() {
        if (mStart == null || mDestination == null) {
            return;
        }
        List<HPDefine.HPWPoint> pts = new ArrayList<HPDefine.HPWPoint>();
        pts.add(mStart.getPoint());
        pts.add(mDestination.getPoint());
        HPOSEXAPI os = CldNvBaseEnv.getHpSysEnv().getOSEXAPI();
        CldMapApi.zoomProperScal(pts, os.getScreenWidth(), os.getScreenHeight(), true, 8);
    }
}
