/*
 * A Runnable that animates the map linearly from startPoint to targetPoint over 500 ms. When the
 * animation ends it hands targetPoint to the listener's onMoveEnd. Only the end event is handled,
 * and start and repeat are ignored.
 */
package com.belbetra.cm.util;

import android.view.animation.LinearInterpolator;

import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.anim.CldMapMoveAnimation;

import hmi.packages.HPDefine;

class SmoothMoveRunnable implements Runnable {
    
    private final HPDefine.HPWPoint startPoint;
    private final HPDefine.HPWPoint targetPoint;
    private final CldModeUtils.ISmoothMoveMapListener moveMapListener;
    
    SmoothMoveRunnable(HPDefine.HPWPoint startPoint, HPDefine.HPWPoint targetPoint, CldModeUtils.ISmoothMoveMapListener moveMapListener) {
        this.startPoint = startPoint;
        this.targetPoint = targetPoint;
        this.moveMapListener = moveMapListener;
    }

    @Override
    public void run() {
        CldMapMoveAnimation m = new CldMapMoveAnimation(startPoint, targetPoint);
        m.mDuration = 500;
        m.refreshRate = 35;
        m.mInterpolator = new LinearInterpolator();
        m.mListener = new CldMapAnimation.ICldMapAnimationListener() {
            
            @Override
            public void onAnimationStart(CldMapAnimation animation) { }
            
            @Override
            public void onAnimationRepeat(CldMapAnimation animation) { }
            
            @Override
            public void onAnimationEnd(CldMapAnimation animation) {
                // A null listener is allowed, and the move then finishes silently.
                if(moveMapListener != null){
                    moveMapListener.onMoveEnd(targetPoint);
                }
            }
        };
        m.start(0);
    }

}
