/*
 * CldLocator posts both callbacks on the main thread, the district change first.
 */
package com.belbetra.nv.location;

/** 定位监听：进入新的行政区、位置更新（精度米，定位时间，方向度） */
public interface ILocatorListener {
    void onLocDistrictChange(int districtId, String districtName);

    void onLocChange(int accuracy, long time, float arcDegree);
}
