/*
 * Process-wide static cache of the last start, passed and destination positions, plus a
 * destination-park flag and city ids. saveStartAndDes replaces only the start and destination and
 * leaves the passed point as it was, while saveRouteData replaces all three. clearData nulls the
 * three positions but leaves the park flag and city ids untouched.
 */
package com.belbetra.cm.util.route;

import com.belbetra.log.CldLog;

import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.util.ArrayList;

public class CldRouteCacheUtil {
	/**
	 * Setting key for the last calculated route type; a successful bus plan stores 1 under it.
	 */
	public static final String LASTCALROUTTYPE = "lalcaltype";
    public static HPRPPosition mStarted = null;
    public static HPRPPosition mDestination = null;
    public static HPRPPosition mPassed = null;
    public static boolean mIsDesPark = false;
    public static int[] mMissCityIds = null;
    
	public static boolean ismIsDesPark() {
		return mIsDesPark;
	}

	public static void setmIsDesPark(boolean mIsDesPark) {
		CldRouteCacheUtil.mIsDesPark = mIsDesPark;
	}

    /**
     * 保存起点和终点信息
     * @param started
     * @param destination
     */
	public static void saveStartAndDes(HPRPPosition started, HPRPPosition destination) {
    	CldLog.i("cldlog cp---", "saveStartAndDes");
    	CldRouteCacheUtil.mStarted = started;
    	CldRouteCacheUtil.mDestination = destination;
    }
	
    /**
     * 保存路线所有数据
     *
     * @param started
     * @param passed
     * @param destination
     */
    public static void saveRouteData(HPRPPosition started, HPRPPosition passed, HPRPPosition destination) {
    	CldLog.i("cldlog cp---", "saveRouteData");
        CldRouteCacheUtil.mStarted = started;
        CldRouteCacheUtil.mPassed = passed;
        CldRouteCacheUtil.mDestination = destination;
    }

    public static ArrayList<HPRPPosition> getPassedList() {
        // Returns null rather than an empty list when no passed point is cached, and otherwise a
        // one-element list.
        ArrayList<HPRPPosition> mPassList = new ArrayList<HPRPPosition>();
        if (mPassed != null) {
            mPassList.add(mPassed);
        } else {
            mPassList = null;
        }
        return mPassList;
    }

    /**
     * 清除缓存数据
     */
    public static void clearData() {
    	CldLog.i("cldlog cp---", "clearData");
    	mStarted = null;
    	mPassed = null;
    	mDestination = null;
    }
}
