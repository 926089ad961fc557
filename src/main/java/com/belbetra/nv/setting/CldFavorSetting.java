/*
 * Reads and writes the favourites sync options in CldSetting. When a key is absent, each getter
 * supplies a default: automatic cloud sync on, Wi-Fi sync on, and one day of cloud destination
 * retention.
 */
package com.belbetra.nv.setting;

import com.belbetra.setting.CldSetting;

/**
 * 收藏夹与云目的地同步设置
 */
public class CldFavorSetting {
    private static final String KEY_AUTO_SYNC = "favor_auto_sync_kcloud";
    private static final String KEY_SYNC_WIFI = "favor_auto_sync_wifi";
    private static final String KEY_DEST_DURATION = "favor_cloud_dest_duration";

    public static boolean isAutoSyncKCloud() {
        return CldSetting.getBoolean(KEY_AUTO_SYNC, true);
    }

    public static void setAutoSyncKCloud(boolean auto) {
        CldSetting.put(KEY_AUTO_SYNC, auto);
    }

    public static boolean isAutoSyncForWifi() {
        return CldSetting.getBoolean(KEY_SYNC_WIFI, true);
    }

    public static void setAutoSyncForWifi(boolean wifiOnly) {
        CldSetting.put(KEY_SYNC_WIFI, wifiOnly);
    }

    /** 云目的地保留时长，秒 */
    public static long getCloudDestDuration() {
        // The default is 24 × 3600 = 86400 seconds. CldSetting keeps it as text and parses it back
        // as a long.
        return CldSetting.getLong(KEY_DEST_DURATION, 24L * 3600);
    }

    public static void setCloudDestDuration(long seconds) {
        CldSetting.put(KEY_DEST_DURATION, seconds);
    }
}
