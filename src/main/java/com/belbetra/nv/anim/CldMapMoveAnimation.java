/*
 * Pans the map centre along a straight line: for each frame progress f the centre becomes start
 * plus f of the way to target, e.g. x 1000 to 1300 at f 0.5 gives 1150.
 */
package com.belbetra.nv.anim;

import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine.HPWPoint;

/** 地图中心从 start 平移到 target */
public class CldMapMoveAnimation extends CldMapAnimation {
    private final HPWPoint start, target;

    public CldMapMoveAnimation(HPWPoint start, HPWPoint target) {
        this.start = start;
        this.target = target;
    }

    @Override
    protected void applyFrame(float f) {
        HPWPoint p = new HPWPoint();
        p.x = start.x + Math.round((target.x - start.x) * (double) f);
        p.y = start.y + Math.round((target.y - start.y) * (double) f);
        CldMapApi.setMapCenter(p);
    }
}
