/*
 * Holds the static update state shared with CldUpdateListener and runs a single delayed upgrade
 * check. startCheckUpdate waits 5 seconds and then runs the task from getUpdateTimerTask. That
 * task asks the native layer whether updates are allowed, then calls checkUpgrade with the native
 * version number and a new CldUpdateListener, which sets hasUpdateVer and isNeedShow.
 * showUpdateTips later opens CldUpdateVersionActivity once those flags call for it. The class also
 * checks free storage at a path and formats byte counts for display.
 */
package com.belbetra.cm.ui.update.util;

import android.content.Context;
import android.content.Intent;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.ui.update.mode.CldUpdateVersionActivity;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.scat.CldKScatAPI;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 升级工具类
 */
public class CldUpdateUtil {
    // 是否有升级（出现红点标识）
    public static boolean hasUpdateVer = false;
    // 是否需要显示升级弹出框
    public static boolean isNeedShow = false;
    /**
     * This is set after the update activity is started, so later showUpdateTips calls do not open
     * it again.
     */
    public static boolean isShowEd = false;
    public static void startCheckUpdate(){
        final Timer timer = new Timer();
        final TimerTask task = getUpdateTimerTask();
        // Each call creates its own Timer. The wrapper cancels that Timer in finally, so its
        // background thread ends after the one run even if the check throws.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, 5000);
    }
    public static void showUpdateTips(Context context){
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (mode != null) {
            CldLog.d("TAG", mode.getName());
        }
        // When the current mode is not "A" or "A0", isShowEd stays false and a later call can
        // still show the prompt.
        if(isNeedShow && !isShowEd){
            if(mode != null && ("A".equals(mode.getName()) || "A0".equals(mode.getName()))){
                Intent intent = new Intent(context, CldUpdateVersionActivity.class);
                // The new-task flag lets startActivity work when the context passed in is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                isShowEd = true;
            }
        }
        
    }
    public static void hideUpdateTips(){
    }
    /**
     * 获取升级任务
     */
    protected static TimerTask getUpdateTimerTask() {
        TimerTask checkTimer = new TimerTask() {
            @Override
            public void run() {
                // Any native value other than 1 skips the network check entirely.
                if(1!=CldAppUtilJni.isAllowUpdate()){
                    return;
                }
                int ver = CldAppUtilJni.getIntVersion();
                CldKScatAPI.getInstance().checkUpgrade(ver, new CldUpdateListener());

            }
        };
        return checkTimer;
    }

    /**
     * 判断当前路径是否拥有给定的空余存储空间(字节)
     */
    public static boolean isHaveFreeZoonByPath(String path, long byteSpace) {
        try {
            long freeSize = CldPhoneStorage.getInstance().getFreeSize(path);
            // The comparison is strict, so free space exactly equal to the request returns false;
            // an exception also returns false.
            if (byteSpace < freeSize) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Integer-only formatting, with negatives clamped to 0. For 1572864 bytes: 1 MB whole,
     * remainder 524288 * 10 / 1048576 = 5, giving "1.5MB".
     */
    public static String bytesToString(long in_bytes) {
        if (in_bytes < 0) {
            in_bytes = 0;
        }
        String bytesStr = null;
        if (in_bytes < 1024) { // B
            bytesStr = in_bytes + "B";
        } else if (in_bytes < 1048576) { // KB
            // The KB branch truncates with no decimal, so 1536 bytes gives "1KB".
            long lInt = in_bytes / 1024;
            bytesStr = lInt + "KB";
        } else if (in_bytes < 1073741824) {
            long lInt = (in_bytes / 1048576);
            long lDec = in_bytes % 1048576 * 10 / 1048576;
            bytesStr = lInt + "." + lDec + "MB";
        } else {
            long lInt = (in_bytes / 1073741824);
            // The decimal is truncated, not rounded: 1610612736 gives 1 GB with remainder
            // 536870912 * 10 / 1073741824 = 5, so "1.5GB".
            long lDec = in_bytes % 1073741824 * 10 / 1073741824;
            bytesStr = lInt + "." + lDec + "GB";
        }
        return bytesStr;
    }
}
