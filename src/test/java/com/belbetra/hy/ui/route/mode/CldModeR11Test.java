/*
 * Robolectric tests of the route details screen (R11), reached from a planned drive through the
 * imgToolbar key. They check its distance and time label, its checkpoint count, and its rows for
 * start, via point and destination. They also check where a row leads: avoid management (T3), or,
 * after a road is avoided, back to the replanned preview (A2). Each test plans a route first,
 * either with RouteSteps.planDrive or by setting the location and naming start, via and end. The
 * assertions then match bracketed texts inside NaviHarness.shown as substrings, so other rows may
 * appear around them.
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
        // Row 2 of ListDetails is expected to lead to avoid management, where lblNoAvoid shows
        // because this route has no avoided road yet.
        NaviHarness.clickRow("ListDetails", 2, -1);
        assertEquals("T3", NaviHarness.modeName());
        assertTrue(NaviHarness.widget("lblNoAvoid").getVisible());
    }

    @Test
    public void viaPointRowNamesThePlacePassed() throws Exception {
        NaviHarness.openHome();
        NaviHarness.located(39.9761, 116.4921);
        NaviHarness.planDrive("东坝货运加油站", "东坝中路停车场", "坝河小厨");
        NaviHarness.click("imgToolbar");
        NaviHarness.settle();
        assertTrue(NaviHarness.shown().contains("出发][经过东坝中路停车场][573米][坝河小厨][回避管理]"));
    }

    @Test
    public void avoidingARoadInTheDetailsReloadsThemThenReturnsToTheReplannedPreview() throws Exception {
        NaviHarness.openHome();
        NaviHarness.located(39.9761, 116.4921);
        NaviHarness.planDrive("东坝货运加油站", "东坝中路停车场", "坝河小厨");
        NaviHarness.click("btnShortest"); // the route that bends on its way to the car park
        NaviHarness.click("imgToolbar");
        NaviHarness.settle();
        assertTrue(NaviHarness.shown().contains("[往东坝中路停车场][235米][回避]"));
        NaviHarness.tap(NaviHarness.inRow("ListDetails", 1, -1, "btnAvoid").getObject());
        // the details reload with the new route (message 2127) before they return, 500 ms later
        NaviHarness.waitFor(() -> "A2".equals(NaviHarness.modeName()));
        assertTrue(NaviHarness.shown().contains("[2分钟][2.5公里]"));
    }
}
