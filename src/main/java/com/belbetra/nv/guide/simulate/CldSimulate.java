/*
 * Drives simulated navigation from a main-thread Handler instead of the simulator's own timer.
 * start resets the simulator to the route start, then a self-reposting runnable advances it by a
 * number of steps per tick set by the speed level. Pause keeps the runnable scheduled but skips
 * stepping, while stop removes it and halts the simulator. At the route end the simulator restarts
 * if looping is on, and after each working tick the listener is asked to renew guidance.
 */
package com.belbetra.nv.guide.simulate;

import android.os.Handler;
import android.os.Looper;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPEmuAPI;

/**
 * 模拟导航：在主线程按内核模拟器的间隔推进模拟车，可暂停、变速、循环
 */
public class CldSimulate {
    private static CldSimulate mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SimulateStatus mStatus = SimulateStatus.STOP;
    private SimulateSpeedLevel mSpeedLevel = SimulateSpeedLevel.NORMAL;
    private SimulateListener mListener;
    private boolean mLoop = false;
    private boolean mSmooth = false;
    /**
     * Ticks since start; the steps for each tick are derived from this count, so fractional rates
     * even out over time.
     */
    private int mTick = 0;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            HPEmuAPI emu = CldNvBaseEnv.getHpSysEnv().getEmuAPI();
            if (mStatus == SimulateStatus.WORKING) {
                // 每个模拟器间隔推进的步数：慢 0.5、正常 1、最快 3；平滑模式一个间隔分两次
                double rate = (mSpeedLevel == SimulateSpeedLevel.FASTEST ? 3
                        : (mSpeedLevel == SimulateSpeedLevel.SLOW ? 0.5 : 1)) / (mSmooth ? 2 : 1);
                // Example: SLOW in smooth mode gives a rate of 0.25, so ticks 0 to 3 step 0, 0, 0
                // and 1 times; FASTEST without smooth mode steps 3 times every tick.
                int steps = (int) (Math.floor((mTick + 1) * rate) - Math.floor(mTick * rate));
                int ret = 0;
                // Stepping stops at the first nonzero result, and a result of 1 with looping on
                // restarts the route below.
                for (int i = 0; i < steps && ret == 0; i++) {
                    ret = emu.step();
                }
                mTick++;
                if (ret == 1 && mLoop) {
                    restartEmu(emu);
                }
                if (mListener != null) {
                    mListener.onNeedRenewGuide();
                }
            }
            if (mStatus != SimulateStatus.STOP) {
                // Reposts while paused as well, so resume needs no rescheduling; the interval is
                // read again on each tick and halved in smooth mode.
                mHandler.postDelayed(this, interval(emu) / (mSmooth ? 2 : 1));
            }
        }
    };

    public static synchronized CldSimulate getInstance() {
        if (mInstance == null) {
            mInstance = new CldSimulate();
        }
        return mInstance;
    }

    private static int interval(HPEmuAPI emu) {
        HPEmuAPI.HPEmuUserSettings s = new HPEmuAPI.HPEmuUserSettings();
        emu.getUserSettings(s);
        return s.b14Interval;
    }

    /** 模拟车回到路线起点；内核模拟器自己的计时停掉，由这里推进 */
    private static int restartEmu(HPEmuAPI emu) {
        int ret = emu.start();
        emu.stop();
        return ret;
    }

    /** 从路线起点开始；没有路线时返回 -1 */
    public int start() {
        HPEmuAPI emu = CldNvBaseEnv.getHpSysEnv().getEmuAPI();
        // Any pending tick is removed first, so a restart never leaves two runnables posting.
        mHandler.removeCallbacks(mStep);
        int ret = restartEmu(emu);
        if (ret != 0) {
            mStatus = SimulateStatus.STOP;
            return ret;
        }
        mStatus = SimulateStatus.WORKING;
        // The tick count restarts, so the step pattern begins fresh for the new run.
        mTick = 0;
        mHandler.postDelayed(mStep, interval(emu));
        return 0;
    }

    public void stop() {
        mStatus = SimulateStatus.STOP;
        mHandler.removeCallbacks(mStep);
        CldNvBaseEnv.getHpSysEnv().getEmuAPI().stop();
    }

    public void pause() {
        // Only WORKING can pause and only PAUSE can resume, so resume cannot restart a stopped
        // run.
        if (mStatus == SimulateStatus.WORKING) {
            mStatus = SimulateStatus.PAUSE;
        }
    }

    public void resume() {
        if (mStatus == SimulateStatus.PAUSE) {
            mStatus = SimulateStatus.WORKING;
        }
    }

    public SimulateStatus getSimulateStatus() {
        return mStatus;
    }

    public SimulateSpeedLevel getSpeedLevel() {
        return mSpeedLevel;
    }

    public void setSpeedLevel(SimulateSpeedLevel level) {
        mSpeedLevel = level;
    }

    public void setSimulateListener(SimulateListener listener) {
        mListener = listener;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    /** 平滑模式下以一半的间隔推进和回调 */
    public boolean isUseSmoothMode() {
        return mSmooth;
    }

    public void setUseSmoothMode(boolean smooth) {
        mSmooth = smooth;
    }
}
