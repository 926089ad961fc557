/*
 * Process-wide singleton holding one listener supplied by the app. isUpdateMode combines the
 * listener's two display-mode answers so traffic polling can skip screens that show no traffic.
 */
package com.belbetra.nv.kclan;

import com.belbetra.kclan.ktmc.CldEventInfo;

/**
 * K 云导航服务的公共部分：向应用询问当前界面是否需要更新路况
 */
public class CldKNvClanBase {
    private static CldKNvClanBase mInstance;
    private ICldKNvClanBaseListener mListener;

    public interface ICldKNvClanBaseListener {
        String getRcDescByEvent(CldEventInfo eventInfo, int type);

        /** 当前界面显示路线上的路况 */
        boolean isKClanRouteUpdateMode();

        /** 当前界面显示地图上的路况 */
        boolean isKClanUpdateMode();

        int getTMCIconNums();
    }

    public static synchronized CldKNvClanBase getInstance() {
        if (mInstance == null) {
            mInstance = new CldKNvClanBase();
        }
        return mInstance;
    }

    public void init(ICldKNvClanBaseListener listener) {
        mListener = listener;
    }

    /** 未初始化时按需要更新处理 */
    boolean isUpdateMode() {
        // True when no listener is set, so polling runs before init. Otherwise true if either the
        // map screen or the route screen shows traffic.
        return mListener == null || mListener.isKClanUpdateMode() || mListener.isKClanRouteUpdateMode();
    }
}
