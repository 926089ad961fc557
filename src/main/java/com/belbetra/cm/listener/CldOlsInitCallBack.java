package com.belbetra.cm.listener;

import com.belbetra.cm.util.ucenter.CldMiPushAPI;

/**
 * Called by the online services' start-up (CldNvBaseInitParam.olsInitListener).
 */
public class CldOlsInitCallBack implements com.belbetra.nv.frame.CldNvBaseInitParam.IOlsInitListener {

    /** The device id is known: the push service is told it. */
    public void onInitDuid() {
        CldMiPushAPI.onInitDuid();
    }
}
