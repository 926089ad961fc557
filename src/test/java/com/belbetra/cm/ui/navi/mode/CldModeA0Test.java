/*
 * Checks that the home's landscape switch gives A0, a map mode that is not in portrait. A0's
 * search button opens S1, and after returning, btnHS goes back to the portrait home (A) in
 * portrait.
 */
package com.belbetra.cm.ui.navi.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Landscape home (A0), opened as home's 横屏 does: its search opens the search, 竖屏 goes back to the portrait home. */
@RunWith(RobolectricTestRunner.class)
public class CldModeA0Test {
    @Test
    public void landscapeHomeSearchesAndTurnsBackToPortrait() throws Exception {
        NaviHarness.openHome();
        NaviHarness.landscapeHome();
        assertEquals("A0", NaviHarness.modeName());
        assertTrue(NaviHarness.mode().isModeContainMapView());
        assertFalse(CldModeUtils.isPortraitScreen());
        NaviHarness.click("btnSearch");
        assertEquals("S1", NaviHarness.modeName());
        // Returns from S1 to the landscape home; idle() lets the switch finish before btnHS is
        // clicked.
        HFModesManager.returnMode();
        NaviHarness.idle();
        NaviHarness.click("btnHS");
        assertEquals("A", NaviHarness.modeName());
        // Portrait again once A shows.
        assertTrue(CldModeUtils.isPortraitScreen());
    }
}
