package com.belbetra.cm.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeF38Test {

    @Test
    public void missingCityDataOffersAnOnlinePlan() throws Exception {
        RouteSteps.planDrive();
        NaviHarness.click("btnLeft");
        // the engine's answer when a city on the way has no offline data (CldDriveRouteUtil.onRoutePlanFail)
        NaviHarness.mode().sendMessage(2014, new int[] { 110000 });
        NaviHarness.idle();
        assertEquals("F38", NaviHarness.modeName());
        assertTrue(NaviHarness.shown().contains("[北京市(120.0MB)]"));
        NaviHarness.click("btnInternet");
        NaviHarness.leave("R1");
        assertEquals("A2", NaviHarness.modeName());
        assertTrue(NaviHarness.shown().contains("[16分钟][16.9公里]"));
    }
}
