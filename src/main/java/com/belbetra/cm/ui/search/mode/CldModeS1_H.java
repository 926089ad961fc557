package com.belbetra.cm.ui.search.mode;

import com.belbetra.hy.ui.search.mode.CldModeS1;

/**
 * Landscape search: the S1 search on the landscape layout set (layout_H/S1.lay).
 */
public class CldModeS1_H extends CldModeS1 {
}
