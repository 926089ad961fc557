/*
 * Renews limit data before the base initialisation and returns true whatever the base returns.
 * When MSG_ID_AVOID_AUTO_DISAPPEAR arrives, it cancels the prompt dialog and sends a map-update
 * message. It also supplies a new CldHyGuidePresenter each time the base asks for a presenter.
 */
package com.belbetra.hy.ui.navi.mode;

import android.content.Context;
import android.os.Message;

import com.belbetra.cm.ui.navi.displayer.CldGuidePresenter;
import com.belbetra.cm.ui.navi.mode.CldModeBaseA5;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.hy.ui.navi.displayer.CldHyGuidePresenter;
import com.belbetra.nv.hy.limit.CldLimitManager;

public class CldModeA5 extends CldModeBaseA5{
    
    @Override
    protected boolean onInit() {
        CldLimitManager.getInstance().reNew();
        super.onInit();
        return true;
    }
    
    @Override
    protected boolean onHanderPrimaryMsg(Context context, Message msg) {
        switch (msg.what) {
        case CldModeUtils.CLDMessageId.MSG_ID_AVOID_AUTO_DISAPPEAR:
            CldPromptDialog.canclePromptDialog();
            sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE);
            break;

        default:
            break;
        }
        return false;
    }
    
    @Override
    protected CldGuidePresenter getGuidePresenter() {
        return new CldHyGuidePresenter();
    }
}
