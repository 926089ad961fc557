package com.belbetra.cm.ui.search.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Nearby search (N11) from home: a quick category finds the places around the car. */
@RunWith(RobolectricTestRunner.class)
public class CldModeN11Test {
    @Test
    public void quickCategoryFindsThePlacesNearby() throws Exception {
        NaviHarness.searchHome(22.5300, 114.0570);

        NaviHarness.click("btnNear");
        assertTrue(NaviHarness.shown(), NaviHarness.shown().startsWith("[返回][在我的位置附近搜索]"));
        NaviHarness.clickIn("ListMore", "btnATM");
        NaviHarness.leave("N11");
        assertEquals("B4", NaviHarness.modeName());
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[福田加油站][详情][785米   福田区深南大道3001号]"));
    }
}
