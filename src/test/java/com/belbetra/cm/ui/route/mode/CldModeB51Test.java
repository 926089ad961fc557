/*
 * Checks the landscape my-position panel: from home, with the network on and a position fix set,
 * mode B51 is created directly and the harness settles so the panel can fill in. The test then
 * reads the panel's road name, its nearby-place line and its k-code label.
 */
package com.belbetra.cm.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeB51Test {

    @Test
    public void myPositionShowsPlaceAndKCode() throws Exception {
        NaviHarness.openHome();
        NaviHarness.network(true, true);
        NaviHarness.located(39.9761, 116.4921);
        // the landscape map's position button
        HFModesManager.createMode(CldModeB51.class);
        NaviHarness.settle();
        assertEquals("东坝中路", NaviHarness.text("lblName"));
        assertEquals("在东坝货运加油站附近", NaviHarness.text("lblDistance"));
        assertTrue(NaviHarness.text("lblKwords").startsWith("k码："));
    }
}
