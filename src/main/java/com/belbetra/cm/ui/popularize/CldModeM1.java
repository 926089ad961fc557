/*
 * Shows a list of web promotion activities and opens the one the user taps. onInit loads the
 * activity list before wiring the controls, because the list adapter and the group click handler
 * both read that list by index. The adapter builds one group row per activity, with no children.
 * Each row gets a status label based on the days remaining and an image loaded from the activity's
 * URL. The back button returns to the previous mode.
 */
package com.belbetra.cm.ui.popularize;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListGroupClickInterface;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.popularize.util.CldPopularizeUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.logo.CldBllKLogo.CldWebActivity;
import com.belbetra.ols.module.logo.CldKLogoAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeM1 extends BaseHFModeFragment {
    public static final String          TAG               = CldModeM1.class
                                                                  .getSimpleName();
    private HFExpandableListWidget      listView;
    private HFOnWidgetClickInterface    mListener;
    /**
     * Id given to the btnLeft widget in bindControl and matched again in the click listener's
     * switch.
     */
    private final int                   WIDGET_ID_BTN_BACK = 1;
    /**
     * Loaded once during onInit and not refreshed, so the rows and the tap indices both refer to
     * the same snapshot.
     */
    private List<CldWebActivity>        webActivitys;

    @Override
    protected boolean onInit() {
        this.initData();
        this.initControls();
        this.initLayers();
        return super.onInit();
    }

    void initData() {
        webActivitys = CldKLogoAPI.getInstance().getWebActivities();
        // A null result becomes an empty list, so getGroupCount returns 0 and the screen shows no
        // rows instead of failing.
        if (null == webActivitys) {
            webActivitys = new ArrayList<CldWebActivity>();
        }
        CldLog.d(TAG, "size = " + webActivitys.size());
    }

    @Override
    protected boolean initControls() {
        mListener = new OnCtrlClickListener();
        this.bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        listView = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                this, "ListBox1");
        listView.setAdapter(new ListAdapter());
        listView.setOnGroupClickListener(new HFOnListGroupClickInterface() {

            @Override
            public void OnClick(HFBaseWidget sender, HFLayerWidget item,
                    int index) {
                // The tapped row index is used directly on the list, which relies on rows mapping
                // one to one onto webActivitys; 1 is passed as the second argument to
                // enterActivity.
                CldPopularizeUtil.enterActivity(webActivitys.get(index), 1);
            }
        });
        return false;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected String getModeName() {
        return "M1.lay";
    }

    class OnCtrlClickListener implements HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget arg0) {
            int id = arg0.getId();
            switch (id) {
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Every activity is a group and getChildCount returns 0 for each of them, so rows have no
     * children and getChildData returns null.
     */
    class ListAdapter implements HFExpandableAdapterWidget {

        @Override
        public int getChildCount(int groupPostion) {
            return 0;
        }

        @Override
        public View getChildData(int groupPostion, int childPosition,
                View listItem) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return webActivitys.size();
        }

        @Override
        public View getGroupData(int groupPostion, View listItem) {
            // The row view passed in is reused as it is; its named child widgets are looked up and
            // rewritten on every call.
            HFLayerWidget layer = (HFLayerWidget) listItem;
            CldWebActivity webActivity = webActivitys.get(groupPostion);
            HFImageWidget img = (HFImageWidget) CldModeUtils.findWidgetByName(
                    layer, "imgActivity");
            HFLabelWidget lbltime = (HFLabelWidget) CldModeUtils
                    .findWidgetByName(layer, "lbltime");
            lbltime.setClickColor(Color.WHITE);
            ((ImageView) img.getObject()).setScaleType(ScaleType.FIT_XY);
            // 根据活动剩余天数显示状态：进行中、即将结束、已结束、未开始
            int days = CldPopularizeUtil.getLastDays(webActivity);
            // For example, days = 5 shows the day-count string formatted with 5, days = 1 shows
            // the ending-soon text, days = 0 the ended text, and days = -2 the not-started text.
            if (days > 0) {
                if (days == 1) {
                    lbltime.setText(getString(R.string.populariz_m1_activity_day_end_soon));
                } else {
                    lbltime.setText(getString(R.string.populariz_m1_activity_day, days));
                }
            } else if (days == 0) {
                lbltime.setText(getString(R.string.populariz_m1_activity_day_end));
            } else {
                lbltime.setText(getString(R.string.populariz_m1_activity_day_not_start));
            }
            CldLog.i(TAG,
                    webActivity.getTitle() + " image = "
                            + webActivity.getImgUrl());
            // Loads the activity image from its URL into the row's ImageView, passing two
            // drawables as fallbacks.
            CldHttpClient.loadImageView(
                    webActivity.getImgUrl(),
                    (ImageView) img.getObject(),
                    R.drawable.lottery_img_defualt, R.drawable.no_icon);
            return listItem;
        }

    }

}
