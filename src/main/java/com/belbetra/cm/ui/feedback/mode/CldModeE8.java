/*
 * Presents a four-row list of feedback categories and starts the entry mode that matches the
 * selected row. The feedback id and key are taken from the intent in onInit, before the return
 * button and the list's adapter and group listener are bound. The adapter reports only a row
 * count, so what each row shows comes from the layout. Choosing a row empties the key and calls
 * createIntentMode with the kept id and a row number from 11 to 14, and re-entering the mode
 * refreshes the list.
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
 *  选择反馈信息类型
 */
public class CldModeE8 extends BaseHFModeFragment {
    private final int  WIDGET_ID_BTN_RETURN = 1;
    /**
     * Cleared to an empty string in every row case before the launch, so the intent's key is not
     * forwarded.
     */
    private String mFeedbackKey;
    /**
     * Null when the intent or its extra is absent; it is forwarded unchanged on every row tap.
     */
    private String mFeedbackId;
    private HFExpandableListWidget mList = null;
    private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
	private String modeName = "";
    /**
     * Ties to the four cases, 0 to 3, in the group-click switch.
     */
    private final int LISTNUM = 4;// 列表数量

    @Override
    protected String getModeName() {
        return "E1.lay";
    }
    
    @Override
    protected boolean onInit() {
    	// Has to run before initControls so that the id exists before a row can be clicked.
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
        // If the named list is not in the layout, no adapter or listener is set and no rows
        // appear.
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
        // Refreshes the rows whenever the mode is shown again.
        if (mList != null) {
            mList.notifyDataChanged();
        }
        return super.onReEnter();
    }

    protected class HMIListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
                int groupPos) {
            // Rows 0 to 3 map to numbers 11 to 14; an index outside that range falls through with
            // no action.
            switch (groupPos) {
                case 0:
                	mFeedbackKey = "";
                	CldFeedbackUtils.createIntentMode(CldModeE11.class, mFeedbackId, mFeedbackKey, "", 11);
                    break;
                case 1:
                	mFeedbackKey = "";
                	CldFeedbackUtils.createIntentMode(CldModeE12.class, mFeedbackId, mFeedbackKey, "", 12);
                	break;
                case 2:
                	mFeedbackKey = "";
                	CldFeedbackUtils.createIntentMode(CldModeE13.class, mFeedbackId, mFeedbackKey, "", 13);
                	break;
                case 3:
                	mFeedbackKey = "";
                	// 项目类型 2 使用 Y33 界面
                	if (CldNvBaseEnv.getProjectType() == 2) {
                		CldFeedbackUtils.createIntentMode(CldModeY33.class, mFeedbackId, mFeedbackKey, "", 14);
                	} else {
                		CldFeedbackUtils.createIntentMode(CldModeE14.class, mFeedbackId, mFeedbackKey, "", 14);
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
        
        public View getGroupData(int nIndex, View pConvertView) {
        	HFLayerWidget grouplayer = (HFLayerWidget)pConvertView;
        	// Returns the given view untouched; row content is whatever the layout supplies.
        	return pConvertView;
        }

        @Override
        public int getChildCount(int arg0) {
            // No child rows, so groups never expand.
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
