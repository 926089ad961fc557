/*
 * Extends the base guidance mode with a limit layer. initLayers binds it, sets its background
 * colour to 0 and attaches drawListener, and initControls binds its image and distance label.
 * onUpdate draws limit data from the guider's navigation information before the base update runs.
 * Messages renew limit data after a yawing replan, or report by toast and voice that applying the
 * enterprise route failed.
 */
package com.belbetra.hy.ui.navi.mode;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;

import com.belbetra.cm.ui.navi.mode.CldModeBaseA4;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.hy.ui.navi.displayer.CldHyGuideDrawer;
import com.belbetra.hy.util.CldHyModeUtils;
import com.belbetra.nv.hy.limit.CldLimitManager;

public class CldModeA4 extends CldModeBaseA4 {
    
    /**
     * Set in initLayers, and stays null if that layer is not found, in which case no draw listener
     * is attached.
     */
    private HFLayerWidget layLimit;
    
    /**
     * Binds the limit image and distance label before the base controls.
     */
    @Override
    protected boolean initControls() {
        CldModeUtils.initControl(CldHyModeUtils.CldHyCommCtrlId.COMMON_WIDGET_ID_IMG_LIMIT, this, "imgLimit1", null);
        CldModeUtils.initControl(CldHyModeUtils.CldHyCommCtrlId.COMMON_WIDGET_ID_LBL_LIMIT_DIS, this, "lblMeter", null);
        return super.initControls();
    }
    
    @Override
    protected boolean initLayers() {
        super.initLayers();
        CldModeUtils.initLayer(CldHyModeUtils.CldHyCommLayerId.COMMON_LAY_ID_LIMIT, this, "layLimit", false);
        layLimit = getLayer(CldHyModeUtils.CldHyCommLayerId.COMMON_LAY_ID_LIMIT);
        if (layLimit != null) {
            layLimit.setBackgroundColor(0);
            layLimit.setLayerDrawListener(drawListener);
        }
        return true;
    }
    
    @Override
    protected boolean onHanderPrimaryMsg(Context context, Message msg) {
        switch (msg.what) {
        case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_YAWINGPLAN_SUCCESS:
            CldLimitManager.getInstance().reNew();
            break;
        case 2254:
            Toast.makeText(getContext(), "应用企业路线失败", Toast.LENGTH_SHORT).show();
            CldModeUtils.PlayVoice("应用企业路线失败,已重新规划路线", -1);
            break;
        default:
            break;
        }
        return false;
    }
    
    @Override
    protected boolean onUpdate() {
        CldHyGuideDrawer.drawLimit(this, guider.getNavigationInfomation());
        return super.onUpdate();
    }
    
    /**
     * A click from sender id 5 forces the limit layer to redraw; every click returns false.
     */
    @Override
    protected boolean onClickPrimary(HFBaseWidget sender) {
        switch (sender.getId()) {
        case 5: // 路况信息
            layLimit.invalidate();
            break;
        default:
            break;
        }
        return false;
    }
}
