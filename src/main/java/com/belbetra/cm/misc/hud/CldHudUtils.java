package com.belbetra.cm.misc.hud;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.setting.CldSetting;

import java.io.File;

/**
 * What the HUD reported (JV data version, device name, HUD type) and the state of the last JV
 * data download, kept in the settings.
 */
public class CldHudUtils {
    private static final String KEY_LOCAL_JV_VER = "hud_local_jv_version";
    private static final String KEY_DEV_NAME = "hud_dev_name";
    private static final String KEY_HUD_TYPE = "hud_type";
    private static final String KEY_JV_DL_STATUS = "hud_jv_dl_status";
    private static final String KEY_JV_DL_PROGRESS = "hud_jv_dl_progress";

    public static void saveLocalJVVer(String version) {
        CldSetting.put(KEY_LOCAL_JV_VER, version);
    }

    public static void saveDevName(String name) {
        CldSetting.put(KEY_DEV_NAME, name);
    }

    public static void saveHudType(int type) {
        CldSetting.put(KEY_HUD_TYPE, type);
    }

    /** The JV data version stored under key; empty when none. */
    public static String getDownloadJvVer(String key) {
        return CldSetting.getString(key, "");
    }

    /** 0 none, 1 running, 2 paused, 3 done, 4 failed. */
    public static int getLastJvDLStatus() {
        return CldSetting.getInt(KEY_JV_DL_STATUS, 0);
    }

    public static void setLastJvDLStatus(int status) {
        CldSetting.put(KEY_JV_DL_STATUS, status);
    }

    /** Percent done. */
    public static float getLastJvDLProgress() {
        return CldSetting.getFloat(KEY_JV_DL_PROGRESS);
    }

    public static void setLastJvDLProgress(float progress) {
        CldSetting.put(KEY_JV_DL_PROGRESS, progress);
    }

    /** Moves the downloaded files from the app's download folder into dir. */
    public static void moveJvFile(String dir) {
        File dest = new File(dir);
        dest.mkdirs();
        File[] files = new File(CldNvBaseEnv.getAppPath() + "/download/").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.renameTo(new File(dest, f.getName()));
                }
            }
        }
    }
}
