/*
 * Shows a four-row list of error categories for a transit transfer plan and opens a follow-up
 * feedback mode for the chosen row. onInit first reads the feedback id and key from the launching
 * Intent. It then wires the list adapter, the row-click listener and the return button, and only
 * then runs the base initialisation. The id and key are held in fields and passed unchanged to
 * whichever mode a row opens. Re-entering the screen refreshes the list, and closing it clears the
 * plan position kept by the feedback manager singleton.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;

public class CldModeE5_1 extends BaseHFModeFragment {

    /**
     * Id under which btnLeft is bound; the click listener switches on the same value, so the two
     * must stay equal.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private String mFeedbackId;
    private String mFeedbackKey;
    /**
     * Row count reported by the adapter; only positions 0 to 3 have cases in getGroupData and in
     * the row click switch, so a larger value would add rows that fall through to default.
     */
    private final int LISTNUM = 4;
    private HFExpandableListWidget mList = null;

    /**
     * Created together with the fragment, so it already exists when initControls binds it to the
     * return button.
     */
    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();

    @Override
    protected String getModeName() {

        return "E4.lay";
    }

    @Override
    protected boolean onInit() {

        // Runs before the controls are wired, so the id and key are set by the time any row can be
        // clicked.
        getIntentData();
        initControls();
        return super.onInit();
    }

    /**
     * 获取意图数据
     */
    protected void getIntentData() {

        Intent intent = getIntent();
        // With no Intent both fields stay null and are passed on as null to the next mode.
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            CldLog.p("CldFeedBackParam---buslineid" + mFeedbackId);
        }
    }

    @Override
    protected boolean initControls() {

        // The lookup can yield null when the layout lacks ListError; the list then gets no adapter
        // or listener, but the return button is still bound.
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListError");
        if (mList != null) {
            mList.setAdapter(new HMIListAdapter());
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener);
        getLabel("lblTitle").setText("公交换乘方案报错");
        return true;
    }

    private void showProgress(String msgStr) {

        CldProgress.showProgress(msgStr, null);
    }

    @Override
    protected boolean initLayers() {

        return false;
    }

    @Override
    protected boolean onReEnter() {

        if (mList != null) {
            // Redraws the rows when this mode is shown again after a follow-up mode returns.
            mList.notifyDataChanged();
        }

        return super.onReEnter();
    }

    @Override
    protected boolean onClose() {

        // Resets the plan position stored in the shared feedback manager before the base close
        // runs.
        CldFeedbackMgr.getInstance().clearPlanPosition();

        return super.onClose();
    }

    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {

            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupPosition) {

            // Each group has zero children, and getChildData hands back its view untouched.
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View view) {
            HFLayerWidget layer = (HFLayerWidget) view;
            if (layer != null) {
                HFLabelWidget label = null;
                // Each position writes its text into a different named label of the same row
                // layer; for example, position 2 finds lblNothingness and sets the station-error
                // text. A label that is not found is skipped.
                switch (groupPosition) {
                    case 0:
                        // 方案不合理
                        label = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblInformation");
                        if (label != null) {
                            label.setText("方案不合理");
                        }
                        break;
                    case 1:
                        // 线路信息错误
                        label = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblLocation");
                        if (label != null) {
                            label.setText("线路信息错误");
                        }
                        break;
                    case 2:
                        // 站点信息错误
                        label = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNothingness");
                        if (label != null) {
                            label.setText("站点信息错误");
                        }
                        break;
                    case 3:
                        // 其他问题
                        label = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblOtherQuestions");
                        if (label != null) {
                            label.setText("其他问题");
                        }
                        break;
                    default:
                        break;
                }
            }
            // The incoming view is returned whether or not a label was filled, so a null view
            // comes back as null.
            return view;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {

            return view;
        }
    }

    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupPosition) {

            // Shown before the switch, so the progress indicator appears for every position,
            // including ones that open no mode.
            showProgress("正在加载中...");
            switch (groupPosition) {
                case 0:// 方案不合理选项
                    // Each call passes the target mode class, the stored id and key, a tag string
                    // that is empty for most rows, and a numeric code. Rows 0 and 3 both open
                    // CldModeE44 and differ only in tag and code.
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "E55", 45);
                    break;
                case 1:// 线路信息错误
                    CldFeedbackUtils.createIntentMode(CldModeE54.class, mFeedbackId, mFeedbackKey, "", 47);
                    break;
                case 2:// 站点信息错误
                    CldFeedbackUtils.createIntentMode(CldModeE53.class, mFeedbackId, mFeedbackKey, "", 48);
                    break;
                case 3:// 其他问题
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "", 46);
                    break;
                default:
                    break;
            }
        }
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {

            // Only the return button id is handled, and it goes back to the previous mode through
            // the modes manager.
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }
    }
}
