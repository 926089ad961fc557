/*
 * Shows a five-row list of station error categories and opens a follow-up feedback mode for the
 * chosen row. It reuses the list field and click listener inherited from CldModeE4 but supplies
 * its own layout, adapter, row listener and intent reading. onInit reads the feedback id and key
 * from the Intent, wires the controls, then runs the parent's initialisation.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;

/**
 * 站点报错模式图E6
 */
public class CldModeE6 extends CldModeE4 {

    /**
     * Filled by the overridden getIntentData; the nested row click handler resolves mFeedbackId
     * and mFeedbackKey to these fields of this class.
     */
    private String mFeedbackId;
    private String mFeedbackKey;
    /**
     * Five rows, matching cases 0 to 4 in the row click switch.
     */
    private final int LISTNUM = 5;

    @Override
    protected String getModeName() {

        return "E6.lay";
    }

    @Override
    protected boolean onInit() {

        getIntentData();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {

        // Uses the layout's lstErro list; if it is not found, only the return button gets bound.
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstErro");
        if (mList != null) {
            mList.setAdapter(new HMIListAdapter());
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        // 1: return button id
        bindControl(1, "btnLeft", mListener);
        getLabel("lblTitle").setText("站点报错");
        return true;
    }

    @Override
    protected void getIntentData() {

        Intent intent = getIntent();
        // Without an Intent the id and key remain null and are passed on as null.
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
        }
    }

    @Override
    protected boolean onReEnter() {

        // Refreshes the rows when this mode is shown again.
        if (mList != null) {
            mList.notifyDataChanged();
        }
        return super.onReEnter();
    }

    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {

            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupPosition) {

            // No group has children, so rows do not expand.
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View view) {
            HFLayerWidget layer = (HFLayerWidget) view;
            // No text is set here, so each row shows whatever the E6 layout already holds.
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

            // No progress indicator is shown before a mode opens. Rows 0, 3 and 4 all open
            // CldModeE44 and are told apart only by tag and code; for example, row 3 sends tag E64
            // with code 26.
            switch (groupPosition) {
                case 0:
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId,
                            mFeedbackKey, "E62", 23);
                    break;
                case 1:
                    CldFeedbackUtils.createIntentMode(CldModeE61.class, mFeedbackId,
                            mFeedbackKey, "", 24);
                    break;
                case 2:
                    CldFeedbackUtils.createIntentMode(CldModeE31.class, mFeedbackId,
                            mFeedbackKey, "E63", 25);
                    break;
                case 3:
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId,
                            mFeedbackKey, "E64", 26);
                    break;
                case 4:
                    CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId,
                            mFeedbackKey, "", 27);
                    break;
                default:
                    break;
            }
        }
    }

}
