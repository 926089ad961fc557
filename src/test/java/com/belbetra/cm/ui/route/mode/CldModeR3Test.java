/*
 * Tests walking planning (type 2) over a short trip: it ends on A6, and the details button opens
 * R31, which shows length, time and calories.
 */
package com.belbetra.cm.ui.route.mode;

import static org.junit.Assert.assertEquals;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeR3Test {

    @Test
    public void walkShowsLengthTimeAndCalories() throws Exception {
        RouteSteps.plan(2, "东坝货运加油站", "东坝中路停车场", 0);
        assertEquals("A6", NaviHarness.modeName());
        NaviHarness.click("btnPoiDetails");
        assertEquals("R31", NaviHarness.modeName());
        assertEquals("450米  6分钟", NaviHarness.text("lblTime"));
        assertEquals("消耗22大卡热量", NaviHarness.text("lblDetails"));
    }
}
