/*
 * Changes the map zoom level linearly with frame progress f, rounding to the nearest level: 10 to
 * 13 at f 0.5 gives 12.
 */
package com.belbetra.nv.anim;

import com.belbetra.nv.map.CldMapApi;

/** 比例尺级别从 from 变到 to */
public class CldMapScaleAnimation extends CldMapAnimation {
    private final int from, to;

    public CldMapScaleAnimation(int fromLevel, int toLevel) {
        from = fromLevel;
        to = toLevel;
    }

    @Override
    protected void applyFrame(float f) {
        CldMapApi.setZoomLevel(Math.round(from + (to - from) * f));
    }
}
