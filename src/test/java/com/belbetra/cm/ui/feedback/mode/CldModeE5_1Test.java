/*
 * Checks error reports on a bus plan's detail R22: a missing line in E54 and a wrong station name
 * in E53. openBusPlanErrors plans a route between two fuel stations, opens the recommended plan's
 * detail and taps its error button. In both forms the test ticks a choice, opens row 3 of lstErro
 * and clicks its first child, whose lblChoose label holds the line or station offered. Both
 * records are read back through CldModeE91Test.lastRecord.
 */
package com.belbetra.cm.ui.feedback.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.cm.ui.route.mode.RouteSteps;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeE5_1Test {

    /** A bus plan 东坝货运加油站 to 西山加油站, its detail R22, 报错: the bus plan error menu E5_1. */
    static void openBusPlanErrors() throws Exception {
        RouteSteps.plan(1, "东坝货运加油站", "西山加油站", 1);
        RouteSteps.tapText("推荐");
        NaviHarness.click("btnPoiDetails");
        NaviHarness.click("btnError");
        assertTrue(NaviHarness.mode() instanceof CldModeE5_1);
    }

    @Test
    public void missingLineOfABusPlanIsRecordedOnceALineIsChosen() throws Exception {
        openBusPlanErrors();
        NaviHarness.clickRow("ListError", 1, -1);
        assertEquals("E54", NaviHarness.modeName());
        NaviHarness.tap(NaviHarness.inList("lstErro", "btnSite").getObject());
        // Ticking btnSite alone leaves submit disabled, because a line must also be picked from
        // the child rows.
        assertFalse(CldModeE91Test.enabled("btnSubmit"));
        NaviHarness.clickRow("lstErro", 3, -1);
        assertEquals("988路", NaviHarness.<cnv.hf.widgets.HFLabelWidget>inRow("lstErro", 3, 0, "lblChoose").getText());
        // Clicking child 0 of row 3, the 988路 entry checked above, is what enables submit.
        NaviHarness.clickRow("lstErro", 3, 0);
        assertTrue(CldModeE91Test.enabled("btnSubmit"));
        NaviHarness.click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(47, p.type);
        // The plan's name is its two ends joined by an arrow.
        assertEquals("东坝货运加油站→西山加油站", p.name);
        assertEquals(Arrays.asList("线路不存在"), p.userSelectItem);
        assertEquals(Arrays.asList("988路"), p.buslinename);
    }

    @Test
    public void wrongStationNameIsRecordedWithTheStationAndTheNewName() throws Exception {
        openBusPlanErrors();
        NaviHarness.clickRow("ListError", 2, -1);
        assertEquals("E53", NaviHarness.modeName());
        NaviHarness.tap(NaviHarness.inList("lstErro", "btnAdjustment").getObject());
        NaviHarness.clickRow("lstErro", 3, -1);
        // The station's name is read from the child before it is picked, so the test does not
        // depend on which station the plan lists first.
        String station = NaviHarness.<cnv.hf.widgets.HFLabelWidget>inRow("lstErro", 3, 0, "lblChoose").getText().toString();
        NaviHarness.clickRow("lstErro", 3, 0);
        // Picking a station alone leaves submit disabled until a new name is typed.
        assertFalse(CldModeE91Test.enabled("btnSubmit"));
        CldModeE91Test.type(CldModeE91Test.edit("lstErro", "edtText"), "坝河北站");
        assertTrue(CldModeE91Test.enabled("btnSubmit"));
        NaviHarness.click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(48, p.type);
        // buslinename holds the old station name first and the typed name second.
        assertEquals(Arrays.asList(station, "坝河北站"), p.buslinename);
    }
}
