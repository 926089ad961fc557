/*
 * Three constants, declared in order from slowest to fastest setting.
 */
package com.belbetra.nv.guide.simulate;

/** 模拟导航速度：慢为一半，最快为三倍 */
public enum SimulateSpeedLevel {
    SLOW, NORMAL, FASTEST
}
