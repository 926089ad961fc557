/*
 * Renders one step of the route-detail list, adding to the base step view a row of up to five
 * road-limit icons. initData loads the limit records before the base initialization runs, and
 * initControls binds the extra labels and the five icon widgets. updataContent then combines those
 * records with the current step index to choose which label set and which stroke label are shown.
 * When the step has limits, a second set of name, distance and stroke labels replaces the base
 * ones so text and icons fit together.
 */
package com.belbetra.hy.ui.route.mode;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.ui.navi.mode.CldModeBaseA21;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldBaseRDBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.nv.h.R;
import com.belbetra.nv.hy.limit.CldLimitInfoBean;
import com.belbetra.nv.hy.limit.CldLimitManager;

import java.util.List;

public class CldModeA21 extends CldModeBaseA21 {

    /**
     * Alternate distance, name and stroke label IDs, bound to "lblTraffic", "lblTraffic1" and
     * "lblStroke1"; updataContent switches to them when the current step has at least one limit
     * icon, and to the base IDs otherwise.
     */
    protected final int WIDGET_ID_LBL_DISTANCE1 = 9;
    protected final int WIDGET_ID_LBL_NAME1 = 10;
    protected final int WIDGET_ID_LBL_STROKE1 = 11;
    /**
     * Limit records loaded once in initData and reused on every updataContent call to work out the
     * icons for the current step.
     */
    private List<CldLimitInfoBean> limitInfos;
    private HFImageWidget[] limitIcons;
    private HFLabelWidget lblLimit;

    @Override
    protected void initData() {
        // Loaded ahead of the base initialization so the field is set before any later step
        // rendering reads it.
        limitInfos = CldLimitManager.getInstance().getCldLimitInfo();
        super.initData();
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_LBL_DISTANCE1, "lblTraffic");
        bindControl(WIDGET_ID_LBL_NAME1, "lblTraffic1");
        bindControl(WIDGET_ID_LBL_STROKE1, "lblStroke1");
        // Five slots, matching the five-entry resource array filled in updataContent; slot i shows
        // the i-th limit icon.
        limitIcons = new HFImageWidget[5];
        limitIcons[0] = (HFImageWidget) CldModeUtils.findWidgetByName(this,"imgTraffic");
        limitIcons[1] = (HFImageWidget) CldModeUtils.findWidgetByName(this,"imgTraffic1");
        limitIcons[2] = (HFImageWidget) CldModeUtils.findWidgetByName(this,"imgTraffic2");
        limitIcons[3] = (HFImageWidget) CldModeUtils.findWidgetByName(this,"imgTraffic3");
        limitIcons[4] = (HFImageWidget) CldModeUtils.findWidgetByName(this,"imgTraffic4");
        lblLimit = (HFLabelWidget) CldModeUtils.findWidgetByName(this,"lblTraffic2");
        return super.initControls();
    }

    /**
     * 更新路线播报内容
     */
    @Override
    protected void updataContent(CldBaseRDBean mCldHmiRDBean) {
        HFLabelWidget mLblStroke = getLabel(WIDGET_ID_LBL_STROKE);
        HFLabelWidget mLblStroke1 = getLabel(WIDGET_ID_LBL_STROKE1);
        int rids[] = new int[5];
        // The helper fills rids with drawable IDs and returns the total limit count, which can
        // exceed the five slots; for example, a count of 7 shows five icons plus the count label.
        int limitCount = CldLimitUtils.getRoadLimitIcons(limitInfos, hmi_gvp_position, rids);
        HFLabelWidget mLblName;
        HFLabelWidget mLblDis;
        if (limitCount > 0) {
            CldModeUtils.setWidgetVisible(true, limitIcons);
            for (int i = 0; i < limitIcons.length; i++) {
                if (i < limitCount) {
                    limitIcons[i].setVisibility(View.VISIBLE);
                    CldModeUtils.setWidgetDrawable(limitIcons[i], rids[i]);
                } else {
                    limitIcons[i].setVisibility(View.GONE);
                }
            }
            if (limitCount > 5) {
                lblLimit.setVisible(true);
                lblLimit.setText(getString(R.string.route_r11_limit_count, limitCount));
            } else {
                lblLimit.setVisibility(View.GONE);
            }
            // With icons present, the alternate labels carry the text and the base name and
            // distance labels are hidden; the else branch does the reverse.
            mLblName = getLabel(WIDGET_ID_LBL_NAME1);
            mLblDis = getLabel(WIDGET_ID_LBL_DISTANCE1);
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_DISTANCE, false);
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NAME, false);
        } else {
            CldModeUtils.setWidgetVisible(false, limitIcons);
            CldModeUtils.setWidgetVisible(false, lblLimit);
            mLblName = getLabel(WIDGET_ID_LBL_NAME);
            mLblDis = getLabel(WIDGET_ID_LBL_DISTANCE);
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_DISTANCE1, false);
            CldModeUtils.setWidgetVisible(this, WIDGET_ID_LBL_NAME1, false);
        }
        // Step 0 is the start and step roadNums - 1 is the end. Both hide the name and distance
        // labels and show a single stroke label, with 2 lines when icons take space and 4
        // otherwise. If there is only one step, the start branch wins.
        if (hmi_gvp_position == 0) {// 起点
            CldModeUtils.setWidgetVisible(false, new HFBaseWidget[]{mLblDis, mLblName});
            String startContent = "起点(" + mCldHmiRDBean.getStartedInfo() + ")";
            SpannableStringBuilder ssb = new SpannableStringBuilder(startContent);
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 4 + mCldHmiRDBean.getStartedInfo().length(), startContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (limitCount > 0) {
                mLblStroke.setVisible(false);
                mLblStroke1.setVisible(true);
                CldRouteUtil.setLineNum(mLblStroke1, 2);
                mLblStroke1.setText(ssb);
            } else {
                mLblStroke.setVisible(true);
                mLblStroke1.setVisible(false);
                CldRouteUtil.setLineNum(mLblStroke, 4);
                mLblStroke.setText(ssb);
            }
        } else if (hmi_gvp_position == roadNums - 1) {
            CldModeUtils.setWidgetVisible(false, new HFBaseWidget[]{mLblDis, mLblName});
            String endContent = "终点(" + mCldHmiRDBean.getItemContent() + ")";
            if (limitCount > 0) {
                mLblStroke.setVisible(false);
                mLblStroke1.setVisible(true);
                CldRouteUtil.setLineNum(mLblStroke1, 2);
                mLblStroke1.setText(endContent);
            } else {
                mLblStroke.setVisible(true);
                mLblStroke1.setVisible(false);
                CldRouteUtil.setLineNum(mLblStroke, 4);
                mLblStroke.setText(endContent);
            }
        } else {
            CldModeUtils.setWidgetVisible(false, new HFBaseWidget[]{mLblStroke, mLblStroke1});
            CldModeUtils.setWidgetVisible(true, new HFBaseWidget[]{mLblDis, mLblName});
            CldRouteUtil.setLineNum(mLblName, 1);
            CldRouteUtil.setLineNum(mLblDis, 1);
            // For icon type 14270, the distance label shows the passed frame name after "经过", with
            // its first two characters coloured grey, set directly on the underlying TextView. In
            // both middle cases the name label receives the distance, not a name.
            if (mCldHmiRDBean.getIconType() == 14270) {
                String content = "经过" + CldDriveRouteUtil.getFramePassed().uiName + " ,";
                SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) mLblDis.getObject()).setText(ssb);
                mLblName.setText(mCldHmiRDBean.getDistance());
            } else {
                mLblDis.setText(mCldHmiRDBean.getItemContent());
                mLblName.setText(mCldHmiRDBean.getDistance());
            }
        }
        // Runs after every branch, so the stroke image follows the step's icon type at the start
        // and end as well.
        HFImageWidget imgStroke = getImage(WIDGET_ID_IMG_STROKE);
        CldModeUtils.setWidgetDrawable(imgStroke, mCldHmiRDBean.getIconType());// 把图标加入
    }

}
