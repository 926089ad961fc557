/*
 * Tests bus planning through RouteSteps.plan with type 1. A long trip lists transfer plans on S62,
 * and a plan's details R22 lead to F5, where another line replaces a ride. A short trip ends on
 * the walking result A6, while a place with no line nearby stays on R2 with a toast. Switching the
 * plan kind to no subway replans and finds nothing.
 */
package com.belbetra.cm.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeR2Test {
    @Test
    public void busPlanListsTransferPlans() throws Exception {
        RouteSteps.plan(1, "东坝货运加油站", "西山加油站", 1);
        assertEquals("S62", NaviHarness.modeName());
        String shown = NaviHarness.shown();
        assertTrue(shown, shown.contains("[:bus: 988路/特8路 :change: :subway: 地铁10号线][推荐][53分钟 18.2公里 步行575米]"));
    }

    @Test
    public void otherLineOfARideReplacesIt() throws Exception {
        RouteSteps.plan(1, "东坝货运加油站", "西山加油站", 1);
        RouteSteps.tapText("推荐");
        NaviHarness.click("btnPoiDetails");
        assertEquals("R22", NaviHarness.modeName());
        RouteSteps.tapText("其他线路");
        assertEquals("F5", NaviHarness.modeName());
        // Row 1 of the train list becomes the ride, shown afterwards as 特8路 with its stop count.
        NaviHarness.clickRow("ListTrains", 1, -1);
        assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
        assertTrue(NaviHarness.shown().contains("[特8路][2站]"));
    }

    @Test
    public void shortTripIsWalked() throws Exception {
        RouteSteps.plan(1, "东坝货运加油站", "东坝中路停车场", 0);
        assertEquals("A6", NaviHarness.modeName());
    }

    @Test
    public void noLineNearbyIsReported() throws Exception {
        RouteSteps.plan(1, "东坝货运加油站", "南苑物流配货站", 0);
        assertEquals("R2", NaviHarness.modeName());
        assertEquals("未查询到合适的公交路线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void planKindChangeReplans() throws Exception {
        RouteSteps.plan(1, "东坝货运加油站", "西山加油站", 1);
        NaviHarness.click("btnAll1");
        // btnChoose5 is the plan kind that lblRoute then names 不坐地铁, and settling lets the replan
        // finish before the checks.
        NaviHarness.click("btnChoose5");
        NaviHarness.settle();
        assertEquals("不坐地铁", NaviHarness.text("lblRoute"));
        assertEquals("未查询到合适的公交路线", ShadowToast.getTextOfLatestToast());
    }
}
