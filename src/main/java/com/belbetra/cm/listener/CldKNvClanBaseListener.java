/*
 * Answers K-clan base queries by forwarding the description and update-mode checks to
 * CldKclanUtil, and reports a fixed TMC icon count.
 */
package com.belbetra.cm.listener;

import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.nv.kclan.CldKNvClanBase;

public class CldKNvClanBaseListener implements CldKNvClanBase.ICldKNvClanBaseListener{

    @Override
    public String getRcDescByEvent(CldEventInfo eventInfo, int type) {
        // The type argument is ignored; the description depends only on the event.
        return CldKclanUtil.getRcDescribe(eventInfo);
    }

    @Override
    public boolean isKClanRouteUpdateMode() {
        return CldKclanUtil.isKClanRouteUpdateMode();
    }

    @Override
    public boolean isKClanUpdateMode() {
        return CldKclanUtil.isKClanUpdateMode();
    }

    @Override
    public int getTMCIconNums() {
        // Always reports two TMC icons.
        return 2;
    }

}
