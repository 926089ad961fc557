/*
 * Tests the route planning screen R1, mostly through RouteSteps, which opens it from home signed
 * in, online and located and picks each point by searching. The cases are a drive ending on the
 * preview A2 and the refusal of an equal start and destination with a toast. They also cover a
 * search button that stays disabled until both ends are set, swapping the ends and adding a via
 * point. The last two replan from history after moving the fix and check the preference button's
 * label and the mode it opens.
 */
package com.belbetra.cm.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cnv.hf.widgets.HFButtonWidget;

import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeR1Test {

    @Test
    public void driveBetweenTwoSearchedPlacesShowsLengthAndTime() throws Exception {
        RouteSteps.planDrive();
        assertEquals("A2", NaviHarness.modeName());
        // three routes: recommended first, then highway and fewer highways
        assertTrue(NaviHarness.shown().contains("[16分钟][16.9公里][13分钟][17.6公里][22分钟][17.2公里]"));
        assertEquals("西山加油站", NaviHarness.text("Label2"));
    }

    @Test
    public void sameStartAndDestinationIsRefused() throws Exception {
        RouteSteps.openPlanning(0);
        RouteSteps.pick("btnOrigin", "东坝货运加油站", 0);
        RouteSteps.pick("btnDestination", "东坝货运加油站", 0);
        // The idle lets the refusal toast show while R1 stays current.
        NaviHarness.idle(1000);
        assertEquals("R1", NaviHarness.modeName());
        assertEquals("出发地与目的地太近", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWaitsForBothEndsAndSwapExchangesThem() throws Exception {
        RouteSteps.openPlanning(0);
        assertTrue(NaviHarness.shown().startsWith("[返回][驾车][搜索]")); // the truck plans no bus or walk
        RouteSteps.pick("btnOrigin", "东坝货运加油站", 0);
        // With only the start chosen, btnRight stays disabled.
        assertFalse(NaviHarness.<HFButtonWidget>widget("btnRight").getEnabled());
        NaviHarness.click("btnSwap");
        // After the swap the empty start shows its prompt and the chosen place moves to the
        // destination.
        assertEquals("请输入起点", NaviHarness.text("btnOrigin"));
        assertEquals("东坝货运加油站", NaviHarness.text("btnDestination"));
    }

    @Test
    public void viaPointLengthensTheRoute() throws Exception {
        RouteSteps.openPlanning(0);
        RouteSteps.pick("btnOrigin", "东坝货运加油站", 0);
        NaviHarness.click("btnAdd");
        assertTrue(NaviHarness.widget("btnThrough").getVisible());
        RouteSteps.pick("btnThrough", "北城医院", 0);
        // Row 1 of the destination's choices is the same row that planDrive picks for this place.
        RouteSteps.pick("btnDestination", "西山加油站", 1);
        NaviHarness.leave("R1");
        assertTrue(NaviHarness.shown().contains("[19分钟][19.4公里]"));
    }

    @Test
    public void historyPlansFromMyPosition() throws Exception {
        RouteSteps.planDrive();
        NaviHarness.click("btnLeft");
        assertEquals("R1", NaviHarness.modeName());
        NaviHarness.settle();
        // The fix is set after R1 settles, so the history plan starts from my position, as
        // lblLocation then shows.
        NaviHarness.located(39.9761, 116.4921);
        NaviHarness.clickRow("ListHistory", 2, -1);
        NaviHarness.leave("R1");
        assertEquals("我的位置", NaviHarness.text("lblLocation"));
        assertEquals("西山加油站", NaviHarness.text("Label2"));
    }

    @Test
    public void preferenceButtonNamesTheChosenPreferences() throws Exception {
        NaviHarness.openHome();
        // Both settings are made before btnNavigation opens R1, so the preference button names
        // both of them.
        CldRoutePreUtil.setPreference(16);
        CldRoutePreUtil.isAvoidBusy(true);
        NaviHarness.click("btnNavigation");
        assertEquals("躲避拥堵/少走高速", NaviHarness.text("btnShortest"));
        NaviHarness.click("btnShortest");
        assertEquals("Y10", NaviHarness.modeName());
    }
}
