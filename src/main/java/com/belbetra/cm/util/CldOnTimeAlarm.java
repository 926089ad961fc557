/*
 * Speaks the current time, the remaining route distance and, on online routes, the traffic events
 * ahead, at each full and half hour while navigating. startOclockPlayTask cancels any earlier
 * chain and posts an OclockTimerTask on a Handler bound to the calling thread's Looper. The task
 * then reposts itself every second until cancelOclockPlayTask clears its handler. Each tick checks
 * the settings flag, route, GPS and clock, and may call oclockPlayContentDeal to build and play
 * the sentence. oClockList and lastOclockMinute remember the last slot that was played, so a slot
 * is not repeated.
 */
package com.belbetra.cm.util;

import android.os.Handler;

import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPVoiceAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CldOnTimeAlarm {
	
	
	

	/**
	 * Created lazily by the first getInstance call and shared by every caller after that.
	 */
	private static CldOnTimeAlarm mOclockPlay = null;
	
	/**
	 * Holds at most the one hour string of the last announcement handed to playback; cleared
	 * whenever a new slot is attempted.
	 */
	private List<String> oClockList = new ArrayList<String>();
	private static final String KCLAN_ONTIME_OPEN_FLAG = "kclan_rOnTime_open";
	private OclockTimerTask oclockTimerTask = null;
	
	public static CldOnTimeAlarm getInstance(){
		if(mOclockPlay == null)
		{
			mOclockPlay = new CldOnTimeAlarm();
		}
		return mOclockPlay;
	}
	
	

	/**
	 * Cancelling first keeps a single self-reposting chain alive; the first tick runs 3000 ms
	 * later.
	 */
	public void startOclockPlayTask(){
		cancelOclockPlayTask();
		Handler handler=new Handler();
		oclockTimerTask = new OclockTimerTask(handler);
		handler.postDelayed(oclockTimerTask, 3000);	
	}
	private String getRemainDistance(){
		String strDis ;
		HPGuidanceAPI.HPGDInfo gdInfo = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().getInfo(false);
		int lDis = gdInfo.lRemDistance;
		strDis = meterDisToString(lDis);	
		return strDis;
	}
	
	/**
	 * Values of 0 or below give an empty string, so the sentence then ends right after "距离目的地还有".
	 * Values below 1000 are spoken as metres, and larger ones go through m2Km with argument 1
	 * before being formatted as kilometres.
	 */
	private String meterDisToString(int in_iDis){
		String strDis;
		CldLog.d("Timer",in_iDis+"");
		if(in_iDis <= 0)
		{
			strDis = "";
		}
		else if(in_iDis < 1000){
			strDis = CldDataFromat.alabo2Chinese(in_iDis) + "米";
		}else{
			float dis_km = CldDataFromat.m2Km(in_iDis, 1);
			strDis = (CldDataFromat.formateDigit(dis_km)) + "公里";
		}
		return strDis;
	}
	private void oclockPlayContentDeal(int hour,int minute){
		String playStr ;
		String roadStr = "";
		String timeStr ;
		// Callers pass only minute 0 or 30, so any non-zero minute is read as half past. Hour 2 is
		// spoken as "两" rather than through alabo2Chinese.
		if(minute == 0){
			timeStr = (2 == hour ? "两" : CldDataFromat.alabo2Chinese(hour)) + "点整,";
		}else{
			timeStr =  (2 == hour ? "两" : CldDataFromat.alabo2Chinese(hour)) + "点三十分,";
		}
		String distance = getRemainDistance();
		CldLog.d("Timer", distance);
		// A null array counts as zero events.
		CldEventInfo[] arrEvnetInfos = CldKNvTmc.getInstance().getBeHeavyRouteRcEvent();
		int iCount = 0 ;
		if(null != arrEvnetInfos){
			iCount = arrEvnetInfos.length;
		}
		// Offline routes get only time and distance, and roadStr stays empty. Online routes also
		// report how many events lie ahead, or that none were found.
		if(!CldRoute.isOnlineRoute()){
			playStr = "现在时刻,"+timeStr+"距离目的地还有"+distance;
		}else{
		if(iCount == 0){
			playStr = "现在时刻,"+timeStr+"距离目的地还有"+distance;
			roadStr = ",路况提醒：前方未发现交通事件。";					
		}else{
			playStr =  "现在时刻,"+ timeStr+"距离目的地还有"+distance+ ",前方发现"+
					(2 == iCount ? "两" : CldDataFromat.alabo2Chinese(iCount))+"条交通事件";
			// Only the first event is described, and its distance is prefixed only when it is
			// positive.
			if(null != arrEvnetInfos && null != arrEvnetInfos[0]){
				CldEventInfo mCldEventInfo = arrEvnetInfos[0];
				CldEventDesc eventDesc = mCldEventInfo.eventDesc;
				int mDistance = mCldEventInfo.Distance;
				String roadDistance = "";
				if(mDistance > 0){
					roadDistance = meterDisToString(mDistance);
				}
				roadStr = ",路况提醒：前方" + roadDistance+","+eventDesc.EventDesc;
			  }
			}		
		}	
		// The traffic reminder is appended only while the TMC voice switch is on.
		if(CldNvSetting.isTmcVoiceSwitch()){
			playStr += roadStr;
		}
		HPVoiceAPI voiceAPI_= CldNvBaseEnv.getHpSysEnv().getVoiceAPI();
		// The hour is recorded only when playback actually starts. If the voice is busy,
		// oClockList stays empty and later ticks within the same minute try again.
		if (!voiceAPI_.isPlaying()) {
			oClockList.clear();
			oClockList.add(String.valueOf(hour));
			CldModeUtils.PlayVoice(new String[]{playStr}, 1, 13);
		}
	}
	/**
	 * Minute (0 or 30) of the last slot attempted; paired with oClockList to detect repeats.
	 */
	private int lastOclockMinute;
	/**
	 * Nulling the handler also stops a run already in progress from reposting, because run reposts
	 * only while its handler is non-null.
	 */
	public void cancelOclockPlayTask(){
		if(oclockTimerTask != null)
		{
			oclockTimerTask.cancel();
			if(oclockTimerTask.oclockTimerHandler != null)
			{
				oclockTimerTask.oclockTimerHandler.removeCallbacks(oclockTimerTask);
				oclockTimerTask.oclockTimerHandler = null;
			}
			oclockTimerTask = null;
		}
	}
	/**
	 * Used as a Runnable on a Handler, not scheduled on a Timer.
	 */
	public class OclockTimerTask extends TimerTask
	{		
		Handler oclockTimerHandler;
		public OclockTimerTask(Handler handler)
		{
			oclockTimerHandler = handler;
		}
		@Override
		public void run() {
   
			if(isRingOnTime && CldRoute.isPlannedRoute() && CldLocator.isGpsValid()){
				int [] times = new int[2];
				try {
					times = CldModeUtils.getCurrentTime();
				
				} catch (Exception e) {
					// startOclockPlayTask cancels this task and nulls its handler, so this run
					// will not repost and a fresh chain starts 3 s later.
					startOclockPlayTask();
					e.printStackTrace();
				}
				if(times[1] == 0 || times[1] == 30){
					if(isRingOnTime && CldRoute.isPlannedRoute()
							&& !CldRoute.isPlanningRoute()&& !CldRoute.isYawingReplanningRoute() && CldGuide.isInNaviStatus()){
						HPVoiceAPI voiceAPI_= CldNvBaseEnv.getHpSysEnv().getVoiceAPI();
						if(oClockList.contains(String.valueOf(times[0])) && lastOclockMinute == times[1]){
							CldLog.d("onTimeRing", oClockList.size()+"true");
						}else{
							CldLog.d("onTimeRing", "未进行整点播报");
						}
						// Example: after 14:00 has played, oClockList holds "14" and
						// lastOclockMinute is 0, so later ticks in that minute are skipped. At
						// 14:30 the minute differs and the announcement plays.
						if (!oClockList.contains(String.valueOf(times[0]))||lastOclockMinute!=times[1]) {
							oClockList.clear();
							lastOclockMinute = times[1];
							if(!voiceAPI_.isPlaying()){
								oclockPlayContentDeal(times[0],times[1]);
							}
						}
					}
				}
			}
			// The handler is set by startOclockPlayTask and cleared on cancel, so the task keeps
			// reposting itself every second until cancelled.
			if(oclockTimerHandler != null)
				oclockTimerHandler.postDelayed(this, 1000);
					
		}
	}

	private boolean isRingOnTime = true;
	/**
	 * Reloads the flag from settings, default true. The running task reads the field directly, so
	 * a stored change takes effect only after this method or setRingOnTime runs.
	 */
	public boolean isRingOnTime(){
		isRingOnTime = CldSetting.getBoolean(KCLAN_ONTIME_OPEN_FLAG, true);
		return isRingOnTime;
	}
	public void setRingOnTime(boolean isRingOnTime) {
		CldSetting.put(KCLAN_ONTIME_OPEN_FLAG, isRingOnTime);
		this.isRingOnTime = isRingOnTime;
	}
}
