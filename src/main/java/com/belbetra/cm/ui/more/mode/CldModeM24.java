/*
 * Shows the route preference screen laid out in "M24.lay", which has a four-row list. Row 1
 * carries a checkbox for avoiding busy roads, stored through CldRoutePreUtil, and two mutually
 * exclusive buttons for preference codes 16 and 2. A button click first runs updateChoose, which
 * toggles the selection and logs a statistics event. Then saveRoutePlanMode derives the code to
 * store from the selection: 16, 2, or 1 when neither button is selected. Rows 2 and 3 are hidden,
 * but row 3 still binds a camera voice checkbox to CldNvSetting.
 */
package com.belbetra.cm.ui.more.mode;

import android.view.View;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.nv.setting.CldNvSetting;

public class CldModeM24 extends BaseHFModeFragment{

	
	private HFExpandableListWidget mListSetUp;
	private HMISetAdapter hmisetAdapter;
	private final int WIDGET_ID_BTN_BACK = 1;
	/**
	 * Assigned only when row 1 is filled. updateChoose and saveRoutePlanMode use these fields and
	 * are reached only from these buttons' click handlers.
	 */
	private HFButtonWidget btnChoose1;
	private HFButtonWidget btnChoose2;
	private CldModeM24 mMode;
	
	@Override
	protected String getModeName() {
		return "M24.lay";
	}

	@Override
	protected boolean onInit() {
		initParams();
		// Runs after initParams, so mMode is already set when the controls are bound.
		initControls();
		return super.onInit();
	}
	
	private void initParams(){
		mMode = this;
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
		mListSetUp.setVisible(true);
		mListSetUp.setAdapter(hmisetAdapter);
		return true;
	}

	 @Override
	    protected boolean onReEnter() {
	    	return super.onReEnter();
	    }
	
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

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
			// Rows 0 to 3; row 0 is returned as laid out.
			return 4;
		}

		public int getChildCount(int groupPosition) {
			return 0;
		}

		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			if (groupIndex == 1) {
				final HFCheckBoxWidget hfCheckBoxWidget = (HFCheckBoxWidget) layer.findWidgetByName("CheckBox1");
				// Reflects the stored avoid-busy flag before the change listener is attached, so
				// filling the row does not write the value back.
				hfCheckBoxWidget.setChecked(CldRoutePreUtil.getAvoidBusy());
				
				btnChoose1 = (HFButtonWidget) layer.findWidgetByName("btnChoose1");
				btnChoose2 = (HFButtonWidget) layer.findWidgetByName("btnChoose2");
				// The buttons are set directly from the stored value, as updateChoose toggles and
				// logs a statistics event. A stored value other than 16 or 2 (for example 1) leaves
				// both buttons unselected.
				int nPreference = CldRoutePreUtil.getPreference();
				btnChoose1.setSelected(nPreference == 16);
				btnChoose2.setSelected(nPreference == 2);
				btnChoose1.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget sender) {
						// The order matters: updateChoose changes the selection first, then
						// saveRoutePlanMode reads it. For example, if 16 is already selected, this
						// click deselects both buttons, logs the suggested-value event and stores
						// 1.
						updateChoose(16);
						saveRoutePlanMode();
					}
				});
				btnChoose2.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget sender) {
						updateChoose(2);
						saveRoutePlanMode();
					}
				});
				hfCheckBoxWidget.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					
					@Override
					public void onCheckedChanged(HFBaseWidget sender, boolean isChecked) {
						// Persists every change, but logs a statistics event only when the option
						// is switched on.
						CldRoutePreUtil.isAvoidBusy(isChecked);
						if (isChecked) {
							CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_AvoidTmcValue");
						}
					}
				});
			} else if(groupIndex==2){
				layer.setVisible(false);
			}else if (groupIndex == 3) {
				// Hidden like row 2, yet its checkbox is still set from CldNvSetting and keeps
				// writing changes back.
				layer.setVisible(false);
				final HFCheckBoxWidget CheckBox2 = (HFCheckBoxWidget)layer.findWidgetByName("CheckBox2");
				boolean isCamera = CldNvSetting.isCameraVoiceSwitch();
				CheckBox2.setChecked(isCamera);
				CheckBox2.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					
					@Override
					public void onCheckedChanged(HFBaseWidget hfbasewidget, boolean flag) {
						CldNvSetting.setCameraVoiceSwitch(flag);
					}
				});
			}
			return listItem;
		}

		public View getChildData(int groupPosition, int childPosition,
				View listItem) {
			return null;
		}
	}
	
	/**
	 * Worked example: with 2 and btnChoose2 unselected, btnChoose1 is cleared, btnChoose2 is
	 * selected and the highway event is logged. Values other than 16 and 2 change nothing.
	 */
	private void updateChoose(int nPreference){
		switch (nPreference) {
		case 16:
			if (btnChoose1.getObject().isSelected()) {// 如果已经处于选中状态
				btnChoose1.setSelected(false);
				CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_SuggesttedValue");
			} else {// 如果没选中
				btnChoose1.setSelected(true);
				CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_LeastTollValue");
			}
			btnChoose2.setSelected(false);
			break;
		case 2:
			btnChoose1.setSelected(false);
			if (btnChoose2.getObject().isSelected()) {// 如果已经处于选中状态
				btnChoose2.setSelected(false);
				CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_SuggesttedValue");
			} else {// 如果没选中
				btnChoose2.setSelected(true);
				CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_HighWayValue");
			}
			break;
		}
	}
	

	private void saveRoutePlanMode() {
		// The first check wins. The underlying object must be an android Button for these casts to
		// succeed.
		if (((Button)btnChoose1.getObject()).isSelected()) {
			CldRoutePreUtil.setPreference(16);
		} else if (((Button)btnChoose2.getObject()).isSelected()) {
			CldRoutePreUtil.setPreference(2);
		} else {
			// Neither button is selected. The stored 1 makes getGroupData show both buttons
			// unselected next time.
			CldRoutePreUtil.setPreference(1);
		}
	}
}
