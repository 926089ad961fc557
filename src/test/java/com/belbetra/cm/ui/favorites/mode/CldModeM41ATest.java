/*
 * Checks that S2's 收藏夹 lists saved places in M41A and that picking one makes it the route
 * destination in R1. The list is first opened while nothing is saved and shows its empty text. The
 * test then goes back, saves a place through CldFavoritesUtilTest.save and opens the list again,
 * so the saved place appears as its only row.
 */
package com.belbetra.cm.ui.favorites.mode;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.settle;
import static com.belbetra.hy.frame.NaviHarness.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.cm.util.favorites.CldFavoritesUtilTest;
import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A route's destination picked from the saved places (S2's 收藏夹 opens M41A). */
@RunWith(RobolectricTestRunner.class)
public class CldModeM41ATest {
    @Test
    public void savedPlaceBecomesTheDestination() throws Exception {
        NaviHarness.openHome();
        click("btnNavigation");
        click("btnDestination");
        click("btnPoint");
        settle();
        assertTrue(NaviHarness.mode() instanceof CldModeM41A);
        assertTrue(shown(), shown().endsWith("[收藏的地点][您还没有收藏的地点][在地图或搜索结果中可收藏地点]"));
        click("btnLeft");
        CldFavoritesUtilTest.save("码头堆场", 419364918);
        click("btnPoint");
        settle();
        assertEquals("[返回][收藏的地点][码头堆场]", shown());
        // Row 0 is the one saved place; choosing it leads to R1, where its name is listed just
        // before the swap button ⇅.
        NaviHarness.clickRow("lstCollection", 0, -1);
        assertEquals("R1", modeName());
        assertTrue(shown(), shown().contains("[码头堆场][⇅]"));
    }
}
