/*
 * Implements the TMC listener with every callback left empty, so TMC update results and
 * network-status changes are accepted and ignored.
 */
package com.belbetra.cm.listener;

import com.belbetra.nv.kclan.CldKNvTmc;

public class CldKNvTmcListener implements CldKNvTmc.ICldKNvTmcListener{

    @Override
    public void onUpdateSucessToUpdateMap() {
    }
    
    @Override
    public void onUpdateUTmcSuccess() {
    }

    @Override
    public void onUpdateUTmcFailed() {
    }

    @Override
    public void onUpdateTmcFailed() {
        
    }

    @Override
    public void OnTMCDataChanged() {
        
    }

    @Override
    public void onNetStatusNormal() {
    }
    

    @Override
    public void onNetStatusExcept() {
    }
    
}
