/*
 * Builds the guide displayer for the current orientation and plugs the truck-specific layout into
 * it. Each of the four plugin callbacks forwards to the matching static method in
 * CldHyGuideCommon, so initlayers, initControls and drawGuide share that class's static layer
 * state; drawGuide does not pass turnID on. A click on the limit icon is answered with false here
 * instead of going to the base presenter.
 */
package com.belbetra.hy.ui.navi.displayer;

import cnv.hf.widgets.HFBaseWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.displayer.CldGuideDisplayPluginListener;
import com.belbetra.cm.ui.navi.displayer.CldGuideDisplayer;
import com.belbetra.cm.ui.navi.displayer.CldGuideLandscapeDisplayer;
import com.belbetra.cm.ui.navi.displayer.CldGuidePortraitDisplayer;
import com.belbetra.cm.ui.navi.displayer.CldGuidePresenter;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.hy.util.CldHyModeUtils;

public class CldHyGuidePresenter extends CldGuidePresenter {

	@Override
	public CldGuideDisplayer createGuideDisplayer(BaseHFModeFragment pobjMode) {
		// Portrait screens get CldGuidePortraitDisplayer and all others
		// CldGuideLandscapeDisplayer; the result is also kept in the inherited cldGuideDisplayer
		// field.
		cldGuideDisplayer = CldModeUtils.isPortraitScreen() ? new CldGuidePortraitDisplayer(
				pobjMode) : new CldGuideLandscapeDisplayer(pobjMode);
		cldGuideDisplayer
				.setGuideDisplayPluginListener(new CldGuideDisplayPluginListener() {

					@Override
					public void updateGuideUI(CldGuideDisplayer displayer) {
						CldHyGuideCommon.updateGuideUI(displayer);
					}

					@Override
					public void initlayers(CldGuideDisplayer displayer) {
						CldHyGuideCommon.initlayers(displayer);
					}

					@Override
					public void initControls(CldGuideDisplayer displayer) {
						CldHyGuideCommon.initControls(displayer);
					}

					@Override
					public void drawGuide(CldGuideDisplayer displayer,
							int turnID) {
						CldHyGuideCommon.drawGuide(displayer);
					}
				});
		// prepare() runs only after the listener is attached, so any plugin callbacks it makes can
		// reach CldHyGuideCommon.
		cldGuideDisplayer.prepare();
		return cldGuideDisplayer;
	}

	@Override
	public boolean onGuideWidgetClick(HFBaseWidget sender) {
		switch (sender.getId()) {
			case CldHyModeUtils.CldHyCommCtrlId.COMMON_WIDGET_ID_IMG_LIMIT:
				return false;
			default:
				break;
		}
		return super.onGuideWidgetClick(sender);
	}

}
