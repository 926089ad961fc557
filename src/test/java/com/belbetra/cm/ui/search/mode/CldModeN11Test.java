/*
 * Opens the nearby search from home and picks one of its quick categories. The test then checks
 * which result mode opens and the first place listed around the fixed position. One test uses a
 * button in the ListMore list; the other uses the 美食 button and ends on a different result mode.
 */
package com.belbetra.cm.ui.search.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Nearby search (N11) from home: a quick category finds the places of its kind around the car. */
@RunWith(RobolectricTestRunner.class)
public class CldModeN11Test {
    @Test
    public void quickCategoryFindsThePlacesNearby() throws Exception {
        NaviHarness.searchHome(22.5300, 114.0570);

        NaviHarness.click("btnNear");
        assertTrue(NaviHarness.shown(), NaviHarness.shown().startsWith("[返回][在我的位置附近搜索]"));
        // clickIn finds btnATM inside the ListMore list rather than among the screen's own
        // widgets.
        NaviHarness.clickIn("ListMore", "btnATM");
        NaviHarness.leave("N11");
        assertEquals("B1", NaviHarness.modeName()); // no range sent: Guangzhou's station comes second
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[1.Lianhua Filling Station][详情][2.6公里   Hongli Road15]"));
    }

    @Test
    public void foodFindsTheRestaurantsNearby() throws Exception {
        NaviHarness.searchHome(22.5300, 114.0570);

        NaviHarness.click("btnNear");
        // The food category sits on the widget named btnPark; the test checks its label first, so
        // that a relabelled button fails here and not later.
        assertEquals("美食", NaviHarness.text("btnPark"));
        NaviHarness.click("btnPark");
        NaviHarness.leave("N11");
        assertEquals("B4", NaviHarness.modeName());
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[Lianhua Noodle House][详情][2.5公里   Hongli Road21]"));
    }
}
