/*
 * Shows a fixed four-entry menu that forwards feedback data to a chosen follow-up screen. At init,
 * `getIntentData` reads the feedback key and id from the intent, and `initControls` binds the
 * return button. It also attaches the adapter and the group-click listener to the list
 * "ListLocation". A tapped entry opens another mode through `CldFeedbackUtils.createIntentMode`,
 * passing the id, the key (empty for entry 2) and a number from 7 to 10. The fourth entry's target
 * depends on the project type.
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
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.nv.env.CldNvBaseEnv;

/**
 * Name：CldModeE1
 */
public class CldModeE1 extends BaseHFModeFragment {
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_RIGHT = 2;
    private HFExpandableListWidget mList = null;
    private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
    /**
     * The group count returned by the adapter; it matches positions 0 to 3 handled by the
     * group-click listener.
     */
    private final int LISTNUM = 4;
    private String mFeedbackKey;
    private String mFeedbackId;

    @Override
    protected String getModeName() {
        return "E1.lay";
    }

    @Override
    protected boolean onInit() {
        // The intent is read before the controls are bound, so the key and id are set before any
        // entry can be tapped.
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


        // With no "ListLocation" widget, no adapter or listener is set and the menu cannot open
        // anything.
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListLocation");
        if (mList != null) {
            mList.setAdapter(mAdapter);
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        return true;
    }

    /**
     * A null intent or a missing extra leaves the key or id null, and that null is passed on as
     * is.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
        }
    }

    @Override
    protected boolean onUpdate() {

        return super.onUpdate();
    }

    @Override
    protected boolean onReEnter() {
        // Redraws the list when the user returns to this mode from a follow-up screen.
        if (mList != null) {
            mList.notifyDataChanged();
            mList.expandGroup(-1);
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
     * Each group row is returned exactly as the layout supplied it, and no group has children, so
     * the list shows four fixed rows.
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

        /**
         * Maps the tapped row position to a target mode and a number: row 0 gets 7, row 1 gets 8,
         * row 2 gets 9 and row 3 gets 10.
         */
        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget widget, int position) {

            switch (position) {
            case 0: {
                CldFeedbackUtils.createIntentMode(CldModeE11.class, mFeedbackId, mFeedbackKey, "",
                        7);
                break;
            }

            case 1:
                CldFeedbackUtils.createIntentMode(CldModeE12.class, mFeedbackId, mFeedbackKey, "",
                        8);
                break;

            case 2:
                // Unlike the other rows, this one passes an empty string in place of the feedback
                // key.
                CldFeedbackUtils.createIntentMode(CldModeE13.class, mFeedbackId, "", "",
                        9);
                break;
            case 3:
                // Project type 1 opens `CldModeE14` and type 2 opens `CldModeY33`; any other type
                // leaves the tap with no effect.
                if (CldNvBaseEnv.getProjectType() == 1) {
                    CldFeedbackUtils.createIntentMode(CldModeE14.class, mFeedbackId, mFeedbackKey,
                            "", 10);
                } else if (CldNvBaseEnv.getProjectType() == 2) {
                    CldFeedbackUtils.createIntentMode(CldModeY33.class, mFeedbackId, mFeedbackKey,
                            "", 10);
                }
                break;
            default:
                break;
            }

        }

    }

}
