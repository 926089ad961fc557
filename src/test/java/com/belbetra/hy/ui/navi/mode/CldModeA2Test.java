/*
 * In route preview A2, choosing a route other than the recommended one moves the selection to it,
 * and guidance then drives that route.
 */
package com.belbetra.hy.ui.navi.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.cm.ui.route.mode.RouteSteps;
import com.belbetra.hy.frame.NaviHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeA2Test {
    @Rule
    public final TestRule midday = NaviHarness.midday();

    @Test
    public void theChosenRouteIsTheOneDriven() throws Exception {
        // The shared planner ends in A2 with the recommended route selected.
        RouteSteps.planDrive(); // three routes: 16.9, 17.6 and 17.2 km
        assertTrue(NaviHarness.widget("btnRecommended").getObject().isSelected());
        NaviHarness.click("btnShortest");
        assertTrue(NaviHarness.widget("btnShortest").getObject().isSelected());
        assertFalse(NaviHarness.widget("btnRecommended").getObject().isSelected());
        NaviHarness.click("btnStart");
        assertEquals("A1", NaviHarness.modeName());
        // btnShortest's route is the 17.6 km one, so the remaining distance shown in A1 proves the
        // chosen route was the one passed on.
        assertEquals("剩 17.6 公里  13分钟", NaviHarness.text("lblDistance"));
    }
}
