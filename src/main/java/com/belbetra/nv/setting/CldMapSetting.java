/*
 * Persists the map display options in CldSetting and keeps the kernel map view's render mode in
 * step with them. setMapRenderMode and resetParams push the stored mode into the view through
 * applyRenderMode, and saveParams copies the view's current mode back. The two icon switches live
 * only in CldSetting.
 */
package com.belbetra.nv.setting;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;

/**
 * 地图设置：存于CldSetting，渲染模式同时写入内核地图
 */
public class CldMapSetting {
    private static final String KEY_RENDER = "map_render_mode";
    private static final String KEY_COLLECTION = "map_show_collection";
    private static final String KEY_OFFEN_USE = "map_show_offen_use";

    /** 1 白天 2 黑夜 */
    public static int getMapRenderMode() {
        return CldSetting.getInt(KEY_RENDER, 1);
    }

    public static void setMapRenderMode(int mode) {
        CldSetting.put(KEY_RENDER, mode);
        // The put must come first, because applyRenderMode reads the mode back from CldSetting.
        applyRenderMode();
    }

    public static boolean isShowCollectionIcon() {
        return CldSetting.getBoolean(KEY_COLLECTION, true);
    }

    public static void setShowCollectionIcon(boolean show) {
        CldSetting.put(KEY_COLLECTION, show);
    }

    public static boolean isShowOffenUseIcon() {
        return CldSetting.getBoolean(KEY_OFFEN_USE, true);
    }

    public static void setShowOffenUseIcon(boolean show) {
        CldSetting.put(KEY_OFFEN_USE, show);
    }

    public static void resetParams() {
        CldSetting.put(KEY_COLLECTION, true);
        CldSetting.put(KEY_OFFEN_USE, true);
        // Going through the setter also pushes mode 1 to the kernel. The icon flags need no kernel
        // call.
        setMapRenderMode(1);
    }

    /** 把内核地图当前的渲染模式存回设置 */
    public static void saveParams() {
        HPMapAPI.HPMapUserSettings us = new HPMapAPI.HPMapUserSettings();
        CldNvBaseEnv.getHpSysEnv().getMapView().getUserSettings(us);
        CldSetting.put(KEY_RENDER, (int) us.eRenderMode);
    }

    /** 内核初始化后及设置变更时同步到内核 */
    public static void applyRenderMode() {
        HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
        HPMapAPI.HPMapUserSettings us = new HPMapAPI.HPMapUserSettings();
        // The current settings are read first, so only eRenderMode changes and the view's other
        // user settings are written back as they were.
        mapView.getUserSettings(us);
        us.eRenderMode = getMapRenderMode();
        mapView.setUserSettings(us);
    }
}
