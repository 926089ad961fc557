/*
 * Keeps one company's set of polygon fences in memory, downloads it from the delivery service,
 * draws it on the map and, once a second while navigating, checks the vehicle's position and speed
 * against it to upload alarm events. startUploadElectFence selects or resets the tracked company,
 * fetches the fences when needed and then starts a Timer. The timer task calls checkRule on every
 * tick and, every 300 ticks, retries a failed download and resends cached uploads. checkRule
 * compares the current position with the one from its previous pass, so a crossing is seen only
 * between two consecutive passes. Failed uploads go into a re-upload cache guarded by mSyncLockRP,
 * while the fence list is swapped and read under mSyncLockEF.
 */
package com.belbetra.cm.util.hy.util;

import android.graphics.Color;
import android.text.TextUtils;

import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;
import com.belbetra.nv.math.CldMathApi;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.tools.base.bean.CldShapeCoords;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton obtained through getInstance; the private constructor means every caller shares curEF,
 * the timer and the re-upload cache.
 */
public class CldElectfenceAPI {
    private final String      TAG                 = "CldElectFence";
    private static CldElectfenceAPI instance;
    /**
     * Fences of the company currently tracked; replaced as a whole when a different corpId is
     * started, and read by the timer thread under mSyncLockEF.
     */
    private CldCorpEFRelation curEF;
    /**
     * Number of timer ticks between housekeeping runs; with the one-second tick this is about five
     * minutes.
     */
    private static final int  REPORT_INTERVEL     = 300;            // s
    /**
     * Timer delay and period in milliseconds, so timerCount counts roughly the seconds since the
     * company was selected.
     */
    private static final int  CHECK_INTERVEL      = 1000;
    /**
     * Applied to the area counter and the speed counter separately; those counters fall back to
     * zero on the crossings handled in checkRule, which allows up to five more events.
     */
    private static final int  SING_TULE_MAX_TIMES = 5;              // 一个电子围栏，最多上传的次数
    /**
     * Compared with the tick difference from the last event of the same kind, so an event at tick
     * 100 blocks a repeat until tick 130.
     */
    private static final int  SERI_LAUNCH_INTERVEL= 30;             // 相同的事件连续发起时，即使符合规则也不上传的间隔，单位s
    private Timer             efCheckTimer;
    /**
     * Ticks since the last company switch; incremented only by the timer task and passed to
     * checkRule as the clock for launch spacing. It is not reset when the timer restarts for the
     * same company, so stored launch ticks stay comparable.
     */
    private int               timerCount          = 0;
    /**
     * Position seen on the previous checkRule pass; null before the first pass, which makes every
     * fence skip its checks on that pass.
     */
    private HPDefine.HPWPoint lastPos             = null;
    /**
     * Guards lstOfReUpload, which is changed from upload callbacks and read by the timer task.
     */
    private Object            mSyncLockRP         = new Object();
    /**
     * Guards replacement of curEF and its fence list in the download callback against the rule
     * checks on the timer thread.
     */
    private Object            mSyncLockEF         = new Object();
    /**
     * Events whose upload failed, waiting to be resent by reportAfterEvent.
     */
    private List<CldSapKDeliveryParam.CldDeliElectFenceReUpload> lstOfReUpload  = new ArrayList<CldSapKDeliveryParam.CldDeliElectFenceReUpload>();
    /**
     * Only the newest 1000 cached events are handed out by getReUploadLst; older entries are left
     * in the list for a later pass.
     */
    private final int         MAX_REUPLOAD_COUNTS = 1000;
    /**
     * Polylines currently added to the map under the ELECTFENCE hot-spot group, kept so the group
     * can be removed before redrawing.
     */
    ArrayList<Overlay> lines = null;
    private final String      ELECTFENCE   = "Cld_Elect_Fence";

    private CldElectfenceAPI(){
        
    }
    
    /**
     * Entry point when a delivery task starts; it does nothing outside project type 2 or for an
     * empty corpId.
     */
    public void startUploadElectFence(String corpId){
        if(CldNvBaseEnv.getProjectType() == 2){
            if(TextUtils.isEmpty(corpId)){
                CldLog.e(TAG, "cur task corpId is Empty!");
                return;
            }
            
            // A new or different corpId discards the previous fence state and restarts the tick
            // count, while the same corpId keeps both. A new relation starts with hasDownload
            // false, so the request below always runs for a newly tracked company.
            if(curEF == null){
                curEF = new CldCorpEFRelation();
                curEF.corpId = corpId;
                timerCount = 0;
            } else if(!corpId.equals(curEF.corpId)){
                curEF = new CldCorpEFRelation();
                curEF.corpId = corpId;
                timerCount = 0;
            }
            
            boolean isNeedRequest = false;
            if(!curEF.hasDownload){            // 上次请求服务器失败
                isNeedRequest = true;
            } else if(curEF.hasUpdate){        // 有更新提示
                isNeedRequest = true;
            }
            
            if(isNeedRequest){
                // The timer starts in the callback whatever the result code; a failed download
                // leaves hasDownload false so checkCurEF retries it at the next housekeeping tick.
                requestElectFenceFromServer(corpId, new ICldResultListener(){

                    @Override
                    public void onGetResult(int code) {
                        startTimer();
                    }
                    
                });
            } else {
                startTimer();
            }
            
        }
    }
    
    /**
     * Fetches the fence list for corpId, merges it into curEF under mSyncLockEF, then passes the
     * server code to listener outside the lock. Launch counters of fences whose id is also in the
     * old list are carried over, so a refresh does not reset the per-fence limits; fences missing
     * from the new list are dropped.
     */
    public void requestElectFenceFromServer(final String corpId, final ICldResultListener listener){
        CldKDeliveryAPI.getInstance().requestElectfence(corpId, new CldKDeliveryAPI.ICldDeliGetElectfenceListener() {
            
            @Override
            public void onGetResult(int code, List<CldSapKDeliveryParam.CldElectfence> lstOfElectfence) {
                synchronized(mSyncLockEF){
                    // An answer for a corpId that is no longer tracked is ignored.
                    if(curEF != null && !TextUtils.equals(corpId, curEF.corpId)){
                        return;
                    }
                    // With no company tracked yet, the relation is created here, so this callback
                    // can also start tracking.
                    if(curEF == null){
                        curEF = new CldCorpEFRelation();
                    }
                    curEF.corpId = corpId;
                    // The update flag is cleared even on failure; hasDownload alone then decides
                    // whether another request is made.
                    curEF.hasUpdate = false;
                    if(code == 0){
                        curEF.hasDownload = true;
                    } else{
                        curEF.hasDownload = false;
                    }
                    // A null or empty list, including one from a failed request, clears the
                    // fences, which stops all rule checks for this company.
                    if(lstOfElectfence != null && lstOfElectfence.size() > 0){
                        boolean isNeedCompare = false;
                        if(curEF.lstOfEF != null && curEF.lstOfEF.size() > 0){
                            isNeedCompare = true;
                        }
                        List<CldNvElectfence> lstOfNew = new ArrayList<CldNvElectfence>();
                        for(int i = 0; i < lstOfElectfence.size(); i++){
                            CldSapKDeliveryParam.CldElectfence temp = lstOfElectfence.get(i);
                            if(temp != null){
                                CldNvElectfence target = new CldNvElectfence();
                                target.id = temp.id;
                                target.alarmType = temp.alarmType;
                                target.stime = temp.stime;
                                target.etime = temp.etime;
                                target.limitSpeed = temp.limitSpeed;
                                target.count = temp.count;
                                target.lstOfShapeCoords = temp.lstOfShapeCoords;
                                // -1 marks that no event has been launched yet; the spacing check
                                // only reads it once the matching counter is at least 1.
                                target.lastSpaceLaunchCount = -1;
                                target.lastSpeedLaunchCount = -1;
                                target.spaceLaunchTimes = 0;
                                target.speedLaunchTimes = 0;
                                if(isNeedCompare){
                                    // Linear search of the old list for each new fence; if the old
                                    // list holds an id twice, the last match wins.
                                    for(int j = 0; j < curEF.lstOfEF.size(); j ++){
                                        CldNvElectfence tempNv = curEF.lstOfEF.get(j);
                                        if(tempNv != null && !TextUtils.isEmpty(target.id) && target.id.equals(tempNv.id)){
                                            target.lastSpaceLaunchCount = tempNv.lastSpaceLaunchCount;
                                            target.lastSpeedLaunchCount = tempNv.lastSpeedLaunchCount;
                                            target.spaceLaunchTimes = tempNv.spaceLaunchTimes;
                                            target.speedLaunchTimes = tempNv.speedLaunchTimes;
                                        }
                                    }
                                }
                                lstOfNew.add(target);
                            }
                        }
                        // The list reference is replaced rather than edited, so checkRule, which
                        // holds the same lock, never sees a half-built list.
                        curEF.lstOfEF = lstOfNew;
                    } else{
                        curEF.lstOfEF = null;
                    }
                }
                if(listener != null){
                    listener.onGetResult(code);
                }
            }
        });
    }
    
    /**
     * Redraws the fences, then replaces any running timer so only one check task runs. The first
     * tick fires after one second and then every second on the Timer's own background thread.
     */
    private void startTimer(){
        drawElectFence();
        if(efCheckTimer != null){
            efCheckTimer.cancel();
        }
        efCheckTimer = new Timer();
        efCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerCount ++;
                checkRule(timerCount);
                // True at ticks 300, 600, 900 and so on.
                if(timerCount >= REPORT_INTERVEL && timerCount % REPORT_INTERVEL == 0){
                    // A failed fence download is retried before cached events are resent.
                    checkCurEF();
                    reportAfterEvent();
                }
            }
        }, CHECK_INTERVEL, CHECK_INTERVEL);
    }

    /**
     * Removes the drawn fences from the map when navigation ends; the timer and fence state are
     * left as they are.
     */
    public void onExitNavi(){
        if(CldNvBaseEnv.getProjectType() == 2){
            CldHotSpotManager.getInstatnce().removeHotSpotGroup(ELECTFENCE);

        }
    }
    
    /**
     * Requests the fences again only when the last download failed; a list that downloaded
     * successfully is not refreshed here.
     */
    private void checkCurEF(){
        if(curEF != null && !TextUtils.isEmpty(curEF.corpId)){
            if(!curEF.hasDownload){
                requestElectFenceFromServer(curEF.corpId, null);
            }
        }
    }

    /**
     * Sends one batch of events taken at position (x, y). reUpload is null for fresh events from
     * checkRule and is the cached entry when reportAfterEvent resends a single event; the callback
     * uses it to choose between caching the batch and removing the resent entry.
     */
    private void reportNow(String corpId, int x, int y, final List<CldSapKDeliveryParam.CldDeliElectFenceUpload> lstOfUpEF, final CldSapKDeliveryParam.CldDeliElectFenceReUpload reUpload){
        final CldSapKDeliveryParam.CldUploadEFParm parm = new CldSapKDeliveryParam.CldUploadEFParm();
        parm.corpid = corpId;
        parm.x = x;
        parm.y = y;
        parm.lstOfLauchEF = lstOfUpEF;
        CldKDeliveryAPI.getInstance().uploadElectfence(parm, new ICldResultListener(){
            @Override
            public void onGetResult(int code) {
                synchronized(mSyncLockRP){
                    // On failure, each event in the batch is cached for resending, stamped with
                    // the server time when the upload failed. A failed resend stays cached as is.
                    if(code != 0){
                        for(int i = 0; i < parm.lstOfLauchEF.size(); i ++){
                            if(parm.lstOfLauchEF != null && reUpload == null){
                                CldSapKDeliveryParam.CldDeliElectFenceReUpload reUploadParm = new CldSapKDeliveryParam.CldDeliElectFenceReUpload();
                                reUploadParm.corpid = parm.corpid;
                                reUploadParm.x = parm.x;
                                reUploadParm.y = parm.y;
                                reUploadParm.time = CldKDeviceAPI.getSvrTime();
                                // Each event becomes its own cache entry sharing the batch
                                // position, so a failed batch of three events adds three entries.
                                reUploadParm.am = parm.lstOfLauchEF.get(i).am;
                                reUploadParm.rid = parm.lstOfLauchEF.get(i).rid;
                                reUploadParm.at = parm.lstOfLauchEF.get(i).at;
                                reUploadParm.st = parm.lstOfLauchEF.get(i).st;
                                lstOfReUpload.add(reUploadParm);
                            }
                        }
                    } else{
                        // A successful resend removes only the resent event from the cache.
                        if(reUpload != null){
                            lstOfReUpload.remove(reUpload);
                        }
                    }
                }
            }
        });
    }

    /**
     * Resends cached events from a snapshot taken by getReUploadLst. A single event goes through
     * reportNow, so a success removes it and a failure keeps it; two or more go in one
     * reUploadElectfence call. On success the snapshot entries are removed, leaving any event
     * cached meanwhile for the next pass; on failure the cache is unchanged and the events are
     * tried again 300 ticks later.
     */
    private void reportAfterEvent(){
        final List<CldSapKDeliveryParam.CldDeliElectFenceReUpload> lstOfReUploadData = getReUploadLst();
        if(lstOfReUploadData != null && lstOfReUploadData.size() > 0){
            if(lstOfReUploadData.size() == 1){
                CldSapKDeliveryParam.CldDeliElectFenceReUpload temp = lstOfReUploadData.get(lstOfReUploadData.size() - 1);
                if(temp != null){
                    List<CldSapKDeliveryParam.CldDeliElectFenceUpload> lstOfUpEF = new ArrayList<CldSapKDeliveryParam.CldDeliElectFenceUpload>();
                    CldSapKDeliveryParam.CldDeliElectFenceUpload tempData =  new CldSapKDeliveryParam.CldDeliElectFenceUpload();
                    tempData.rid = temp.rid;
                    tempData.am = temp.am;
                    tempData.at = temp.at;
                    tempData.st = temp.st;
                    lstOfUpEF.add(tempData);
                    // Passing temp as reUpload makes a success remove this exact entry from the
                    // cache, and a failure add nothing new.
                    reportNow(temp.corpid, temp.x, temp.y, lstOfUpEF, temp);
                    CldLog.d(TAG, "has one reUpload now!");
                }
            } else{
                CldSapKDeliveryParam.CldReUploadEFParm parm  = new CldSapKDeliveryParam.CldReUploadEFParm();
                parm.lstOfLauchEF = lstOfReUploadData;
                CldLog.d(TAG, "has many reUpload !");
                CldKDeliveryAPI.getInstance().reUploadElectfence(parm, new ICldResultListener() {
                    
                    @Override
                    public void onGetResult(int code) {
                        if(code == 0){
                            synchronized(mSyncLockRP){
                                // Removes the entries sent in this call, as matched by the list's
                                // equals-based removeAll.
                                lstOfReUpload.removeAll(lstOfReUploadData);
                            }
                        }
                    }
                });
            }
        } else{
            CldLog.d(TAG, "has no reUpload !");
        }
    }
    
    /**
     * Runs on each timer tick and acts only while a task detail is cached, navigation is active
     * and the task's corpid matches the tracked company. For each fence inside its time window it
     * tests the current position and lastPos against the closed polygon and collects events, then
     * updates lastPos and uploads the batch tagged with the current position. lastPos moves only
     * when these conditions hold, so after a pause the first comparison uses the position from
     * before it.
     */
    private void checkRule(int curCount){
        CldSapKDeliveryParam.CldDeliTaskDetail mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
        if(mCldDeliTaskDetail != null && CldGuide.isInNaviStatus()){
            String corpId = mCldDeliTaskDetail.corpid;
            synchronized(mSyncLockEF){
            if(!TextUtils.isEmpty(corpId) && curEF != null && corpId.equals(curEF.corpId)){
                List<CldNvElectfence> lstOfEF =  curEF.lstOfEF;
                if(lstOfEF != null && lstOfEF.size() >= 0){
                    HPDefine.HPWPoint curPos = CldLocator.getCurrentPositionEx();
                    List<CldSapKDeliveryParam.CldDeliElectFenceUpload> lstOfUpEF = new ArrayList<CldSapKDeliveryParam.CldDeliElectFenceUpload>();
                    for(int i = 0; i < lstOfEF.size(); i ++){
                        CldNvElectfence ef = lstOfEF.get(i);
                        boolean isLaunchEF = false;
                        // Both positions are required, so the first pass after startup only
                        // records lastPos and launches nothing.
                        if(ef != null && ef.lstOfShapeCoords != null && ef.lstOfShapeCoords.size() > 0 && curPos != null && lastPos != null){ // 有效性判断
                            long curUtc = CldKDeviceAPI.getSvrTime();
                            // The bounds are inclusive: a server time equal to stime or etime is
                            // still checked.
                            if(curUtc < ef.stime || curUtc > ef.etime){  // 只关心本次电子围栏有效期内的事件
                                continue;
                            }
                            int efType = ef.alarmType;
                            ArrayList<HPDefine.HPWPoint> lstOfShapes = covertHPW(ef.lstOfShapeCoords);
                            // An alarmType other than 1 to 5 launches nothing, since isLaunchEF
                            // stays false.
                            switch(efType){
                            // Type 1 launches an area event on ticks spent inside, and also checks
                            // speed inside and reports leaving the fence.
                            case 1:
                            {
                                boolean isInner = isInner(curPos, lstOfShapes);

                                boolean isOtoI = isFromOtoI(curPos, lastPos, lstOfShapes);
                                // Entering the fence resets both launch counters, so each new
                                // visit may launch up to five events again.
                                if(isOtoI){
                                    ef.spaceLaunchTimes = 0;
                                    ef.speedLaunchTimes = 0;
                                }

                                int del = -1;
                                isLaunchEF = isInner;
                                // Example: an event at tick 100 stores 100; at tick 120 del is 20,
                                // below 30, so nothing launches; at tick 130 del is 30 and the
                                // event launches again, until the fifth one.
                                if(ef.spaceLaunchTimes >= 1){
                                    del = curCount - ef.lastSpaceLaunchCount;
                                }
                                if(ef.spaceLaunchTimes >= SING_TULE_MAX_TIMES || (del >= 0 && del < SERI_LAUNCH_INTERVEL)){
                                    isLaunchEF = false;
                                }

                                // The speed check needs GPS info and a positive limitSpeed; a
                                // limit of 0 disables it.
                                if(isInner){
                                    CldLocator.GPSInfo gps = CldLocator.getGpsInfo();
                                    if(gps != null && ef.limitSpeed > 0){   // 在区域内判断是否超速
                                        boolean isSuper = false;
                                        if(gps.dSpeed > ef.limitSpeed){
                                            isSuper = true;
                                        }
                                        if(isSuper){
                                            boolean isLauchSuperRule = isSuper;
                                            int lcDel = -1;
                                            if(ef.speedLaunchTimes >= 1){
                                                lcDel = curCount - ef.lastSpeedLaunchCount;
                                            }
                                            if(ef.speedLaunchTimes >= SING_TULE_MAX_TIMES || (lcDel >= 0 && lcDel < SERI_LAUNCH_INTERVEL)){
                                                isLauchSuperRule = false;
                                            }
                                            if(isLauchSuperRule){
                                                ef.lastSpeedLaunchCount = curCount;
                                                ef.speedLaunchTimes ++;
                                                CldSapKDeliveryParam.CldDeliElectFenceUpload temp = new CldSapKDeliveryParam.CldDeliElectFenceUpload();
                                                temp.rid = ef.id;
                                                temp.am = 6;
                                                // at is 1 for the first speed event since the
                                                // counter was reset and 2 for each later one.
                                                temp.at = ef.speedLaunchTimes > 1 ? 2 : 1;
                                                temp.st = (isLauchSuperRule ? 1 : 2);
                                                lstOfUpEF.add(temp);
                                                CldLog.i(TAG,"EFinfo id="+temp.rid);
                                                CldLog.i(TAG,"EFinfo type="+temp.am);
                                                CldLog.i(TAG,"addup speedtimes="+ef.speedLaunchTimes);
                                            }
                                        } else{
                                            // Dropping to the limit or below while inside resets
                                            // the speed counter, so the next overspeed launches at
                                            // once as a first event.
                                            ef.speedLaunchTimes = 0;
                                            ef.lastSpeedLaunchCount = -1;
                                        }
                                    }
                                }

                                // Leaving the fence adds an event with at 2 and st 1 besides the
                                // area rule; it is not limited by the launch counters.
                                boolean isItoO = isFromItoO(curPos, lastPos, lstOfShapes);
                                if(isItoO){
                                    CldSapKDeliveryParam.CldDeliElectFenceUpload temp = new CldSapKDeliveryParam.CldDeliElectFenceUpload();
                                    temp.rid = ef.id;
                                    temp.am = ef.alarmType;
                                    temp.at = 2;
                                    temp.st = 1;
                                    lstOfUpEF.add(temp);
                                    CldLog.i(TAG,"EFinfo id="+temp.rid);
                                    CldLog.i(TAG,"EFinfo type="+temp.am);
                                    CldLog.i(TAG,"addup I to O");
                                }
                                break;
                            }
                            // Type 2 mirrors type 1 for the outside: it launches while outside,
                            // resets the area counter on leaving and adds an unlimited event on
                            // entering; it has no speed check.
                            case 2:
                                isLaunchEF = !isInner(curPos, lstOfShapes);
                                boolean isItoO = isFromItoO(curPos, lastPos, lstOfShapes);
                                if(isItoO){
                                    ef.spaceLaunchTimes = 0;
                                }
                                int del = -1;
                                if(ef.spaceLaunchTimes >= 1){
                                    del = curCount - ef.lastSpaceLaunchCount;
                                }
                                if(ef.spaceLaunchTimes >= SING_TULE_MAX_TIMES || (del >= 0 && del < SERI_LAUNCH_INTERVEL)){
                                    isLaunchEF = false;
                                }

                                boolean isOtoI = isFromOtoI(curPos, lastPos, lstOfShapes);
                                if(isOtoI){
                                    CldSapKDeliveryParam.CldDeliElectFenceUpload temp = new CldSapKDeliveryParam.CldDeliElectFenceUpload();
                                    temp.rid = ef.id;
                                    temp.am = ef.alarmType;
                                    temp.at = 2;
                                    temp.st = 2;
                                    lstOfUpEF.add(temp);
                                    CldLog.i(TAG,"EFinfo id="+temp.rid);
                                    CldLog.i(TAG,"EFinfo type="+temp.am);
                                    CldLog.i(TAG,"addup O to I");
                                }
                                break;
                            // Types 3, 4 and 5 launch only on the pass where a crossing is seen;
                            // their counter is counted up below but never compared or reset, so
                            // they have no cap or spacing.
                            case 3:
                                isLaunchEF = isFromItoO(curPos, lastPos, lstOfShapes);
                                break;
                            case 4:
                                isLaunchEF =  isFromOtoI(curPos, lastPos, lstOfShapes);

                                break;
                            case 5:
                                if(isFromItoO(curPos, lastPos, lstOfShapes) || isFromOtoI(curPos, lastPos, lstOfShapes)){
                                    isLaunchEF = true;
                                } else{
                                    isLaunchEF = false;
                                }
                                break;
                            }
                            // Shared by all types: records the tick, counts the launch and sets at
                            // to 1 for the first event since the last reset and 2 afterwards; st
                            // is 1 when the current position is inside the polygon and 2 when
                            // outside.
                            if(isLaunchEF){
                                ef.lastSpaceLaunchCount = curCount;
                                ef.spaceLaunchTimes ++;
                                CldSapKDeliveryParam.CldDeliElectFenceUpload temp = new CldSapKDeliveryParam.CldDeliElectFenceUpload();
                                temp.rid = ef.id;
                                temp.am = ef.alarmType;
                                temp.at = ef.spaceLaunchTimes > 1 ? 2 : 1;
                                temp.st = (isInner(curPos, lstOfShapes) ? 1 : 2);
                                lstOfUpEF.add(temp);
                                CldLog.i(TAG,"EFinfo id="+temp.rid);
                                CldLog.i(TAG,"EFinfo type="+temp.am);
                                CldLog.i(TAG,"addup spacetimes="+ef.spaceLaunchTimes);
                            }
                        }
                    }
                    // Updated after all fences are checked, so every fence compares against the
                    // same previous position.
                    lastPos = curPos;
                    if(lstOfUpEF != null && lstOfUpEF.size() > 0){
                        CldLog.d(TAG,"report now upsize="+lstOfUpEF.size());
                        // Coordinates are cast to int for the upload, dropping any fraction.
                        reportNow(corpId, (int)curPos.x, (int)curPos.y, lstOfUpEF, null);
                    }
                }
            }
            }
        }
    }
    
    /**
     * Returns false for a null point or an empty polygon, so a null previous position would count
     * as outside in the crossing checks.
     */
    private boolean isInner(HPDefine.HPWPoint p, ArrayList<HPDefine.HPWPoint> lstOfShapes){
        boolean result = false;
        if(p != null && lstOfShapes != null && lstOfShapes.size() > 0){
            result = CldMathApi.isPointInPolygon(p, lstOfShapes);
        }
        return result;
    }
    
    /**
     * Converts server shape coordinates to world points, skipping null entries, and closes the
     * ring by appending a copy of the first point when the last one differs. For example corners
     * A, B, C become A, B, C, A, while A, B, C, A is kept as is. The argument must not be null.
     */
    public ArrayList<HPDefine.HPWPoint> covertHPW(final List<CldShapeCoords> lstOfShapes){
        ArrayList<HPDefine.HPWPoint> lstOfS = new ArrayList<HPDefine.HPWPoint>();
        for(int i = 0; i < lstOfShapes.size(); i ++){
            if(lstOfShapes.get(i) != null){
                HPDefine.HPWPoint tempP = new HPDefine.HPWPoint();
                tempP.x = lstOfShapes.get(i).getX();
                tempP.y = lstOfShapes.get(i).getY();
                lstOfS.add(tempP);
            }
        }
        if(lstOfS.size() > 0){
            HPDefine.HPWPoint first = lstOfS.get(0);
            HPDefine.HPWPoint last  = lstOfS.get(lstOfS.size() -1);
            if(first != null && last != null){
                if(first.x != last.x || first.y != last.y){
                    HPDefine.HPWPoint add = new HPDefine.HPWPoint();
                    add.x = first.x;
                    add.y = first.y;
                    lstOfS.add(add);
                }
            }
        }
        return lstOfS;
    }
    
    /**
     * True only when lastPos is outside the polygon and curPos is inside it.
     */
    private boolean isFromOtoI(HPDefine.HPWPoint curPos, HPDefine.HPWPoint lastPos, ArrayList<HPDefine.HPWPoint> lstOfShapes){
        boolean result = false;
        boolean isO = false;
        isO = !isInner(lastPos, lstOfShapes);
        
        boolean isI = false;
        isI = isInner(curPos, lstOfShapes);
        if(isI && isO){
            result = true;
        }
        return result;
    }
    
    /**
     * True only when lastPos is inside the polygon and curPos is outside it.
     */
    private boolean isFromItoO(HPDefine.HPWPoint curPos, HPDefine.HPWPoint lastPos, ArrayList<HPDefine.HPWPoint> lstOfShapes){
        boolean result = false;
        boolean isO = false;
        boolean isI = false;
        
        isI = isInner(lastPos, lstOfShapes);
        isO = !isInner(curPos, lstOfShapes);
        
        if(isI && isO){
            result = true;
        }
        
        return result;
    }

    /**
     * Returns a new list, so callers can iterate it while callbacks change the cache. Above 1000
     * entries it copies only the last 1000, the most recently added; for 1005 entries that is
     * indexes 5 to 1004.
     */
    public List<CldSapKDeliveryParam.CldDeliElectFenceReUpload> getReUploadLst(){
        List<CldSapKDeliveryParam.CldDeliElectFenceReUpload> lstOfRe = new ArrayList<CldSapKDeliveryParam.CldDeliElectFenceReUpload>();
        synchronized(mSyncLockRP){
            // 最大有效缓存上传记录条数
            if(lstOfReUpload != null){
                if(lstOfReUpload.size() > MAX_REUPLOAD_COUNTS){
                    for(int i = lstOfReUpload.size() - MAX_REUPLOAD_COUNTS; i < lstOfReUpload.size(); i ++){
                        lstOfRe.add(lstOfReUpload.get(i));
                    }
                    return lstOfRe;
                } else{
                    lstOfRe.addAll(lstOfReUpload);
                }
            }
        }
        return lstOfRe;
    }
    
    /**
     * Drops every cached event; a resend still in flight then finds nothing to remove when it
     * succeeds.
     */
    public void clearReUploadLst(){
        synchronized(mSyncLockRP){
            if(lstOfReUpload != null){
                lstOfReUpload.clear();
            }
        }
    }

    /**
     * Redraws every fence of curEF as a closed polyline of width 10, replacing the previous
     * ELECTFENCE group. Nothing happens when CldNvBaseEnv.isEMode() is false or no company is
     * tracked; with a null fence list the old group is removed and no new one is added.
     */
    public void drawElectFence() {
        if (CldNvBaseEnv.getProjectType() == 2) {
            if (CldNvBaseEnv.isEMode() && curEF != null) {// 只有再配置电子围栏的项目中才生效
                if (lines != null) {
                    CldHotSpotManager.getInstatnce().removeHotSpotGroup(ELECTFENCE);
                    lines.clear();
                }
                lines = new ArrayList<Overlay>();
                List<CldNvElectfence> lstOfEF = curEF.lstOfEF;

                if (lstOfEF != null) {
                    for (int i = 0 ; i < lstOfEF.size(); i++) {
                        CldNvElectfence temp = lstOfEF.get(i);
                        if (temp != null && temp.lstOfShapeCoords != null) {
                            ArrayList<HPDefine.HPWPoint> list = covertHPW(temp.lstOfShapeCoords);
                            if (list != null) {
                                MapPolyLine line = new MapPolyLine();
                                line.setCldWorldPoints(list);
                                line.mLineWidth = 10;
                                // 设置线条的颜色
                                Random random = new Random();
                                int r = random.nextInt(256);
                                int g = random.nextInt(256);
                                int b = random.nextInt(256);
                                int mColor = Color.argb(255, r,g,b);
                                line.mFillColor = mColor;
                                lines.add(line);
                            }
                        }

                    }
                    
                    CldHotSpotManager.getInstatnce().addHotSpotGroup(ELECTFENCE, 10, lines);
                }
            }

        }
    }

    /**
     * Handles an update notice for corpId: returns false unless it is the tracked company;
     * otherwise it refetches the fences at once and redraws them when the fetch succeeds, without
     * going through hasUpdate.
     */
    public boolean onUpdateElectFence(String corpId) {
        if(!TextUtils.isEmpty(corpId) && curEF != null && corpId.equals(curEF.corpId)){

            requestElectFenceFromServer(corpId, new ICldResultListener() {
                @Override
                public void onGetResult(int code) {
                    if (code == 0) {
                        drawElectFence();
                    }
                    
                }
            });
            return true;
        }
        
        return false;
    }

    /**
     * Server fence plus per-fence launch state, carried over by id when the list is refreshed.
     */
    public static class CldNvElectfence extends CldSapKDeliveryParam.CldElectfence{
        /**
         * Tick of the last area event, -1 when none has launched.
         */
        public int lastSpaceLaunchCount;
        /**
         * Tick of the last overspeed event, -1 when none has launched.
         */
        public int lastSpeedLaunchCount;
        /**
         * Area events since the last reset; compared with SING_TULE_MAX_TIMES only for types 1 and
         * 2.
         */
        public int spaceLaunchTimes;
        /**
         * Overspeed events since the last reset, limited to SING_TULE_MAX_TIMES per stay inside
         * the fence.
         */
        public int speedLaunchTimes;
    }
    
    /**
     * Fence state for one company: hasDownload records whether the last fetch succeeded, and
     * hasUpdate makes startUploadElectFence fetch again.
     */
    public static class CldCorpEFRelation{
        public String corpId;
        public boolean hasDownload;
        public boolean hasUpdate;
        public List<CldNvElectfence> lstOfEF;
    }
    
    /**
     * Lazily creates the shared instance on the first call.
     */
    public static CldElectfenceAPI getInstance(){
        if(instance == null){
            instance = new CldElectfenceAPI();
        }
        return instance;
    }
}
