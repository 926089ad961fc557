/*
 * Shows the screen laid out in "M23.lay", which has a back button and a three-row list. onInit
 * runs initControls, which binds the button, creates the adapter and attaches it to "ListSetUp".
 * Only row 0 is filled: its checkbox reads and writes the CldSetting key "w_is_checked", with a
 * default of true. CldModeM2 uses the same key for its row 2, so both screens show the same state.
 */
package com.belbetra.cm.ui.more.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.setting.CldSetting;

public class CldModeM23 extends BaseHFModeFragment {

	private HFExpandableListWidget mListSetUp;
	private HMISetAdapter hmisetAdapter;
	/**
	 * Id bound to "btnLeft"; HMIOnCtrlClickListener compares it with sender.getId().
	 */
	private final int WIDGET_ID_BTN_BACK = 1;		

	@Override
	protected String getModeName() {
		return "M23.lay";
	}

	@Override
	protected boolean onInit() {
		initParams();
		initControls();
		return super.onInit();
	}
	
	private void initParams(){
		
	}
	
	@Override
	protected boolean initLayers() {
		return false;
	}
	
	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener mListener= new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK,"btnLeft", mListener);//返回按钮
		hmisetAdapter = new HMISetAdapter();
		mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
		// The lookup result is used without a null check, so the layout must contain a widget
		// named "ListSetUp".
		mListSetUp.setAdapter(hmisetAdapter);
		return true;
	}

	 @Override
	    protected boolean onReEnter() {
	    	return super.onReEnter();
	    }

	
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			int id = sender.getId();
			switch (id) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}
	public class HMISetAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {

		public int getGroupCount() {
			// Rows 1 and 2 are returned as laid out, without any settings bound to them.
			return 3;
		}

		public int getChildCount(int groupPosition) {
			return 0;
		}

		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			if (groupIndex == 0) {
				final HFCheckBoxWidget CheckBox1 = (HFCheckBoxWidget)layer.findWidgetByName("CheckBox1");
				// Defaults to true when the key has never been stored.
				if(CldSetting.getBoolean("w_is_checked", true)){
					CheckBox1.setChecked(true);
				}else{
					CheckBox1.setChecked(false);
				}
				// Stores each change right away; no other widget on this screen depends on it.
				CheckBox1.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					
					@Override
					public void onCheckedChanged(HFBaseWidget sender, boolean checked) {
						CheckBox1.setChecked(checked);
						CldSetting.put("w_is_checked", checked);
					}
				});
			} 
			return listItem;
		}

		public View getChildData(int groupPosition, int childPosition,
				View listItem) {

			// Never requested, since getChildCount returns 0 for every row.
			return null;
		}

	}
	

	
}
