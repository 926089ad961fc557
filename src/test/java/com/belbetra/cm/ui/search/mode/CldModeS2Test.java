package com.belbetra.cm.ui.search.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A route's destination picked by search (S2, then the choice F4) or on the map (B5). */
@RunWith(RobolectricTestRunner.class)
public class CldModeS2Test {
    private static void destination() throws Exception {
        NaviHarness.searchHome(22.5431, 114.0579);
        NaviHarness.click("btnNavigation");
        NaviHarness.click("btnDestination");
    }

    @Test
    public void searchedPlaceBecomesTheDestination() throws Exception {
        destination();
        NaviHarness.type("edtSearch", "Harbour");
        NaviHarness.click("btnSearch");
        NaviHarness.leave("S2");
        assertTrue(NaviHarness.shown(), NaviHarness.shown().startsWith("[确认终点]"));
        NaviHarness.clickRow("ListBox1", 0, -1);
        assertEquals("R1", NaviHarness.modeName());
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[我的位置][Harbour Logistics Park]"));
    }

    @Test
    public void pointPickedOnTheMapBecomesTheDestination() throws Exception {
        destination();
        NaviHarness.click("btnCollection");
        NaviHarness.settle();
        assertEquals("B5", NaviHarness.modeName());
        assertTrue(NaviHarness.shown(), NaviHarness.shown().endsWith("[地图上的点][确定]"));
        NaviHarness.click("btnSetpoint");
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[我的位置][地图上的点]"));
    }
}
