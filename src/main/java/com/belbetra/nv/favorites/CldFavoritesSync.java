package com.belbetra.nv.favorites;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.ols.module.account.CldKAccountAPI;

/**
 * 收藏的地址与路线和 K 云的同步
 */
public class CldFavoritesSync {
    private static CldFavoritesSync mInstance;
    private OnSyncListener mListener;
    /** 1 正在同步 */
    private int mSynching = 0;
    /** 收藏当前所属的账户，0 为本地 */
    private long mDataOwner = 0;

    public static synchronized CldFavoritesSync getInstance() {
        if (mInstance == null) {
            mInstance = new CldFavoritesSync();
        }
        return mInstance;
    }

    public void setOnSyncListener(OnSyncListener listener) {
        mListener = listener;
    }

    public void setSynchingFlag(int flag) {
        mSynching = flag;
    }

    /** 登录或退出后收藏归属当前账户（未登录为本地） */
    public void switchCollectDataDir() {
        CldKAccountAPI account = CldKAccountAPI.getInstance();
        mDataOwner = account.isLogined() ? account.getKuid() : 0;
    }

    public void manualSync(CldFavorites.SynchType type) {
        notify(sync());
    }

    /** 自动同步：开关打开（仅 WiFi 时需在 WiFi 下）才进行，结果同样通知监听 */
    public void autoSync(CldFavorites.SynchType type) {
        if (CldFavorSetting.isAutoSyncKCloud()
                && (!CldFavorSetting.isAutoSyncForWifi() || CldPhoneNet.isWifiConnected())) {
            notify(sync());
        }
    }

    /**
     * 同步需要网络、已登录的账户，且收藏已切换到该账户（否则登录尚未完成）；
     * 本版本的在线服务不提供收藏的云端存储，条件都满足时同步报告失败
     */
    static SyncError sync() {
        CldKAccountAPI account = CldKAccountAPI.getInstance();
        if (!CldPhoneNet.isNetConnected()) {
            return SyncError.SYNC_NET_EXCEPTION;
        }
        if (!account.isLogined()) {
            return SyncError.SYNC_NO_LOGIN;
        }
        if (getInstance().mDataOwner != account.getKuid()) {
            return SyncError.SYNC_LOGINING;
        }
        return SyncError.SYNC_OTHER_RESULT;
    }

    private void notify(SyncError error) {
        if (mSynching == 1) {
            return;
        }
        OnSyncListener l = mListener;
        if (l != null) {
            l.onSync(error);
        }
    }
}
