/*
 * Offers a three-row feedback menu and opens the entry mode for the chosen row. onInit reads the
 * feedback id and key from the intent, then binds the return button and gives the list named
 * ListNewReport its adapter and group listener. Unlike the four-row menus, the key is passed on
 * unchanged, so the next mode receives whatever the intent carried. Rows 0, 1 and 2 open E11, E12
 * and E14 with the numbers 11, 12 and 14.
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

/**
 *  选择反馈信息类型
 */
public class CldModeE8_1 extends BaseHFModeFragment {
    private final int  WIDGET_ID_BTN_RETURN = 1;
    /**
     * Both stay null if the intent or the extra is missing, and are then forwarded as null.
     */
    private String mFeedbackKey;
    private String mFeedbackId;
    private HFExpandableListWidget mList = null;
    private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
	private String modeName = "";
    /**
     * Three rows, matching cases 0 to 2 in the click switch.
     */
    private final int LISTNUM = 3;// 列表数量
	
	@Override
	protected String getModeName() {
		return "E8.lay";
	}
	
	@Override
    protected boolean onInit() {
    	// Fills the fields before the listeners exist, so the first tap already sees them.
    	getIntentData();
        this.initControls();
        return super.onInit();
    }
	
	@Override
	protected boolean initControls() {
        HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
        this.bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener);
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
                "ListNewReport");
        // Without the named widget the mode starts with no selectable rows.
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
	
	protected class HMIListGroupClickListener implements
	HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPos) {
			// Row 2 opens E14 with 14, so 13 is never used here; other indexes do nothing.
			switch (groupPos) {
			case 0:
				CldFeedbackUtils.createIntentMode(CldModeE11.class, mFeedbackId, mFeedbackKey, "", 11);
				break;
			case 1:
				CldFeedbackUtils.createIntentMode(CldModeE12.class, mFeedbackId, mFeedbackKey, "", 12);
				break;
			case 2:
				CldFeedbackUtils.createIntentMode(CldModeE14.class, mFeedbackId, mFeedbackKey, "", 14);
				break;
			}
		}
	}
	
	protected class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            return LISTNUM;
        }
        
        public View getGroupData(int nIndex, View pConvertView) {
        	HFLayerWidget grouplayer = (HFLayerWidget)pConvertView;
        	// The view is returned as received, leaving its content to the layout.
        	return pConvertView;
        }

        @Override
        public int getChildCount(int arg0) {
            // Zero children keeps every group empty.
            return 0;
        }

        @Override
        public View getChildData(int arg0, int arg1, View arg2) {
            return arg2;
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
