/*
 * Blinks the next-turn arrow by posting a message every 400 ms; each message advances a frame
 * counter and redraws the owning CldGuideDisplayer. check decides from the guidance info whether
 * the next junction qualifies. start sets status 2, plays the warning voice once and posts the
 * first tick. stop and destroy set status 0 and remove pending ticks. The draw methods read
 * getStatus and getFlickFrame to choose the flickering arrow.
 */
package com.belbetra.cm.ui.navi.displayer;

import android.os.Handler;
import android.os.Message;

import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.sound.CldVoiceApi;

import hmi.packages.HPGuidanceAPI;

import java.util.concurrent.atomic.AtomicInteger;

public class CldGuideFlickerDisplayer {
	private CldGuideDisplayer guideDisplayer;
	
	private AtomicInteger flickerStatus= new AtomicInteger(0);
	
	private final int FLICK_UPDATE = 1000;
	private final int FLICK_TIME_GAP = 400;									//闪动gap

	private int flickFrame = 0;
	/**
	 * Static, so the warning voice plays once across all instances until stop is called on any of
	 * them.
	 */
	private static boolean isPlayWarnningVoice = false;						//是否播了语音提示 
	
	private Handler flickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLICK_UPDATE:
				// During route planning the tick returns before rescheduling, so no later tick is
				// posted from it.
				if (CldRoute.isYawingReplanningRoute()||CldRoute.isPlanningRoute()) {
					return;
				}
				flickFrame++;
				flickHandler.removeMessages(FLICK_UPDATE);					//再先将消息删掉
				flickHandler.sendEmptyMessageDelayed(FLICK_UPDATE, FLICK_TIME_GAP);
				guideDisplayer.drawGuide();
				break;
			default:
				break;
			}
		}
	};
	
	public CldGuideFlickerDisplayer(CldGuideDisplayer guideDisplayer){
		this.guideDisplayer = guideDisplayer;
	}
	
	public int getStatus(){
		return flickerStatus.get();
	}
	
	public void goOn(){
	}

	public void start(){
		flickFrame=0;
		flickerStatus.set(2);
		
		if(!isPlayWarnningVoice){
			CldVoiceApi.playVoiceMixing(7);
			isPlayWarnningVoice = true;
		}
		flickHandler.removeMessages(FLICK_UPDATE);
		flickHandler.sendEmptyMessage(FLICK_UPDATE);
		
	}

	public void stop(){
		isPlayWarnningVoice = false;
		flickFrame=0;
		flickerStatus.set(0);
		flickHandler.removeMessages(FLICK_UPDATE);
	}
	
	/**
	 * Example: pin 0 with type 3, 40 remaining, valid GPS at average speed 8 and direction 3
	 * returns true. Remaining 60, or speed 5 without emulation, returns false.
	 */
	public boolean check(HPGuidanceAPI.HPGDInfo gdInfo){
		boolean isCrossFlicker = false;
		if (gdInfo != null) {
			HPGuidanceAPI.HPGDJV jvInfo = gdInfo.getJv();
			if(jvInfo.ucNumber > 0){
				HPGuidanceAPI.HPGDPinInfo nextPoit = jvInfo.getPinInfo(0);							//不要选取太远路口吧
				int spGpType = nextPoit != null ? nextPoit.eSPGPType : 0;
				CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
				if (nextPoit != null
						&& spGpType != 1 
						&& spGpType != 2 
						&& nextPoit.lRemLength <= 50
						&& ((CldLocator.isGpsValid() && gpsInfo != null && gpsInfo.dAvgSpeed > 5 )|| CldGuide.isInNaviEmuStatus() )
						&& jvInfo.eDirection != 7
						&& jvInfo.eDirection != 0
				) {
					isCrossFlicker = true;
				}
			}
		}
		return isCrossFlicker;
	}

	public void destroy(){
		flickFrame=0;
		flickerStatus.set(0);
		flickHandler.removeMessages(FLICK_UPDATE);
	}
	

	public int getFlickFrame() {
		return flickFrame;
	}

}
