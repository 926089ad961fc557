/*
 * Sends speech to the voice kernel. PlayVoice lets the registered listener swap the text first,
 * and playVoiceMixing plays a kernel sound by id. Both go through play, which skips playback when
 * muted or when voice is off, and otherwise calls onStart and OnStop around the kernel call.
 */
package com.belbetra.nv.sound;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.setting.CldNvSetting;

import hmi.packages.HPDefine.HPString;
import hmi.packages.HPVoiceAPI;

/**
 * 语音播报：经应用的监听替换文本后交给内核播放；静音或通话中不播
 */
public class CldVoiceApi {

    /** 播报监听：可替换要播的文本，播放开始和结束时回调 */
    public abstract static class IVoiceListener {
        /** 返回 1 表示 in_DstText 中给出了替换文本 */
        public abstract int onTextReplace(int lVoiceID, String in_SrcText, HPString in_DstText);

        public abstract int onStart();

        public abstract int OnStop();
    }

    public static IVoiceListener voiceListener;

    /** 播放文本，lVoiceID 为 -1 */
    public static int PlayVoice(String text, int level) {
        HPVoiceAPI.HPVoiceId id = new HPVoiceAPI.HPVoiceId();
        id.blUText = true;
        id.setText(text);
        IVoiceListener l = voiceListener;
        if (l != null) {
            HPString dst = new HPString();
            // Only a return value of 1 replaces the text with dst's data. Any other value plays
            // the original text.
            if (l.onTextReplace(-1, text, dst) == 1) {
                id.setText(dst.getData());
            }
        }
        return play(id, level);
    }

    /** 播放内核的固定提示音 */
    public static int playVoiceMixing(int voiceId) {
        HPVoiceAPI.HPVoiceId id = new HPVoiceAPI.HPVoiceId();
        id.blUText = false;
        id.lID = voiceId;
        return play(id, -1);
    }

    private static int play(HPVoiceAPI.HPVoiceId id, int level) {
        if (CldNvSetting.isMute() || !CldNvSetting.isPlayVoice()) {
            // Returns -1 before any listener callback, so nothing skipped ever reports a start.
            return -1;
        }
        // The field is read once, so the same listener gets both callbacks even if voiceListener
        // is replaced meanwhile.
        IVoiceListener l = voiceListener;
        if (l != null) {
            l.onStart();
        }
        int ret = CldNvBaseEnv.getHpSysEnv().getVoiceAPI().play(new HPVoiceAPI.HPVoiceId[] {id}, 1,
                level);
        if (l != null) {
            l.OnStop();
        }
        return ret;
    }
}
