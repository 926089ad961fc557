/*
 * Drives the landscape guidance screen on top of the shared displayer. prepare builds the locating
 * progress bar and the lane drawer from this layout's widgets. initControls and initlayers bind
 * landscape control and layer ids before handing over to the parent, and updateGuideUI adjusts
 * visibility after the parent's pass. An extra inflated line view is attached to the full junction
 * view layer. drawGuide takes its own path when the junction type is 3 or a bridge junction view
 * is passed, and otherwise defers to the parent.
 */
package com.belbetra.cm.ui.navi.displayer;

import android.view.LayoutInflater;
import android.view.View;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;

/**
 * 横屏导航显示
 */
public class CldGuideLandscapeDisplayer extends CldGuideDisplayer {
    /**
     * Inflated once in the constructor, added to the full junction view layer by initlayers, and
     * cleared in destroy.
     */
    private View fullJvFillLine;

    public CldGuideLandscapeDisplayer(BaseHFModeFragment pobjMode) {
        super(pobjMode);

        if (fullJvFillLine == null) {
            // Inflated with no parent so that initlayers can add it to the full junction view
            // layer later.
            fullJvFillLine = LayoutInflater.from(pobjMode.getContext()).inflate(R.layout.full_guide_line, null);
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        // The landscape layout reads its locating bar image from "imgDirection1", where the
        // portrait layout uses "imgDirection".
        HFImageWidget gpsLocBar = pobjMode.getImage("imgDirection1");
        gpsLocProgressBar = new CldGuideGpsLocProgressBar(this, gpsLocBar);
        HFImageWidget imgLane_Information = pobjMode.getImage("imgLane_Information");
        HFImageWidget imgJVLane = pobjMode.getImage("imgJVLane");
        laneDrawer = new CldGuideLineDrawer(this, imgLane_Information, imgJVLane);

        // Only the mode named "A1" runs the locating bar. If positioning has not finished and GPS
        // is not valid, the next-direction image is hidden while the bar runs. Otherwise the
        // record is marked finished, so a later prepare skips the bar.
        if ("A1".equals(pobjMode.getName())) {
            if (!CldGuideRecord.getInStance().isLocFInish() && !CldLocator.isGpsValid()) {
                CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_NEXT_DIRECTION, false);
                gpsLocProgressBar.start();
            } else {
                CldGuideRecord.getInStance().setLocFInish(true);
            }
        }

    }

    @Override
    protected boolean initControls() {
        CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_SEC_DIRECTION1, pobjMode, "imgDirection1", null);
        // Only the half junction background and the hide button get the listener; the presenter's
        // onGuideWidgetClick toggles junction picture display for these ids.
        CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_IMG_BGHALFJV, pobjMode, "imgBGHalfJv1", listener);
        CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_PGB_PROGRESS, pobjMode, "pgbJVProgress1", null);
        CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_LBL_NEXTROAD, pobjMode, "lblJVName1", null);
        CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_LBL_NEXT_DIS, pobjMode, "lbljvdis1", null);
        CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_IMG_DIRECITON, pobjMode, "imgNextIntersection1", null);
        CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_BTN_HIDEJV, pobjMode, "btnBGNJvRdInfo_1", listener);
        return super.initControls();
    }

    @Override
    protected boolean initlayers() {
        // The full junction view layer starts hidden; updateGuideUI shows it when a full junction
        // or bridge view applies.
        CldModeUtils.initLayer(CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_JV_FULL, pobjMode, "layTopPrintJV1", false);

        if (fullJvFillLine != null) {
            // The layer is looked up by the id registered just above, so the registration must
            // come first.
            HFLayerWidget fullJvLay = CldModeUtils.findLayerById(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_JV_FULL);
            fullJvLay.addView(fullJvFillLine);
        }
        return super.initlayers();
    }

    @Override
    protected void destroy() {
        super.destroy();
        fullJvFillLine = null;
    }

    @Override
    protected void updateGuideUI() {
        super.updateGuideUI();
        // A full junction picture or a passed bridge junction view hides the region speed limit
        // and city layers and shows the full junction layer.
        boolean isFullJvShow = (CldGuideUtils.getGuideType(gdInfo) == CldGuideUtils.GuideSHOW.FULL_JVPIC);
        if (isFullJvShow || CldGuide.isPassBridgeJv()) {
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_REGIONSPEEDLIMIT, false);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LAY_CITY, false);
        }
        CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_JV_FULL, isFullJvShow || CldGuide.isPassBridgeJv());

        // The junction progress bar is hidden while a bridge junction view is passed.
        CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_PGB_PROGRESS, !CldGuide.isPassBridgeJv());
        CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HALFJV,
                CldGuideUtils.getGuideType(gdInfo) == CldGuideUtils.GuideSHOW.HALF_JVPIC);
        // The common layer shows only when no bridge view is passed and either junction pictures
        // are off or the junction type is 0.
        CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_C0MMON, !(CldGuide.isPassBridgeJv())
                && (!CldGuide.isDisplayJvPic() || gdInfo.getJv().eType == 0));

        // JV类型为3时，隐藏车道信息
        if (gdInfo.getJv().eType == 3) {
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_LANE, false);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_JV_LANE, false);
        }
        // Runs after every branch. It makes the next-direction image visible again, undoing the
        // hide made in prepare, and hides the secondary direction image.
        CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_NEXT_DIRECTION, true);
        CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_SEC_DIRECTION1, false);
    }

    @Override
    protected boolean drawGuide() {
        boolean drawGuide;
        // For junction type 3 or a passed bridge view, the parent's drawing is bypassed. The UI is
        // refreshed, both full junction and normal info are drawn, and any plugin listener is told
        // with code 2.
        if (gdInfo.getJv().eType == 3 || CldGuide.isPassBridgeJv()) {
            updateGuideUI();
            drawFullJVGuideInfo(pobjMode, gdInfo);
            drawNormalGuideInfo(pobjMode, gdInfo);
            if (guideDisplayPluginListener != null){
                guideDisplayPluginListener.drawGuide(this, 2);
            }
            drawGuide = true;
        } else {
            drawGuide = super.drawGuide();
        }
        return drawGuide;
    }
}
