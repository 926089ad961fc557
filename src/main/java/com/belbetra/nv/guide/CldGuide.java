/*
 * Static front end for guidance. launchNavigation checks for a planned route, starts core guidance
 * (and the simulator for simulated runs), creates the single CldGuider and announces the start.
 * CldGuider reports back through onGuiderEnd, which clears that shared state.
 * updateLocationOrNavigation refreshes the position and drives the live guider's event checks. The
 * remaining methods read the core's guidance info, route-detail list and selected route shape to
 * answer display questions such as junction views, remaining distance to a pass point and the
 * route ahead.
 */
package com.belbetra.nv.guide;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.guide.guider.CldGuiderLaunchListener;
import com.belbetra.nv.guide.guider.CldGuiderType;
import com.belbetra.nv.guide.poster.CldGuidePoster;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPGuidanceAPI.HPGDInfo;
import hmi.packages.HPGuidanceAPI.HPGDPinInfo;
import hmi.packages.HPLocAPI;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航引导：启动真实/模拟导航，读取内核的引导信息、行程列表和路线形状
 */
public class CldGuide {
    /**
     * The one active guider; launching a new navigation destroys the previous guider first.
     */
    private static CldGuider mGuider;
    private static boolean mInNavi = false;
    private static boolean mInEmu = false;
    private static boolean mDisplayJvPic = true;
    private static boolean mJvVisible = true;
    private static int mRefreshType = 1;
    /**
     * Distance in meters from the destination at which CldGuider posts its single near-arrival
     * event; the default is 1000.
     */
    private static int mApproachDestDis = 1000;

    private static HPGuidanceAPI api() {
        return CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
    }

    /** 在已规划的路线上开始导航；没有路线或内核拒绝时回调 onFail */
    public static void launchNavigation(CldGuiderType type, CldGuiderLaunchListener listener) {
        // Destroyed before the route check, so even a failed launch leaves no old guider running.
        if (mGuider != null) {
            mGuider.doDestroy();
        }
        if (!CldRoute.isPlannedRoute()) {
            listener.onFail(-1);
            return;
        }
        int ret = api().start();
        // The simulator starts only if core guidance started; if either fails, guidance is stopped
        // again and the error code goes to onFail.
        if (ret == 0 && type == CldGuiderType.SIMULATE) {
            ret = CldSimulate.getInstance().start();
        }
        if (ret != 0) {
            api().stop();
            listener.onFail(ret);
            return;
        }
        mInNavi = type == CldGuiderType.REAL;
        mInEmu = type == CldGuiderType.SIMULATE;
        // Drive statistics are reset only for real navigation; simulated runs leave them
        // untouched.
        if (mInNavi) {
            CldDriveAchievement.getInstance().reset();
        }
        // The guider is assigned before postStart and onSuccess, so observers and the caller can
        // already reach it through getNavigator.
        mGuider = new CldGuider(type, listener);
        CldGuidePoster.getInstance().postStart();
        listener.onSuccess(mGuider);
    }

    /** 导航结束时由 CldGuider 调用 */
    public static void onGuiderEnd(CldGuider guider) {
        // Calls from a guider that has already been replaced are ignored, so an old guider ending
        // cannot clear a newer one's state.
        if (mGuider == guider) {
            mGuider = null;
            mInNavi = false;
            mInEmu = false;
        }
    }

    public static CldGuider getNavigator() {
        return mGuider;
    }

    public static boolean isInNaviStatus() {
        return mInNavi;
    }

    public static void setInNaviStatus(boolean inNavi) {
        mInNavi = inNavi;
    }

    public static boolean isInNaviEmuStatus() {
        return mInEmu;
    }

    /** 把内核的最新位置用到地图和引导上，导航中随即检查到达、偏航等事件 */
    public static void updateLocationOrNavigation() {
        CldNvBaseEnv.getHpSysEnv().getLocAPI().refreshNavigation(new HPLocAPI.HPLocRefreshResult());
        // Only a live guider is asked for new info, and that call is where the arrival, yaw and
        // overspeed checks run.
        if (mGuider != null && mGuider.isAlive) {
            mGuider.requestNewGuideInfomation();
        }
    }

    public static HPGDInfo getGdInfo(boolean blSlave) {
        return api().getInfo(blSlave);
    }

    public static void setNotifyApproachDestDis(int meters) {
        mApproachDestDis = meters;
    }

    public static int getNotifyApproachDestDis() {
        return mApproachDestDis;
    }

    /** 导航中偏航、超速，计入驾驶成绩 */
    public static void onYawing() {
        CldDriveAchievement.getInstance().onYawing();
    }

    public static void onOverSpeed() {
        CldDriveAchievement.getInstance().onOverSpeed();
    }

    public static void setNaviRefreshType(int type) {
        mRefreshType = type;
    }

    public static void setDisplayJvPic(boolean display) {
        mDisplayJvPic = display;
    }

    public static void setJvVisible(boolean visible) {
        mJvVisible = visible;
    }

    /** 显示路口放大图：应用允许且内核的引导有放大图 */
    public static boolean isDisplayJvPic() {
        // Both app flags must be true, and a junction-view eType of 0 means the core has no
        // junction view.
        return mDisplayJvPic && mJvVisible && getGdInfo(false).getJv().eType != 0;
    }

    /** 正显示立交（高架）放大图 */
    public static boolean isPassBridgeJv() {
        return isDisplayJvPic() && getPassBridgeJvStatus() != 0;
    }

    public static int getPassBridgeJvStatus() {
        return getGdInfo(false).getJv().eSPType;
    }

    /** 路口放大图；内核的引导不生成放大图，故为 null */
    public static Bitmap getJvPicJoinTurn(int dayNight, int width, int height, int[] buffer) {
        return null;
    }

    public static int getNumOfRouteDetailItem() {
        return api().getNumOfRDItem();
    }

    public static HPGuidanceAPI.HPGDRDInfo getRouteDetailItem(int index) {
        HPGuidanceAPI.HPGDRDInfo item = new HPGuidanceAPI.HPGDRDInfo();
        api().getRDItem(index, item);
        return item;
    }

    private static HPDefine.HPWPoint[] getShape() {
        HPRoutePlanAPI rp = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
        return rp.getShapePoints(rp.getSelectedMulRoute());
    }

    /** 行程列表第 index 项的道路（到下一项为止）的形状点 */
    public static ArrayList<HPDefine.HPWPoint> getShapePointsOfRoad(int index) {
        ArrayList<HPDefine.HPWPoint> list = new ArrayList<HPDefine.HPWPoint>();
        HPDefine.HPWPoint[] shape = getShape();
        // Returns an empty list unless shape[index] and shape[index + 1] both exist; for a
        // 10-point shape, index 8 gives two points and index 9 gives none.
        if (index >= 0 && index + 1 < shape.length) {
            list.add(shape[index]);
            list.add(shape[index + 1]);
        }
        return list;
    }

    /** 行程列表第 index 项的道路号 */
    public static List<HPRoutePlanAPI.HPRoadUID> getRouteDetaiUIDs(int index) {
        List<HPRoutePlanAPI.HPRoadUID> list = new ArrayList<HPRoutePlanAPI.HPRoadUID>();
        ArrayList<HPDefine.HPWPoint> road = getShapePointsOfRoad(index);
        // The road is looked up at the midpoint of the two points, passing 5 as the third
        // argument; a nonzero lookup result leaves the list empty.
        if (road.size() == 2) {
            HPDefine.HPWPoint mid = new HPDefine.HPWPoint();
            mid.x = (road.get(0).x + road.get(1).x) / 2;
            mid.y = (road.get(0).y + road.get(1).y) / 2;
            HPRoutePlanAPI.HPRoadUID uid = new HPRoutePlanAPI.HPRoadUID();
            if (CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().getRoadUIDByPoint(mid, 5, uid) == 0) {
                list.add(uid);
            }
        }
        return list;
    }

    /** 当前位置前方 maxDis 米内的路线形状点，最多 maxNum 个（坐标为世界坐标） */
    public static ArrayList<LatLng> getRouteShapes(int maxNum, int maxDis) {
        ArrayList<LatLng> list = new ArrayList<LatLng>();
        HPDefine.HPWPoint[] shape = getShape();
        HPGDInfo info = getGdInfo(false);
        // travelled is the route length already driven, and cum is the running length along the
        // shape up to point i.
        double travelled = info.lTotalDistance - info.lRemDistance, cum = 0;
        HPMathAPI math = CldNvBaseEnv.getHpSysEnv().getMathAPI();
        for (int i = 0; i < shape.length && list.size() < maxNum; i++) {
            if (i > 0) {
                cum += math.getLengthByMeter((int) shape[i - 1].x, (int) shape[i - 1].y,
                        (int) shape[i].x, (int) shape[i].y);
            }
            // Points behind the current position are skipped, and the loop stops at the first
            // point beyond maxDis. Example: with travelled at 2000 and maxDis at 500, points with
            // a cumulative length from 2000 to 2500 m are kept.
            if (cum > travelled + maxDis) {
                break;
            }
            if (cum >= travelled) {
                // LatLng takes y first, so the shape point's y becomes the first coordinate.
                list.add(new LatLng(shape[i].y, shape[i].x));
            }
        }
        return list;
    }

    /** 到目的地（index 为 -1）或到第 index 个途经点的剩余距离（米）和时间（秒） */
    public static int getRemainDistanceAndTime(int index, HPDefine.HPLongResult dis,
            HPDefine.HPLongResult time) {
        HPGDInfo info = getGdInfo(false);
        int remDis = info.lRemDistance;
        if (index >= 0) {
            int travelled = info.lTotalDistance - info.lRemDistance;
            int pass = -1;
            remDis = -1;
            // Pass points are the items with eIconType 1, and the loop stops once the index-th one
            // is found. Its lLength is measured against the distance already driven, and a point
            // already passed yields 0.
            for (int i = 0; i < getNumOfRouteDetailItem() && remDis < 0; i++) {
                HPGuidanceAPI.HPGDRDInfo item = getRouteDetailItem(i);
                if (item.eIconType == 1 && ++pass == index) {
                    remDis = Math.max(0, item.lLength - travelled);
                }
            }
            if (remDis < 0) {
                // Returns -1 when there are fewer than index + 1 pass points; dis and time are
                // then left unset.
                return -1;
            }
        }
        dis.setData(remDis);
        // Remaining time is scaled by the share of remaining distance, computed in long to avoid
        // overflow. Example: 20000 m left in 1800 s, with 5000 m to the pass point, gives 450 s;
        // zero remaining distance gives 0.
        time.setData(info.lRemDistance == 0 ? 0
                : (int) ((long) info.lRemTime * remDis / info.lRemDistance));
        return 0;
    }

    /** 下一个转向之后紧接着的那个转向 */
    public static HPGDPinInfo getLinkGuidePoint(HPGDInfo info) {
        // Pin 1 is the second pin; with fewer than two pins, null is returned.
        return info.getJv().ucNumber > 1 ? info.getJv().getPinInfo(1) : null;
    }

    /** 去掉没有名称的高速出入口、枢纽和服务区 */
    public static void filterNoNameICJCSA(HPGDInfo info) {
        HPGuidanceAPI.HPGDJV jv = info.getJv();
        int n = 0;
        // Compacts the pins in place by copying kept pins down to slot n, then cutting ucNumber to
        // n. Example: pins A, B (an unnamed facility) and C become A and C with ucNumber 2, and
        // slots from n on lie past the new count.
        for (int i = 0; i < jv.ucNumber; i++) {
            HPGDPinInfo p = jv.getPinInfo(i);
            // A pin is dropped only when it is a highway facility (nonzero eHWGPType) with an
            // empty first name; unnamed ordinary pins stay.
            if (p.eHWGPType != 0 && TextUtils.isEmpty(p.uiName1)) {
                continue;
            }
            if (n != i) {
                copyPin(p, jv.getPinInfo(n));
            }
            n++;
        }
        jv.ucNumber = n;
    }

    /**
     * Copies field by field into the existing pin object, including the point's coordinates,
     * because the compaction reuses the slots instead of replacing them.
     */
    private static void copyPin(HPGDPinInfo from, HPGDPinInfo to) {
        to.getPoint().x = from.getPoint().x;
        to.getPoint().y = from.getPoint().y;
        to.lRemLength = from.lRemLength;
        to.eDirection = from.eDirection;
        to.eHWGPType = from.eHWGPType;
        to.eSPGPType = from.eSPGPType;
        to.blCombined = from.blCombined;
        to.blDirectionName = from.blDirectionName;
        to.uiName1 = from.uiName1;
        to.uiName2 = from.uiName2;
        to.uiRoadNo = from.uiRoadNo;
    }

    /** 更远处的服务区（第一个之后的高速设施点） */
    public static ArrayList<HPGDPinInfo> getFarSAs(HPGDInfo info) {
        ArrayList<HPGDPinInfo> list = new ArrayList<HPGDPinInfo>();
        HPGuidanceAPI.HPGDJV jv = info.getJv();
        // Pins are collected only when the core sets the farther-service-area flag, and starting
        // at index 1 means the first pin is never included, even if it is a facility.
        if (jv.blFartherSAPins != 0) {
            for (int i = 1; i < jv.ucNumber; i++) {
                if (jv.getPinInfo(i).eHWGPType != 0) {
                    list.add(jv.getPinInfo(i));
                }
            }
        }
        return list;
    }
}
