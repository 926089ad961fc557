/*
 * Static helpers for the map download screens. They format byte, kilobyte and percent values for
 * display, read network state, and read map status and parent/child links from the CnvMapMgr
 * singleton. They also open download modes through HFModesManager, stop download work on a
 * background thread, and compare free storage with map sizes before a download. Two pieces of
 * static state persist between calls: last_SystemMemory caches the storage text shown by
 * updateSystemMemory, and mNeedShowRestore together with a stored setting controls whether the
 * restore-map mode is added.
 */
package com.belbetra.cm.ui.mapmgr.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.activity.MapdataHandler;
import com.belbetra.cm.ui.mapmgr.mode.CldModeD1;
import com.belbetra.cm.ui.mapmgr.mode.CldModeD2;
import com.belbetra.cm.ui.mapmgr.mode.CldModeF61;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.file.CldFile;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldPackage;

import hmi.packages.HPDefine;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class CldMapmgrUtil {
    private static final String TAG = "CldMapmgrUtil";
    /**
     * Action string built from the running package name plus a fixed suffix, so it differs for
     * each installed package.
     */
    public static String DLSERVICEACTION = CldPackage.getPackageName()
            + ".mapdownload";
    public static boolean isCreatedD2 = false;
    public static final String KEY_MAP_DOWN_FLAG = "key_map_down_flag";
    /**
     * Setting key for the restore prompt; createRepeatDownMap reads it with a default of true and
     * writes false once the prompt has been added.
     */
    private static final String KEY_MAP_REPEATDOWN_FLAG = "key_map_repeatdown_flag";
    /**
     * Storage text saved by updateSystemMemory when isUpdate is true and shown again by later
     * calls that pass false.
     */
    private static String last_SystemMemory;
    
    //设置最大下载地图的数量
    public static final int MAX_DL_NUM = 8;
    
    //当前网络状态
    public static final int NONETWORK = -1;
    /**
     * 0 and 1 are the values ConnectivityManager uses for mobile and Wi-Fi, which getConnectedType
     * returns unchanged from NetworkInfo.getType.
     */
    public static final int MOBILE_NET = 0;
    public static final int WIFI_NET = 1;
    
    /**
     * 进入地图下载的返回模式的key 
     */
    public static final String RETURN_MODE_NAME = "return_mode_name";

    /**
     * 处理流量
     * @param size
     * @return
     */
    public static String byteEXChangeMBOrGB(long size) {
        // Converts bytes to MiB first; results above 1000 MiB are shown in GB with up to two
        // decimals, e.g. 1610612736 bytes is 1536 MiB, giving 1.5 and "1.5GB".
        double fileSize = (double) size / 1024 / 1024;
        String resultString = "";
        // The cutoff is 1000 rather than 1024, so 1000 to 1024 MiB shows as under one GB: 1010 MiB
        // gives 0.986, formatted "0.99GB".
        if (fileSize > 1000) {
            fileSize = (double) size / 1024 / 1024
                    / 1024;
            DecimalFormat format = new DecimalFormat("0.##");
            resultString = String.valueOf(format.format(fileSize));
            resultString = resultString + "GB";
        }
        else {
            if (fileSize < 0.999999) {
                DecimalFormat format = new DecimalFormat("#.#");
                resultString = String.valueOf(format.format(fileSize));
                resultString = resultString + "MB";
            }
            else {
                // One optional decimal with rounding, e.g. 3670016 bytes is 3.5 MiB and shows as
                // "3.5MB"; 5 MiB shows as "5MB" because the decimal is dropped when zero.
                DecimalFormat format = new DecimalFormat(".#");
                resultString = String.valueOf(format.format(fileSize));
                resultString = resultString + "MB";
            }
        }
        return resultString;
    }

    /**
     * 流量带括号
     * @param size
     * @return
     */
    public static String byteToMBOrGBWithParentheses(long size) {
        // A zero size yields an empty string rather than empty parentheses, so callers can append
        // the result unconditionally.
        return 0 == size ? "" : ("(" + byteEXChangeMBOrGB(size) + ")");
    }

    /**
     * 流量/1024带括号
     * @param size
     * @return
     */
    public static String kbEXChangeMBOrGB(long size) {
        // Input is in kilobytes, so one division by 1024 gives MB and two give GB; e.g. 2097152 KB
        // is 2048 MB, above 1000, so the result is "(2GB)". Zero returns an empty string.
        if (0 == size) {
            return "";
        }
        String resultString = "";
        double fileSize = (double) size / 1024;
        if (fileSize > 1000) {
            fileSize = (double) size / 1024 / 1024;
            DecimalFormat format = new DecimalFormat("0.##");
            resultString = String.valueOf(format.format(fileSize));
            resultString = "(" + resultString + "GB)";
        }
        else {
            if (fileSize < 0.999999) {
                DecimalFormat format = new DecimalFormat("#.#");
                resultString = String.valueOf(format.format(fileSize));
                resultString = "(" + resultString + "MB)";
            }
            else {
                DecimalFormat format = new DecimalFormat(".#");
                resultString = String.valueOf(format.format(fileSize));
                resultString = "(" + resultString + "MB)";
            }
        }
        return resultString;
    }

    /**
     * 百分比
     * @param persent
     */
    public static String formatPressent(float persent) {
        // Rounds to one decimal and then drops a trailing ".0", so 42.0 becomes "42%", 12.04
        // rounds to "12.0" and becomes "12%", and 42.5 stays "42.5%".
        String uiPersent = String.format("%.1f", persent);
        if (uiPersent.endsWith(".0")) {
            uiPersent = uiPersent.replace(".0", "");
        }

        return uiPersent + "%";
    }

    /**
     * 获取地图信息
     * @param distNo
     * @return
     */
    public static CnvMapInfo getMapInfo(String distNo) {
        // Fills a fresh CnvMapInfo through the manager's out-parameter; the manager's return value
        // is not checked, so callers always get an object back.
        CnvMapInfo mapinfo = new CnvMapInfo();
        CnvMapMgr.getInstance().getMapInfo(distNo, mapinfo);
        return mapinfo;
    }

    /**
     * map mgr need
     * 获取地图下载状态
     * @param distNo
     * @return
     */
    public static int getMapDownState(String distNo) {
        // Returns the raw Status bit value from the manager; getMapStatusByNo converts the same
        // field into small UI codes.
        CnvMapInfo info = CldMapmgrUtil.getMapInfo(distNo);
        return info.Status;
    }

    /**
     * map down need
     * 判断当前网络环境
     * @param context
     * @return
     */
    public static int aboutNetwork(Context context) {
        // Returns NONETWORK (-1) when no available network exists, otherwise the NetworkInfo type
        // (MOBILE_NET or WIFI_NET for the common cases).
        if (isNetworkConnected(context)) {
            return getConnectedType(context);
        }
        else {
            return NONETWORK;
        }
    }

    /**
     * 判断是否联网
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        if (null != context) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // Only isAvailable is tested, not isConnected, so a network that is available but
                // still connecting counts as present.
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 判断当前类型
     * @param context
     * @return
     */
    public static int getConnectedType(Context context) {
        if (null != context) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        // The same -1 is returned for a null context and for no available network, matching
        // NONETWORK.
        return -1;
    }

    /**
     * 判断是否父地图
     * @param distNo
     * @return
     */
    public static boolean checkIsChildByNo(String distNo) {
        // Returns true as soon as one direct child of distNo has a download task, treating a 0
        // result from getMapDLTaskByNo as a hit. It returns false when distNo has no children or
        // when none of them has a task.
        int taskCount = CnvMapMgr.getInstance().getChildMapNum(distNo);
        for (int i = 0; i < taskCount; i++) {
            CnvMapInfo out_MapInfo = new CnvMapInfo();
            CnvMapMgr.getInstance().getChildMapByIdx(distNo, i, out_MapInfo);
            CnvMapDLTaskInfo cnvMapDLTaskInfo = new CnvMapDLTaskInfo();
            int result = CnvMapMgr.getInstance().getMapDLTaskByNo(
                    out_MapInfo.DistNo, cnvMapDLTaskInfo);
            if (result == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是孩子地图
     * @param distNo
     * @param childDisNo
     * @return
     */
    public static boolean containChildByNo(String distNo,String childDisNo) {
        // Linear scan over the direct children of distNo, comparing each child's DistNo with
        // childDisNo; returns false when there are no children.
        int taskCount = CnvMapMgr.getInstance().getChildMapNum(distNo);
        for (int i = 0; i < taskCount; i++) {
            CnvMapInfo out_MapInfo = new CnvMapInfo();
            CnvMapMgr.getInstance().getChildMapByIdx(distNo, i, out_MapInfo);
            if (out_MapInfo.DistNo.equals(childDisNo)) {
                return true;
            }
        }
        return false;
    }
    /**
     * map down need
     * @param downLoadService 
     */
    public static void exitOperation(final CldMapDownLoadService downLoadService) {
        // A null service does nothing. Otherwise the stop sequence runs on a new thread so the
        // caller is not blocked: first all tasks stop, then the notification is cancelled, then
        // the shared downloader stops. The try block only covers creating and starting the thread,
        // not errors raised inside run.
        if (downLoadService != null) {
            try {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 停止所有任务.
                        downLoadService.stopAllMapDLTask(true);
                        downLoadService.canelNotification();
                        CldDownloader.getInstance().stop();
                    }
                });
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否需要更新
     * @return
     */
    public static boolean hasUpdate() {
        return CnvMapMgr.getInstance().hasNewTask();
    }

    /**
     * 状态过滤
     * COMPLETED = 0x01, //完成
     * UNSTART = 0x20, //未下载
     * FAILED = 0x80, //下载失败
     * DOWNLOADING = 0x100, //下载中
     * @param distNo 地图编号
     * @return 状态
     */
    public static int getMapStatusByNo(String distNo) {
        // Maps the raw status from the javadoc list to UI codes. 0x20 (not started) becomes 2,
        // 0x100 or 0x80 (downloading or failed) become 1, 0x01 (completed) becomes 0, and any
        // other value, including combined bits, stays -1.
        int status = -1;
        CnvMapInfo mapInfo = getMapInfo(distNo);
        switch (mapInfo.Status) {
        case 32:
            status = 2;
            break;
        case 256:
        case 128:
            status = 1;
            break;
        case 1:
            status = 0;
            break;
        default:
            break;
        }
        return status;
    }

    /**
     * 3G网络设置界面
     * @param context
     */
    public static void setNetWork(Context context) {
        Intent intent;
        // On API levels above 10 the public wireless-settings action is used; older builds open
        // the Settings app's WirelessSettings activity by explicit component.
        if (Build.VERSION.SDK_INT > 10) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings",
                    "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        context.startActivity(intent);
    }

    /**
     * 进入全局地图下载
     * 
     * @param flag 1 进入CldModeD2，其他进入CldModeD1
     * @param returnModeName 
     */
    public static void enterDownMap(int flag, String returnModeName) {
        Intent downIntent = new Intent();
        // A flag of 1 opens CldModeD2 and any other value opens CldModeD1; the return mode name
        // travels as the RETURN_MODE_NAME extra that getIntentExtra reads back.
        if (flag == 1) {
            downIntent.setClass(HFModesManager.getContext(),
                    CldModeD2.class);
        } else {
            downIntent.setClass(HFModesManager.getContext(),
                    CldModeD1.class);
        }
        downIntent.putExtra(RETURN_MODE_NAME, returnModeName);
        HFModesManager.createMode(downIntent);
    }
    
    /**
     * 得到参数
     * @param intent
     * @return
     */
    public static String getIntentExtra(Intent intent){
        // Returns null both for a null intent and for an intent without the extra.
        String returnModeName = null;
        if(intent != null){
            returnModeName = intent.getStringExtra(RETURN_MODE_NAME);
        }
        return returnModeName;
        
    }
    /**
     * 查看地图
     * @param distNo
     */
    public static void lookMap(String distNo) {
        // Scale index by code: "-1" or "0" uses a fixed city code at 15. Codes ending in "0000"
        // other than 10000 to 40000 use 12, e.g. "440000". All other codes use 9, e.g. "440100". A
        // null or empty code does nothing.
        int lScale = 15;
        String lCityCode = "";
        if(!TextUtils.isEmpty(distNo)){
            distNo = distNo.trim();
            if("-1".equals(distNo) || "0".equals(distNo)){
                lCityCode = "620500";
                lScale=15;
            }else{
                if(distNo.endsWith("0000") && !distNo.equals("10000") && !distNo.equals("20000") && !distNo.equals("30000") && !distNo.equals("40000")){
                    lScale=12;
                }else{
                    lScale=9;
                }
                lCityCode = distNo ;
            }
            // The code must parse as an integer; new Integer throws NumberFormatException for
            // other text. The app returns to mode "A" before the look-map message is sent, and the
            // scale is set last.
            HPDefine.HPWPoint point = CldSearchUtils.getCityPoint(new Integer(lCityCode));
            HFModesManager.returnToMode("A");
            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_LOOK_MAP_LOCATION, point, null);
            CldNvBaseEnv.getHpSysEnv().getMapView().setScaleIndex(lScale);
        }
    }
    
    /**
     * 判断地图是否在下载中
     * @return
     */
    public static boolean isDownloadingMap() {
        boolean isDownloadingMap = false;
        // The id is a boxed Integer, so the callee cannot change the caller's value; only the
        // returned file name is used.
        Integer id = 0;
        CnvDownFileInfo out_FileInfo = new CnvDownFileInfo();
        String res = CnvMapMgr.getInstance().getCurDownFile(id, out_FileInfo);
        // A non-null current download file name counts as a download in progress.
        if (res != null) {
            isDownloadingMap = true;
        }
        return isDownloadingMap;
    }
    

    /**
     * 导航Tips
     * @param ctx
     * @param pd
     */
    public static void mapDownNaviExitTips(Context ctx, PromptDialogListener pd) {
        Resources r = ctx.getResources();
        // Sure and cancel choices are passed straight to the caller's listener; this method only
        // builds the texts from resources.
        CldPromptDialog.createPromptDialog(ctx,
                r.getString(R.string.map_down_navi_exit_title),
                r.getString(R.string.map_down_navi_exit_msg),
                r.getString(R.string.sure),
                r.getString(R.string.cancel), pd);
    }
    
    public static void mapDownGuideRouteExitTips(Context ctx) {
        Resources r = ctx.getResources();
        // The title is empty and the message comes from resources; confirming opens CldModeD2, and
        // cancelling does nothing.
        CldPromptDialog.createPromptDialog(ctx,"",
                r.getString(R.string.map_down_guideroute_exit_title),
                r.getString(R.string.map_down_guideroute_exit_sure),
                r.getString(R.string.map_down_guideroute_exit_cancel),new PromptDialogListener() {
                
                    @Override
                    public void onSure() {

                        HFModesManager.createMode(CldModeD2.class);
                    }
                    
                    @Override
                    public void onCancel() {
                    }
                });
    }
    
    /**
     * In-memory guard: once false, createRepeatDownMap does nothing for the rest of the process,
     * whatever the stored setting holds.
     */
    private static boolean mNeedShowRestore = true;
    
    public static void createRepeatDownMap() {
        if (mNeedShowRestore) {
            // A missing setting reads as true, so the prompt can appear on a first run when maps
            // are waiting to be restored.
            mNeedShowRestore = CldSetting.getBoolean(KEY_MAP_REPEATDOWN_FLAG,
                    true);
            List<CnvMapInfo> mapLst = MapdataHandler
                    .getRestoreMapInfo();
            int mapCount = (mapLst == null) ? 0 : mapLst.size();
            CldLog.p("RepeatDownMap---" +mapCount);
            // Both the in-memory flag and the stored setting are cleared before CldModeF61 is
            // added, so the restore mode is added at most once until the setting is written true
            // again.
            if (mNeedShowRestore && mapCount > 0) {
                mNeedShowRestore = false;
                CldSetting.put(KEY_MAP_REPEATDOWN_FLAG, false);
                HFModesManager.addMode(CldModeF61.class);
            }
        }
    }

    /**
     * 关闭离线地图下载过程
     */
    public static void stopOffMapDownLoad() {
        // Runs the same stop sequence as exitOperation, using the service held statically by
        // CldModeD1; nothing happens when that field is null at call time.
        if(CldModeD1.downLoadService != null){
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    CldLog.d("onClose---close downloadmap!");
                    CldModeD1.downLoadService.stopAllMapDLTask(true);
                    CldModeD1.downLoadService.canelNotification();
                    CldDownloader.getInstance().stop();
                }
            });
            thread.start();
        }
    }
    
    /**
     * 设置系统内存路径
     * @param cldTextView
     * @param isUpdate
     */
    public static void updateSystemMemory(TextView cldTextView, boolean isUpdate) {
        // Free space comes from CldPhoneStorage and total space from StatFs block size times block
        // count. The label resource depends on whether the download path contains the first
        // storage card path. The card list must hold at least one entry.
        CldPhoneStorage cldPhoneStorage = CldPhoneStorage.getInstance();
        List<String> cardPath = cldPhoneStorage.getStorageCardPaths();

        String map_path = CldNvBaseEnv.getAppDownloadFilePath();
        // mkdir creates only the last directory level, so a missing parent leaves the path absent
        // before StatFs reads it.
        if(!CldFile.isExist(map_path)){
            File file = new File(map_path);
            file.mkdir();
        }
        long cur_size = CldPhoneStorage.getInstance().getFreeSize(map_path);
        StatFs statfs_map = new StatFs(map_path);
        long blocSize = statfs_map.getBlockSize();
        // 获取磁盘中的block总数
        long totalBlocks = statfs_map.getBlockCount();
        // 计算存储空间大小
        long all_size = blocSize * totalBlocks;
        CldLog.p("CldMapmgrUtil---mobile_path-"+cardPath.get(0));
        CldLog.p("CldMapmgrUtil---map_path-"+map_path);
        boolean status = map_path.contains(cardPath.get(0));
        int resId = status ? R.string.map_down_mobile_freesize
                : R.string.map_down_sdcard_freesize;
        Context ctx = HFModesManager.getContext();
        Resources r = ctx.getResources();
        if(r != null){
            String content = r.getString(resId,
                    bytesToString(cur_size),bytesToString(all_size)) +"";
            content = r.getString(resId,
                    bytesToString(cur_size),bytesToString(all_size));
            // A true isUpdate refreshes the cache with the fresh text. A false isUpdate shows the
            // cached text when there is one, else the fresh text.
            if (isUpdate) {
                last_SystemMemory = content;
            } else if (!TextUtils.isEmpty(last_SystemMemory)) {
                content = last_SystemMemory;
            }
            if(cldTextView != null){
                cldTextView.setText(content);
                cldTextView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Negative sizes are clamped to 0. Below 1024 bytes the output is whole bytes, below 1 MiB it
     * is whole KB truncated (1536 gives "1KB"), below 512 MiB it is M, and above that it is G.
     * Every step truncates rather than rounds.
     */
    private static String bytesToString(long in_bytes) {
        CldLog.p("CldMapmgrUtil---bytesToString-"+in_bytes);
        String out_size = null;
        if(in_bytes < 0){
            in_bytes = 0;
        }
         if(in_bytes < 1024) {
            out_size = in_bytes + "B";
         }
         else if(in_bytes < 1048576) {
            int size = (int) (in_bytes / 1024);
            out_size = size + "KB";
         }
         else if(in_bytes < 536870912) {
            long in = in_bytes / 1048576;
            // The digit after the point is the remainder in whole tenths of a MiB, so it stays
            // below 10; the substring below keeps only its first digit. Example: 1572864 gives 1
            // and 5, so "1.5M"; 2097151 gives 1 and 9, so "1.9M".
            long de = (in_bytes % 1048576) * 10 / 1048576;
            out_size = in + "." + de;
            int i = out_size.indexOf(".");
            out_size = out_size.substring(0, i+2);
            out_size += "M";
         }
         else {
            // From 512 MiB on, the value is given in G, so 536870912 bytes shows as "0.5G"
            // (remainder in whole tenths of a GiB = 5).
            long in = in_bytes / 1073741824;
            long de = (in_bytes % 1073741824) * 10 / 1073741824;
            out_size = in + "." + de;
            int i = out_size.indexOf(".");
            out_size = out_size.substring(0, i+2);
            out_size += "G";
         }
         return out_size;
    }
    
    /**
     * 下载处的验证
     * @return
     */
    public static boolean hasSize(Context ctx, Resources r, CnvMapInfo cnvMapInfo) {
        // Required space is DistSize plus NPakSize. For "-1" that sum is multiplied by 1024. For
        // any code other than "0", map "0" is added too, e.g. 300 plus map "0" at 50 gives 350.
        long need_size = cnvMapInfo.DistSize + cnvMapInfo.NPakSize;
        if (!TextUtils.isEmpty(cnvMapInfo.DistNo)
                && cnvMapInfo.DistNo.equals("-1")) {
            need_size *= 1024;
        } else if(!cnvMapInfo.DistNo.equals("0")){
            CnvMapInfo totalMapInfo = getMapInfo("0");
            need_size += totalMapInfo.DistSize + totalMapInfo.NPakSize;
        }
        String sdpath = CldNvBaseEnv.getAppDownloadFilePath();
        long aviable_size = 0;
        
        try {
            aviable_size = CldPhoneStorage.getInstance().getFreeSize(sdpath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A free size of 0, which is also the result when getFreeSize throws, counts as enough
        // space.
        if(0 == aviable_size || aviable_size >= need_size){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * 自动更新时的判定
     * @param ctx
     * @param r
     * @param list
     * @return
     */
    public static boolean hasSize(Context ctx, Resources r, List<CnvMapDLTaskInfo> list) {
        // The running need starts with map "0" and grows by each task's map; a "-1" task replaces
        // the total with its own size times 1024. The check follows every task, so a free size of
        // 1000, map "0" at 100 and tasks of 400 and 600 fail at the second task. An empty list
        // returns true.
        CnvMapInfo totalMapInfo = getMapInfo("0");
        long need_size = totalMapInfo.DistSize + totalMapInfo.NPakSize;
        long aviable_size = 0;
        String sdpath = CldNvBaseEnv.getAppDownloadFilePath();
        try {
            aviable_size = CldPhoneStorage.getInstance().getFreeSize(sdpath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (CnvMapDLTaskInfo dlTaskInfo : list) {
            CnvMapInfo cnvMapInfo = getMapInfo(dlTaskInfo.DistNo);
            if (!TextUtils.isEmpty(dlTaskInfo.DistNo)
                    && dlTaskInfo.DistNo.equals("-1")) {
                need_size = (cnvMapInfo.DistSize + cnvMapInfo.NPakSize) * 1024;
            } else if(!cnvMapInfo.DistNo.equals("0")){
                need_size += cnvMapInfo.DistSize + cnvMapInfo.NPakSize;
            }
            if (need_size > aviable_size) {
                return false;
            }
        }
        return true;
    }
}
