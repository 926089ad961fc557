package com.belbetra.cm.ui.route.mode;

/**
 * Landscape driving route planning (mode R5): R1's screen on the landscape layout R5.lay.
 */
public class CldModeR5 extends CldModeR1 {
	@Override
	protected String getModeName() {
		return "R5.lay";
	}
}
