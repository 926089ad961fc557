/*
 * Handles a route plan that failed because of restrictions. First it asks the current mode to
 * refresh its limit display, unless a progress indicator is showing. Then it offers to plan again
 * while ignoring restrictions. On confirmation it sets the limit-drive flag, posts a pass-action
 * message and replans with the parameters last stored in CldHyRouteUtil.mRoutePlanParam.
 */
package com.belbetra.hy.listener;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.nv.route.entity.RoutePlanParam;

public class OnLimitListener implements CldDriveRouteUtil.ICldLimitDriveListener {
    
    @Override
    public void onLimitDrive() {
        HFModeWidget mode = HFModesManager.getCurrentMode();
        // Only the refresh message is skipped while progress is showing; the dialog below is shown
        // either way.
        if (mode != null && !CldProgress.isShowProgress()) {
            mode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_A2_LIMIT_UPDATE);
        }
        CldPromptDialog
                .createPromptDialog(
                        HFModesManager.getContext(),
                        null,
                        "糟糕，路线规划失败了，是否要忽略限行再次规划一下",
                        "确定", "取消",
                        new CldPromptDialog.PromptDialogListener() {
                            
                            @Override
                            public void onSure() {
                                // Depends on CldHyRouteUtil having stored the failed plan's
                                // parameters; if the field is null, the reads below throw
                                // NullPointerException.
                                RoutePlanParam mRoutePlanParam = CldHyRouteUtil.mRoutePlanParam;
                                // Set before calRoute so that the new plan runs with restrictions
                                // ignored; CldHyGuideObserver clears the flag on arrival or
                                // interruption.
                                CldRoutePreUtil.isLimitDrive(true);
                                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_PASS_ACTION, 2, null);
                                // Reuses the failed plan's start, destination, via points, avoid
                                // list, modes and recover flag, together with the current
                                // single-plan setting.
                                CldDriveRouteUtil.calRoute(
                                        mRoutePlanParam.start,
                                        mRoutePlanParam.destination,
                                        mRoutePlanParam.passLst,
                                        mRoutePlanParam.avoidLst,
                                        mRoutePlanParam.planMode,
                                        mRoutePlanParam.planNetMode,
                                        mRoutePlanParam.isRecoverLastRoute,
                                        CldHyRouteUtil.isHYSinglePlan);
                            }
                            
                            // Cancelling does nothing, so no replan happens and the limit flag
                            // keeps its value.
                            @Override
                            public void onCancel() {
                            }
                        });
    }
    
}
