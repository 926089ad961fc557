/*
 * Holds the navigation and voice options in CldSetting and mirrors the broadcast-related ones into
 * the guidance kernel's voice settings. The setters for voice mode, over-speed, camera and the
 * three speed limits store the value and then call applyVoiceSettings, which rebuilds the kernel
 * settings from storage. Mute and day/night mode are only stored, and CldVoiceApi checks mute
 * before each playback. saveParams works the other way, copying the kernel's TMC and camera flags
 * into CldSetting.
 */
package com.belbetra.nv.setting;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPGuidanceAPI;

/**
 * 导航设置：存于CldSetting，播报相关项同时写入内核的语音设置
 */
public class CldNvSetting {
    private static final String KEY_MUTE = "nv_mute";
    private static final String KEY_VOICE_MODE = "nv_voice_play_mode";
    private static final String KEY_DAY_NIGHT = "nv_day_night_mode";
    private static final String KEY_OVER_SPEED = "nv_play_over_speed";
    private static final String KEY_CAMERA = "nv_camera_voice";
    private static final String KEY_TMC = "nv_tmc_voice";
    private static final String KEY_HIGHWAY = "nv_highway_limit";
    private static final String KEY_FAST = "nv_fast_limit";
    private static final String KEY_NORMAL = "nv_normal_limit";

    /** 通话中不播报，不存储 */
    private static boolean mPlayVoice = true;

    /**
     * The flag starts as true whenever the class loads. CldVoiceApi checks it together with mute
     * before every playback.
     */
    public static void setPlayVoice(boolean play) {
        mPlayVoice = play;
    }

    public static boolean isPlayVoice() {
        return mPlayVoice;
    }

    public static boolean isMute() {
        return CldSetting.getBoolean(KEY_MUTE, false);
    }

    public static void setMute(boolean mute) {
        CldSetting.put(KEY_MUTE, mute);
    }

    /** 0 简洁 1 详细 */
    public static int getNaviVoicePlayMod() {
        return CldSetting.getInt(KEY_VOICE_MODE, 1);
    }

    public static void setNaviVoicePlayMod(int mode) {
        CldSetting.put(KEY_VOICE_MODE, mode);
        // The put comes first because applyVoiceSettings reads every value back from CldSetting.
        applyVoiceSettings();
    }

    /** 0 自动 1 黑夜 2 白天 */
    public static int getNaviDayNightMode() {
        return CldSetting.getInt(KEY_DAY_NIGHT, 0);
    }

    public static void setNaviDayNightMode(int mode) {
        CldSetting.put(KEY_DAY_NIGHT, mode);
    }

    public static boolean isPlayOverSpeed() {
        return CldSetting.getBoolean(KEY_OVER_SPEED, true);
    }

    public static void setPlayOverSpeed(boolean play) {
        CldSetting.put(KEY_OVER_SPEED, play);
        applyVoiceSettings();
    }

    public static boolean isCameraVoiceSwitch() {
        return CldSetting.getBoolean(KEY_CAMERA, true);
    }

    public static void setCameraVoiceSwitch(boolean on) {
        CldSetting.put(KEY_CAMERA, on);
        applyVoiceSettings();
    }

    /**
     * There is no setter here. The stored flag changes only through resetParams, or through
     * saveParams copying it from the kernel.
     */
    public static boolean isTmcVoiceSwitch() {
        return CldSetting.getBoolean(KEY_TMC, true);
    }

    public static int getHighWayLimitSpeed() {
        return CldSetting.getInt(KEY_HIGHWAY, 120);
    }

    public static void setHighWayLimitSpeed(int speed) {
        CldSetting.put(KEY_HIGHWAY, speed);
        applyVoiceSettings();
    }

    public static int getFastLimitSpeed() {
        return CldSetting.getInt(KEY_FAST, 90);
    }

    public static void setFastLimitSpeed(int speed) {
        CldSetting.put(KEY_FAST, speed);
        applyVoiceSettings();
    }

    public static int getNormalLimitSpeed() {
        return CldSetting.getInt(KEY_NORMAL, 60);
    }

    public static void setNormalLimitSpeed(int speed) {
        CldSetting.put(KEY_NORMAL, speed);
        applyVoiceSettings();
    }

    /** 恢复默认值 */
    public static void resetParams() {
        CldSetting.put(KEY_MUTE, false);
        CldSetting.put(KEY_VOICE_MODE, 1);
        CldSetting.put(KEY_DAY_NIGHT, 0);
        CldSetting.put(KEY_OVER_SPEED, true);
        CldSetting.put(KEY_CAMERA, true);
        CldSetting.put(KEY_TMC, true);
        CldSetting.put(KEY_HIGHWAY, 120);
        CldSetting.put(KEY_FAST, 90);
        CldSetting.put(KEY_NORMAL, 60);
        // One kernel update runs after all keys are written, instead of one per key.
        applyVoiceSettings();
    }

    /** 把内核中被直接改动的语音开关存回设置 */
    public static void saveParams() {
        HPGuidanceAPI.HPGDVoiceSettings vs = new HPGuidanceAPI.HPGDVoiceSettings();
        CldNvBaseEnv.getHpSysEnv().getGuidanceAPI().getVoiceSettings(vs);
        CldSetting.put(KEY_TMC, vs.blTmc);
        CldSetting.put(KEY_CAMERA, vs.blCamera);
    }

    /** 内核初始化后及设置变更时同步到内核 */
    public static void applyVoiceSettings() {
        HPGuidanceAPI api = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
        HPGuidanceAPI.HPGDVoiceSettings vs = new HPGuidanceAPI.HPGDVoiceSettings();
        // The settings are read first, so fields not set below keep the kernel's current values.
        api.getVoiceSettings(vs);
        vs.blTmc = isTmcVoiceSwitch();
        vs.blCamera = isCameraVoiceSwitch();
        // Safety prompts are on only in detailed mode 1. Mode 0, or any other value, turns them
        // off.
        vs.blSafety = getNaviVoicePlayMod() == 1;
        boolean overSpeed = isPlayOverSpeed();
        // With over-speed warnings off, all three limits go to the kernel as 0. With warnings on
        // and the defaults kept, the kernel gets 120, 90 and 60.
        vs.uiHighWay = overSpeed ? getHighWayLimitSpeed() : 0;
        vs.uilExpressWay = overSpeed ? getFastLimitSpeed() : 0;
        vs.uiNormalWay = overSpeed ? getNormalLimitSpeed() : 0;
        api.setVoiceSettings(vs);
    }
}
