/*
 * One navigation session whose checks run each time requestNewGuideInfomation is called. The call
 * fetches core guidance info, posts the update, then looks for newly reached pass points, nearness
 * to the destination and arrival, and on real runs checks yaw, overspeed and city change. Arrival,
 * cancel, forced end and destroy all go through end, which stops guidance (and the simulator) and
 * clears CldGuide's state, and isAlive makes any ending happen only once. A yaw starts a replan,
 * and the checks are skipped while it runs.
 */
package com.belbetra.nv.guide.guider;

import android.os.Bundle;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.poster.CldGuidePoster;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.listener.IRoutePlanListener;
import com.belbetra.nv.setting.CldNvSetting;

import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPPOISearchAPI;

/**
 * 一次导航：每次请求引导信息时检查接近、到达目的地和途经点、偏航和超速，并发出事件
 */
public class CldGuider {
    /**
     * Set false by end; while it is false, no events are posted and the ending methods do nothing.
     */
    public boolean isAlive = true;

    private final CldGuiderType mType;
    private final CldGuiderLaunchListener mListener;
    private HPGuidanceAPI.HPGDInfo mInfo;
    /**
     * Makes the near-destination event fire only once per guider.
     */
    private boolean mNearNotified = false;
    private boolean mOverSpeed = false;
    /**
     * Count of pass points already reported, so each one is posted only once; it is reset to 0
     * after a successful yaw replan.
     */
    private int mPassArrived = 0;
    private final int mStartCity;
    private int mCity;

    public CldGuider(CldGuiderType type, CldGuiderLaunchListener listener) {
        mType = type;
        mListener = listener;
        // The starting district is kept for city-change events, while mCity tracks the latest
        // district seen.
        mStartCity = mCity = CldLocator.getLocationDistrictID();
    }

    /** 最近一次的引导信息 */
    public HPGuidanceAPI.HPGDInfo getNavigationInfomation() {
        return mInfo != null ? mInfo : requestNewGuideInfomation();
    }

    /** 从内核取新的引导信息并检查导航事件 */
    public HPGuidanceAPI.HPGDInfo requestNewGuideInfomation() {
        HPGuidanceAPI api = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        HPGuidanceAPI.HPGDInfo info = api.getInfo(false);
        // Stored even when the checks are skipped, so getNavigationInfomation always returns the
        // latest snapshot.
        mInfo = info;
        // No events are posted after the guider ends or while a yaw replan runs, so no second
        // replan is started during one.
        if (!isAlive || CldRoute.isYawingReplanningRoute()) {
            return info;
        }
        CldGuidePoster poster = CldGuidePoster.getInstance();
        poster.postGuideUpdate(info);
        checkPass(info, poster);
        if (!mNearNotified && info.lRemDistance <= CldGuide.getNotifyApproachDestDis()) {
            mNearNotified = true;
            poster.postArriveDestNear();
        }
        // Arrival ends the guider before its events are posted, so observers see guidance already
        // stopped; the yaw, speed and city checks run only on real runs and not on the update that
        // arrives.
        if (api.isArrived()) {
            end();
            poster.postArriveDest(info);
            mListener.onFinish();
        } else if (mType == CldGuiderType.REAL && api.isOffRoute()) {
            yaw(poster);
        } else if (mType == CldGuiderType.REAL) {
            checkOverSpeed(poster);
            checkCity(poster);
        }
        return info;
    }

    private void checkPass(HPGuidanceAPI.HPGDInfo info, CldGuidePoster poster) {
        int travelled = info.lTotalDistance - info.lRemDistance, pass = 0;
        for (int i = 0; i < CldGuide.getNumOfRouteDetailItem(); i++) {
            HPGuidanceAPI.HPGDRDInfo item = CldGuide.getRouteDetailItem(i);
            // Pass points are the eIconType 1 items, counted from 1; one is posted when its
            // lLength is within the distance driven and its count is above those already reported,
            // and CldRoute.getPass takes the zero-based index. Example: with 1 already reported
            // and 3000 m driven, a second pass point at 2800 m is posted and mPassArrived becomes
            // 2.
            if (item.eIconType == 1 && ++pass > mPassArrived && item.lLength <= travelled) {
                mPassArrived = pass;
                poster.postArrivePass(CldRoute.getPass(pass - 1));
            }
        }
    }

    private void yaw(final CldGuidePoster poster) {
        CldGuide.onYawing();
        poster.postYaWingPlanStart();
        // The count of pass points reached so far is handed to the replan.
        CldRoute.yawReplan(mPassArrived, new IRoutePlanListener() {
            @Override
            public void onRoutePlanStart() {
            }

            @Override
            public void onRoutePlanSucess() {
                // On success, guidance restarts on the new route and pass-point counting starts
                // over against that route's detail list.
                CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().start();
                mPassArrived = 0;
                poster.postYaWingPlanSuccess(new Bundle());
            }

            @Override
            public void onRoutePlanFail(int errCode) {
                poster.postYaWingPlanFail(errCode);
            }

            @Override
            public void onRoutePlanCancle() {
                // A cancelled replan is reported to observers as a failure with code -1.
                poster.postYaWingPlanFail(-1);
            }
        });
    }

    /** 超过设置的限速（高速或普通道路）时报一次，降下来后可再报 */
    private void checkOverSpeed(CldGuidePoster poster) {
        CldLocator.GPSInfo gps = CldLocator.getGpsInfo();
        if (gps == null || !CldNvSetting.isPlayOverSpeed()) {
            return;
        }
        int limit = CldNvBaseEnv.getHpSysEnv().getLocAPI().isHighWay()
                ? CldNvSetting.getHighWayLimitSpeed() : CldNvSetting.getNormalLimitSpeed();
        // Example: with a highway limit of 120, a speed of 125 posts once and staying above it
        // posts nothing more; dropping to 110 clears the flag, so the next excess posts again.
        boolean over = gps.dSpeed > limit;
        if (over && !mOverSpeed) {
            CldGuide.onOverSpeed();
            poster.postOverSpeed((int) gps.dSpeed);
        }
        mOverSpeed = over;
    }

    private void checkCity(CldGuidePoster poster) {
        int city = CldLocator.getLocationDistrictID();
        // District 0 is ignored; a change posts the start city and the new city, not the previous
        // one.
        if (city != 0 && city != mCity) {
            mCity = city;
            poster.postCityChange(cityName(mStartCity), cityName(city));
        }
    }

    private static String cityName(int districtId) {
        HPPOISearchAPI.HPPSDistrictInfo info = new HPPOISearchAPI.HPPSDistrictInfo();
        CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().getDistrictInfo(districtId, info, null);
        return info.Name;
    }

    private void end() {
        // isAlive is cleared first, so any update arriving during teardown posts nothing.
        isAlive = false;
        CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().stop();
        if (mType == CldGuiderType.SIMULATE) {
            CldSimulate.getInstance().stop();
        }
        // CldGuide clears its reference only if it still points to this guider.
        CldGuide.onGuiderEnd(this);
    }

    /** 用户取消导航 */
    public void doCancle(Bundle bundle) {
        if (isAlive) {
            end();
            CldGuidePoster.getInstance().postCancle();
            mListener.onCancle(bundle);
        }
    }

    /** 被外部请求（如另一个导航意图）强制结束 */
    public void forceEndNavigation(Bundle bundle) {
        if (isAlive) {
            end();
            CldGuidePoster.getInstance().postInterrupt();
            mListener.onInterupt(bundle);
        }
    }

    /** 结束并释放，不再回调 */
    public void doDestroy() {
        // Unlike cancel and forced end, no poster events or listener callbacks follow.
        if (isAlive) {
            end();
        }
    }
}
