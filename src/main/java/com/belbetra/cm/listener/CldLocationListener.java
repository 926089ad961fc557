/*
 * Handles locator callbacks. onLocChange posts message 0 to a handler: modes A, A1 and A4 receive
 * a refresh message, and other map modes update location or navigation and then redraw the map. It
 * also stores the accuracy and handles the first valid fix by capping the zoom, logging GPS time
 * and notifying modes; the first-location flag is set after that, so this happens once.
 * onLocDistrictChange announces the district in mode A, and for project type 2 it uploads the
 * position for the current delivery store.
 */
package com.belbetra.cm.listener;

import android.os.Handler;
import android.os.Message;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ucenter.CldMiPushAPI;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.location.ILocatorListener;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;

import java.util.List;

public class CldLocationListener implements ILocatorListener {

    /**
     * Created on the thread that builds this listener; message 0 from onLocChange triggers the map
     * refresh.
     */
    private  Handler handler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 0:
                HFModeWidget mode = HFModesManager.getCurrentMode();

                // Only fragment-based modes are refreshed; any other mode type ignores the
                // message.
                if(mode instanceof HFModeFragment){
                    String modeName= mode.getName();
                    if(modeName.equals("A") || modeName.equals("A1") || modeName.equals("A4")){
                        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_LOC_REFRESHED, null, null);
                        
                    }else if(CldModeUtils.isMapMode(mode)){
                        HPLocAPI locAPI  = CldNvBaseEnv.getHpSysEnv().getLocAPI();
                        if(locAPI!=null){
                            CldGuide.updateLocationOrNavigation();
                            // The locator position is refreshed only when a current point is
                            // available.
                            HPDefine.HPWPoint point = CldLocator.getCurrentPositionEx();
                            if(null != point) {
                                CldLocator.setLocationPosition(point);
                            }
                        }
                        // The map is redrawn for every map mode, even when the location API is
                        // missing.
                        CldMapController.getInstatnce().updateMap(true);

                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onLocDistrictChange(int districtId, String districtName) {
        // The text is built in any mode but spoken only in mode A.
        String song = "您已进入" + districtName;
        if (CldModeUtils.isCurrentMode("A")) {
            CldVoiceApi.PlayVoice(song, -1);
            CldLog.i("GD", song);
        }
        // Position upload happens only for project type 2.
        if(CldNvBaseEnv.getProjectType()== 2) {
            CldSapKDeliveryParam.CldDeliTaskStore curSotre =null;
            CldSapKDeliveryParam.CldDeliTaskDetail mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
            if(null != mCldDeliTaskDetail) {
                List<CldSapKDeliveryParam.CldDeliTaskStore> mList = mCldDeliTaskDetail.store;
                if(null != mList) {
                    // The last store with status 1 wins; for example, statuses [1, 0, 1] select
                    // the third store.
                    for(int i=0;i<mList.size();i++) {
                        CldSapKDeliveryParam.CldDeliTaskStore mCldDeliTaskStore = mList.get(i);
                        if(mCldDeliTaskStore.storestatus == 1) {
                            curSotre = mCldDeliTaskStore;
                        }
                    }
                    HPLocAPI.HPLocCurrentPosition mHPLocCurrentPosition = CldLocator.getCurrentPosition();
                    CldLocator.GPSPosInfo gps = CldLocator.getGpsPosInfo();
                    // Upload needs a selected store, a current position and GPS info; if any is
                    // missing, nothing is sent.
                    if (curSotre != null && mHPLocCurrentPosition != null && gps != null) {
                        CldKDeliveryAPI.getInstance().uploadPostion(mCldDeliTaskDetail.corpid,
                                mCldDeliTaskDetail.taskid, curSotre.storeid, districtId,
                                districtName, gps.x, gps.y, mHPLocCurrentPosition.lCellID,
                                mHPLocCurrentPosition.lUID, curSotre.waybill,
                                new ICldResultListener() {

                                    @Override
                                    public void onGetResult(int arg0) {
                                        // The result code arg0 is not checked; the log is written
                                        // on any result.
                                        CldLog.d("ols", "upload pos success!");
                                    }
                                });
                    }

                }
            }
        }
    }
    
    @Override
    public void onLocChange(int accuracy, long timeSpeed, float arcDegree) {
        
        // Posted before the accuracy check, so the map refresh also happens for an accuracy of -1.
        handler.sendEmptyMessage(0);
        // An accuracy of -1 skips storing the accuracy and the first-fix handling.
        if (-1 != accuracy) {
            CldMapSurround.locAccuracy = accuracy;
            if (CldLocator.isLocationValid()) {
                // First-fix handling runs only for app start type 0.
                if (!CldNaviCtx.isFirstLocSuccess() && 0 == CldNaviCtx.getAppStartType()) {// 重新定位成功 恢复出装 or出装
                    CldLog.i("cldlog cp---", "重新定位成功 恢复出装 or出装");
                    // A zoom level above 3 is reduced to 3; a level of 3 or below is kept.
                    if (CldMapApi.getZoomLevel() > 3) {
                        CldMapApi.setZoomLevel(3);
                    }
                    
                    Long costTime = CldStatisticUtils.getGPSTime();
                    CldNvStatistics.onEvent("eGPS_Time_Event", costTime.toString());
                    CldLog.d("CldLocated", "located time = " + costTime);
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_LOC_FIRST_REFRESHED, null, null);
                }
            }
            // Set only once the location is valid, so the first-fix block above runs on the
            // first valid fix.
            if (CldLocator.isLocationValid() && !CldNaviCtx.isFirstLocSuccess()) {
                CldNaviCtx.setFirstLocSuccess(true);
            }
        }
        //mipush
        CldMiPushAPI.onLocate();
    }
}
