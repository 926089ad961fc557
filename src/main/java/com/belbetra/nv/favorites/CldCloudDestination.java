/*
 * Keeps the destination history in a lazily created singleton, newest first and capped at
 * MAX_HISTORY. It is loaded from settings as Gson records on the first getInstance and written
 * back after each change. Local route destinations come in through addHistory. sync fetches items
 * shared to the logged-in account, prepends them to the history and queues them in a prompt list.
 * The prompt list lives only in memory; resetSynchFlag clears it, and setPromise decides whether
 * sync notifies the listener about it.
 */
package com.belbetra.nv.favorites;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.pub.bean.CldShareItem;
import com.belbetra.setting.CldSetting;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 目的地历史（本机算路的目的地和云端推送的目的地），保存在设置里，新的在前；
 * 以及等待提示用户的云端目的地
 */
public class CldCloudDestination {
    public static final int MAX_HISTORY = 100;
    private static final String KEY_HISTORY = "nv_destination_history";
    private static final String KEY_AUTO_SYNC = "nv_cloud_dest_auto_sync";
    private static CldCloudDestination mInstance;

    private final List<HPHistoryPositionItem> mHistory = new ArrayList<HPHistoryPositionItem>();
    /**
     * Cloud items not yet shown to the user, sharing item objects with mHistory; the list grows
     * with each sync until resetSynchFlag or recoverInitial clears it.
     */
    private final List<HPHistoryPositionItem> mPromptList = new ArrayList<HPHistoryPositionItem>();
    private OnDestinationSyncListener mListener;
    /**
     * When false, sync still records the items but does not notify the listener.
     */
    private boolean mPromise = true;
    /**
     * One-shot flag: false makes the next addHistory return early, and that call sets it back to
     * true.
     */
    private boolean mRecordNext = true;

    /** 保存用的记录 */
    private static class Record {
        String name;
        long x, y;
        int sourceType;
        long key;
        String sourceName;
    }

    public static synchronized CldCloudDestination getInstance() {
        if (mInstance == null) {
            mInstance = new CldCloudDestination();
            mInstance.load();
        }
        return mInstance;
    }

    private void load() {
        // With nothing stored, the default empty JSON array leaves the history empty.
        List<Record> records = new Gson().fromJson(CldSetting.getString(KEY_HISTORY, "[]"),
                new TypeToken<List<Record>>() {
                }.getType());
        for (Record r : records) {
            HPHistoryPositionItem item = new HPHistoryPositionItem();
            item.uiName = r.name;
            item.getPoint().x = r.x;
            item.getPoint().y = r.y;
            item.eSourceType = r.sourceType;
            item.ulKey = r.key;
            item.wsSourceName = r.sourceName;
            mHistory.add(item);
        }
    }

    private void save() {
        List<Record> records = new ArrayList<Record>();
        for (HPHistoryPositionItem item : mHistory) {
            Record r = new Record();
            r.name = item.uiName;
            r.x = item.getPoint().x;
            r.y = item.getPoint().y;
            r.sourceType = item.eSourceType;
            r.key = item.ulKey;
            r.sourceName = item.wsSourceName;
            records.add(r);
        }
        // Rewrites the whole list on each save.
        CldSetting.put(KEY_HISTORY, new Gson().toJson(records));
    }

    public synchronized List<HPHistoryPositionItem> getDesitinationHistoryList() {
        // Returns a new list, so callers can iterate while the history changes; the items
        // themselves are shared.
        return new ArrayList<HPHistoryPositionItem>(mHistory);
    }

    /** 算路成功的目的地记入历史（同名同点的旧记录移到最前）；changeHistoryPosition(false) 后的一次不记 */
    public synchronized void addHistory(HPRoutePlanAPI.HPRPPosition dest) {
        // Skipping consumes the flag, so each changeHistoryPosition(false) leaves out just one
        // destination.
        if (!mRecordNext) {
            mRecordNext = true;
            return;
        }
        if (dest == null || dest.getPoint() == null) {
            return;
        }
        HPHistoryPositionItem item = new HPHistoryPositionItem();
        item.uiName = dest.uiName;
        item.getPoint().x = dest.getPoint().x;
        item.getPoint().y = dest.getPoint().y;
        // The creation time in milliseconds serves as the record key that
        // deleteHistoryDesitinaiton matches on.
        item.ulKey = System.currentTimeMillis();
        // Walks backwards, so removing an entry does not shift the entries still to be checked.
        for (int i = mHistory.size() - 1; i >= 0; i--) {
            HPHistoryPositionItem h = mHistory.get(i);
            if (h.getPoint().x == item.getPoint().x && h.getPoint().y == item.getPoint().y
                    && (h.uiName == null ? item.uiName == null : h.uiName.equals(item.uiName))) {
                mHistory.remove(i);
            }
        }
        mHistory.add(0, item);
        // Drops the oldest entries from the end: with 100 stored, adding a new point removes the
        // last one.
        while (mHistory.size() > MAX_HISTORY) {
            mHistory.remove(mHistory.size() - 1);
        }
        save();
    }

    /** 删除一条历史（按记录号，其次按名称和位置）；成功返回 0 */
    public synchronized int deleteHistoryDesitinaiton(HPHistoryPositionItem item) {
        for (int i = 0; i < mHistory.size(); i++) {
            HPHistoryPositionItem h = mHistory.get(i);
            // Matches the same object, or an entry with an equal key and equal coordinates; only
            // the first match is removed.
            if (h == item || (h.ulKey == item.ulKey && h.getPoint().x == item.getPoint().x
                    && h.getPoint().y == item.getPoint().y)) {
                mHistory.remove(i);
                save();
                return 0;
            }
        }
        return -1;
    }

    /** 下一次算路的目的地是否记入历史 */
    public synchronized void changeHistoryPosition(boolean record) {
        mRecordNext = record;
    }

    /** 待提示的云端目的地 */
    public synchronized List<HPHistoryPositionItem> getSatisPromtyList() {
        return new ArrayList<HPHistoryPositionItem>(mPromptList);
    }

    /** 是否提示新到的云端目的地 */
    public synchronized void setPromise(boolean promise) {
        mPromise = promise;
    }

    /** 待提示的云端目的地已处理，之后同步到的再提示 */
    public synchronized void resetSynchFlag() {
        mPromptList.clear();
        mPromise = true;
    }

    public void setOnDestinationSyncListener(OnDestinationSyncListener listener) {
        mListener = listener;
    }

    public boolean isAutoSync() {
        return CldSetting.getBoolean(KEY_AUTO_SYNC, true);
    }

    public void setAutoSync(boolean auto) {
        CldSetting.put(KEY_AUTO_SYNC, auto);
    }

    /** 恢复出厂：清空历史和待提示，打开自动同步 */
    public synchronized void recoverInitial() {
        mHistory.clear();
        mPromptList.clear();
        save();
        setAutoSync(true);
    }

    /**
     * 与 K 云同步目的地：取回发给本帐号的目的地（发送到车、一键通、K友分享），记入历史和待提示；
     * 未联网或未登录时不改动本地。有待提示的云端目的地且允许提示时通知监听
     */
    public void sync() {
        CldKAccountAPI account = CldKAccountAPI.getInstance();
        // Offline or logged out, nothing is fetched or changed and the listener is not called.
        if (!CldPhoneNet.isNetConnected() || !account.isLogined()) {
            return;
        }
        // Fetched before the lock is taken, so the network call does not block the synchronized
        // methods.
        List<CldShareItem> got = CldKCommonAPI.getInstance().takeSharedItems(account.getKuid());
        OnDestinationSyncListener l;
        synchronized (this) {
            for (CldShareItem r : got) {
                HPHistoryPositionItem item = new HPHistoryPositionItem();
                item.uiName = r.name;
                item.getPoint().x = r.x;
                item.getPoint().y = r.y;
                // 来源：发送到车为 4，一键通 2，K友分享 3
                item.eSourceType = r.type == 1 ? 4 : r.type;
                item.wsSourceName = r.sender;
                // Each item goes to the front, so the last fetched item ends up first.
                mHistory.add(0, item);
                mPromptList.add(item);
            }
            while (mHistory.size() > MAX_HISTORY) {
                mHistory.remove(mHistory.size() - 1);
            }
            // Saves only when something arrived; the prompt list itself is not persisted.
            if (!got.isEmpty()) {
                save();
            }
            // Chosen under the lock but called after it; items still pending from an earlier sync
            // trigger a notification even when nothing new arrived.
            l = mPromise && !mPromptList.isEmpty() ? mListener : null;
        }
        if (l != null) {
            l.OnDestinationSync();
        }
    }
}
