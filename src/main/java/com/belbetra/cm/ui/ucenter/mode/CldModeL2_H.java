package com.belbetra.cm.ui.ucenter.mode;

/**
 * Landscape login: L2 on the landscape layout set.
 */
public class CldModeL2_H extends CldModeL2 {
}
