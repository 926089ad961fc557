/*
 * Checks the road list screen during guidance. btnStart on a planned drive enters A1, T1 is opened
 * from there, and btnList followed by btnAvoid1 lands on avoid management (T3), with lblNoAvoid
 * visible.
 */
package com.belbetra.hy.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.cm.ui.route.mode.RouteSteps;
import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeT1Test {

    @Test
    public void roadListDuringNavigationOpensAvoidManagement() throws Exception {
        RouteSteps.planDrive();
        NaviHarness.click("btnStart");
        NaviHarness.settle();
        assertEquals("A1", NaviHarness.modeName());
        // the road list key of the guidance screen (A1's buttons 10040/10045/10052)
        NaviHarness.open("T1");
        NaviHarness.settle();
        assertEquals("T1", NaviHarness.modeName());
        NaviHarness.click("btnList");
        // btnAvoid1 is only reachable after btnList, so the two clicks must stay in this order.
        NaviHarness.click("btnAvoid1");
        assertEquals("T3", NaviHarness.modeName());
        assertTrue(NaviHarness.widget("lblNoAvoid").getVisible());
    }
}
