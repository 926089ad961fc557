/*
 * Shows a truck route-preference panel with a busy-traffic check box (CheckBox1), a limit-drive
 * check box (CheckBox2), two route choice buttons that clear each other, a weight-planning toggle
 * and labels with the truck's height, width and weight. onInit reads the intent extras, binds one
 * of two widget sets, lays out the layers, then fills the widgets from CldRoutePreUtil and
 * CldTruckLibUtil. While the panel is open, choices are staged in CldTruckLibUtil's static flags.
 * Confirm writes them to CldRoutePreUtil, saves the truck values and returns to the previous mode;
 * cancel, imgAshes and the back key clear the truck parameters and return without saving.
 */
package com.belbetra.hy.ui.route.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.truck.CldTruckLibUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPWidgetEvent;

public class CldModeF3H extends BaseHFModeFragment {

	/**
	 * Widget ids shared by both layouts bound in initControls, so HMIONCtrlClickListener can
	 * switch on them whichever named widgets were bound.
	 */
	private final int WIDGET_ID_BTN_CANCEL = 1;
	private final int WIDGET_ID_BTN_CONFIRM = 2;
	private final int WIDGET_ID_CHECKBOX = 3;
	private final int WIDGET_ID_CHECKBOX2 = 4;
	private final int WIDGET_ID_LAYER_TOOLBAR = 5;
	private final int WIDGET_ID_IMG_ASHES = 6;
	private final int WIDGET_ID_BTN_CHOOSE1 = 7;
	private final int WIDGET_ID_BTN_CHOOSE2 = 8;
	private final int WIDGET_ID_BTN_HEIGHT = 9;
	private final int WIDGET_ID_BTN_BREADTH = 10;
	private final int WIDGET_ID_BTN_WEIGHT = 11;
	private final int WIDGET_ID_IMG_CHOOSE3 = 12;
	/**
	 * Extra key under which the click listener puts the parameter kind: "height", "width" or
	 * "weight".
	 */
	public static final String KEY_Y1_TRUCKPARAM = "KEY_Y1_TRUCKPARAM";

	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	private HFCheckBoxWidget mCheckWidget1;
	private HFCheckBoxWidget mCheckWidget2;

	private boolean isPortrait = true;
	private HFLayerWidget layPreferences1;
	private HFLayerWidget layPreferences2;
	private HFLayerWidget layPreferences21;

	private HFButtonWidget btnTraffic;

	private boolean isBusy = false;
	/**
	 * Route preference as read in onInit (1, 2 or 16, matching updateChoose and the confirm
	 * handler); confirm compares the saved preference against it to decide on a refresh.
	 */
	private int mRoutePlanMode = 1;
	private HFButtonWidget mChoose1;
	private HFButtonWidget mChoose2;
	private HFButtonWidget mChoose3;
	private HFLabelWidget lblHeight1;
	private HFLabelWidget lblBreadth1;
	private HFLabelWidget lblWeight1;
	/**
	 * Taken from the isHaveLimit extra, default true; picks which widget names initControls binds
	 * and which layer initLayers shows.
	 */
	private boolean ishaveLimit = true;
	private Intent intent;
	/**
	 * Captured when the instance is created, before any edit, and compared with the saved values
	 * on confirm.
	 */
	private boolean isLimit = CldRoutePreUtil.getLiMitDrive();
	private boolean issetWeight = CldRoutePreUtil.getWeight_PlanRoute();
	/**
	 * Static, so these hold the truck values from class loading until onInit refreshes them for
	 * type "1"; confirm compares the saved values against them.
	 */
	private static String isHeight = CldTruckLibUtil.getTruckHeight();
	private static String isWidth = CldTruckLibUtil.getTruckWidth();
	private static String isWeight = CldTruckLibUtil.getTruckWeight();
	/**
	 * Intent extra "type": "1" snapshots the truck values on init, and "2" restores the staged
	 * flags on resume.
	 */
	private String type = "";

	@Override
	protected String getModeName() {
		return "F3.lay";
	}

	@Override
	protected boolean onInit() {
		// Extras must be read first because initControls and initLayers branch on ishaveLimit.
		intent = getIntent();
		if (intent != null) {
			ishaveLimit = intent.getBooleanExtra("isHaveLimit", true);
			type = intent.getStringExtra("type");
		}

		if (!TextUtils.isEmpty(type) && type.equals("1")) {
			isHeight = CldTruckLibUtil.getTruckHeight();
			isWidth = CldTruckLibUtil.getTruckWidth();
			isWeight = CldTruckLibUtil.getTruckWeight();
			// Also stores the starting values in CldTruckLibUtil's old_ fields, which are shared
			// outside this mode.
			CldTruckLibUtil.old_trukhigh = isHeight;
			CldTruckLibUtil.old_trukwidth = isWidth;
			CldTruckLibUtil.old_trukweight = isWeight;
		}

		isBusy = CldRoutePreUtil.getAvoidBusy();
		mRoutePlanMode = CldRoutePreUtil.getPreference();
		isPortrait = CldModeUtils.isPortraitScreen();
		// Order matters: initLayers reads btnTraffic's bound, and initData and updateChoose use
		// widgets that initControls looks up.
		initControls();
		initLayers();
		initData();

		// Replays the stored preference as if its button had been clicked; if the button starts
		// unselected, 16 selects mChoose1 and sets islessway, 2 selects mChoose2 and sets
		// ishighway, and 1 clears both flags.
		int select = CldRoutePreUtil.getPreference();
		updateChoose(select);

		return super.onInit();
	}

	private void initData() {
		boolean isAvoid = CldRoutePreUtil.getAvoidBusy();

		if (isAvoid) {
			mCheckWidget1.setChecked(true);
		} else {
			mCheckWidget1.setChecked(false);
		}

		if (isLimit) {
			mCheckWidget2.setChecked(true);
		} else {
			mCheckWidget2.setChecked(false);
		}
		// Each label shows the stored truck value, or a placeholder text when that value is empty;
		// confirm later parses these labels, so they are the source of the saved values.
		if (TextUtils.isEmpty(CldTruckLibUtil.getTruckHeight())) {
			lblHeight1.setText("未选择");
		} else {
			lblHeight1.setText(CldTruckLibUtil.getTruckHeight());
		}
		if (TextUtils.isEmpty(CldTruckLibUtil.getTruckWidth())) {
			lblBreadth1.setText("未选择");
		} else {
			lblBreadth1.setText(CldTruckLibUtil.getTruckWidth());
		}
		if (TextUtils.isEmpty(CldTruckLibUtil.getTruckWeight())) {
			lblWeight1.setText("未选择");
		} else {
			lblWeight1.setText(CldTruckLibUtil.getTruckWeight());
		}
		((Button) mChoose3.getObject()).setSelected(CldRoutePreUtil.getWeight_PlanRoute());
		// Seeds the staged weight flag that onResume copies back onto mChoose3 when type is "2".
		if ("1".equals(type)) {
			CldTruckLibUtil.isWeight_PlanRoute = CldRoutePreUtil.getWeight_PlanRoute();
		}

	}

	@Override
	protected boolean initControls() {

		mCheckWidget1 = (HFCheckBoxWidget) CldModeUtils.initControl(WIDGET_ID_CHECKBOX, this, "CheckBox1",
				mClickListener, true, true);
		mCheckWidget2 = (HFCheckBoxWidget) CldModeUtils.initControl(WIDGET_ID_CHECKBOX2, this, "CheckBox2",
				mClickListener, true, true);
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener);
		bindControl(WIDGET_ID_BTN_CHOOSE1, "btnChoose1", mClickListener);
		bindControl(WIDGET_ID_BTN_CHOOSE2, "btnChoose2", mClickListener);
		// Both branches bind the same ids to different widget names, and look up the labels by
		// name the same way, so the rest of the class works with either layout.
		if (ishaveLimit) {
			bindControl(WIDGET_ID_IMG_CHOOSE3, "btnProject", mClickListener);
			bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mClickListener);
			bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm", mClickListener);
			bindControl(WIDGET_ID_BTN_HEIGHT, "btnHeight", mClickListener);
			bindControl(WIDGET_ID_BTN_BREADTH, "btnBreadth", mClickListener);
			bindControl(WIDGET_ID_BTN_WEIGHT, "btnWeight", mClickListener);
			lblHeight1 = getLabel("lblHeight1");
			lblBreadth1 = getLabel("lblBreadth1");
			lblWeight1 = getLabel("lblWeight1");

		} else {
			bindControl(WIDGET_ID_BTN_HEIGHT, "btnHeight1", mClickListener);
			bindControl(WIDGET_ID_BTN_BREADTH, "btnBreadth1", mClickListener);
			bindControl(WIDGET_ID_BTN_WEIGHT, "btnWeight1", mClickListener);
			bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel2", mClickListener);
			bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm1", mClickListener);
			bindControl(WIDGET_ID_IMG_CHOOSE3, "btnProject1", mClickListener);
			lblHeight1 = getLabel("lblHeight2");
			lblBreadth1 = getLabel("lblBreadth3");
			lblWeight1 = getLabel("lblWeight3");

		}
		mChoose1 = getButton(WIDGET_ID_BTN_CHOOSE1);
		mChoose2 = getButton(WIDGET_ID_BTN_CHOOSE2);
		mChoose3 = getButton(WIDGET_ID_IMG_CHOOSE3);
		btnTraffic = getButton("btnTraffic");
		mCheckWidget1.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
			@Override
			public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {
				// The shared flag set here is what onResume copies back into this checkbox for
				// type "2".
				CldTruckLibUtil.isAvoidBusy = isChecked;
				// Avoiding traffic needs a network connection
				if (!CldNaviUtil.isNetConnected()) {
					mCheckWidget1.setChecked(false);
				}
				if (isChecked) {
					CldLog.d("Statistics", "onEvent");
					CldNvStatistics.onEvent("eRouteCondition_Event",
							"eRouteCondtion_AvoidTmcValue");
				}
			}
		});
		mCheckWidget2.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
			@Override
			public void onCheckedChanged(HFBaseWidget widget, boolean isChecked) {

			}
		});
		return true;
	}

	@Override
	protected boolean initLayers() {
		layPreferences1 = getLayer("layPreferences1");
		layPreferences2 = getLayer("layPreferences2");
		layPreferences21 = getLayer("layPreferences21");
		// Without limits the alternate layer is shown and layPreferences1 is pushed down by
		// btnTraffic's height; for example, a top of 100 with a 60-high btnTraffic becomes 160.
		if (!ishaveLimit) {
			layPreferences1.setVisibility(View.VISIBLE);
			layPreferences2.setVisibility(View.GONE);
			layPreferences21.setVisibility(View.VISIBLE);
			HFWidgetBound layPreferences1_bound = layPreferences1.getBound();
			layPreferences1_bound.setTop(layPreferences1_bound.getTop() + btnTraffic.getBound().getHeight());
			layPreferences1.setBound(layPreferences1_bound);

		} else {
			layPreferences1.setVisibility(View.VISIBLE);
			layPreferences2.setVisibility(View.VISIBLE);
			layPreferences21.setVisibility(View.GONE);
		}

		return false;
	}

	/**
	 * Treats a preference value like a button click: 16 and 2 toggle their own button and deselect
	 * the other, and 1 only resets the shared flags. Each toggle also logs a statistics event.
	 */
	private void updateChoose(int type) {
		switch (type) {
		case 1:
			CldTruckLibUtil.islessway = false;
			CldTruckLibUtil.ishighway = false;
			break;
		case 16:
			if (mChoose1.getObject().isSelected()) {
				CldTruckLibUtil.islessway = false;
				mChoose1.setSelected(false);
				CldNvStatistics.onEvent("eRouteCondition_Event",
						"eRouteCondtion_SuggesttedValue");
			} else {
				CldTruckLibUtil.islessway = true;
				mChoose1.setSelected(true);
				CldNvStatistics.onEvent("eRouteCondition_Event",
						"eRouteCondtion_LeastTollValue");
			}
			mChoose2.setSelected(false);
			CldTruckLibUtil.ishighway = false;
			break;
		case 2:
			CldTruckLibUtil.ishighway = false;
			mChoose1.setSelected(false);
			CldTruckLibUtil.islessway = false;
			if (mChoose2.getObject().isSelected()) {
				mChoose2.setSelected(false);
				CldNvStatistics.onEvent("eRouteCondition_Event",
						"eRouteCondtion_SuggesttedValue");
			} else {
				CldTruckLibUtil.ishighway = true;
				mChoose2.setSelected(true);
				CldNvStatistics.onEvent("eRouteCondition_Event",
						"eRouteCondtion_HighWayValue");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Re-applies the flags staged in CldTruckLibUtil, so a type "2" panel shows the choices
		// made before it resumed.
		if ("2".equals(type)) {
			mChoose3.setSelected(CldTruckLibUtil.isWeight_PlanRoute);
			mChoose1.setSelected(CldTruckLibUtil.islessway);
			mChoose2.setSelected(CldTruckLibUtil.ishighway);
			mCheckWidget1.setChecked(CldTruckLibUtil.isAvoidBusy);

		}

		super.onResume();
	}
	/**
	 * Flips the weight-planning button and mirrors its new state into the shared flag; nothing is
	 * persisted until confirm.
	 */
	private void updatePlanRoute(){
		if (((Button) mChoose3.getObject()).isSelected()) {
			mChoose3.setSelected(false);
			CldTruckLibUtil.isWeight_PlanRoute = false;
		} else {
			CldTruckLibUtil.isWeight_PlanRoute = true;
			mChoose3.setSelected(true);
		}	
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// Only a back key event with these type and subtype values is consumed, and it discards
		// like cancel; anything else returns false.
		if (event.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == 2) {
				CldTruckLibUtil.clearTruckParam();
				HFModesManager.returnMode();
				return true;
			}
		}

		return false;
	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			Intent intent = new Intent();
			float height;
			float width;
			float weight;
			switch (widget.getId()) {
			case WIDGET_ID_BTN_CANCEL:
			case WIDGET_ID_IMG_ASHES:
				CldTruckLibUtil.clearTruckParam();
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_HEIGHT:
				intent.putExtra(KEY_Y1_TRUCKPARAM, "height");
				break;
			case WIDGET_ID_BTN_BREADTH:
				intent.putExtra(KEY_Y1_TRUCKPARAM, "width");
				break;
			case WIDGET_ID_BTN_WEIGHT:
				intent.putExtra(KEY_Y1_TRUCKPARAM, "weight");
				break;
			case WIDGET_ID_BTN_CONFIRM:
				// Maps the buttons to the stored preference: mChoose1 gives 16, otherwise mChoose2
				// gives 2, otherwise 1. For example, with neither selected, 1 is saved.
				if (((Button) mChoose1.getObject()).isSelected()) {
					CldRoutePreUtil.setPreference(16);
				} else if (((Button) mChoose2.getObject()).isSelected()) {
					CldRoutePreUtil.setPreference(2);
				} else {
					CldRoutePreUtil.setPreference(1);
				}
				if (((Button) mChoose3.getObject()).isSelected()) {
					CldRoutePreUtil.isSetWeight_PlanRoute(true);
				} else {
					CldRoutePreUtil.isSetWeight_PlanRoute(false);
				}
				CldRoutePreUtil.isAvoidBusy(mCheckWidget1.getChecked());
				CldRoutePreUtil.isLimitDrive(mCheckWidget2.getChecked());

				// Parses whatever text the labels hold, including the placeholder, through
				// CldNumber.parseFloat.
				height = CldNumber.parseFloat(lblHeight1.getText().toString());
				width = CldNumber.parseFloat(lblBreadth1.getText().toString());
				weight = CldNumber.parseFloat(lblWeight1.getText().toString());
				CldTruckLibUtil.saveTruckParam(height, width, weight);
				CldSetting.put("KEY_Y1_TRUCKPARAM_HASSET", true);
				// returnMode runs before the change check, so the refresh message goes to the mode
				// that is current after returning.
				HFModesManager.returnMode();

				// Notify the current mode only when some setting has changed
				if ((mCheckWidget1.getChecked() != isBusy) || isLimit != CldRoutePreUtil.getLiMitDrive()
						|| mRoutePlanMode != CldRoutePreUtil.getPreference()
						|| (issetWeight != CldRoutePreUtil.getWeight_PlanRoute())
						|| (!CldTruckLibUtil.getTruckHeight().equals(isHeight))
						|| (!CldTruckLibUtil.getTruckWidth().equals(isWidth))
						|| (!CldTruckLibUtil.getTruckWeight().equals(isWeight))) {

					// The saved values, read back from CldRoutePreUtil and CldTruckLibUtil, are
					// compared with the snapshots from init and construction; toggling only weight
					// planning, for example, is enough to send the refresh.
					HFModesManager.getCurrentMode().sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_NEED_REFRESH);
				}

				break;
			// The route choice buttons and the weight toggle change only the staged state; the
			// confirm branch saves it.
			case WIDGET_ID_BTN_CHOOSE1:
				updateChoose(16);
				break;
			case WIDGET_ID_BTN_CHOOSE2:
				updateChoose(2);
				break;
			case WIDGET_ID_IMG_CHOOSE3:
				updatePlanRoute();
				break;
			default:
				break;
			}
		}
	}
}
