package com.belbetra.cm.ui.route.mode;

import com.belbetra.cm.ui.search.mode.CldModeS51;

/**
 * Landscape destination history (R52.lay), opened from R4's history button.
 */
public class CldModeR51 extends CldModeS51 {
}
