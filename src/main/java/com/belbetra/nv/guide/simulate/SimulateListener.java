/*
 * Declares one no-argument callback, with no state or return value.
 */
package com.belbetra.nv.guide.simulate;

/** 模拟车位置前进后回调，应用应刷新引导信息 */
public interface SimulateListener {
    void onNeedRenewGuide();
}
