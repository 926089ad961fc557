/*
 * Reads and writes the voice-prompt and highway-preference settings through CldSetting. The voice
 * flag is cached in a static three-state int, so the stored value is read at most once per
 * process. The three highway preferences are read from storage on every call.
 */
package com.belbetra.cm.util.more;

import com.belbetra.setting.CldSetting;

/**
 * 语音提示设置管理类
 * 
 * 
 */
public class VoiceTipPreUtil {
	/**
	 * 0 means not loaded yet, 1 means on, 2 means off.
	 */
	private static int mIsVoiceTips = 0;

	public static void setVoiceTip(boolean isVoiceTip) {
		CldSetting.put("isVoiceTips", isVoiceTip);
		// Updates the cache together with the store, so isVoiceTip needs no further read.
		mIsVoiceTips = isVoiceTip ? 1 : 2;
	}

	public static boolean isVoiceTip() {
		if (mIsVoiceTips == 0) {
			// When the key is missing the default is true, so the method caches 1 and returns
			// true.
			mIsVoiceTips = CldSetting.getBoolean("isVoiceTips", true) ? 1
					: 2;
		}
		return (1 == mIsVoiceTips);
	}	
	
	/**
	 * 高速路优先设置 
	 * <br /> 3:不用高速；4：优先高速；  
	 * <br /> 11:加大权重；12：推荐值；13：降低权重，<br /> 21:严格避让高速
	 * <br /> 22:使用高速 ; 23:不避让高速
	 */
	public static class HighWayTypeMode {	
		public static final int MOD_HIGHWAY = 3;//不用高速路
		public static final int MOD_MIDSPEED = 4;//优先使用高速
		public static final int LAST_SPEED = 5;//上次高速设置  
		
		/**以下为详细状态 **/
		public static final int MIDLHIGH_SPEED = 11;//加大权重
		public static final int MID_SPEED = 12;//推荐值
		public static final int MIDMIN_SPEED = 13;//降低权重
		public static final int NORMALHIGH_SPEED = 21;//严格回避高速
		public static final int NORMALMID_SPEED = 22;//使用高速
		public static final int NORMALMIN_SPEED = 23;//不回避高速
	}
	
	public static void setPreference(int type) {		
		 CldSetting.put("speed", type);
	}
	
	public static int getPreference() { 
		// Defaults to 3 when unset; the setters store any int without checking it against
		// HighWayTypeMode.
		int speedwayM10 = CldSetting.getInt("speed", HighWayTypeMode.MOD_HIGHWAY);	//默认不用高速
		return speedwayM10;
	}
	
	public static void setMidPreference(int type) {		
		 CldSetting.put("midspeed", type);
	}
	
	public static int getMidPreference() {  
		// Each detailed group defaults to its first value: 11 here, and 21 for norspeed.
		int speedwayM10 = CldSetting.getInt("midspeed", HighWayTypeMode.MIDLHIGH_SPEED);
		return speedwayM10;
	}
	
	public static void setNorPreference(int type) {		
		 CldSetting.put("norspeed", type);
	}
	
	public static int getNorPreference() {  
		int speedwayM10 = CldSetting.getInt("norspeed", HighWayTypeMode.NORMALHIGH_SPEED);
		return speedwayM10;
	}
	
	
	
}
