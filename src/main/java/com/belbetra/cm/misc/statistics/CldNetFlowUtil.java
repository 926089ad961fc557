/*
 * Keeps app-wide byte totals in a static CldFlowBean, split into Wi-Fi and mobile by network type,
 * plus a StatisItem per type/error key. The getters merge these totals with the figures from
 * CldHttpClient. logFlowInfo writes pending entries to hp_statistics.log at most once per second,
 * and only when logging or E-mode is on. summarize is meant to be called periodically: it first
 * runs CldNetworkFlow.summarize, then writes a full summary and a comparison with the runtime's
 * own count at least 60 s apart. Map updates and both summaries lock syncObj.
 */
package com.belbetra.cm.misc.statistics;

import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.device.CldRuntime;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldFlowBean;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CldNetFlowUtil {
	/**
	 * Only updateFlow adds to these counts; the getters and logs only read them.
	 */
	private static CldFlowBean mHpFlow = new CldFlowBean();
	
	private static long lLastTime = 0;
	private static long lLastLogTime = 0;
	
	/**
	 * True while nothing has been logged since the last summary; logFlowInfo clears it and
	 * summarize sets it again.
	 */
	private static boolean mbSumrize = true;

	private static Object syncObj = new Object();
	private static HashMap<String, StatisItem> mStatis = new HashMap<String, StatisItem>();

	public static synchronized void updateFlow(long lSendSize, long lRecvSize) {
		int netType = CldPhoneNet.getNetworkType();
		// Network types 1 and 2 go to the wifi fields and every other value goes to the mobile
		// fields; both always add to the totals.
		if (netType == 1 || netType == 2) {
			mHpFlow.wifiSend += lSendSize;
			mHpFlow.wifiRecv += lRecvSize;
		} else {
			mHpFlow.mobileSend += lSendSize;
			mHpFlow.mobileRecv += lRecvSize;
		}

		mHpFlow.totalSend += lSendSize;
		mHpFlow.totalRecv += lRecvSize;
	}
	
	public static long getTotalSize() {
		long hpsize = mHpFlow.totalSend + mHpFlow.totalRecv;
		long nfsize = CldHttpClient.getTotalFlowBytes();
		return hpsize + nfsize;
	}
	
	public static long getHpTotalSize() {
		long hpsize = mHpFlow.totalSend + mHpFlow.totalRecv;
		return hpsize;
	}
	
	/**
	 * Returns a new bean, each field being the CldHttpClient value plus this class's value for the
	 * same field.
	 */
	public static CldFlowBean getTotalFlowInfo() {
		CldFlowBean all = new CldFlowBean();
		CldFlowBean nf = CldHttpClient.getFlowInfo();
		all.totalSend = nf.totalSend + mHpFlow.totalSend;
		all.totalRecv = nf.totalRecv + mHpFlow.totalRecv;
		all.wifiSend = nf.wifiSend + mHpFlow.wifiSend;
		all.wifiRecv = nf.wifiRecv + mHpFlow.wifiRecv;
		all.mobileSend = nf.mobileSend + mHpFlow.mobileSend;
		all.mobileRecv = nf.mobileRecv + mHpFlow.mobileRecv;
		return all;
	}

	public static synchronized void logFlowInfo(int type, int err, int len, int elapse) {
		synchronized (syncObj) {
			// Example key for type 3 and error -1: "[type:3,-1]".
			String key = "[type:" + type + "," + err + "]";
			StatisItem s = mStatis.get(key);
			if (null == s) {
				s = new StatisItem();
			}

			s.count++;
			s.size += len;

			// tsize counts the bytes since this entry was last written to the file, and record =
			// false marks the entry as waiting to be written.
			s.tsize += len;
			s.record = false;
			mStatis.put(key, s);

			if (CldLog.isLogOpen() || CldNvBaseEnv.isEMode()) {
				long lCurTime = System.currentTimeMillis();
				String logFile = CldNvBaseEnv.getAppLogFilePath() + "/hp_statistics.log";
				// Calls that come within 1000 ms of the last write only add to the counts; their
				// entries are written by the first call after the window closes.
				if (lCurTime - lLastTime > 1000) {
					// The first write adds the header and sets lLastLogTime; summarize does
					// nothing until lLastLogTime is nonzero.
					if (0 == lLastTime) {
						CldLog.logToFile(logFile, CldLog.getLogHeader("[hp flow]"));
						lLastLogTime = lCurTime;
					}

					lLastTime = lCurTime;
					
					Set<String> set = mStatis.keySet();
					Iterator<String> iter = set.iterator();
					String log;
					while (iter.hasNext()) {
						final String key1 = iter.next();
						StatisItem s1 = mStatis.get(key1);
						// Entries that have already been written and have had no new events since
						// are skipped.
						if (s1.record) {
							continue;
						}

						// "times" shows the elapse of the current call for every entry written in
						// this pass.
						log = key1 + " bytes: " + s1.tsize + ", times: " + elapse;
						long total = s1.size;

						log += ", total: " + total + "(" + CldDataFromat.bytesToString(total) + ")";

						total = mHpFlow.totalSend + mHpFlow.totalRecv;
						log += ", 共 " + total + "(" + CldDataFromat.bytesToString(total) + ")";
						CldLog.logToFile(logFile, log);

						// Marks the entry as written and restarts its bytes-since-last-write
						// count.
						s1.record = true;
						s1.tsize = 0;
						mStatis.put(key1, s1);
					}
				}
			}

			mbSumrize = false;
		}
	}

	/**
	 * A summary needs three things: a logged event since the last summary, a header already
	 * written, and 60,000 ms since lLastLogTime. It then writes each key's count and cumulative
	 * size, then the runtime total set against the app total (hp plus http).
	 */
	public static void summarize() {
		CldNetworkFlow.summarize();
		
		long lCurTime = System.currentTimeMillis();
		synchronized (syncObj) {
		if (!mbSumrize && 0 != lLastLogTime && lCurTime - lLastLogTime >= 60*1000) {
			mbSumrize = true;
			lLastLogTime = lCurTime;
			
			synchronized (syncObj) {
				String logFile = CldNvBaseEnv.getAppLogFilePath() + "/hp_statistics.log";

				Set<String> set = mStatis.keySet();
				Iterator<String> iter = set.iterator();
				String log;
				while (iter.hasNext()) {
					final String key = iter.next();
					StatisItem s = mStatis.get(key);
					log = "[汇总] " + key + ", " + s.count + "次, " + s.size + "(" + CldDataFromat.bytesToString(s.size) + ")";
					CldLog.logToFile(logFile, log);
				}
				
				long arTotal = CldRuntime.getTotalFlowBytes(true);
				long hpTotal = getHpTotalSize();
				long nfTotal = CldHttpClient.getTotalFlowBytes();
				long apTotal = hpTotal + nfTotal;
				log = "[对比] art total: " + arTotal + "(" + CldDataFromat.bytesToString(arTotal) + ")"
					+", app total: " + apTotal + "(" + CldDataFromat.bytesToString(apTotal) + ")" 
					+ "[hp:" + hpTotal + ",nf:" + nfTotal + "]";
				CldLog.logToFile(logFile, log);
				
				// 100*1024*1024 is 104,857,600 bytes; a larger runtime total is also reported at
				// error level.
				if (arTotal > 100*1024*1024) {
					CldLog.e("warning: net flow over size!!! total: " + arTotal);
				}
			}
		}
		}
	}

	/**
	 * count and size add up over the whole run. tsize and record only track what the flow log has
	 * written, and CldNetworkFlow uses only count and size.
	 */
	public static class StatisItem {
		public long count = 0;
		public long size = 0;

		public boolean record = false;
		public long tsize = 0;
	}
}
