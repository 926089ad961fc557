/*
 * Tests the bus line screen P3. Signed in, online and located, the harness searches for 988路,
 * shows the results as a list and taps the line's row, which leaves B1 for P3. The test checks
 * P3's route, first-bus and length labels and its numbered station rows, with the nearest station
 * marked. The station browser then starts at station 1, and btnNext moves it to station 2.
 */
package com.belbetra.cm.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeP3Test {

    @Test
    public void busLineSearchShowsItsStations() throws Exception {
        NaviHarness.openHome();
        NaviHarness.signed();
        NaviHarness.network(true, true);
        NaviHarness.located(39.9742, 116.4890);
        NaviHarness.search("988路");
        NaviHarness.click("btnList");
        RouteSteps.tapText("988路");
        NaviHarness.leave("B1");
        assertEquals("P3", NaviHarness.modeName());
        assertEquals("东坝中路-建设路口", NaviHarness.text("lblBus"));
        assertEquals("5 : 30", NaviHarness.text("lblFirst"));
        assertEquals("全程6800米", NaviHarness.text("lblPrice"));
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[1][东坝中路(离我最近)][2][坝河][3][三元桥][4][建设路口]"));
        NaviHarness.click("btnSearch");
        assertEquals("1.东坝中路", NaviHarness.text("lblStation"));
        NaviHarness.click("btnNext");
        assertEquals("2.坝河", NaviHarness.text("lblStation"));
    }
}
