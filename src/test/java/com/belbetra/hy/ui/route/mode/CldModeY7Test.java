/*
 * Tests that a district traffic limit fetched while driving appears in the road list and opens its
 * rules screen (Y7). Guidance starts in one Guangzhou district, and a second location in another
 * district triggers the fetch. Row 0 of lstTraffic is then tapped, and the whole shown text of Y7
 * is compared exactly.
 */
package com.belbetra.hy.ui.route.mode;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.hy.limit.CldLimitManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeY7Test {

    @After
    public void forgetDistrictLimit() {
        // CldLimitManager is a singleton that outlives a single test, so downLoadDistrictLimit(0)
        // is called on it after each test.
        CldLimitManager.getInstance().downLoadDistrictLimit(0);
    }

    @Test
    public void cityLimitReachedWhileDrivingShowsItsRules() throws Exception {
        NaviHarness.openHome();
        NaviHarness.network(true, true);
        NaviHarness.located(23.1300, 113.2690);
        NaviHarness.planDrive("越秀酒家", null, "天河加油站");
        NaviHarness.click("btnStart");
        NaviHarness.idle(3000);
        // driving from 越秀区 into 天河区 fetches Guangzhou's district limit (CldHyGuideObserver)
        NaviHarness.located(23.1270, 113.3300);
        NaviHarness.settle();
        NaviHarness.open("T1");
        // The tap goes to the parent view of the Traffic4 widget in row 0 rather than to the
        // widget itself.
        NaviHarness.tap((View) NaviHarness.inRow("lstTraffic", 0, -1, "Traffic4").getObject().getParent());
        assertEquals("Y7", NaviHarness.modeName());
        assertEquals("[返回][广东省广州市][Trucks over 3t: no entry inside the inner ring 07:00-22:00]", NaviHarness.shown());
    }
}
