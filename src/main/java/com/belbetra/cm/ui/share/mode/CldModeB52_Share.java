package com.belbetra.cm.ui.share.mode;

/**
 * Landscape view of a shared place: B4_Share on the landscape layout set.
 */
public class CldModeB52_Share extends CldModeB4_Share {
}
