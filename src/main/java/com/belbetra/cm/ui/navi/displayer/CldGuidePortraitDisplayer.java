/*
 * Portrait variant of the guidance displayer. prepare builds the locating bar from "imgDirection"
 * and the lane drawer, and for the "A1" mode starts the bar until positioning finishes.
 * initControls binds the next-direction button and the highway service labels, plus a close button
 * for the 3D bridge view when the project type is 1. updateGuideUI then sets the half junction
 * layer, the close button and the common layer after the parent's pass.
 */
package com.belbetra.cm.ui.navi.displayer;

import cnv.hf.widgets.HFImageWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.location.CldLocator;

/**
 * 竖屏导航显示
 */
public class CldGuidePortraitDisplayer extends CldGuideDisplayer {
    public CldGuidePortraitDisplayer(BaseHFModeFragment pobjMode) {
        super(pobjMode);
    }

    @Override
    public void prepare() {
        super.prepare();
        HFImageWidget gpsLocBar = pobjMode.getImage("imgDirection");
        gpsLocProgressBar = new CldGuideGpsLocProgressBar(this, gpsLocBar);
        HFImageWidget imgLane_Information = pobjMode.getImage("imgLane_Information");
        HFImageWidget imgJVLane = pobjMode.getImage("imgJVLane");
        laneDrawer = new CldGuideLineDrawer(this, imgLane_Information, imgJVLane);

        if ("A1".equals(pobjMode.getName())) {
            // Unlike landscape, the next-direction image stays visible while the bar runs. Once
            // GPS is valid or positioning has finished, the record is marked finished.
            if (!CldLocator.isGpsValid() && !CldGuideRecord.getInStance().isLocFInish()) {
                gpsLocProgressBar.start();
            } else {
                CldGuideRecord.getInStance().setLocFInish(true);
            }
        }
    }

    @Override
    protected boolean initControls() {
        CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_BTN_NEXT_DIRECTION, pobjMode, "btnDirection", null);
        if (CldNvBaseEnv.getProjectType() == 1) {
            // Registered only for project type 1; updateGuideUI checks the same condition before
            // touching this button.
            CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_BTN_CLOSE_3DBRIDEG, pobjMode, "btnClose1", null, false, true);
        }
        CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE1_NAME, pobjMode, "lblHighSpeed1", null);
        CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE2_NAME, pobjMode, "lblHighSpeed2", null);
        return super.initControls();
    }

    @Override
    protected boolean initlayers() {

        return super.initlayers();
    }

    @Override
    protected void updateGuideUI() {
        super.updateGuideUI();
        // Every guide type other than NORMAL shows the half junction layer in portrait.
        CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HALFJV,
                CldGuideUtils.getGuideType(gdInfo) != CldGuideUtils.GuideSHOW.NORMAL);
        if (CldNvBaseEnv.getProjectType() == 1) {
            // The close button is shown exactly while a bridge junction view is passed.
            CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_BTN_CLOSE_3DBRIDEG, CldGuide.isPassBridgeJv());
        }
        // The common layer is hidden only while junction pictures are on and the junction type is
        // non-zero.
        CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_C0MMON, !(CldGuide.isDisplayJvPic() && gdInfo.getJv().eType != 0));
    }
}
