/*
 * Supplies empty implementations of the plugin map-update hooks, so the settings passed in before
 * drawing and the after-draw notification registered by CldHYNaviManager are left untouched.
 */
package com.belbetra.hy.listener;

import com.belbetra.cm.listener.CldMapUpdateListener;

import hmi.mapctrls.HPMapAPI;

public class CldHyMapUpdateExListener implements CldMapUpdateListener.CldPluginMapUpdateExListener {
    
    @Override
    public void OnBefore(HPMapAPI.HPMapCurrentSettings inSettings,
            HPMapAPI.HPMapScreenSettings outSettings, HPMapAPI.HPMapDisCtrl in_outDisCtrl,
            HPMapAPI.HPMapSlaveSettings out_ptSlaveSettings) {
    }
    
    @Override
    public void onAfter(boolean isBelowMapMark, int hVSN) {
    }
}
