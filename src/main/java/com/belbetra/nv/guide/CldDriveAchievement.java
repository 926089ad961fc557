/*
 * Singleton that accumulates one real drive's statistics under a single lock. CldGuide resets it
 * when a real navigation starts. Each location update adds the distance between consecutive points
 * and raises the top speed, and guider events count overspeeds and yaws. The getters derive totals
 * from this state, with elapsed time running from the reset to the last location.
 */
package com.belbetra.nv.guide;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;

/**
 * 本次真实导航的驾驶成绩：里程、时间、最高与平均速度、超速和偏航次数
 */
public class CldDriveAchievement {
    private static CldDriveAchievement mInstance;

    private double mDistance;
    private long mStartTime;
    private long mLastTime;
    private double mHighSpeed;
    private int mOverSpeed;
    private int mYawing;
    private HPDefine.HPWPoint mLastPos;

    public static synchronized CldDriveAchievement getInstance() {
        if (mInstance == null) {
            mInstance = new CldDriveAchievement();
        }
        return mInstance;
    }

    synchronized void reset() {
        mDistance = 0;
        mStartTime = mLastTime = System.currentTimeMillis();
        mHighSpeed = 0;
        mOverSpeed = 0;
        mYawing = 0;
        // Clearing the last point stops the first fix after a reset from adding distance measured
        // from the previous drive.
        mLastPos = null;
    }

    /** 导航中的一次定位：累计里程，记录最高速度（km/h） */
    public synchronized void onLocation(HPDefine.HPWPoint pos, double speedKmh, long time) {
        if (mLastPos != null) {
            mDistance += CldNvBaseEnv.getHpSysEnv().getMathAPI().getLengthByMeter(
                    (int) mLastPos.x, (int) mLastPos.y, (int) pos.x, (int) pos.y);
        }
        mLastPos = pos;
        mLastTime = System.currentTimeMillis();
        mHighSpeed = Math.max(mHighSpeed, speedKmh);
    }

    synchronized void onOverSpeed() {
        mOverSpeed++;
    }

    synchronized void onYawing() {
        mYawing++;
    }

    /** 米 */
    public synchronized int getDriveDistance() {
        return (int) Math.round(mDistance);
    }

    /** 秒 */
    public synchronized int getDriveTime() {
        return (int) ((mLastTime - mStartTime) / 1000);
    }

    public synchronized double getHighSpeed() {
        return mHighSpeed;
    }

    /** km/h */
    public synchronized double getSpeedAverage() {
        int t = getDriveTime();
        // Example: 1500 m over 300 s is 5 m/s, and times 3.6 gives 18 km/h; zero elapsed time
        // returns 0 instead of dividing by zero.
        return t <= 0 ? 0 : mDistance / t * 3.6;
    }

    public synchronized int getNumOfOverSpeed() {
        return mOverSpeed;
    }

    public synchronized int getNumOfYaWing() {
        return mYawing;
    }
}
