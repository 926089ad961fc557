/*
 * Drives each started animation with a Runnable that reposts itself on the main-thread Handler.
 * The pending Runnables are kept in mRunning so that isMapAnimationWorking and clearAllAnimation
 * can see them.
 */
package com.belbetra.nv.anim;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * 在主线程上逐帧推进所有正在进行的地图动画
 */
public class CldMapAnimationPresenter {
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static final List<Runnable> mRunning = new ArrayList<Runnable>();

    static synchronized void start(final CldMapAnimation anim, int delay) {
        Runnable frame = new Runnable() {
            // The start time is taken at the first frame, so the start delay doesn't use up any of
            // the duration.
            private long begin = -1;

            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                if (begin < 0) {
                    begin = now;
                    if (anim.mListener != null) {
                        anim.mListener.onAnimationStart(anim);
                    }
                }
                // The elapsed fraction is capped at 1: a 300 ms duration at 150 ms elapsed gives
                // 0.5, and a duration of 0 or less ends on the first frame.
                float t = anim.mDuration <= 0 ? 1f : Math.min(1f, (now - begin) / (float) anim.mDuration);
                anim.applyFrame(anim.interpolate(t));
                if (t < 1f) {
                    // A refresh rate below 1 is raised to 1 ms.
                    mHandler.postDelayed(this, Math.max(1, anim.refreshRate));
                    return;
                }
                synchronized (CldMapAnimationPresenter.class) {
                    // The frame is removed before onAnimationEnd, so the finished animation no
                    // longer counts as running inside that callback.
                    mRunning.remove(this);
                }
                if (anim.mListener != null) {
                    anim.mListener.onAnimationEnd(anim);
                }
            }
        };
        mRunning.add(frame);
        mHandler.postDelayed(frame, Math.max(0, delay));
    }

    public static synchronized boolean isMapAnimationWorking() {
        return !mRunning.isEmpty();
    }

    /** 停止所有动画，地图停在当前状态，不回调结束 */
    public static synchronized void clearAllAnimation() {
        for (Runnable r : mRunning) {
            mHandler.removeCallbacks(r);
        }
        mRunning.clear();
    }
}
