/*
 * Turns guidance-engine callbacks into mode messages, statistics events and per-trip state
 * updates. onStart clears per-trip guide state and stores the current network-flow total in
 * mStartGuideFl. onArriveDest and onCancle subtract that total from the current one to report the
 * traffic used during navigation. Deviation replanning is timed across calls: onYaWingPlanStart
 * stores a start time and a flow counter, and onYaWingPlanFail or onYaWingPlanSuccess turn them
 * into a duration and a flow for the shared CldNvStatistics.mRoute record. routeStatistics fills
 * that record with route id, distance and time, and at navigation begin it also opens a
 * CldStatistics navigation session.
 */
package com.belbetra.cm.listener;

import android.os.Bundle;
import android.telephony.TelephonyManager;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.broadcast.CldPhoneStateReceiver;
import com.belbetra.cm.misc.statistics.CldNetFlowUtil;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.kclan.statistics.CldStatistics;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.CldHudInfo;
import com.belbetra.nv.guide.poster.ICldGuideObserver;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.ols.env.device.CldKDeviceAPI;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;

public class CldGuideObserver implements ICldGuideObserver {
    
    /**
     * Wall-clock time in ms when deviation replanning started; the fail and success callbacks
     * subtract it from the current time to get mRoute.Time.
     */
    private long mStartPlanMs = 0;
    /**
     * GetNet50Flow(10000, 10100) reading taken when replanning starts; the end callbacks subtract
     * it from a fresh reading of the same counter to get mRoute.Flow.
     */
    private long mStartPlanFl = 0;
    /**
     * Total network size recorded at onStart; it stays 0 until then, so an end callback before any
     * start reports the whole total as navigation traffic.
     */
    private long mStartGuideFl = 0;
    
    public CldGuideObserver() {
        super();
    }
    
    @Override
    public void onGuideUpdate(HPGuidanceAPI.HPGDInfo guideInfo) {
    }
    
    @Override
    public void onArriveDest(Object guideInfo) {
        // A null guideInfo skips all end-of-navigation statistics and also skips the finish
        // message.
        if (null != guideInfo) {
            // A drive distance above 2000 logs the 2 km exit event with the normal value; onCancle
            // logs the same event with the abnormal value.
            if (CldDriveAchievement.getInstance().getDriveDistance() > 2 * 1000) {
                CldNvStatistics.onEvent("e2KMExitNavi_Event",
                        "e2KMExit_NormalValue");
            }
            
            // Example: a total of 5000 at onStart and 12000 now gives 7000; the long difference is
            // narrowed to int.
            int totalFl = (int) (CldNetFlowUtil.getTotalSize() - mStartGuideFl);
            // A first argument of 0 marks arrival with no remaining distance, whereas onCancle
            // passes 1 and the remaining distance.
            CldStatistics.getInstanc().EndNavigate(0, 0, totalFl);
            CldNvStatistics.logToFile("EndNavigate!\r\n"); 
            // Runs after EndNavigate, so the session that was just closed is uploaded at once
            // instead of waiting.
            CldStatistics.getInstanc().UploadNow();
            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_GUIDE_FINISH, null, null);
        }
    }
    
    @Override
    public void onArriveDestNear() {
        CldLog.i("GD", "onArriveDestNear");
        // Saves the road list before notifying modes, so handlers of the near-destination message
        // see the saved list.
        CldUiGuideUtil.saveRDBeanList();
        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_GUIDE_ARRIVE_DEST_NEAR, null, null);
    }
    
    @Override
    public void onStart() {
        CldLog.i("GD", "onStart");
        // Per-trip city names, the guide record and near-route search data are cleared, so nothing
        // is carried over from a previous navigation.
        CldUiGuideUtil.setmCurrentCity("");
        CldUiGuideUtil.setmStartCity("");
        CldGuideRecord.getInStance().clearRecord();
        CldNRPoiSearchUtil.clearNearRouteData();
        // Stores the planned route's destination as the user-set destination of the new record.
        CldGuideRecord.getInStance().setUserSetDest(CldRoute.getDestination());
        
        //开始导航时，剩余距离不足10公里则保存
        HPGuidanceAPI.HPGDInfo hpGdInfo = CldGuide.getGdInfo(false);
        if (hpGdInfo.lRemDistance < 10000) {
            CldUiGuideUtil.saveRDBeanList();
        }
      
        // With isNaviBegin true, this call stores the route id as the navigation id, uses total
        // distance and time, and begins the statistics session; the flow baseline is taken just
        // after it.
        routeStatistics(true, true);
        mStartGuideFl = CldNetFlowUtil.getTotalSize();
    }
    
    
    
    @Override
    public void onCancle() {
        HPGuidanceAPI.HPGDInfo hpGdInfo = CldGuide.getGdInfo(false);
        if (null != hpGdInfo) {
            int remDis = hpGdInfo.lRemDistance;
            // Any cancel with more than 2000 remaining logs the abnormal exit event, in addition
            // to one of the distance buckets below.
            if (remDis > 2 * 1000) {
                CldNvStatistics.onEvent("e2KMExitNavi_Event",
                        "e2KMExit_AbnormalValue");
            }
            // Buckets are upper-inclusive: remDis 100 gives Less100, 750 gives Less1000, 2000
            // gives Less2000, and 5001 gives More5000.
            if (remDis <= 100) {
                CldNvStatistics.onEvent("eManualExitNavi_Event",
                        "eManualExitNavi_Less100");
            } else if (remDis <= 500) {
                CldNvStatistics.onEvent("eManualExitNavi_Event",
                        "eManualExitNavi_Less500");
            } else if (remDis <= 1000) {
                CldNvStatistics.onEvent("eManualExitNavi_Event",
                        "eManualExitNavi_Less1000");
            } else if (remDis <= 2000) {
                CldNvStatistics.onEvent("eManualExitNavi_Event",
                        "eManualExitNavi_Less2000");
            } else if (remDis <= 5000) {
                CldNvStatistics.onEvent("eManualExitNavi_Event",
                        "eManualExitNavi_Less5000");
            } else {
                CldNvStatistics.onEvent("eManualExitNavi_Event",
                        "eManualExitNavi_More5000");
            }
            
            CldDriveAchievement.getInstance().getDriveDistance();
            int totalFl = (int) (CldNetFlowUtil.getTotalSize() - mStartGuideFl);
            // A first argument of 1 marks a manual cancel, and the remaining distance goes with
            // it.
            CldStatistics.getInstanc().EndNavigate(1, remDis, totalFl);
            CldNvStatistics.logToFile("EndNavigate!\r\n");
            CldStatistics.getInstanc().UploadNow();
        }
        // Unmuting and clearing the near-route data run even when no guide info is available.
        CldNvSetting.setMute(false);
        CldNRPoiSearchUtil.clearNearRouteData();
    }
    
    @Override
    public void onArrivePass(Object arg0) {
        if (null != arg0) {
            // Only a non-null pass-point argument marks the pass point as reached in the guide
            // record.
            CldGuideRecord.getInStance().setOverPass(true);
        }
    }
    
    @Override
    public void onYaWingPlanStart() {
        CldLog.i("SDK", "onYaWingPlanStart");
        // The fail and success callbacks set the same refresh type 1 again.
        CldGuide.setNaviRefreshType(1);
        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_ROUTE_YAWINGPLAN_START, null, null);
        try {
            // Pauses this thread for 200 ms after posting the start message and before the
            // replanning timer and flow counter are read; an interrupt is only printed.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        // Marks the next route-plan statistics record as caused by deviation.
        CldNvStatistics.mRoute.Reason = CldNvStatistics.ROUTECALCREASON_DEVIATION;
        mStartPlanMs = System.currentTimeMillis();
        mStartPlanFl = CldStatistics.getInstanc().GetNet50Flow(10000, 10100);
        // The record is stamped with server time from the device API, not the local clock.
        CldNvStatistics.mRoute.TimeStamp = CldKDeviceAPI.getSvrTime();
    }
    
    @Override
    public void onYaWingPlanFail(int errCode) {
        try {
            CldGuide.setNaviRefreshType(1);
            // Example: a start time of 1000 and now 1850 give 850 ms.
            CldNvStatistics.mRoute.Time = (int) (System.currentTimeMillis() - mStartPlanMs);
            CldNvStatistics.mRoute.Flow = (int) (CldStatistics.getInstanc().GetNet50Flow(10000,
                    10100) - mStartPlanFl);
            // With isNaviBegin false, mRouteId is kept, remaining distance and time are used, and
            // Result is 0.
            routeStatistics(false, false);
            CldNvStatistics.onEvent("eReRouteError_Event", errCode + "");
            // The auto-calculation failure listener is optional; it is told only when one is
            // registered.
            if (null != CldDriveRouteUtil.getIAutoCalFailListener()) {
                CldDriveRouteUtil.getIAutoCalFailListener().onAutoCalFail(errCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Being in finally, the failure message with the boxed error code is sent even when
            // the statistics steps throw.
            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_ROUTE_YAWINGPLAN_FIAL,
                    new Integer(errCode), null);
        }
    }
    
    @Override
    public void onYaWingPlanSuccess(Bundle bd) {
        try {
            CldGuide.setNaviRefreshType(1);
            CldNvStatistics.mRoute.Time = (int) (System.currentTimeMillis() - mStartPlanMs);
            CldNvStatistics.mRoute.Flow = (int) (CldStatistics.getInstanc().GetNet50Flow(10000,
                    10100) - mStartPlanFl);
            // Same as the failure path, but it records Result 1.
            routeStatistics(false, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_ROUTE_YAWINGPLAN_SUCCESS,
                    null, null);
        }
    }
    
    @Override
    public void onOverSpeed(int arg0) {
        // Only sets the overspeed flag; the speed argument is not used.
        CldNvStatistics.mbOverSd = true;
    }
    
    @Override
    public void onHudUpdate(CldHudInfo hudInfo) {
    }
    
    @Override
    public void onInterrupt() {
    }
    
    
    /**
     * Fills the shared CldNvStatistics.mRoute record and reports it through routePlan(). If no
     * route-plan API is available, nothing is recorded and no session begins.
     */
    private void routeStatistics(boolean isNaviBegin, boolean isSuccess) {
        HPRoutePlanAPI routePlanAPI = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
        if (null != routePlanAPI) {
            HPDefine.HPString routeID = new HPDefine.HPString();
            // getOnlineURLUCode writes the route code into the HPString out parameter, which
            // getData then reads.
            routePlanAPI.getOnlineURLUCode(routeID);
            String routeId = routeID.getData();
            // Only navigation begin overwrites mRouteId, so after a replan pszID holds the new
            // route id while pszNaviID keeps the id of the navigation.
            if (isNaviBegin) {
                CldNvStatistics.mRouteId = routeId;
            }
            
            CldNvStatistics.mRoute.pszID = routeId;
            CldNvStatistics.mRoute.pszNaviID = CldNvStatistics.mRouteId;
            CldNvStatistics.mRoute.Result = isSuccess ? 1 : 0;
            HPGuidanceAPI.HPGDInfo hpGdInfo = CldGuide.getGdInfo(false);
            // Without guide info, RouteDis and RouteTime keep whatever values an earlier call left
            // in mRoute.
            if (null != hpGdInfo) {
                if (isNaviBegin) {
                    CldNvStatistics.mRoute.RouteDis = hpGdInfo.lTotalDistance;
                    CldNvStatistics.mRoute.RouteTime = hpGdInfo.lTotalTime;
                } else {
                    CldNvStatistics.mRoute.RouteDis = hpGdInfo.lRemDistance;
                    CldNvStatistics.mRoute.RouteTime = hpGdInfo.lRemTime;
                }
            }
            
            // Called after every field of mRoute has been set, so the reported record is complete.
            CldNvStatistics.routePlan();
            if (isNaviBegin) {
                // A condition of 0 is treated as unset and is filled from the currently selected
                // route condition; a nonzero value is kept.
                if (CldNvStatistics.mCondition == 0) {
                    CldNvStatistics.mCondition = routePlanAPI.getCurSelectedCondition();
                }
                CldStatistics.getInstanc().BeginNavigate(routeId, CldNvStatistics.mCondition);
                CldNvStatistics.logToFile("\r\nBeginNavigate:" + routeId + ", condition:"
                        + CldNvStatistics.mCondition);
            }
        }
    }
    
    @Override
    public void onCityChange(String startCity, String nowCity) {
        
        CldLog.i("cldlog cp---", "导航当前城市=" + nowCity +";导航起点城市="+startCity);
        // City names are stored only during real or emulated navigation and are ignored otherwise.
        if (CldGuide.isInNaviEmuStatus() || CldGuide.isInNaviStatus()) {
            CldUiGuideUtil.setmCurrentCity(nowCity);
            CldUiGuideUtil.setmStartCity(startCity);
        }
    }
    
    @Override
    public void onRouteTmcReNew() {
        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_GUIDE_TMC_RENEW, null, null);
    }
    
    @Override
    public void onGuideVoicePlay(String playVoice, int priority) {
        // Collapses the doubled word into one in the local text.
        if (playVoice.contains("附近附近")) {
            playVoice = playVoice.replace("附近附近", "附近");
        }
        // Guidance voice is allowed only while the phone call state is idle, and muted during a
        // ringing or active call.
        CldNvSetting.setPlayVoice(CldPhoneStateReceiver.phoneState == TelephonyManager.CALL_STATE_IDLE);
    }
}
