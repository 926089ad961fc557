/*
 * A three-button menu where each tap first pops this menu with returnMode. The map button then
 * returns further to mode A0, the settings button opens the class CldNaviCtx resolves for "M", and
 * cancel only pops. The listener is set before the buttons are bound in initControls, which onInit
 * calls ahead of the base onInit.
 */
package com.belbetra.cm.ui.route.mode;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;

/**
 * The "more" menu of the landscape screens: back to the landscape map, or the settings.
 */
public class CldModeF35 extends BaseHFModeFragment {
	private static final int WIDGET_ID_BTN_MAP = 1;
	private static final int WIDGET_ID_BTN_SETTING = 2;
	private static final int WIDGET_ID_BTN_CANCEL = 3;

	@Override
	protected String getModeName() {
		return "F35.lay";
	}

	@Override
	protected boolean onInit() {
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
		setListener(new HFBaseWidget.HFOnWidgetClickInterface() {
			@Override
			public void onClick(HFBaseWidget sender) {
				// Popping first keeps this menu from staying on the stack beneath settings or A0.
				HFModesManager.returnMode();
				if (sender.getId() == WIDGET_ID_BTN_MAP) {
					HFModesManager.returnToMode("A0");
				} else if (sender.getId() == WIDGET_ID_BTN_SETTING) {
					HFModesManager.createMode(CldNaviCtx.getClass("M"));
				}
			}
		});
		bindControl(WIDGET_ID_BTN_MAP, "btnMap");
		bindControl(WIDGET_ID_BTN_SETTING, "btnSetting");
		bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
		return true;
	}
}
