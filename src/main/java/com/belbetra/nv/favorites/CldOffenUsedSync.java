/*
 * Runs cloud sync for frequently used addresses alone, calling CldFavoritesSync.sync with that one
 * kind, and passes the result to the registered listener. autoSync applies the same setting and
 * Wi-Fi checks as CldFavoritesSync.autoSync.
 */
package com.belbetra.nv.favorites;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.ols.module.favorites.CldKFavoritesAPI;

/**
 * 常用地址和 K 云的同步
 */
public class CldOffenUsedSync {
    private static CldOffenUsedSync mInstance;
    private OnSyncListener mListener;

    public static synchronized CldOffenUsedSync getInstance() {
        if (mInstance == null) {
            mInstance = new CldOffenUsedSync();
        }
        return mInstance;
    }

    public void setOnSyncListener(OnSyncListener listener) {
        mListener = listener;
    }

    public void manualSync() {
        notify(CldFavoritesSync.sync(CldKFavoritesAPI.KIND_OFFEN_USED));
    }

    public void autoSync() {
        if (CldFavorSetting.isAutoSyncKCloud()
                && (!CldFavorSetting.isAutoSyncForWifi() || CldPhoneNet.isWifiConnected())) {
            notify(CldFavoritesSync.sync(CldKFavoritesAPI.KIND_OFFEN_USED));
        }
    }

    /**
     * Unlike CldFavoritesSync.notify, this reports every result and does not check that class's
     * synching flag.
     */
    private void notify(SyncError error) {
        OnSyncListener l = mListener;
        if (l != null) {
            l.onSync(error);
        }
    }
}
