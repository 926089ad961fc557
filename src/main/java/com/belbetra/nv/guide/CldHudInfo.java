/*
 * Immutable wrapper that CldGuidePoster builds around each guidance update for the HUD observers.
 */
package com.belbetra.nv.guide;

import hmi.packages.HPGuidanceAPI;

/** 给抬头显示的引导信息 */
public class CldHudInfo {
    public final HPGuidanceAPI.HPGDInfo gdInfo;

    public CldHudInfo(HPGuidanceAPI.HPGDInfo gdInfo) {
        this.gdInfo = gdInfo;
    }
}
