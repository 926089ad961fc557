/*
 * Receives one callback per HTTP response. It logs the response, reports timing and bytes for
 * search-type URLs to CldNvStatistics, and adds to a count and size kept per URL. When logging or
 * E-mode is on, every response is appended to http_statistics.log without throttling. The static
 * summarize method writes the per-URL totals at least 60 s apart, and only after new responses;
 * CldNetFlowUtil.summarize calls it.
 */
package com.belbetra.cm.misc.statistics;

import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CldNetworkFlow implements CldResponse.ICldNetworkFlow {
	/**
	 * Read once per instance at construction, so later changes to the log setting do not affect
	 * this instance.
	 */
	private boolean mbLogStatis = CldLog.isLogOpen();
	private static long lLastLogTime = 0;
	
	private static boolean mbSumrize = true;

	private static Object syncObj = new Object();
	private static HashMap<String, CldNetFlowUtil.StatisItem> mStatis = new HashMap<String, CldNetFlowUtil.StatisItem>();

	@Override
	public void onResponse(long lSendSize, long lRecvSize, long lRtMs, String sURL) {
		String log = "send:" + lSendSize + ",recv:" + lRecvSize + ",ms:" + lRtMs
				+ ",url:" + sURL;
		CldLog.i(log);
		// URLs ending in one of these four suffixes count as search traffic. The event value is
		// the round-trip time in ms as text, and searchFlow receives the sent plus received bytes.
		if (
				sURL.endsWith("search") ||
				sURL.endsWith("suggest") ||
				sURL.endsWith("hot_query") ||
				sURL.endsWith("rgeo")
				) {
			CldNvStatistics.onEvent("eOnLineSearchClock_Event",
					lRtMs + "");
			CldNvStatistics.searchFlow.updateFlow(lSendSize + lRecvSize); 
		}
		
		synchronized (syncObj) {
			// Entries are keyed by the full URL, so each distinct URL string gets its own count
			// and size.
			CldNetFlowUtil.StatisItem s = mStatis.get(sURL);
			if (null == s) {
				s = new CldNetFlowUtil.StatisItem();
			}
			
			s.count++;
			s.size += lSendSize + lRecvSize;
			
			mStatis.put(sURL, s);

			if (mbLogStatis || CldNvBaseEnv.isEMode()) {
				long lCurTime = System.currentTimeMillis();
				String logFile = CldNvBaseEnv.getAppLogFilePath() + "/http_statistics.log";
				// The first logged response writes the header and sets lLastLogTime, which
				// summarize needs to be nonzero.
				if (0 == lLastLogTime) {
					CldLog.logToFile(logFile, CldLog.getLogHeader("[java flow]"));
					lLastLogTime = lCurTime;
				}
				
				log = "[" + sURL + "] bytes: " + (lSendSize + lRecvSize) + ", times: " + lRtMs;
				
				long total = s.size;
				
				log += ", total: " + total + "(" + CldDataFromat.bytesToString(total) + ")";
				
				// The closing figure is CldHttpClient's running total over all requests, not this
				// URL's total.
				total = CldHttpClient.getTotalFlowBytes();
				log += ", 共 " + total + "(" + CldDataFromat.bytesToString(total) + ")";
				
				CldLog.logToFile(logFile, log);
			}
			
			mbSumrize = false;
		}
	}

	public static void summarize() {
		long lCurTime = System.currentTimeMillis();
		// Example: if lLastLogTime is t, a call at t + 59,999 ms does nothing and a call at t +
		// 60,000 ms writes the summary.
		if (!mbSumrize && 0 != lLastLogTime && lCurTime - lLastLogTime >= 60*1000) {
			mbSumrize = true;
			lLastLogTime = lCurTime;
			
			synchronized (syncObj) {
				String logFile = CldNvBaseEnv.getAppLogFilePath() + "/http_statistics.log";

				Set<String> set = mStatis.keySet();
				Iterator<String> iter = set.iterator();
				while (iter.hasNext()) {
					final String key = iter.next();
					CldNetFlowUtil.StatisItem s = mStatis.get(key);
					String log = "[汇总] " + key + ", " + s.count + "次, " + s.size + "(" + CldDataFromat.bytesToString(s.size) + ")";
					CldLog.logToFile(logFile, log);
				}
			}
		}
	}
}
