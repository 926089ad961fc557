/*
 * Drives route planning on the native route planning API: planRoute runs the kernel plan on a
 * background thread and posts the result to the main thread, where onPlanFinished picks cancel,
 * failure or success. Static sequence numbers let only the latest request clear mPlanning and let
 * cancleRoutePlan cancel every run started so far. Once a route exists, avoided roads and
 * off-route replanning go through replan, which rebuilds parameters from what the kernel remembers
 * plus any start override. All state is static and shared by every caller.
 */
package com.belbetra.nv.route;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.assist.RouteType;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.listener.IAvoidRoadListner;
import com.belbetra.nv.route.listener.ICancleAvoidRoadListner;
import com.belbetra.nv.route.listener.IRoutePlanListener;

import hmi.packages.HPDefine;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 驾车路线：经内核规划（后台线程，回调在主线程），多路线的高亮与选择，避让道路，偏航重算
 */
public class CldRoute {
    public static RouteType routeType = RouteType.CAR;

    /**
     * Plan results reach listeners through this main-thread handler.
     */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private static volatile boolean mPlanning = false;
    private static volatile boolean mYawing = false;
    /**
     * Each planRoute takes the next number; a run whose number is at or below mCancelledSeq ends
     * as cancelled.
     */
    private static volatile int mPlanSeq = 0;
    private static volatile int mCancelledSeq = 0;
    /**
     * Whether the last successful plan was online; replan passes it on as planNetMode.
     */
    private static boolean mOnline = false;
    private static boolean mMulSelected = false;
    /**
     * 1-based index of the highlighted multi-route, reset to 1 for each new route.
     */
    private static int mHighLight = 1;
    /** 0 全程 1 导航中 2 普通 */
    private static int mShowMode = 2;
    /**
     * When set, getStart returns it instead of the kernel's first position, so the next replan
     * starts there; cleared on success and by clearRoute.
     */
    private static HPRPPosition mStartOverride;

    private static HPRoutePlanAPI api() {
        return CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
    }

    /** 开始算路：先回调 onRoutePlanStart（可改参数），再在后台线程规划 */
    public static void planRoute(final RoutePlanParam param, final IRoutePlanListener listener) {
        // The kernel writes error details into errInfo, so one is supplied when the caller gave
        // none.
        if (param.errInfo == null) {
            param.errInfo = new HPRoutePlanAPI.HPRPErrorInfo();
        }
        mPlanning = true;
        final int seq = ++mPlanSeq;
        if (listener != null) {
            listener.onRoutePlanStart();
        }
        new Thread("CldRoutePlan") {
            @Override
            public void run() {
                // Kernel points run start, passes, destination; a null passLst means no passes and
                // a null avoidLst no avoided positions.
                ArrayList<HPRPPosition> pts = new ArrayList<HPRPPosition>();
                pts.add(param.start);
                if (param.passLst != null) {
                    pts.addAll(param.passLst);
                }
                pts.add(param.destination);
                List<HPRPPosition> avoids = param.avoidLst == null ? new ArrayList<HPRPPosition>()
                        : param.avoidLst;
                // The kernel call blocks, which is why it runs off the main thread; only ret is
                // carried back.
                final int ret = api().plan(pts.toArray(new HPRPPosition[0]), pts.size(),
                        param.planMode, param.planOption, avoids.toArray(new HPRPPosition[0]),
                        avoids.size(), param.truckSetting, param.errInfo);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPlanFinished(ret, param, listener, seq);
                    }
                });
            }
        }.start();
    }

    private static void onPlanFinished(int ret, RoutePlanParam param, IRoutePlanListener l, int seq) {
        // Only the latest run clears mPlanning, so an older run finishing late does not hide a
        // newer one still in progress.
        if (seq == mPlanSeq) {
            mPlanning = false;
        }
        // Example: run 3 is cancelled so mCancelledSeq is 3, then run 4 starts; run 3 ends here as
        // cancelled while run 4 proceeds normally. A cancelled run that succeeded and is the
        // latest has left its route in the kernel, so it is cleared.
        if (seq <= mCancelledSeq) {
            if (ret == 0 && seq == mPlanSeq) {
                clearRoute();
            }
            if (l != null) {
                l.onRoutePlanCancle();
            }
            return;
        }
        if (ret != 0) {
            if (l != null) {
                l.onRoutePlanFail(ret);
            }
            return;
        }
        // Success resets per-route state: online flag, start override, selection, and highlight
        // back to route 1.
        mOnline = param.planNetMode != 0;
        mStartOverride = null;
        mMulSelected = false;
        mHighLight = 1;
        // Walk routes and off-route replans are not added to destination history.
        if (param.planMode != HPRoutePlanAPI.MODE_WALK && !mYawing) {
            CldCloudDestination.getInstance().addHistory(getDestination());
        }
        // With enterprise parameters the waybill is bound to the kernel's first online route UID;
        // otherwise an earlier binding is dropped.
        if (param.enterpriseParam != null) {
            CldWayBillRoute.onPlanned(param.enterpriseParam.corpid, param.enterpriseParam.taskid,
                    api().getOnlineRouteUID(0));
        } else {
            CldWayBillRoute.clear();
        }
        if (l != null) {
            l.onRoutePlanSucess();
        }
    }

    /**
     * Only marks runs as cancelled; the kernel call keeps going and its result is turned into a
     * cancellation when it arrives. Does nothing when no plan is running.
     */
    public static void cancleRoutePlan() {
        if (mPlanning) {
            mCancelledSeq = mPlanSeq;
        }
    }

    /** 以当前起点（可能已被 setStart 改过）和内核记住的参数重新规划，跳过前 skipPasses 个途经点 */
    static void replan(int skipPasses, IRoutePlanListener l) {
        // skipPasses drops passes already reached: with passes P1, P2, P3 and skipPasses 1 the new
        // plan runs start, P2, P3, destination. Mode, option, truck setting and avoided positions
        // come from the kernel; errInfo is left null for planRoute to create.
        HPRoutePlanAPI api = api();
        RoutePlanParam p = new RoutePlanParam();
        p.start = getStart();
        p.destination = getDestination();
        p.passLst = new ArrayList<HPRPPosition>();
        for (int i = skipPasses; i < getNumOfPass(); i++) {
            p.passLst.add(getPass(i));
        }
        p.avoidLst = new ArrayList<HPRPPosition>();
        for (HPRPPosition a : api.getAvoidPositions()) {
            p.avoidLst.add(a);
        }
        p.planMode = api.getPlanMode();
        p.planOption = api.getPlanOption();
        p.planNetMode = mOnline ? 1 : 0;
        p.truckSetting = api.getTruckSetting();
        planRoute(p, l);
    }

    /** 偏航重算：从当前位置出发，经过还没到的途经点到目的地 */
    public static void yawReplan(int passedPasses, final IRoutePlanListener l) {
        // The current position becomes the new start but keeps the old start's name.
        HPRPPosition cur = getCurNaviPos();
        cur.uiName = getStart() == null ? "" : getStart().uiName;
        mStartOverride = cur;
        // Set before replanning so isPlanningRoute reports false and onPlanFinished skips history
        // for this run; each wrapper outcome clears it again. l must be non-null.
        mYawing = true;
        replan(passedPasses, new IRoutePlanListener() {
            @Override
            public void onRoutePlanStart() {
                l.onRoutePlanStart();
            }

            @Override
            public void onRoutePlanSucess() {
                mYawing = false;
                l.onRoutePlanSucess();
            }

            @Override
            public void onRoutePlanFail(int errCode) {
                mYawing = false;
                l.onRoutePlanFail(errCode);
            }

            @Override
            public void onRoutePlanCancle() {
                mYawing = false;
                l.onRoutePlanCancle();
            }
        });
    }

    public static boolean isPlanningRoute() {
        // Off-route replans are reported separately by isYawingReplanningRoute.
        return mPlanning && !mYawing;
    }

    public static boolean isYawingReplanningRoute() {
        return mYawing;
    }

    public static boolean isPlannedRoute() {
        // A route counts as planned while the kernel holds at least one route.
        return api().getNumOfMulRoute() > 0;
    }

    public static boolean isOnlineRoute() {
        return mOnline && isPlannedRoute();
    }

    public static void clearRoute() {
        api().clearRoute();
        mStartOverride = null;
        mMulSelected = false;
        mHighLight = 1;
        CldMapApi.cancelWholeRoute();
        CldWayBillRoute.clear();
    }

    public static void setRouteShowMode(int mode) {
        mShowMode = mode;
    }

    private static HPRPPosition getPosition(int index) {
        HPRPPosition p = new HPRPPosition();
        // The kernel fills p; a non-zero result gives null.
        return api().getPosition(index, p) == 0 ? p : null;
    }

    public static HPRPPosition getStart() {
        return mStartOverride != null ? mStartOverride : getPosition(0);
    }

    /** 下次（重新）规划的起点 */
    public static void setStart(HPRPPosition start) {
        mStartOverride = start;
    }

    public static HPRPPosition getDestination() {
        // The destination is the last kernel position; passes are positions 1 through count minus
        // 2.
        return getPosition(api().getNumOfPosition() - 1);
    }

    public static int getNumOfPass() {
        // Positions minus start and destination, floored at 0 when fewer than two exist.
        return Math.max(0, api().getNumOfPosition() - 2);
    }

    public static HPRPPosition getPass(int index) {
        return index < getNumOfPass() ? getPosition(index + 1) : null;
    }

    /** 当前的导航位置；无定位时为路线起点 */
    public static HPRPPosition getCurNaviPos() {
        HPRPPosition p = new HPRPPosition();
        HPDefine.HPWPoint pos = CldLocator.getCurrentPositionEx();
        // Falls back to the route start; with neither, the returned position keeps its default
        // point.
        if (pos == null && getStart() != null) {
            pos = getStart().getPoint();
        }
        if (pos != null) {
            p.setPoint(pos);
        }
        return p;
    }

    public static int getPlanOption() {
        return api().getPlanOption();
    }

    public static int getRoutePlanMode() {
        return api().getPlanMode();
    }

    /** 多路线规划的路线数；单路线规划为 0 */
    public static int getNumOfMulRoute() {
        // OPTION_MULTI is tested as a bit of the plan option.
        return (api().getPlanOption() & HPRoutePlanAPI.OPTION_MULTI) != 0 ? api().getNumOfMulRoute() : 0;
    }

    public static boolean isMulRouteSelected() {
        return mMulSelected;
    }

    /** 选定第 index 条（从 1 起）路线用于导航 */
    public static int selectMulRoute(int index) {
        // Callers count from 1, the kernel from 0.
        int ret = api().selectMulRoute(index - 1);
        if (ret == 0) {
            mMulSelected = true;
            mHighLight = index;
        }
        return ret;
    }

    /** 预览第 index 条（从 1 起）路线 */
    public static int highlightMulRoute(int index) {
        // Same kernel call as selectMulRoute, but the route is not marked as selected.
        int ret = api().selectMulRoute(index - 1);
        if (ret == 0) {
            mHighLight = index;
        }
        return ret;
    }

    public static int getHighLightMulRouteIndex() {
        return mHighLight;
    }

    /** 已选定时的路线序号（从 1 起），未选定为 0 */
    public static int getSelectMulRouteIndex() {
        return mMulSelected ? mHighLight : 0;
    }

    /** 回到多路线预览状态（取消临时的选定） */
    public static void mulRouteCachePlanSync() {
        mMulSelected = false;
        // Re-selects the highlighted route in the kernel so kernel and mHighLight agree again.
        api().selectMulRoute(mHighLight - 1);
    }

    public static int getMulRouteDisAndTime(int index, HPDefine.HPLongResult dis,
            HPDefine.HPLongResult time) {
        // index counts from 1 and is shifted for the kernel.
        return api().getMulRouteDisAndTime(index - 1, dis, time);
    }

    /** 规划方式为 condition 的路线序号（从 1 起），没有为 0 */
    public static int getMulRouteindex(int condition) {
        HPRoutePlanAPI api = api();
        // The first route with a matching condition wins.
        for (int i = 0; i < api.getNumOfMulRoute(); i++) {
            if (api.getMulRouteCondition(i) == condition) {
                return i + 1;
            }
        }
        return 0;
    }

    public static int getMulRouteSingleRoutePlanModeByIndex(int index, boolean avoidBusy) {
        return api().getMulRouteCondition(index - 1);
    }

    /** 屏幕点 radius 像素内的路线的规划方式，没有为 0 */
    public static int hitMultRouteTest(int x, int y, int radius, int zoomLevel) {
        // The pixel radius becomes meters by measuring from the touch point to the point radius
        // pixels to its right, rounded up, so 35.2 m becomes 36. A negative hit index means no
        // route was near.
        HPDefine.HPWPoint p = CldCoordUtil.screen2World(x, y);
        HPDefine.HPWPoint q = CldCoordUtil.screen2World(x + radius, y);
        int meters = (int) Math.ceil(CldNvBaseEnv.getHpSysEnv().getMathAPI()
                .getLengthByMeter((int) p.x, (int) p.y, (int) q.x, (int) q.y));
        int idx = api().hitTestRoute(p, meters);
        return idx < 0 ? 0 : api().getMulRouteCondition(idx);
    }

    /** 点附近 radius 米内的路线道路；没有时各值为 0 */
    public static HPRoadUID getRoadUIDByPoint(HPDefine.HPWPoint p, int radius) {
        HPRoadUID uid = new HPRoadUID();
        if (p != null) {
            api().getRoadUIDByPoint(p, radius, uid);
        }
        return uid;
    }

    /** 内核的道路号即 (CellID, LinkID)；返回填写的个数 */
    public static int getRoadUidByLinkId(int cellId, int linkId, short maxNum, HPRoadUID[] out) {
        // out[0] must already hold an object; only one entry is ever written, whatever maxNum is.
        if (maxNum < 1 || out == null || out.length < 1) {
            return 0;
        }
        out[0].CellID = cellId;
        out[0].UID = linkId;
        return 1;
    }

    public static ArrayList<HPRoadUID> getAvoidRoadUIDs() {
        ArrayList<HPRoadUID> list = new ArrayList<HPRoadUID>();
        for (HPRoadUID u : api().getARoadUIDs()) {
            list.add(u);
        }
        return list;
    }

    /**
     * Identity used to merge road lists: cell 12 and link 345 give "12:345".
     */
    private static String key(HPRoadUID u) {
        return u.CellID + ":" + u.UID;
    }

    /** 设置避让道路并重新规划；失败时恢复原来的避让道路 */
    private static void setAvoidAndReplan(List<HPRoadUID> uids, final IRoutePlanListener l) {
        // The old list is kept so failure or cancellation restores it; cancellation is reported as
        // failure -1.
        final HPRoadUID[] old = api().getARoadUIDs();
        HPRoadUID[] arr = uids.toArray(new HPRoadUID[0]);
        api().setARoadUIDs(arr, (short) arr.length, (short) 0);
        replan(0, new IRoutePlanListener() {
            @Override
            public void onRoutePlanStart() {
            }

            @Override
            public void onRoutePlanSucess() {
                l.onRoutePlanSucess();
            }

            @Override
            public void onRoutePlanFail(int errCode) {
                api().setARoadUIDs(old, (short) old.length, (short) 0);
                l.onRoutePlanFail(errCode);
            }

            @Override
            public void onRoutePlanCancle() {
                api().setARoadUIDs(old, (short) old.length, (short) 0);
                l.onRoutePlanFail(-1);
            }
        });
    }

    /**
     * Start and cancel are ignored because setAvoidAndReplan already turns cancellation into a
     * failure.
     */
    private static IRoutePlanListener avoidResult(final IAvoidRoadListner l) {
        return new IRoutePlanListener() {
            @Override
            public void onRoutePlanStart() {
            }

            @Override
            public void onRoutePlanSucess() {
                l.onAvoidSucess();
            }

            @Override
            public void onRoutePlanFail(int errCode) {
                l.onAvoidFail(errCode);
            }

            @Override
            public void onRoutePlanCancle() {
            }
        };
    }

    private static IRoutePlanListener cancleResult(final ICancleAvoidRoadListner l) {
        return new IRoutePlanListener() {
            @Override
            public void onRoutePlanStart() {
            }

            @Override
            public void onRoutePlanSucess() {
                l.onCancleAvoidSucess();
            }

            @Override
            public void onRoutePlanFail(int errCode) {
                l.onCancleAvoidFail(errCode);
            }

            @Override
            public void onRoutePlanCancle() {
            }
        };
    }

    public static void avoidRoadByUIDs(ArrayList<HPRoadUID> uids, IAvoidRoadListner l) {
        // Needs a planned route and at least one road; otherwise fails with -1 without replanning.
        if (!isPlannedRoute() || uids == null || uids.isEmpty()) {
            l.onAvoidFail(-1);
            return;
        }
        // Existing avoided roads come first, then new ones not yet present: existing [1:2] plus
        // new [1:2, 3:4] gives [1:2, 3:4].
        LinkedHashSet<String> keys = new LinkedHashSet<String>();
        ArrayList<HPRoadUID> all = new ArrayList<HPRoadUID>();
        for (HPRoadUID u : getAvoidRoadUIDs()) {
            keys.add(key(u));
            all.add(u);
        }
        for (HPRoadUID u : uids) {
            if (keys.add(key(u))) {
                all.add(u);
            }
        }
        setAvoidAndReplan(all, avoidResult(l));
    }

    public static void avoidRoadByRoadDetailItem(int index, IAvoidRoadListner l) {
        // Avoids every road of one route detail item.
        avoidRoadByUIDs(new ArrayList<HPRoadUID>(CldGuide.getRouteDetaiUIDs(index)), l);
    }

    public static void cancleAvoidInfoByUids(ArrayList<HPRoadUID> uids, ICancleAvoidRoadListner l) {
        if (!isPlannedRoute() || uids == null) {
            l.onCancleAvoidFail(-1);
            return;
        }
        // Roads not currently avoided are ignored; an empty uids list replans with the same avoid
        // list.
        LinkedHashSet<String> remove = new LinkedHashSet<String>();
        for (HPRoadUID u : uids) {
            remove.add(key(u));
        }
        ArrayList<HPRoadUID> keep = new ArrayList<HPRoadUID>();
        for (HPRoadUID u : getAvoidRoadUIDs()) {
            if (!remove.contains(key(u))) {
                keep.add(u);
            }
        }
        setAvoidAndReplan(keep, cancleResult(l));
    }

    public static void clearAvoidInfo(ICancleAvoidRoadListner l) {
        if (!isPlannedRoute()) {
            l.onCancleAvoidFail(-1);
            return;
        }
        // Replans with no avoided roads.
        setAvoidAndReplan(new ArrayList<HPRoadUID>(), cancleResult(l));
    }

    public static int getRouteTmcStateNum() {
        return api().getRoadTmcStateNum();
    }

    public static int getRouteTmcItem(int index, HPDefine.HPLongResult startDis,
            HPOSALDefine.NaviMdRPRoadTmcStateItem item) {
        return api().getRoadTmcStateItem(index, startDis, item);
    }

    /** "途经" 加路线上前 num 条不同的道路名 */
    public static String getRouteMainRoadSimpleDescEx(int num) {
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        // The num limit is checked only between detail items, so one item with several names can
        // push the result past num. Repeated names are kept once in first-seen order: A, B gives
        // 途经A、B, and no names gives an empty string.
        for (int i = 0; i < CldGuide.getNumOfRouteDetailItem() && names.size() < num; i++) {
            for (HPRoadUID u : CldGuide.getRouteDetaiUIDs(i)) {
                HPDefine.HPString name = new HPDefine.HPString();
                api().getRoadNameByLinkID(u.CellID, u.UID, name, new HPDefine.HPString());
                if (!TextUtils.isEmpty(name.getData())) {
                    names.add(name.getData());
                }
            }
        }
        return names.isEmpty() ? "" : "途经" + TextUtils.join("、", names);
    }
}
