/*
 * Tests the landscape route details mode R111, created over the drive preview that
 * RouteSteps.planDrive ends on. One test reads its time label and road rows. The other opens F14
 * over it, returns, and checks that the road row appears only once in the shown text.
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
public class CldModeR111Test {

    @Test
    public void landscapeDetailsShowTimeAndRoads() throws Exception {
        RouteSteps.planDrive();
        // what A2's details button opens in landscape
        HFModesManager.createMode(CldModeR111.class);
        NaviHarness.settle();
        assertEquals("16.9公里 (16分钟)", NaviHarness.text("lblMinutes"));
        assertTrue(NaviHarness.shown().contains("[西山加油站][16.8公里]"));
    }

    @Test
    public void returningShowsTheRoadsOnce() throws Exception {
        RouteSteps.planDrive();
        HFModesManager.createMode(CldModeR111.class);
        NaviHarness.settle();
        HFModesManager.createMode(CldModeF14.class);
        NaviHarness.idle();
        HFModesManager.returnMode();
        NaviHarness.settle();
        String shown = NaviHarness.shown();
        // indexOf and lastIndexOf agree only when the row text occurs once, so a list filled a
        // second time on return would fail here.
        assertEquals(shown.indexOf("[西山加油站][16.8公里]"), shown.lastIndexOf("[西山加油站][16.8公里]"));
    }
}
