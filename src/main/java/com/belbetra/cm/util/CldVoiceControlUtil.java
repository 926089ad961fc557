/*
 * Pauses or resumes other audio around voice prompts by requesting or abandoning transient audio
 * focus on the music stream through AudioManager. No focus-change listener is registered.
 * VoicePriority holds priority numbers for voice requests.
 */
package com.belbetra.cm.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 *	音频焦点管理， 应用于语音播报时暂停音乐播放
 */
public class CldVoiceControlUtil {
	
	
	/**
	 * 控制外部音乐稍微播放
	 * @param context
	 * @param bMute 是否暂停音乐，true暂停音乐，false恢复
	 */
	public static boolean controlAudioState(Context context,boolean bMute){
		// True only when AudioManager answers AUDIOFOCUS_REQUEST_GRANTED; false for a null
		// context.
		boolean resulb = false;
		if(null == context){
			Log.d("ANDROID_LAB", "context is null.");
		}else{
			int lResult = AudioManager.ERROR;
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if(bMute){
				lResult = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				 resulb = (lResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
			}else{
				lResult = am.abandonAudioFocus(null);
				 resulb = (lResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
			}
			Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute +" result=" + resulb);
		}
		return resulb;
	}
	/**
	 * 定义voice使用优先级，数字越大优先级越高
	 */
	public class VoicePriority{
		public static final int SEARCH_RESULT = 9; // 搜索结果播报
		public static final int SPEACH_VOICE = 10; // 语音播报播报
	}
	
}
