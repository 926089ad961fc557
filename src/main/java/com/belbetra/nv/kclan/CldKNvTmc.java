/*
 * Polls traffic events on the main thread every two minutes and keeps only those on the planned
 * route, nearest first by straight-line distance from the car. It tells the listener and the guide
 * poster when that set changes. A self-rescheduling Runnable on a main-looper Handler drives
 * update, and startTask starts or restarts that loop. Each successful poll replaces the on-route
 * list as a whole, and getBeHeavyRouteRcEvent hands out a snapshot of it. Click hit-testing and
 * detail lookup go straight to the event source instead.
 */
package com.belbetra.nv.kclan;

import android.os.Handler;
import android.os.Looper;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.kclan.ktmc.CldRoadStatus;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.poster.CldGuidePoster;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 在线路况事件：定时从路况服务取事件，找出规划路线上的事件，供地图和引导界面使用
 */
public class CldKNvTmc {
    /**
     * 120000 ms between polls.
     */
    private static final long UPDATE_PERIOD = 2 * 60 * 1000;
    /** 事件在路线这么多米内算在路线上 */
    private static final int ON_ROUTE = 100;
    /**
     * Half-width in pixels of the square hit box around an event's screen point, so a tap counts
     * within a 61 by 61 pixel square.
     */
    private static final int CLICK_RADIUS = 30;
    private static CldKNvTmc mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ICldKNvTmcListener mListener;
    private boolean mTmcEnabled = true;
    private boolean mDisplayREIcon = true;
    private boolean mEIconDisplayLocation = false;
    /**
     * Ordered nearest first; each poll assigns a new list instead of editing this one in place.
     */
    private List<CldEventInfo> mRouteEvents = new ArrayList<CldEventInfo>();

    public interface ICldKNvTmcListener {
        void onUpdateSucessToUpdateMap();

        void onUpdateUTmcSuccess();

        void onUpdateUTmcFailed();

        void onUpdateTmcFailed();

        void OnTMCDataChanged();

        void onNetStatusNormal();

        void onNetStatusExcept();
    }

    public interface IKtmcEvDetailListener {
        void onGetResult(int errCode, CldEventDetail eventDetail);
    }

    /**
     * Polls, then schedules itself again, so the two-minute delay counts from the end of each
     * poll.
     */
    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            update(false);
            mHandler.postDelayed(this, UPDATE_PERIOD);
        }
    };

    public static synchronized CldKNvTmc getInstance() {
        if (mInstance == null) {
            mInstance = new CldKNvTmc();
        }
        return mInstance;
    }

    public void setKNvTmcListener(ICldKNvTmcListener listener) {
        mListener = listener;
    }

    public void startTask() {
        // Removing any pending run first keeps repeated calls from starting a second polling loop.
        mHandler.removeCallbacks(mTask);
        mHandler.post(mTask);
    }

    /** 取一次事件；force 为 false 时只在需要显示路况的界面上取 */
    public void update(boolean force) {
        if (!force && !CldKNvClanBase.getInstance().isUpdateMode()) {
            return;
        }
        // The listener is read once into a local so every callback of this poll goes to the same
        // object.
        ICldKNvTmcListener l = mListener;
        // Without a network the previous route events are kept and only the two failure callbacks
        // fire.
        if (!CldPhoneNet.isNetConnected()) {
            if (l != null) {
                l.onNetStatusExcept();
                l.onUpdateTmcFailed();
            }
            return;
        }
        List<CldEventInfo> routeEvents = findRouteEvents(CldKtmc.getInstance().getEvents());
        // Change is judged by IDs in order, so the same events re-sorted by new distances count as
        // changed.
        boolean changed = !sameIds(routeEvents, mRouteEvents);
        mRouteEvents = routeEvents;
        if (l != null) {
            l.onNetStatusNormal();
            if (changed) {
                l.OnTMCDataChanged();
            }
            // A map redraw is requested on every successful poll, whether or not the events
            // changed.
            l.onUpdateSucessToUpdateMap();
        }
        if (changed) {
            CldGuidePoster.getInstance().postRouteTmcReNew();
        }
    }

    /** 不取新数据，只让地图按现有数据重画 */
    public void localUpdate() {
        if (mListener != null) {
            mListener.onUpdateSucessToUpdateMap();
        }
    }

    /**
     * Equal only when both lists have the same length and the same ID at each index; two empty
     * lists are equal.
     */
    private static boolean sameIds(List<CldEventInfo> a, List<CldEventInfo> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).ID != b.get(i).ID) {
                return false;
            }
        }
        return true;
    }

    /** 规划路线上的事件，Distance 为到当前位置的直线距离 */
    private static List<CldEventInfo> findRouteEvents(List<CldEventInfo> events) {
        // The result is empty when no route is planned.
        List<CldEventInfo> list = new ArrayList<CldEventInfo>();
        if (!CldRoute.isPlannedRoute()) {
            return list;
        }
        HPRoutePlanAPI rp = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
        HPDefine.HPWPoint car = CldRoute.getCurNaviPos().getPoint();
        for (CldEventInfo e : events) {
            HPDefine.HPWPoint p = new HPDefine.HPWPoint();
            p.x = e.Start.getX();
            p.y = e.Start.getY();
            // A start point within ON_ROUTE of the route gives 0 and keeps the event. Its Distance
            // field is overwritten on that event object itself.
            if (rp.getRoadUIDByPoint(p, ON_ROUTE, new HPRoutePlanAPI.HPRoadUID()) == 0) {
                e.Distance = (int) CldNvBaseEnv.getHpSysEnv().getMathAPI().getLengthByMeter(
                        (int) car.x, (int) car.y, (int) p.x, (int) p.y);
                list.add(e);
            }
        }
        sortByDistance(list);
        return list;
    }

    private static void sortByDistance(List<CldEventInfo> list) {
        Collections.sort(list, new Comparator<CldEventInfo>() {
            @Override
            public int compare(CldEventInfo a, CldEventInfo b) {
                // Ascending Distance, so events 300 m and 80 m away sort as 80, then 300.
                return a.Distance - b.Distance;
            }
        });
    }

    public CldEventInfo[] getBeHeavyRouteRcEvent() {
        // Copies the current list into a new array, which is empty when nothing lies on the route.
        return mRouteEvents.toArray(new CldEventInfo[0]);
    }

    /**
     * Sorts the caller's list in place by the Distance values it already holds.
     */
    public void sortEvent(List<CldEventInfo> events) {
        sortByDistance(events);
    }

    /** 路线的路况状态；路况服务只提供事件，没有状态 */
    public List<CldRoadStatus> getRouteRc() {
        return new ArrayList<CldRoadStatus>();
    }

    /** 屏幕点附近显示着的事件图标 */
    public List<CldEventInfo> getClickAreaRC(float x, float y) {
        List<CldEventInfo> list = new ArrayList<CldEventInfo>();
        // Nothing is clickable while traffic or event icons are turned off.
        if (!mTmcEnabled || !mDisplayREIcon) {
            return list;
        }
        // Hit-tests every event from the source, not only route events; events that project off
        // screen give null and are skipped.
        for (CldEventInfo e : CldKtmc.getInstance().getEvents()) {
            HPDefine.HPPoint sp = CldCoordUtil.world2Screen(e.Start.getX(), e.Start.getY());
            if (sp != null && Math.abs(sp.x - x) <= CLICK_RADIUS && Math.abs(sp.y - y) <= CLICK_RADIUS) {
                list.add(e);
            }
        }
        return list;
    }

    public void getEventDetail(long id, IKtmcEvDetailListener listener) {
        CldEventDetail detail = new CldEventDetail();
        int ret = CldKtmc.getInstance().getEventDetail(id, detail);
        // The detail is passed only when the lookup returns 0; otherwise the listener gets the
        // error code and null. The callback runs synchronously on the caller's thread.
        listener.onGetResult(ret, ret == 0 ? detail : null);
    }

    public void enableTmc(boolean enable) {
        mTmcEnabled = enable;
    }

    public void setBlDisplayREIcon(boolean display) {
        mDisplayREIcon = display;
    }

    /** 事件图标显示在事件位置（true）或道路上 */
    public void setEIconDisplayLocation(boolean atLocation) {
        mEIconDisplayLocation = atLocation;
    }
}
