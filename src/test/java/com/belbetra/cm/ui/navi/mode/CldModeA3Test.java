/*
 * Plans a bus journey, opens the recommended plan on the map (A3) and browses it step by step in
 * A31. The second test asks for the reverse journey before tapping a plan, and expects the browsed
 * plan to still be the one tapped.
 */
package com.belbetra.cm.ui.navi.mode;

import static org.junit.Assert.assertEquals;

import com.belbetra.cm.ui.route.mode.RouteSteps;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.route.CldBusLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeA3Test {

    @Test
    public void busPlanIsShownOnTheMapAndBrowsedRideByRide() throws Exception {
        RouteSteps.plan(1, "东坝货运加油站", "西山加油站", 1);
        RouteSteps.tapText("推荐");
        assertEquals("A3", NaviHarness.modeName());
        assertEquals("西山加油站", NaviHarness.text("lblLocation1"));
        // Time, length and walking distance are joined into one label.
        assertEquals("53分钟 18.2公里 步行575米", NaviHarness.text("lblInformation"));
        NaviHarness.click("btnBrowse");
        assertEquals("A31", NaviHarness.modeName());
        assertEquals("起点(东坝货运加油站)", NaviHarness.text("lblStroke"));
        // Each btnNext moves one step: from the start to a 338 m walk, then to the ride on the 988
        // bus for three stops.
        NaviHarness.click("btnNext");
        assertEquals("步行338米", NaviHarness.text("lblDetails"));
        NaviHarness.click("btnNext");
        assertEquals("乘坐988路(3站)", NaviHarness.text("lblBus"));
        assertEquals("开往建设路口", NaviHarness.text("lblDirection"));
        NaviHarness.click("btnLeft");
        assertEquals("A3", NaviHarness.modeName());
    }

    @Test
    public void planTappedWhileAnotherPlanIsAskedForIsTheOneBrowsed() throws Exception {
        RouteSteps.plan(1, "东坝货运加油站", "西山加油站", 1);
        // asked as 查看反向路线 does; a plan is tapped before the answer comes
        CldBusRouteUtil.calBusRoute(CldBusLine.getInstance().getDestination(), CldBusLine.getInstance().getStart());
        RouteSteps.tapText("推荐");
        NaviHarness.click("btnBrowse");
        assertEquals("A31", NaviHarness.modeName());
        NaviHarness.click("btnNext");
        // The same 338 m first walk as in the plain test shows the tapped plan was browsed, not
        // the reverse one.
        assertEquals("步行338米", NaviHarness.text("lblDetails"));
    }
}
