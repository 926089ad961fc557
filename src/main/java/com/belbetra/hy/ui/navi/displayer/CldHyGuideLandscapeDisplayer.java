/*
 * Landscape guide displayer with no behaviour of its own; the constructor passes the fragment to
 * CldGuideLandscapeDisplayer.
 */
package com.belbetra.hy.ui.navi.displayer;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.displayer.CldGuideLandscapeDisplayer;

public class CldHyGuideLandscapeDisplayer extends CldGuideLandscapeDisplayer {

	public CldHyGuideLandscapeDisplayer(BaseHFModeFragment pobjMode) {
		super(pobjMode);
	}
}
