/*
 * Owns one guidance displayer and routes work to it. createGuideDisplayer picks the portrait or
 * landscape variant by screen orientation and prepares it. refreshAndDrawGuide feeds each new
 * guidance info to it, and onGuideWidgetClick toggles junction picture display.
 * createGuideDisplayer has to run first, because the other methods dereference the stored
 * displayer.
 */
package com.belbetra.cm.ui.navi.displayer;

import cnv.hf.widgets.HFBaseWidget;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapController;

import hmi.packages.HPGuidanceAPI;

public class CldGuidePresenter {

    protected CldGuideDisplayer cldGuideDisplayer;

    public CldGuideDisplayer createGuideDisplayer(BaseHFModeFragment pobjMode) {
        cldGuideDisplayer = CldModeUtils.isPortraitScreen() ? new CldGuidePortraitDisplayer(pobjMode)
                : new CldGuideLandscapeDisplayer(pobjMode);
        // prepare must follow construction, since it builds the lane drawer and locating bar the
        // displayer relies on.
        cldGuideDisplayer.prepare();
        return cldGuideDisplayer;
    }

    public void refreshAndDrawGuide(HPGuidanceAPI.HPGDInfo gdInfo) {
        cldGuideDisplayer.updateGuide(gdInfo);
        // When the flicker displayer accepts this info, flicker resumes if status is 2 or starts
        // otherwise, and normal drawing is skipped. Otherwise flicker stops and the guide is drawn
        // directly.
        if (cldGuideDisplayer.flickerDisplayer.check(gdInfo)) {
            if (cldGuideDisplayer.flickerDisplayer.getStatus() == 2) {
                cldGuideDisplayer.flickerDisplayer.goOn();
            } else {
                cldGuideDisplayer.flickerDisplayer.start();
            }
        } else {
            cldGuideDisplayer.flickerDisplayer.stop();
            cldGuideDisplayer.drawGuide();
        }
    }

    /**
     * 点击事件
     * 
     * @return 是否已处理
     */
    public boolean onGuideWidgetClick(HFBaseWidget sender) {
        boolean handled = false;
        if (sender != null) {
            // All five half and full junction ids toggle the same display flag, log a statistics
            // event and force a map update. Any other id returns false, so the caller can handle
            // it.
            switch (sender.getId()) {
            case CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_IMG_BGHALFJV:
            case CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_BTN_HIDEJV:
            case CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_BTN_OPENJV:
            case CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_IMG_BGHALFJV:
            case CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_BTN_HIDEJV:
                CldNvStatistics.onEvent("eNavi_Event", "eNavi_HideJVValue");
                CldGuide.setDisplayJvPic(CldGuide.isDisplayJvPic() ? false : true);
                CldMapController.getInstatnce().updateMap(true);
                handled = true;
                break;
            }
        }
        return handled;
    }

    public void destroyGuideDisplayer() {
        cldGuideDisplayer.destroy();
    }

    public CldGuideDisplayer getCldGuideDisplayer() {
        return cldGuideDisplayer;
    }

    public void destory() {
        cldGuideDisplayer.destroy();
    }
}
