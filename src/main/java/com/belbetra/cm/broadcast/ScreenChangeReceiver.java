/*
 * Listens for screen-off, screen-on, unlock and a custom "map_update" broadcast. The three screen
 * events forward a message to whichever mode is current, and the screen events also set voice
 * playback from the voice-tip preference and the call state kept in
 * CldPhoneStateReceiver.phoneState. "map_update" refreshes the map widget passed to the
 * constructor.
 */
package com.belbetra.cm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.VoiceTipPreUtil;
import com.belbetra.nv.setting.CldNvSetting;

/**
 * 息屏灭屏广播
 */
public class ScreenChangeReceiver extends BroadcastReceiver {
	/**
	 * May be null; only the "map_update" branch uses it, and that branch checks for null first.
	 */
	private HFMapWidget mMapWidget;
	
	public ScreenChangeReceiver(HFMapWidget mapWidget) {
		mMapWidget = mapWidget;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(Intent.ACTION_SCREEN_OFF.equals(action)) {
			HFModeWidget mode = HFModesManager.getCurrentMode();
			//息屏时，且电话空闲，则恢复语音播报
			if(VoiceTipPreUtil.isVoiceTip() && CldPhoneStateReceiver.phoneState == TelephonyManager.CALL_STATE_IDLE) {
				CldNvSetting.setPlayVoice(true);
			}else{
				CldNvSetting.setPlayVoice(false);
				Log.w("setPlayVoice", "setPlayVoice false [ACTION_SCREEN_OFF]");
			}
			mode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_BT_SCREEN_OFF);
		}else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			HFModeWidget mode = HFModesManager.getCurrentMode();
			// Voice is switched on only when no call is active; during a call the earlier setting
			// is left as it is.
			if(CldPhoneStateReceiver.phoneState == TelephonyManager.CALL_STATE_IDLE){
				CldNvSetting.setPlayVoice(true);
			}
			mode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_BT_SCREEN_ON);
		}else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			HFModeWidget mode = HFModesManager.getCurrentMode();
			mode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_BT_USER_PRESENT);
		}else if("map_update".equals(action)){//地图更新
			// Resumes the widget before forcing an update, so a widget that was paused still
			// redraws.
			if(mMapWidget != null){
				mMapWidget.onResume();
				mMapWidget.update(true);
			}
		}
	}
	
}
