/*
 * Samples this process's CPU share every mCountTime milliseconds on a dedicated handler thread and
 * logs it, and keeps wifi, mobile and total byte counters for the app's uid. start() reads the
 * wifi state and posts an immediate MSG_STATISTICS; each handled message runs countUsage and
 * re-posts itself while mIsStarted is set. stop() and that re-post check share the instance lock.
 * On a network change, countFlowUsage(boolean) pauses the timer, books traffic since the last
 * sample to the previous network, then resumes.
 */
package com.belbetra.cm.misc.statistics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.bean.TrafficstatsBean;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldNumber;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CldStatisticsUsage {

    public static final int MSG_STATISTICS = 100;

    /**
     * Bound to handlerThread's looper, so countUsage, including its 360 ms sleep, runs on that
     * thread rather than the caller's.
     */
    private MyHandler mHandler;

    private HandlerThread handlerThread = new HandlerThread("handler_thread");

    private static CldStatisticsUsage mStatisticsUsage = null;

    /**
     * Tick period in milliseconds, 30 s by default; setCountTime only affects the next re-post,
     * not a message already queued.
     */
    private long mCountTime = 30000;
    /** 当前wifi状态 */
    private boolean mIsWifiEnable = true;

    /**
     * Cumulative uid bytes sent at the previous flow sample; 0 means no baseline yet, so the first
     * sample only sets the baseline.
     */
    private long mLastTx = 0;

    private long mLastRx = 0;

    /** 统计对象 */
    private TrafficstatsBean mTrafficstatsBean;

    private boolean mIsStarted = false;

    /**
     * HandlerThread.getLooper blocks until the started thread's looper is ready, so the handler
     * can be built right after start().
     */
    private CldStatisticsUsage() {
        handlerThread.start();
        mHandler = new MyHandler(handlerThread.getLooper());
    }

    public void setCountTime(long countTime) {
        this.mCountTime = countTime;
    }

    public static CldStatisticsUsage getInstance() {
        if (null == mStatisticsUsage) {
            mStatisticsUsage = new CldStatisticsUsage();
        }
        return mStatisticsUsage;
    }

    public void start() {
        mIsStarted = true;
        // 每次开始都检查一次wifi状态
        WifiManager wifiManager = (WifiManager) CldNaviCtx.getAppContext().getSystemService(
                Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Only WIFI_STATE_ENABLED counts as wifi; enabling, disabling, disabled and unknown
            // give false, and a null WifiManager keeps the previous value.
            mIsWifiEnable = wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
        }
        CldLog.v("CLDLOG", "isWifi:" + mIsWifiEnable);
        // Removing first keeps repeated start() calls from queueing parallel ticks; the new
        // message fires at once.
        mHandler.removeMessages(MSG_STATISTICS);
        mHandler.sendEmptyMessage(MSG_STATISTICS);
    }

    public void stop() {
        synchronized (this) {
            mIsStarted = false;
            // Done under the lock so handleMessage cannot re-post between clearing the flag and
            // removing pending messages.
            mHandler.removeMessages(MSG_STATISTICS);
        }
    }

    private class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 定时统计使用率
            if (msg.what == MSG_STATISTICS) {
                // Drops any duplicate queued meanwhile, so only the message posted below stays
                // pending.
                mHandler.removeMessages(MSG_STATISTICS);
                countUsage();
                synchronized (CldStatisticsUsage.this) {
                    if (mIsStarted) {
                        // Posted after countUsage finishes, so the real period is mCountTime plus
                        // the sampling time of at least 360 ms.
                        mHandler.sendEmptyMessageDelayed(MSG_STATISTICS, mCountTime);
                    }
                }
            }
        }
    }

    /**
     * 统计多方面使用率
     * */
    private void countUsage() {
        // 目前只统计cpu的使用率，暂不统计内存与流量的使用
        countCpuUsage();
        countPowerUsage();
    }

    /**
     * 内存占用
     * */
    private void countMemoryUsage() {
        ActivityManager am = (ActivityManager) CldNaviCtx.getAppContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        int[] myMempid = new int[] {
            android.os.Process.myPid()
        };
        Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(myMempid);
        Debug.MemoryInfo pidMemoryInfo = memoryInfoArray[0];
        CldLog.v("CLDLOG", "availMem:" + outInfo.availMem + ";dalvikPrivateDirty:"
                + pidMemoryInfo.dalvikPrivateDirty + ";dalvikPss:" + pidMemoryInfo.dalvikPss
                + ";dalvikSharedDirty:" + pidMemoryInfo.dalvikSharedDirty
                + ";nativePrivateDirty:" + pidMemoryInfo.nativePrivateDirty
                + ";nativeSharedDirty:" + pidMemoryInfo.nativeSharedDirty + ";nativePss:"
                + pidMemoryInfo.nativePss + ";otherPrivateDirty:"
                + pidMemoryInfo.otherPrivateDirty + ";otherSharedDirty:"
                + pidMemoryInfo.otherSharedDirty + ";otherPss:" + pidMemoryInfo.otherPss);
        CldLog.v("CLDLOG", "availMem:"
                + outInfo.availMem
                + ";app used:"
                + (pidMemoryInfo.dalvikPrivateDirty + pidMemoryInfo.dalvikPss
                + pidMemoryInfo.dalvikSharedDirty + pidMemoryInfo.nativePrivateDirty
                + pidMemoryInfo.nativeSharedDirty + pidMemoryInfo.nativePss
                + pidMemoryInfo.otherPrivateDirty + pidMemoryInfo.otherSharedDirty + pidMemoryInfo.otherPss));
    }

    /**
     * 统计cpu使用率
     * */
    private void countCpuUsage() {
        float totalCpu = getTotalCpuTime(); // 获取系统总Cpu时间
        float appCpu = getAppCpuTime(); // 获取应用占用的CPU时间
        try {
            // The sleep sets the sampling window; an interrupt only shortens it because the
            // exception is ignored.
            Thread.sleep(360);
        } catch (Exception e) {
        }
        float totalCpuNew = getTotalCpuTime();
        float appCpuNew = getAppCpuTime();
        // Both samples are clock ticks, so units cancel: app 12 to 21 and total 1000 to 1360 gives
        // 100*9/360 = 2.5; an unchanged total makes the float division NaN or Infinity, not an
        // exception.
        float cpuRate = 100 * (appCpuNew - appCpu) / (totalCpuNew - totalCpu);
        CldLog.v("CLDLOG", "cpuRate:" + cpuRate);
    }

    /**
     * 获取系统总Cpu时间
     * 
     * @return 系统CPU总的使用时间
     */
    private long getTotalCpuTime() { // 获取系统总CPU使用时间
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    "/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            // The aggregate line is printed as "cpu" plus two spaces, so splitting on one space
            // leaves an empty entry at index 1 and counters start at index 2.
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            CldLog.e("CLDLOG", "IOException" + ex.toString());
        }
        long totalCpu = 0;
        if ((cpuInfos != null) && (cpuInfos.length > 8)) {
            // Indices 2 to 8 are user, nice, system, idle, iowait, irq and softirq, so idle is
            // included and the sum is the full elapsed CPU time; a failed read or short line gives
            // 0.
            totalCpu = CldNumber.parseLong(cpuInfos[2]) + CldNumber.parseLong(cpuInfos[3])
                    + CldNumber.parseLong(cpuInfos[4]) + CldNumber.parseLong(cpuInfos[6])
                    + CldNumber.parseLong(cpuInfos[5]) + CldNumber.parseLong(cpuInfos[7])
                    + CldNumber.parseLong(cpuInfos[8]);
        }
        return totalCpu;
    }

    /**
     * 获取当前进程的Cpu时间
     * 
     * @return 应用程序CPU的使用时间
     */
    private long getAppCpuTime() { // 获取应用占用的CPU时间
        String[] cpuInfos = null;
        try {
            int pid = android.os.Process.myPid();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    "/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            CldLog.e("CLDLOG", "IOException" + ex.toString());
        }
        long appCpuTime = 0;
        if ((cpuInfos != null) && (cpuInfos.length > 16)) {
            // Indices 13 to 16 are utime, stime, cutime and cstime, fields 14 to 17 of the proc
            // stat format, so waited-for children count too.
            appCpuTime = CldNumber.parseLong(cpuInfos[13]) + CldNumber.parseLong(cpuInfos[14])
                    + CldNumber.parseLong(cpuInfos[15]) + CldNumber.parseLong(cpuInfos[16]);
        }
        return appCpuTime;
    }

    /**
     * 统计流量使用情况
     * */
    private void countFlowUsage() {
        PackageManager pm = CldNaviCtx.getAppContext().getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = pm.getApplicationInfo(CldNaviCtx.getAppContext().getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            int uid = applicationInfo.uid;
            long tx = TrafficStats.getUidTxBytes(uid);
            long rx = TrafficStats.getUidRxBytes(uid);
            // A zero last value becomes the current total, so this sample adds nothing to the
            // buckets.
            if (mLastTx == 0) {
                mLastTx = tx;
            }
            if (mLastRx == 0) {
                mLastRx = rx;
            }
            CldLog.v("CLDLOG", "packageName" + applicationInfo.packageName + ";uid:"
                    + uid + ";tx:" + tx + ";rx:" + rx);
            if (mTrafficstatsBean == null) {
                mTrafficstatsBean = new TrafficstatsBean();
            }
            // Each delta goes to the wifi or mobile bucket and also to the total; last rx 1000 and
            // rx 1500 adds 500 to both.
            if (mIsWifiEnable) {
                mTrafficstatsBean.setWifiRxBytes(mTrafficstatsBean.getWifiRxBytes() + rx - mLastRx);
                mTrafficstatsBean.setWifiTxBytes(mTrafficstatsBean.getWifiTxBytes() + tx - mLastTx);
            } else {
                mTrafficstatsBean.setMobileRxBytes(mTrafficstatsBean.getMobileRxBytes() + rx
                        - mLastRx);
                mTrafficstatsBean.setMobileTxBytes(mTrafficstatsBean.getMobileTxBytes() + tx
                        - mLastTx);
            }
            mTrafficstatsBean.setTotalRxBytes(mTrafficstatsBean.getTotalRxBytes() + rx - mLastRx);
            mTrafficstatsBean.setTotalTxBytes(mTrafficstatsBean.getTotalTxBytes() + tx - mLastTx);
            mTrafficstatsBean.setSaveTime(System.currentTimeMillis());
            // 保存本次结果，与下次对比
            mLastTx = tx;
            mLastRx = rx;
            CldLog.v("CLDLOG", mTrafficstatsBean.toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计耗电量，暂未实现
     * */
    private void countPowerUsage() {
    }

    private long toLargerUnit(long bytes) {
        return bytes / 1024;
    }

    /**
     * 上网状态改变时候，中断定时器，按原网络状态统计一次流量，赋值成最新网络状态 再重启定时统计
     * 
     * @param isWifi
     */
    public void countFlowUsage(boolean isWifi) {
        if (mIsStarted) {
            mHandler.removeMessages(MSG_STATISTICS);
            // Flipping to the previous network first books traffic since the last sample to the
            // network that carried it; this assumes the old state was !isWifi.
            mIsWifiEnable = !isWifi;
            countFlowUsage();
            mIsWifiEnable = isWifi;
            // Resumes with a full period, not an immediate tick; when not started, nothing is
            // counted and the state is not updated.
            mHandler.sendEmptyMessageDelayed(MSG_STATISTICS, mCountTime);
        }
    }

}
