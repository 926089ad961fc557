/*
 * Synchronizes favourite places, routes and frequently used addresses with the account's cloud
 * copy. Each kind becomes a map from key to JSON record. That map is compared with the map stored
 * after the last successful sync to find local changes and deletions, which are sent to
 * CldKFavoritesAPI. The account's full map that comes back is applied locally and stored as the
 * new base. switchCollectDataDir must run for the logged-in account before sync can succeed, and
 * results reach the listener unless the synching flag is 1.
 */
package com.belbetra.nv.favorites;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.favorites.FavoriteStore;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.favorites.CldKFavoritesAPI;
import com.belbetra.setting.CldSetting;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏的地址与路线和 K 云的同步
 */
public class CldFavoritesSync {
    /** 上次同步后账户的数据（按账户和种类），下次同步据此找出本机的改动 */
    private static final String KEY_SYNCED = "nv_favorites_synced_";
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

    /** 登录或退出后收藏切换到当前账户的收藏夹（参数目录下 cache/user/<kuid>），未登录时切换回本地数据 */
    public void switchCollectDataDir() {
        CldKAccountAPI account = CldKAccountAPI.getInstance();
        mDataOwner = account.isLogined() ? account.getKuid() : 0;
        // Account 42 maps to the parameter path plus /cache/user/42; null is passed when logged
        // out.
        FavoriteStore.switchDir(mDataOwner == 0 ? null : CldNvBaseEnv.getAppParamFilePath() + "/cache/user/" + mDataOwner);
    }

    public void manualSync(CldFavorites.SynchType type) {
        notify(sync(kinds(type)));
    }

    /** 自动同步：开关打开（仅 WiFi 时需在 WiFi 下）才进行，结果同样通知监听 */
    public void autoSync(CldFavorites.SynchType type) {
        // When the check fails, nothing runs and the listener is not called.
        if (CldFavorSetting.isAutoSyncKCloud()
                && (!CldFavorSetting.isAutoSyncForWifi() || CldPhoneNet.isWifiConnected())) {
            notify(sync(kinds(type)));
        }
    }

    /** 各同步类型所含的数据：地址为收藏地点，全部地址另含常用地址 */
    private static int[] kinds(CldFavorites.SynchType type) {
        switch (type) {
        case SYNCH_ADDRESS:
            return new int[] { CldKFavoritesAPI.KIND_PLACES };
        case SYNCH_ROUTE:
            return new int[] { CldKFavoritesAPI.KIND_ROUTES };
        case SYNCH_ALLADDR_AND_ROUTE:
            return new int[] { CldKFavoritesAPI.KIND_PLACES, CldKFavoritesAPI.KIND_ROUTES,
                    CldKFavoritesAPI.KIND_OFFEN_USED };
        case SYNCH_OFFTENUSED:
            return new int[] { CldKFavoritesAPI.KIND_OFFEN_USED };
        // SYNCH_ADDRESS_AND_ROUTE falls through to here, giving places and routes.
        default:
            return new int[] { CldKFavoritesAPI.KIND_PLACES, CldKFavoritesAPI.KIND_ROUTES };
        }
    }

    /**
     * 同步需要网络、已登录的账户，且收藏已切换到该账户（否则登录尚未完成）；
     * 之后逐种与 K 云同步，会话失效等云端拒绝时报告失败
     */
    static SyncError sync(int... kinds) {
        CldKAccountAPI account = CldKAccountAPI.getInstance();
        if (!CldPhoneNet.isNetConnected()) {
            return SyncError.SYNC_NET_EXCEPTION;
        }
        if (!account.isLogined()) {
            return SyncError.SYNC_NO_LOGIN;
        }
        // mDataOwner changes only in switchCollectDataDir, so until that has run for this account
        // the result is SYNC_LOGINING.
        if (getInstance().mDataOwner != account.getKuid()) {
            return SyncError.SYNC_LOGINING;
        }
        for (int kind : kinds) {
            // Stops at the first failing kind, while kinds already synced keep their applied data
            // and new base: if places succeed and routes fail, often-used addresses are not tried.
            if (!sync(account.getKuid(), kind)) {
                return SyncError.SYNC_OTHER_RESULT;
            }
        }
        return SyncError.SYNC_SUCCESS;
    }

    /**
     * 发送本机自上次同步后的改动（新增或改过的、删掉的），取回账户的全部数据，本机改为与之相同；
     * 数据按键对应：地点为显示名称，常用地址为位置号，路线为其内容
     */
    private static boolean sync(long kuid, int kind) {
        Gson gson = new Gson();
        // The base is stored per account and kind, so different accounts never share a base.
        String key = KEY_SYNCED + kuid + "_" + kind;
        Map<String, String> base = gson.fromJson(CldSetting.getString(key, "{}"),
                new TypeToken<LinkedHashMap<String, String>>() {
                }.getType());
        Map<String, String> local = local(kind, gson);
        Map<String, String> changed = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : local.entrySet()) {
            // A key counts as changed when it is new or its record string differs from the base:
            // base {A:1, B:2} with local {A:1, B:3, C:4} sends B and C.
            if (!e.getValue().equals(base.get(e.getKey()))) {
                changed.put(e.getKey(), e.getValue());
            }
        }
        Map<String, String> deleted = new HashMap<String, String>();
        for (Map.Entry<String, String> e : base.entrySet()) {
            // Keys in the base but gone locally are sent as deleted: local {A:1} against that base
            // deletes B.
            if (!local.containsKey(e.getKey())) {
                deleted.put(e.getKey(), e.getValue());
            }
        }
        Map<String, String> account = CldKFavoritesAPI.getInstance().sync(kuid, kind, changed, deleted);
        // On failure neither the local data nor the base changes, so the same changes are sent
        // again next time.
        if (account == null) {
            return false;
        }
        apply(kind, local, account, gson);
        // The account's map becomes the base for the next comparison.
        CldSetting.put(key, gson.toJson(account));
        return true;
    }

    /** 地点记录：显示名称、名称、地址和世界坐标 */
    private static class Place {
        String displayName, name, address;
        double x, y;

        /**
         * Serializes one place into the record string compared during sync; x holds the longitude
         * and y the latitude.
         */
        static String of(FavoritePoiInfo info, Gson gson) {
            Place p = new Place();
            p.displayName = info.displayName;
            p.name = info.name;
            p.address = info.address;
            p.x = info.location.longitude;
            p.y = info.location.latitude;
            return gson.toJson(p);
        }

        static FavoritePoiInfo info(String record, Gson gson) {
            Place p = gson.fromJson(record, Place.class);
            FavoritePoiInfo info = new FavoritePoiInfo();
            info.displayName = p.displayName;
            info.name = p.name;
            info.address = p.address;
            // LatLng takes the latitude first, so y goes before x.
            info.location = new LatLng(p.y, p.x);
            return info;
        }
    }

    /** 本机的数据，键到记录 */
    private static Map<String, String> local(int kind, Gson gson) {
        Map<String, String> local = new LinkedHashMap<String, String>();
        if (kind == CldKFavoritesAPI.KIND_PLACES) {
            for (FavoritePoiInfo info : FavoriteManager.getInstance().getAllFavPois()) {
                // Keyed by display name, so when two places share a display name only the later
                // record is kept.
                local.put(info.displayName, Place.of(info, gson));
            }
        } else if (kind == CldKFavoritesAPI.KIND_ROUTES) {
            for (FavoriteRouteInfo info : FavoriteRouteManager.getInstance().getRouteList()) {
                // A route's key is its whole JSON record, so an edited route shows up as one
                // deletion plus one addition.
                String record = gson.toJson(info);
                local.put(record, record);
            }
        } else {
            for (FavoritePoiInfo info : OffenUsedManager.getInstance().getAllOffenUsedInfos(Integer.MAX_VALUE)) {
                // Entries without a location are left out, since Place.of reads its coordinates.
                if (info.location != null) {
                    local.put(String.valueOf(info.id), Place.of(info, gson));
                }
            }
        }
        return local;
    }

    /** 本机去掉账户没有（或不同）的，加上本机没有（或不同）的 */
    private static void apply(int kind, Map<String, String> local, Map<String, String> account, Gson gson) {
        if (kind == CldKFavoritesAPI.KIND_PLACES) {
            // Deletes run before adds, so a changed place is removed by its display name and then
            // re-added from the account's record.
            for (Map.Entry<String, String> e : local.entrySet()) {
                if (!e.getValue().equals(account.get(e.getKey()))) {
                    FavoriteManager.getInstance().deleteFavPois(e.getKey());
                }
            }
            for (Map.Entry<String, String> e : account.entrySet()) {
                if (!e.getValue().equals(local.get(e.getKey()))) {
                    FavoriteManager.getInstance().add(Place.info(e.getValue(), gson));
                }
            }
        } else if (kind == CldKFavoritesAPI.KIND_ROUTES) {
            // Collects positions in the route list as read here; all of them are removed in one
            // call after the scan.
            List<Integer> gone = new ArrayList<Integer>();
            int index = 0;
            for (FavoriteRouteInfo info : FavoriteRouteManager.getInstance().getRouteList()) {
                if (!account.containsKey(gson.toJson(info))) {
                    gone.add(index);
                }
                index++;
            }
            FavoriteRouteManager.getInstance().deleteRouteSeletedList(gone);
            for (String record : account.keySet()) {
                // A route whose record is already present locally is not added again.
                if (!local.containsKey(record)) {
                    FavoriteRouteManager.getInstance().addRoute(gson.fromJson(record, FavoriteRouteInfo.class));
                }
            }
        } else {
            for (Map.Entry<String, String> e : local.entrySet()) {
                // Only keys missing from the account are deleted here; changed entries are
                // overwritten below through modify.
                if (!account.containsKey(e.getKey())) {
                    OffenUsedManager.getInstance().delete(Place.info(e.getValue(), gson));
                }
            }
            for (Map.Entry<String, String> e : account.entrySet()) {
                if (!e.getValue().equals(local.get(e.getKey()))) {
                    // The key is the location number as text, parsed back to the int id.
                    OffenUsedManager.getInstance().modify(Integer.parseInt(e.getKey()), Place.info(e.getValue(), gson));
                }
            }
        }
    }

    private void notify(SyncError error) {
        // While the flag is 1, results are dropped instead of reported.
        if (mSynching == 1) {
            return;
        }
        OnSyncListener l = mListener;
        if (l != null) {
            l.onSync(error);
        }
    }
}
