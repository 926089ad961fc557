package com.belbetra.hy.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.cm.ui.route.mode.RouteSteps;
import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeR11Test {

    @Test
    public void detailsShowTheRouteAndItsAvoidedRoads() throws Exception {
        RouteSteps.planDrive();
        NaviHarness.click("imgToolbar");
        assertEquals("R11", NaviHarness.modeName());
        NaviHarness.settle();
        assertEquals("16.9公里(16分钟)", NaviHarness.text("lblMinutes"));
        assertEquals("检查站：0个", NaviHarness.text("Label1"));
        assertTrue(NaviHarness.shown().contains("[从 往西山加油站 出发][西山加油站][回避管理][模拟导航]"));
        NaviHarness.clickRow("ListDetails", 2, -1);
        assertEquals("T3", NaviHarness.modeName());
        assertTrue(NaviHarness.widget("lblNoAvoid").getVisible());
    }
}
