/*
 * Shows a four-entry menu for reporting errors in a planned route. It reads the feedback key and a
 * road id from the intent and binds the return button and the list "ListErro". It also sets the
 * title text. Each tapped entry shows a loading progress. It then opens a follow-up mode with the
 * id, the key, a code string from "E101" to "E104" and a type number. The type number is chosen by
 * whether the id equals "car".
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.nv.env.CldNvBaseEnv;

public class CldModeE10 extends BaseHFModeFragment {
    private final int WIDGET_ID_BTN_RETURN = 1;
    private HFExpandableListWidget mList = null;
    private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
    /**
     * The adapter's group count, covering the positions 0 to 3 handled by the group-click
     * listener.
     */
    private final int LISTNUM = 4;
    private String mFeedbackKey;
    private String mFeedbackId;
    private String modeName = "";

    @Override
    protected String getModeName() {
        return "E10.lay";
    }

    @Override
    protected boolean onInit() {
        getIntentData();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener);
        // With no "ListErro" widget, no adapter or listener is set, so no entry can be tapped.
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListErro");
        if (mList != null) {
            mList.setAdapter(mAdapter);
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        // The title is set in code, and `getLabel`'s result is used without a check, so the layout
        // must contain "lblTitle".
        getLabel("lblTitle").setText("规划线路报错");
        return true;
    }

    /**
     * The id comes from the "tag_feedback_roadid" extra, not "tag_feedback_id". A null intent
     * leaves both fields null, and a null id then takes the non-"car" branch below.
     */
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_roadid");
        }
    }

    private void showProgress(String msgStr) {
        CldProgress.showProgress(msgStr, null);
    }

    @Override
    protected boolean onReEnter() {
        // Redraws the list when the user comes back from a follow-up screen.
        if (mList != null) {
            mList.notifyDataChanged();

        }
        return super.onReEnter();
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            int id = widget.getId();
            switch (id) {
                case WIDGET_ID_BTN_RETURN:
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Group rows are returned exactly as the layout supplied them, with no children.
     */
    protected class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public View getGroupData(int groupPosition, View ftlitem) {
            HFLayerWidget convertView = (HFLayerWidget) ftlitem;

            return ftlitem;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View ftlitem) {

            return ftlitem;
        }

    }

    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget widget, int position) {
            // The progress is shown before the switch, so it appears for every tapped position.
            showProgress("正在加载中...");
            switch (position) {
                case 0:
                    int fbType;
                    // The "car" id picks 35 to 38 for rows 0 to 3, and any other id picks 49 to
                    // 52. Example: row 1 with id "car" sends 36, while another id sends 50.
                    if ("car".equals(mFeedbackId)) {
                        fbType = 35;
                    } else {
                        fbType = 49;
                    }
                    CldFeedbackUtils.createIntentMode(CldModeE42.class, mFeedbackId, mFeedbackKey, "E101", fbType);

                    break;

                case 1:

                    if ("car".equals(mFeedbackId)) {
                        fbType = 36;
                    } else {
                        fbType = 50;
                    }
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "E102", fbType);

                    break;

                case 2:

                    if ("car".equals(mFeedbackId)) {
                        fbType = 37;
                    } else {
                        fbType = 51;
                    }

                    // Project type 2 sends row 2 to `CldModeY31`; every other type uses
                    // `CldModeE44`, like rows 1 and 3.
                    if (CldNvBaseEnv.getProjectType() == 2) {
                        CldFeedbackUtils.createIntentMode(CldModeY31.class, mFeedbackId, mFeedbackKey, "E103", fbType);
                    } else {
                        CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "E103", fbType);
                    }
                    break;

                case 3:
                    if ("car".equals(mFeedbackId)) {
                        fbType = 38;
                    } else {
                        fbType = 52;
                    }
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "E104", fbType);

                    break;
                default:
                    break;
            }

        }

    }
}
