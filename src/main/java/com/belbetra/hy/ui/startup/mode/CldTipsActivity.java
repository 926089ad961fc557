/*
 * Tips screen that hands control to the truck screens once the user reaches the last page, or at
 * once when started with the int extra "is_set_param" equal to 1. scroll2SetParam checks for saved
 * truck parameters. It opens CldModeY1_S when none are saved and CldModeA otherwise, then finishes
 * this activity.
 */
package com.belbetra.hy.ui.startup.mode;

import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.mode.CldModeA;
import com.belbetra.cm.ui.startup.mode.CldTipsBaseActivity;
import com.belbetra.cm.util.truck.CldTruckLibUtil;
import com.belbetra.hy.ui.truck.mode.CldModeY1_S;
import com.belbetra.log.CldLog;

public class CldTipsActivity extends CldTipsBaseActivity {
    @Override
    protected void onScrolledLast()
    {
        scroll2SetParam();
    }

    @Override
    protected void onScrollInit()
    {
        Intent intent_init = CldTipsActivity.this.getIntent();
        if (intent_init != null)
        {
            // A missing extra reads as 0, so the tips are shown as usual.
            int is_set_param_int = intent_init.getIntExtra("is_set_param", 0);
            if (is_set_param_int == 1)
            {
                scroll2SetParam();
            }
        }
    }
    
    private void scroll2SetParam()
    {
    	boolean hasSetCarParam = CldTruckLibUtil.checkHasTruckParam();
		CldLog.i("cldlog cp---", "hasSetCarParam=" + hasSetCarParam);
		// Before the parameter-entry mode opens, any partial truck data is cleared through
		// clearTruckParam.
		if (!hasSetCarParam) {
			CldTruckLibUtil.clearTruckParam();
			HFModesManager.createMode(CldModeY1_S.class, 0);
		} else {
			HFModesManager.createMode(CldModeA.class, 0);
		}
        // Runs after either mode is created, so this activity leaves in both branches.
        finish();
    }

}
