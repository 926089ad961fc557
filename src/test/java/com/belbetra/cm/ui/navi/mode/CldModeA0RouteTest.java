/*
 * Runs landscape journeys from the landscape home (A0) against a fixed GPS fix and network state.
 * One test plans a route from the R5 strip and simulates it, and another adds a frequent place and
 * drives it with fixes. A third sets home and a frequent place from the R5 strip cells, and the
 * last opens position, layers and settings. landscape() and pick() are shared by the journeys, and
 * metres() turns distance labels into numbers.
 */
package com.belbetra.cm.ui.navi.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.nv.h.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Routes, guidance and frequent places in landscape, from the landscape home A0 as the program reaches them. */
@RunWith(RobolectricTestRunner.class)
public class CldModeA0RouteTest {
    /**
     * The midday() rule from NaviHarness applies to each test in the class.
     */
    @Rule
    public final TestRule midday = midday();
    /** Home turned to landscape as its 横屏 does, with a GPS fix at 东坝货运加油站. */
    private static void landscape() throws Exception {
        searchHome(39.9761, 116.4921);
        network(true, true);
        landscapeHome();
    }

    /** Picks a place in the landscape point picker (S2H) by keyword, its first result when a choice shows. */
    private static void pick(String keyword) throws Exception {
        // The point picker searches through S2; leave("S2") waits until that mode is left.
        type("edtSearch", keyword);
        click("btnSearch");
        leave("S2");
        // F4 shows only when the search asks for a choice; then row 0, the first result, is taken,
        // otherwise the search already went on by itself.
        if ("F4".equals(modeName())) {
            clickRow("ListBox1", 0, -1);
        }
    }

    private static int metres(String label) {
        // Each non-digit is removed, so "598 米后" gives 598; a label with no digits leaves an empty
        // string and throws NumberFormatException.
        return Integer.parseInt(text(label).replaceAll("\\D", ""));
    }

    @Test
    public void landscapeRouteIsPlannedAndSimulated() throws Exception {
        landscape();
        click("btnNavigation");
        assertEquals("R5", modeName());
        assertEquals("我的位置", text("btnOrigin"));
        click("btnDestination");
        pick("坝河小厨");
        leave("R5");
        assertEquals("A2", modeName());
        // shown() is also the assertion message, so a failure prints what the screen holds; the
        // route must read one minute and 598 metres.
        assertTrue(shown(), shown().contains("[1 分钟][598米]"));
        click("btnSimulation");
        assertEquals("A5", modeName());
        // Three seconds let the simulation start before the first reading; after two more seconds
        // the remaining distance must be smaller.
        idle(3000);
        int before = metres("lblKmDistance");
        idle(2000);
        assertTrue(metres("lblKmDistance") < before);
    }

    @Test
    public void frequentPlaceAddedInLandscapeIsNavigatedTo() throws Exception {
        landscape();
        click("btnMore");
        click("btnCommonPlace");
        click("btnSet");
        assertEquals("S1", modeName());
        type("edtSearch", "坝河小厨");
        click("btnSearch");
        leave("S1");
        // Row 0 of the search results is taken as the frequent place; R51 then lists it.
        clickRow("ListHistory", 0, -1);
        assertEquals("R51", modeName());
        assertTrue(shown(), shown().contains("[坝河小厨]"));
        // Row 0 of R51's list, now the new place, starts guidance straight away (A1) over the same
        // 598 m route.
        clickRow("ListHistory", 0, -1);
        leave("R51");
        assertEquals("A1", modeName());
        assertEquals("剩 598 米", text("lblDistance"));
        assertEquals("598 米后", text("lblKmDistance"));
        assertEquals("进入 坝河小厨", text("lblNextRoad"));
        idle(5000); // the start animation, during which a fix only moves the car
        located(39.97488, 116.49283); // on the road, a quarter of the way
        // The fix a quarter of the way cuts 598 m to 449 m, that is 149 m, about a quarter.
        assertEquals("449 米后", text("lblKmDistance"));
        assertEquals("剩 449 米", text("lblDistance"));
        assertEquals("1 分钟", text("lblTime"));
        // A second fix further on gives 299 m, another 150 m less.
        located(39.97365, 116.49355);
        assertEquals("299 米后", text("lblKmDistance"));
        // Ending guidance needs a confirm; it lands on R4, whose list counts one frequent place.
        click("btnShut");
        confirm();
        assertEquals("R4", modeName());
        assertTrue(shown(), shown().contains("[常用地点(1)]"));
    }

    @Test
    public void homeAndFrequentPlaceSetFromTheLandscapeRouteStrip() throws Exception {
        landscape();
        click("btnNavigation");
        Activity map = (Activity) HFModesManager.getCurrentContext();
        // With no home set, the home cell opens the picker; once home is set, the same cell plans
        // straight to it, giving A1 with 450 m left.
        tap(map.findViewById(R.id.head__home_layout));
        pick("东坝中路停车场");
        assertEquals("R5", modeName());
        tap(map.findViewById(R.id.head__home_layout));
        leave("R5");
        assertEquals("A1", modeName());
        assertEquals("剩 450 米", text("lblDistance"));
        click("btnShut");
        confirm();
        // Here ending guidance returns to R5, not R4 as from a frequent place.
        assertEquals("R5", modeName());
        // The add cell saves the picked place as a frequent place and stays on R5, which lists it.
        tap(map.findViewById(R.id.head_add_layout));
        pick("坝河小厨");
        assertEquals("R5", modeName());
        assertTrue(shown(), shown().contains("[坝河小厨]"));
    }

    @Test
    public void landscapeButtonsOpenPositionLayersAndSettings() throws Exception {
        landscape();
        click("btnPostion");
        assertEquals("B51", modeName());
        click("btnFunction");
        // The landscape layers mode is told apart by its class, CldModeF1_H.
        assertEquals(CldModeF1_H.class, mode().getClass());
        // Goes back to A0 directly and lets it settle before the next clicks.
        HFModesManager.returnToMode("A0");
        idle();
        // The first btnMore opens A0's menu; the second, now a button there, opens F35.
        click("btnMore");
        click("btnMore");
        assertEquals("F35", modeName());
        click("btnSetting");
        assertEquals("M", modeName());
    }
}
