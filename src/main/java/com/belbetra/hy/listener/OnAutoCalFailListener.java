/*
 * Counts automatic route recalculation failures in a static counter shared by every instance. The
 * count is reset once it reaches three and the engine classifies the exchange as a truck route
 * error.
 */
package com.belbetra.hy.listener;

import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.log.CldLog;

/**
 * 自动重新计算路线失败
 *
 */
public class OnAutoCalFailListener implements CldDriveRouteUtil.IAutoCalFailListener {
    // 自动重新计算路线失败的次数
    private static int mAutoCalFailCount = 0;
    @Override
    public void onAutoCalFail(int mExchangeId) {
        // 失败次数达到3次且为海葵路线错误时重置计数，否则累加
        CldLog.i("cldlog cp---" , "mAutoCalFailCount=" + mAutoCalFailCount);
        // For example, a count of 3 with a truck route error resets to 0, while a count of 3 with
        // any other error becomes 4 and keeps growing.
        if (mAutoCalFailCount >= 3 && CldDriveRouteUtil.isHyCalRouteError(mExchangeId)) {
            mAutoCalFailCount = 0;
        } else {
            mAutoCalFailCount++;
        }
    }
}
