/*
 * Shows a four-row menu of error categories, and tapping a row opens one of four follow-up modes
 * with a type code from 19 to 22. The feedback id and key from the launching intent are passed on
 * unchanged. Intent data is read in onInit before the list and back button are bound. When the
 * mode is entered again, onReEnter makes the list redraw its rows. The adapter returns each layout
 * row as it is, so all row content comes from the layout.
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

public class CldModeE4 extends BaseHFModeFragment {

    protected final int WIDGET_ID_BTN_RETURN = 1;
	protected final int LISTNUM = 4;
	
    protected HFExpandableListWidget mList = null;

	protected String mFeedbackKey;
	private String mFeedbackId;
    
	protected HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
	
	@Override
	protected String getModeName(){
		return "E4.lay";
	}
	
	@Override
	protected boolean onInit() {
		getIntentData();
        initControls();
		return super.onInit();
	}
	protected void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras leave these fields null, and the nulls are forwarded as they are to
			// the next mode.
			mFeedbackKey = intent.getStringExtra("tag_feedback_key");
			mFeedbackId = intent.getStringExtra("tag_feedback_id");
		}
	}
	@Override
    protected boolean initControls() {
		// If the layout has no "ListError" widget, no adapter or click listener is attached and
		// tapping the rows does nothing.
		mList = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this, "ListError");
		if(mList != null){
			mList.setAdapter(new HMIListAdapter());
			mList.setOnGroupClickListener(new HMIListGroupClickListener());
		}
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener);

        return true;
    }
	@Override
	protected boolean initLayers() {
		return false;
	}
	@Override
    protected boolean onReEnter() {
        if(mList != null){
            mList.notifyDataChanged();
        }
        return super.onReEnter();
    }
	protected class HMIListAdapter  implements HFExpandableListWidget.HFExpandableAdapterWidget{

		@Override
		public int getGroupCount() {
			// Four groups, one for each case handled in HMIListGroupClickListener.
			return LISTNUM;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			final HFLayerWidget lay = (HFLayerWidget)listItem;
			return listItem;
			
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}
		
	}

	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{


		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupIndex) {
			// The row index picks the next mode and its type code, for example row 2 opens
			// CldModeE43 with code 21.
			switch(groupIndex){
			case 0:
				CldFeedbackUtils.createIntentMode(CldModeE41.class, mFeedbackId, mFeedbackKey, "",  19);
				break;
			case 1:
				CldFeedbackUtils.createIntentMode(CldModeE42.class, mFeedbackId, mFeedbackKey, "",  20);
				break;
			case 2:
				CldFeedbackUtils.createIntentMode(CldModeE43.class, mFeedbackId, mFeedbackKey, "",  21);
				break;
			case 3:
				CldFeedbackUtils.createIntentMode(CldModeE44.class, mFeedbackId, mFeedbackKey, "",  22);
				break;
			default:
				break;
			}
		
			
		}
		
	} 
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_RETURN:
				// The back button returns to the previous mode.
				HFModesManager.returnMode();
			    break;
			default:
				break;
			}
		}
		
	}
}
