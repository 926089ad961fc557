/*
 * Builds RotateAnimations that pivot on the view's own centre (half its width and half its height)
 * and turn at constant speed. The one-shot form runs 250 ms and keeps its end angle. The looping
 * form takes 1000 ms per turn and repeats until it is cancelled.
 */
package com.belbetra.cm.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Rotations about the view's centre.
 */
public class CldAnimationUtils {

    /** Turns once from fromDegrees to toDegrees and stays there. */
    public static RotateAnimation loadRouteOnce(float fromDegrees, float toDegrees) {
        RotateAnimation anim = loadRoute(fromDegrees, toDegrees, 250);
        // Without fill-after the view would jump back to fromDegrees when the turn ends.
        anim.setFillAfter(true);
        return anim;
    }

    /** Turns without end, as a busy sign. */
    public static RotateAnimation loadRouteAlways(float fromDegrees, float toDegrees) {
        RotateAnimation anim = loadRoute(fromDegrees, toDegrees, 1000);
        anim.setRepeatCount(Animation.INFINITE);
        return anim;
    }

    private static RotateAnimation loadRoute(float fromDegrees, float toDegrees, long duration) {
        RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        // Constant speed lets the repeated turns join with no slowdown at each lap.
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }
}
