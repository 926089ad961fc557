/*
 * Static readings of memory use and network traffic from Android system services. Memory figures
 * are in kilobytes, and traffic totals are byte counts since boot.
 */
package com.belbetra.device;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Debug;
import android.os.Process;

import com.belbetra.base.CldBase;

/**
 * 运行时信息：内存和流量
 */
public class CldRuntime {

	/**
	 * @return 本进程占用的内存(KB)
	 */
	public static int getCurrentProcessUsedMemory() {
		Debug.MemoryInfo mi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mi);
		return mi.getTotalPss();
	}

	/**
	 * @return 系统可用内存(KB)
	 */
	public static int getAvailableMemory() {
		ActivityManager am = (ActivityManager) CldBase.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, so dividing by 1024 gives KB.
		return (int) (mi.availMem / 1024);
	}

	/**
	 * @param bApp true为本应用的收发字节数，false为整机的
	 */
	public static long getTotalFlowBytes(boolean bApp) {
		if (bApp) {
			int uid = Process.myUid();
			// TrafficStats returns -1 for a counter it does not support, so each value is clamped
			// to 0 before adding.
			return Math.max(0, TrafficStats.getUidRxBytes(uid)) + Math.max(0, TrafficStats.getUidTxBytes(uid));
		}
		return Math.max(0, TrafficStats.getTotalRxBytes()) + Math.max(0, TrafficStats.getTotalTxBytes());
	}
}
