/*
 * Decides whether CldGuide also starts the simulator and whether CldGuider runs its real-drive
 * checks.
 */
package com.belbetra.nv.guide.guider;

/** 真实导航或模拟导航 */
public enum CldGuiderType {
    REAL, SIMULATE
}
