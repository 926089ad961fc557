/*
 * Portrait guide displayer with no behaviour of its own; the constructor passes the fragment to
 * CldGuidePortraitDisplayer.
 */
package com.belbetra.hy.ui.navi.displayer;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.displayer.CldGuidePortraitDisplayer;

public class CldHyGuidePortraitDisplayer extends CldGuidePortraitDisplayer {

	public CldHyGuidePortraitDisplayer(BaseHFModeFragment pobjMode) {
		super(pobjMode);
	}

}
