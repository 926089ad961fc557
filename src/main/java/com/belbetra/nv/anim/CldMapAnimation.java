/*
 * Base for map animations: a subclass implements applyFrame, and start hands the animation to
 * CldMapAnimationPresenter, which calls interpolate and applyFrame on the main thread and fires
 * the listener.
 */
package com.belbetra.nv.anim;

import android.view.animation.Interpolator;

/**
 * 地图动画：在 mDuration 毫秒内每 refreshRate 毫秒按插值进度改变一次地图状态
 */
public abstract class CldMapAnimation {

    public interface ICldMapAnimationListener {
        void onAnimationStart(CldMapAnimation animation);

        void onAnimationRepeat(CldMapAnimation animation);

        void onAnimationEnd(CldMapAnimation animation);
    }

    public long mDuration = 300;
    public int refreshRate = 20;
    public Interpolator mInterpolator;
    public ICldMapAnimationListener mListener;

    /** 延迟 delay 毫秒后开始 */
    public void start(int delay) {
        CldMapAnimationPresenter.start(this, delay);
    }

    /** 按进度（0..1，已插值）设置地图状态 */
    protected abstract void applyFrame(float fraction);

    /**
     * Without an interpolator the progress is linear, so an input of 0.5 gives 0.5.
     */
    float interpolate(float input) {
        return mInterpolator == null ? input : mInterpolator.getInterpolation(input);
    }
}
