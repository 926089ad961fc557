/*
 * Static timers and flags for usage statistics, with no locking. Each start method records the
 * current time, and the matching get method returns the milliseconds since then.
 * statisticSearchInit and statisticNaviInit report their elapsed time once per start. A stored
 * share source and a search-route flag decide which event, if any, is sent.
 */
package com.belbetra.cm.misc.statistics;

import com.belbetra.log.CldLog;

public class CldStatisticUtils {

	/**
	 * 0 means no source; values 1 to 5 select a share event in statisticKUShare.
	 */
	private static int KUShareSource = 0;

	private static boolean firstSearchInit = false;
	private static long searchInitTime = 0;

	private static boolean firstNaviInit = false;
	private static long naviInitTime = 0;

	private static long reportTime = 0;
	private static long GPSTime = 0;

	private static long reportInitTime = 0;
	private static long GPSInitTime = 0;

	private static long searchExitTime = 0;

	private static long searchResultTime = 0;

	private static boolean firstClickPOI = false;

	private static boolean mSearchRouteWay = false;// 是否统计算路结果页的算路方式

	public static void setKUShareSource(int currentPosition) {
		KUShareSource = currentPosition;
	}

	/**
	 * Values outside 1 to 5 send nothing. The source is kept until resetKUShare clears it.
	 */
	public static void statisticKUShare() {
		String event = null;
		switch (KUShareSource) {
		case 1:
			event = "eKUShare_LongPress";
			break;
		case 2:
			event = "eKUShare_POIDetail";
			break;
		case 3:
			event = "eKUShare_SearchResult";
			break;
		case 4:
			event = "eKUShare_Click";
			break;
		case 5:
			event = "eKUShare_MyLocation";
			break;
		}
		if (event != null) {
			CldNvStatistics.onEvent("eKU_Share_Route_Event",
					event);
		}
	}

	public static void resetKUShare() {
		if (KUShareSource > 0) {
			KUShareSource = 0;
		}
	}

	private static boolean shouldRecordMyLoc = false;

	public static boolean isShouldRecordMyLoc() {
		return shouldRecordMyLoc;
	}

	public static void setShouldRecordMyLoc(boolean shouldRecordMyLoc) {
		CldStatisticUtils.shouldRecordMyLoc = shouldRecordMyLoc;
	}

	public static void startReport() {
		reportTime = System.currentTimeMillis();
	}

	/**
	 * If startReport never ran, reportTime is 0 and the result is the whole current epoch time in
	 * ms.
	 */
	public static long getReportTime() {
		return System.currentTimeMillis() - reportTime;
	}

	public static void startGPS() {
		GPSTime = System.currentTimeMillis();
	}

	public static long getGPSTime() {
		return System.currentTimeMillis() - GPSTime;
	}

	public static void startSearchInit() {
		firstSearchInit = true;
		searchInitTime = System.currentTimeMillis();
	}

	/**
	 * Reports only once per startSearchInit; a second call without a new start does nothing.
	 */
	public static void statisticSearchInit() {
		if (firstSearchInit) {
			firstSearchInit = false;
			String time = Long.valueOf(
					System.currentTimeMillis() - searchInitTime).toString();
			CldNvStatistics.onEvent("eSearchInit_Time_Event",
					time);
		}
	}

	public static void startNaviInit() {
		firstNaviInit = true;
		naviInitTime = System.currentTimeMillis();
	}

	public static void statisticNaviInit() {
		if (firstNaviInit) {
			firstNaviInit = false;
			String time = Long.valueOf(
					System.currentTimeMillis() - naviInitTime).toString();
			CldNvStatistics.onEvent("eNaviInit_Time_Event", time);
		}
	}

	public static void startReportInit() {
		reportInitTime = System.currentTimeMillis();
	}

	public static long getReportInitTime() {
		return System.currentTimeMillis() - reportInitTime;
	}

	public static void startGPSInit() {
		GPSInitTime = System.currentTimeMillis();
	}

	public static long getGPSInitTime() {
		return System.currentTimeMillis() - GPSInitTime;
	}

	public static void startSearchInput() {
		searchExitTime = System.currentTimeMillis();
		CldLog.d("CldStatistic", "onevent start search input");
	}

	public static long getSearchExitTime() {
		return System.currentTimeMillis() - searchExitTime;
	}

	/**
	 * Sets both flags: firstClickPOI for the next time reading and mSearchRouteWay for
	 * route-result events.
	 */
	public static void startSearchResult() {
		mSearchRouteWay = true;
		firstClickPOI = true;
		searchResultTime = System.currentTimeMillis();
	}

	/**
	 * Reading the time clears firstClickPOI, so isFirstClickPOI stays true only until the first
	 * reading after startSearchResult.
	 */
	public static long getSearchResultTime() {
		firstClickPOI = false;
		return System.currentTimeMillis() - searchResultTime;
	}

	public static boolean isFirstClickPOI() {
		return firstClickPOI;
	}

	/**
	 * Types 1 to 3 map to car, bus and walk. The event is only sent between startSearchResult and
	 * onExitRouteResult.
	 */
	public static void onRouteResult(int resultType) {
		String event = null;
		switch (resultType) {
		case 1:
			event = "eSearchResult_NaviWay_Car";
			break;
		case 2:
			event = "eSearchResult_NaviWay_Bus";
			break;
		case 3:
			event = "eSearchResult_NaviWay_Walk";
			break;
		}
		if (mSearchRouteWay && event != null) {
			CldNvStatistics.onEvent("eSearchResult_NaviWay_Event",
					event);
		}
	}

	public static void onExitRouteResult() {
		if (mSearchRouteWay) {
			CldLog.i("CldStatistic", "onEvent mSearchRouteWay --- end");
			mSearchRouteWay = false;
		}
	}

}
