/*
 * Shows a fixed four-row feedback-type menu and opens a feedback-entry mode for the tapped row.
 * onInit first reads the feedback id and key from the launching intent, then binds the return
 * button and gives the named list an adapter and a group-click listener. The adapter only supplies
 * a row count, so row content comes from the layout. A tap clears the key and calls
 * createIntentMode with the stored id and a number from 15 to 18 for the row.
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
 *  反馈类型选择界面
 */
public class CldModeE7 extends BaseHFModeFragment {
    private final int  WIDGET_ID_BTN_RETURN = 1;
    /**
     * Filled from the intent, then overwritten with an empty string in every click case, so
     * launched modes get an empty key.
     */
    private String mFeedbackKey;
    /**
     * Stays null if there is no intent or no such extra; it is passed as-is to every launched
     * mode.
     */
    private String mFeedbackId;
    private HFExpandableListWidget mList = null;
    private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
    private String modeName = "";
    /**
     * Must match the cases in the click switch, which handle indexes 0 to 3; a higher count would
     * add rows that do nothing.
     */
    private final int LISTNUM = 4;// 列表数量

    @Override
    protected String getModeName() {
        return "E1.lay";
    }
    
    @Override
    protected boolean onInit() {
    	// Runs before the listeners are attached, so the id is stored before any row can be
    	// tapped.
    	getIntentData();
        this.initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
        this.bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener);
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
                "ListLocation");
        // Without a widget of that name the mode still starts, but it shows no menu.
        if (mList != null) {
            mList.setAdapter(mAdapter);
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        return true;
    }
    
	private void getIntentData() {
		Intent intent = getIntent();
		if(intent != null){
			mFeedbackKey = intent.getStringExtra("tag_feedback_key");
			mFeedbackId = intent.getStringExtra("tag_feedback_id");
		}
	}

	@Override
    protected boolean initLayers() {
        return false;
    }
        
    @Override
    protected boolean onReEnter() {
        // Makes the list ask the adapter for its rows again when this mode comes back to the
        // front.
        if (mList != null) {
            mList.notifyDataChanged();
        }
        return super.onReEnter();
    }

    protected class HMIListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
                int index) {
            // Index 0 to 3 each picks a target class and a number; any other index does nothing.
            switch (index) {
                case 0:
                	mFeedbackKey = "";
                	CldFeedbackUtils.createIntentMode(CldModeE11.class, mFeedbackId, mFeedbackKey, "", 15);
                    break;
                case 1:
                	mFeedbackKey = "";
                	CldFeedbackUtils.createIntentMode(CldModeE12.class, mFeedbackId, mFeedbackKey, "", 16);
                    break;
                case 2:
                	mFeedbackKey = "";
                	CldFeedbackUtils.createIntentMode(CldModeE13.class, mFeedbackId, mFeedbackKey, "", 17);
                    break;
                case 3:
                	mFeedbackKey = "";
                	// 项目类型 2 使用 Y33 界面
                	if (CldNvBaseEnv.getProjectType() == 2) {
                		CldFeedbackUtils.createIntentMode(CldModeY33.class, mFeedbackId, mFeedbackKey, "", 18);
                	} else {
                		CldFeedbackUtils.createIntentMode(CldModeE14.class, mFeedbackId, mFeedbackKey, "", 18);
                	}
                    break;
            }
        }
    }

    protected class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
    	@Override
        public int getGroupCount() {
            return LISTNUM;
        }
    	
    	@Override
        public View getGroupData(int index, View groupView) {
            HFLayerWidget grouplayer = (HFLayerWidget) groupView;
            // The view goes back unchanged, so each row shows what the layout already holds.
            return groupView;
        }
    	
        @Override
        public int getChildCount(int groupPosition) {
            // Zero children keeps every group empty.
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int index, View childView) {
            return childView;
        }
        
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    HFModesManager.returnMode();
                    break;
            }
        }
    }
}
