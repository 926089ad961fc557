/*
 * Keeps three map-layer switches in CldSetting and caches each in a Boolean field on its first
 * read, so later reads skip the store. Setters update the cache and the store together. uninit
 * drops the cache so that the next read reloads from CldSetting.
 */
package com.belbetra.nv.setting;

import com.belbetra.setting.CldSetting;

/**
 * K云图层显示开关：路况、路况事件、K友
 */
public class CldKclanSetting {
    private static final String KEY_TMC = "kclan_view_tmc";
    private static final String KEY_RC_EVENT = "kclan_view_rc_event";
    private static final String KEY_KFELLOW = "kclan_view_kfellow";

    /** 读过的值缓存在此，uninit释放 */
    private static Boolean mTmc, mRcEvent, mKFellow;

    public static boolean isViewTmcOpen() {
        // null means the value has not been read yet. A change made directly through CldSetting
        // stays unseen until uninit clears these fields.
        if (mTmc == null) {
            mTmc = CldSetting.getBoolean(KEY_TMC, false);
        }
        return mTmc;
    }

    public static void setViewTmcOpen(boolean open) {
        mTmc = open;
        CldSetting.put(KEY_TMC, open);
    }

    public static boolean isViewRcEventOpen() {
        if (mRcEvent == null) {
            mRcEvent = CldSetting.getBoolean(KEY_RC_EVENT, true);
        }
        return mRcEvent;
    }

    public static void setViewRcEventOpen(boolean open) {
        mRcEvent = open;
        CldSetting.put(KEY_RC_EVENT, open);
    }

    public static boolean isViewKFellowOpen() {
        if (mKFellow == null) {
            mKFellow = CldSetting.getBoolean(KEY_KFELLOW, true);
        }
        return mKFellow;
    }

    public static void setViewKFellowOpen(boolean open) {
        mKFellow = open;
        CldSetting.put(KEY_KFELLOW, open);
    }

    public static void uninit() {
        mTmc = null;
        mRcEvent = null;
        mKFellow = null;
    }
}
