/*
 * Turns the car direction and changes the zoom level together, both interpolated linearly by frame
 * progress f.
 */
package com.belbetra.nv.anim;

import com.belbetra.nv.map.CldMapApi;

/** 同时旋转（沿较近的方向）和缩放 */
public class CldMapRotateScalBothAnimation extends CldMapAnimation {
    private final int fromAngle, deltaAngle, fromLevel, toLevel;

    public CldMapRotateScalBothAnimation(int fromAngle, int toAngle, int fromLevel, int toLevel) {
        this.fromAngle = fromAngle;
        int d = ((toAngle - fromAngle) % 360 + 360) % 360;
        // The delta takes the short way round and lies in (-180, 180]: 350 to 10 gives 20, and 10
        // to 350 gives -20.
        this.deltaAngle = d > 180 ? d - 360 : d;
        this.fromLevel = fromLevel;
        this.toLevel = toLevel;
    }

    @Override
    protected void applyFrame(float f) {
        // Wraps the angle into 0..359, so 350 plus 10 becomes 0.
        CldMapApi.setCarDir(((fromAngle + Math.round(deltaAngle * f)) % 360 + 360) % 360);
        CldMapApi.setZoomLevel(Math.round(fromLevel + (toLevel - fromLevel) * f));
    }
}
