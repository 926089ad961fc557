/*
 * Main-thread polling singleton that tells its listener every 60 seconds that in-view K-friend
 * data was refreshed. Both friend getters return a new empty list on each call.
 */
package com.belbetra.nv.kclan;

import android.os.Handler;
import android.os.Looper;

import com.belbetra.ols.module.position.bean.CldKFellow;

import java.util.ArrayList;
import java.util.List;

/**
 * 路上的 K 友：定时刷新当前视野内的 K 友；在线服务未提供 K 友位置时列表为空
 */
public class CldKNvUser {
    private static final long UPDATE_PERIOD = 60 * 1000;
    private static CldKNvUser mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ICldKNvUserListener mListener;

    public interface ICldKNvUserListener {
        /** 1 刷新，2 K 友有变化 */
        void onKuserDataChanged(int dataChanged);
    }

    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            tryToGetViewKU();
            mHandler.postDelayed(this, UPDATE_PERIOD);
        }
    };

    public static synchronized CldKNvUser getInstance() {
        if (mInstance == null) {
            mInstance = new CldKNvUser();
        }
        return mInstance;
    }

    public void setKNvUserListener(ICldKNvUserListener listener) {
        mListener = listener;
    }

    public void startTask() {
        // Removing a pending run first stops repeated calls from stacking polling loops.
        mHandler.removeCallbacks(mTask);
        mHandler.post(mTask);
    }

    /** 刷新视野内的 K 友并通知 */
    public void tryToGetViewKU() {
        // Reports code 1 only, and fetches nothing before the callback.
        if (mListener != null) {
            mListener.onKuserDataChanged(1);
        }
    }

    /** 路线上的 K 友；在线服务不提供 K 友位置，故为空 */
    public List<CldKFellow> getRouteKFellow() {
        return new ArrayList<CldKFellow>();
    }

    /** 视野内的 K 友；同上为空 */
    public List<CldKFellow> getViewKFellow() {
        return new ArrayList<CldKFellow>();
    }

    /** K 友速度（米/秒）换算为 km/h */
    public float getKspeed(float speed) {
        // Multiplies by 3.6, so 10 m/s gives 36 km/h.
        return speed * 3.6f;
    }
}
