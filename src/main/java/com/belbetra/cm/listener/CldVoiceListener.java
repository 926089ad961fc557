/*
 * Rewrites voice prompt text before it is played and switches phone audio on and off around
 * playback. onTextReplace writes the new text into in_DstText and returns 1 when a rule matches, 0
 * otherwise. onStart turns audio on unless the mute setting is set, and OnStop turns it off.
 */
package com.belbetra.cm.listener;

import android.text.TextUtils;

import com.belbetra.cm.util.CldVoiceControlUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.sound.CldVoiceApi;

import hmi.packages.HPDefine.HPString;

/**
 * 语音播报监听类
 *
 */
public class CldVoiceListener extends CldVoiceApi.IVoiceListener {
	
	/**
	 * Paired by index with repalceString, so both arrays must stay the same length. The entries
	 * are passed to replaceAll and therefore act as regular expressions; "_" is removed.
	 */
	String[] needDealString = new String[]{"鞋行" , "_"};
	String[] repalceString = new String[]{"鞋航" , ""};
	
	public String dealPlayText(String playText){
		if (TextUtils.isEmpty(playText)) {
			return playText;
		}
		for (int i = 0; i < needDealString.length; i++) {
			// Each pair is applied in turn, so "A_B" becomes "AB".
			playText = playText.replaceAll(needDealString[i], repalceString[i]);
		}
		return playText;
	}
	
	private boolean isNeedChangePlayText(String playText){
		if (TextUtils.isEmpty(playText)) {
			return false;
		}
		for (String dealStr : needDealString) {
			if (playText.contains(dealStr)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int onTextReplace(int lVoiceID, String in_SrcText, HPString in_DstText) {
		boolean isReplace = false;
       	// Prompt 178 always gets empty replacement text.
       	if (178 == lVoiceID) {
			if (in_DstText == null) {
				in_DstText = new HPString();
			}
       		in_DstText.setData("");
			isReplace = true;
			
       	} else if (-1 == lVoiceID && !TextUtils.isEmpty(in_SrcText)) {
       		// "附近" on its own is left as is and returns 0.
       		if (in_SrcText.equals("附近")) {
       			
       		} else if (in_SrcText.endsWith("附近")) {
       			// A trailing "附近" is stripped, so "公园附近" becomes "公园". This check comes before the
       			// character replacements, so such text keeps any "_" it contains.
       			int start = 0;
    			int end = in_SrcText.length() - "附近".length();
    			if (in_DstText == null) {
    				in_DstText = new HPString();
    			} 
    			in_DstText.setData(in_SrcText.substring(start, end));
    			isReplace = true;
			} else if(isNeedChangePlayText(in_SrcText)) {
				if (in_DstText == null) {
					in_DstText = new HPString();
				} 
				in_DstText.setData(dealPlayText(in_SrcText));
				isReplace = true;
			} else if (in_SrcText.equals(".")) {
				if (in_DstText == null) {
					in_DstText = new HPString();
				} 
				in_DstText.setData("");
				isReplace = true;
			}
		}
		return isReplace ? 1 : 0;
	}

	@Override
	public int OnStop() {
		CldLog.i("VI", "OnStop");
      // 关闭手机声音
      CldVoiceControlUtil
          .controlAudioState(CldNvBaseEnv.getAppContext(),
              false);
		return 0;
	}

	@Override
	public int onStart() {
		CldLog.i("VI", "onStart");
		// 打开手机声音
      if(!CldNvSetting.isMute()){
        CldVoiceControlUtil.controlAudioState(
            CldNvBaseEnv.getAppContext(), true);
       }
		return 0;
	}

}
