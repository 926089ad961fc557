/*
 * Refreshes the K-user hot spots on every data change; only change code 2 also notifies mode A1.
 */
package com.belbetra.cm.listener;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.kclan.CldKNvUser;

public class CldKNvUserListener implements CldKNvUser.ICldKNvUserListener{

    @Override
    public void onKuserDataChanged(int dataChanged) {
        CldKclanUtil.updateKUserToHotSpots();
        if(2 == dataChanged) {
            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_A1_KU_UPDATE, null, null);
        }
    }

}
