/*
 * Sizes and draws the lane guidance strip for the current junction. The constructor saves the
 * original bounds of two image widgets: one used when junction pictures are off and one used when
 * they are on. update resizes the chosen widget and its layer to fit the lane count, keeps the
 * strip centred on the original area, and moves it below the highway service layer when that layer
 * shows. draw paints each lane icon, with a divider between neighbours, onto the canvas. Both read
 * the displayer's current guidance info.
 */
package com.belbetra.cm.ui.navi.displayer;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldGuide;

import hmi.packages.HPGuidanceAPI;

/**
 * 导航车道绘制。
 */
public class CldGuideLineDrawer {

    /**
     * Both update and draw clip the lane count to this value, so lanes beyond the ninth are never
     * sized or drawn.
     */
    public final int MAX_LANE_NUM = 9;                                                             // 车道图标最大数量

    /**
     * Design sizes passed through getScaleX/getScaleY, so the layout arithmetic follows the screen
     * scale.
     */
    private final int SINGAL_LANE_PIC_WIDTH = CldModeUtils.getScaleX(48);                           // 单个车道背景宽度            
    private final int SINGAL_DIVIDELINE_WIDTH = CldModeUtils.getScaleX(2);                          // 单个车道分隔线宽度
    private final int SINGAL_LANE_PIC_HEIGHT = CldModeUtils.getScaleY(60);                          // 单个车道背景高度
    private final int SINGAL_DIVIDELINE_HEIGHT = CldModeUtils.getScaleY(56);                        // 单个车道分割线高度

    private final int MARGINLEFT = CldModeUtils.getScaleX(6);                                       //每个单个车道距离两侧的宽度
    private final int MARGINRIGHT = CldModeUtils.getScaleX(6);
    private final int MARGINTOP = CldModeUtils.getScaleY(10);                                      //每个单个车道距离上方的宽度

    /**
     * update writes new bounds into the widget, so it always starts from these saved originals
     * rather than from the current values.
     */
    private int laneSrcWidth = 0;
    private int jvLaneSrcWidth = 0;

    private int laneSrcLeft = 0;
    private int jvLaneSrcLeft = 0;

    private int laneSrcTop = 0;
    private int jvLaneSrcTop = 0;

    private HFImageWidget laneWidget;
    private HFImageWidget jvLaneWidget;
    private CldGuideDisplayer guideDisplayer;
    private BaseHFModeFragment pobjMode;

    CldGuideLineDrawer(CldGuideDisplayer guideDisplayer, HFImageWidget laneWidget, HFImageWidget jvLaneWidget) {
        this.laneWidget = laneWidget;
        this.jvLaneWidget = jvLaneWidget;

        this.guideDisplayer = guideDisplayer;
        this.pobjMode = guideDisplayer.pobjMode;

        // Both widgets are dereferenced here, so neither may be null when the drawer is built.
        this.laneSrcWidth = laneWidget.getBound().getWidth();
        this.jvLaneSrcWidth = jvLaneWidget.getBound().getWidth();
        CldLog.i("GD", "laneSrcWidth:" + laneSrcWidth);

        this.laneSrcLeft = laneWidget.getBound().getLeft();
        this.jvLaneSrcLeft = jvLaneWidget.getBound().getLeft();
        this.laneSrcTop = laneWidget.getBound().getTop();
        this.jvLaneSrcTop = jvLaneWidget.getBound().getTop();
    }

    /**
     * 计算使车道线水平居中和自适应车道线。 其实现原理是进行车道图标数量运算得出车道线自适应值。
     */
    public void update() {
        HPGuidanceAPI.HPGDInfo gdInfo = guideDisplayer.gdInfo;
        HPGuidanceAPI.HPGDJV jv = gdInfo.getJv();
        if (jv == null) return;

        int laneNums = jv.b5NumOfLanes;
        if (laneNums <= 0) return;

        laneNums = laneNums > MAX_LANE_NUM ? MAX_LANE_NUM : laneNums;

        // 计算车道宽度，用于设定位置
        HFImageWidget lanImg;
        HFLayerWidget laneLay;
        // The plain lane image and layer are used when junction pictures are off; the junction
        // lane image and layer are used when they are on.
        if (!CldGuide.isDisplayJvPic()) {
            lanImg = laneWidget;
            laneLay = CldModeUtils.findLayerById(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_LANE);
        } else {
            lanImg = jvLaneWidget;
            laneLay = CldModeUtils.findLayerById(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_JV_LANE);
        }
        HFWidgetBound bound = lanImg.getBound();
        // For example, at scale 1 with 3 lanes: each lane is 48+6+6=60, giving 180, plus 2
        // dividers of 2, for 184. With 9 lanes the result is 556.
        int targetLen = (SINGAL_LANE_PIC_WIDTH + MARGINLEFT + MARGINRIGHT) * laneNums + (laneNums - 1)
                * SINGAL_DIVIDELINE_WIDTH;
        int laneWidth = CldGuide.isDisplayJvPic() ? jvLaneSrcWidth : laneSrcWidth;
        float scal = (float) targetLen / laneWidth;
        // Equals (laneWidth - targetLen) / 2, which keeps the strip centred. With an original
        // width of 400 and a target of 184, scal is 0.46 and offsetX is 108, so the centre stays
        // at 200. The offset is negative when the strip is wider than the original.
        int offsetX = (int) ((1 - scal) * laneWidth / 2);
        bound.setWidth(targetLen);
        bound.setLeft(CldGuide.isDisplayJvPic() ? jvLaneSrcLeft + offsetX : laneSrcLeft + offsetX);
        bound.setTop(CldGuide.isDisplayJvPic() ? jvLaneSrcTop : laneSrcTop);
        HFLayerWidget serviceLay = CldModeUtils.findLayerById(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HIGHWAY_SERVICE);
        // When the service layer shows, the strip moves 10 scaled units below that layer's bottom.
        // In portrait this happens only for the plain lane image, so the junction lane image keeps
        // its saved top.
        if (serviceLay.getVisible()) {
            int serBottom = serviceLay.getBound().getTop() + serviceLay.getBound().getHeight();
            if (!CldModeUtils.isPortraitScreen()) {
                bound.setTop(CldModeUtils.getScaleY(10) + serBottom);
            } else {
                if (!CldGuide.isDisplayJvPic()) {
                    bound.setTop(CldModeUtils.getScaleY(10) + serBottom);
                }
            }
        }
        // The layer and the image get the same bound, and then the layer is invalidated so it
        // redraws at the new size.
        laneLay.setBound(bound);
        lanImg.setBound(bound);
        laneLay.invalidate();
    }

    /**
     * 动态绘制车道线。
     * 
     * @param canvas
     *            画布。
     * @return 是否绘制成功。
     */
    public boolean draw(Canvas canvas) {
        if (laneWidget == null || jvLaneWidget == null) return false;

        HPGuidanceAPI.HPGDInfo gdInfo = guideDisplayer.gdInfo;
        if (gdInfo == null) return false;

        HPGuidanceAPI.HPGDJV jv = gdInfo.getJv();
        if (jv == null) return false;

        int laneNums = jv.b5NumOfLanes;
        // Zero lanes counts as success with nothing drawn. Missing widgets, info or junction data
        // report failure.
        if (laneNums <= 0) return true;
        laneNums = laneNums > MAX_LANE_NUM ? MAX_LANE_NUM : laneNums;

        // Coordinates are relative to the canvas. At scale 1, icons start at 6, 68 and 130, each
        // step being icon, divider and both margins (62), which matches update's targetLen.
        int left = MARGINLEFT;
        for (int i = 0; i < laneNums; i++) {
            byte type = gdInfo.getJv().getByteLaneStates(i);
            int laneImage = CldGuideUtils.getLaneImage(type);
            Drawable drawable = HFModesManager.getDrawable(laneImage);
            if (drawable == null) continue;
            BitmapDrawable bd = (BitmapDrawable) drawable;
            // The right edge is one pixel short of the full icon width.
            bd.setBounds(left, MARGINTOP, left + SINGAL_LANE_PIC_WIDTH - 1, MARGINTOP + SINGAL_LANE_PIC_HEIGHT);
            bd.draw(canvas);
            // A divider follows every lane except the last, placed one margin after the icon.
            if (i != laneNums - 1) {
                drawable = HFModesManager.getDrawable(50230);
                bd = (BitmapDrawable) drawable;
                bd.setBounds(left + SINGAL_LANE_PIC_WIDTH + MARGINLEFT, MARGINTOP, left + SINGAL_LANE_PIC_WIDTH
                        + MARGINLEFT + SINGAL_DIVIDELINE_WIDTH, MARGINTOP + SINGAL_DIVIDELINE_HEIGHT);
                bd.draw(canvas);
            }
            left += (SINGAL_LANE_PIC_WIDTH + SINGAL_DIVIDELINE_WIDTH + MARGINLEFT + MARGINRIGHT);
        }
        return true;
    }
}
