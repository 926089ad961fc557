package com.belbetra.cm.ui.search.mode;

/**
 * Landscape nearby search (mode N2): N11's categories on the landscape layout N2.lay.
 */
public class CldModeN1_H extends CldModeN11 {
	@Override
	protected String getModeName() {
		return "N2.lay";
	}
}
