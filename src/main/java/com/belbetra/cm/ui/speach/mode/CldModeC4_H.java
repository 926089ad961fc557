package com.belbetra.cm.ui.speach.mode;

/**
 * Landscape voice command screen: C4 on the landscape layout set.
 */
public class CldModeC4_H extends CldModeC4 {
}
