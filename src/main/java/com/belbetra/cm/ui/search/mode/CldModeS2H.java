package com.belbetra.cm.ui.search.mode;

/**
 * Landscape point picker: the S2 search on the landscape layout set.
 */
public class CldModeS2H extends CldModeS2 {
}
