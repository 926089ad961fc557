/*
 * Shows a three-button prompt whose title depends on the FromMode extra: "Company" picks the
 * company tip, and any other value or no extra picks the home-address tip. Each button first
 * closes this prompt with returnMode. Search then opens the landscape search CldModeS1_H, location
 * calls CldPoiSearchUtil.getMyLocation, and cancel only closes. onInit wires the buttons before
 * the base onInit runs.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Intent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.mode.CldModeS1_H;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.nv.h.R;

/**
 * Landscape prompt to set the home ("FromMode" "Home") or company address: search for it or take
 * my position. The pick goes to the listener the opener registered with CldPoiSearchUtil.
 */
public class CldModeF34 extends BaseHFModeFragment {
	private static final int WIDGET_ID_BTN_SEARCH = 1;
	private static final int WIDGET_ID_BTN_LOCATION = 2;
	private static final int WIDGET_ID_BTN_CANCEL = 3;

	@Override
	protected String getModeName() {
		return "F34.lay";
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
				// Runs for every button, cancel included, so the prompt is already gone before the
				// next screen opens or the location is requested.
				HFModesManager.returnMode();
				if (sender.getId() == WIDGET_ID_BTN_SEARCH) {
					HFModesManager.createMode(new Intent(getContext(), CldModeS1_H.class), 0);
				} else if (sender.getId() == WIDGET_ID_BTN_LOCATION) {
					CldPoiSearchUtil.getMyLocation();
				}
			}
		});
		bindControl(WIDGET_ID_BTN_SEARCH, "btnSearch");
		bindControl(WIDGET_ID_BTN_LOCATION, "btnLocation");
		bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
		// Comparing from the literal side keeps a missing FromMode extra from throwing; null falls
		// through to the home-address tip.
		getLabel("lblTitle").setText(getResources().getString("Company".equals(getIntent().getStringExtra("FromMode"))
				? R.string.add_company_tip : R.string.add_homeadress_tip));
		return true;
	}
}
