/*
 * Tests the route error menu E10. openRouteErrors plans a route between two named positions and
 * calls the feedback entry the route screen uses. It passes a route name made of the start and
 * destination joined by a hyphen, and the route's road list. Each test picks a row of the error
 * list and fills the fields through CldModeE91Test helpers. It then submits with btnRefer and
 * reads the newest record from the feedback API to check its type code, name, description and
 * extra data. The walking test reaches E10 through RouteSteps.plan and the POI details instead.
 */
package com.belbetra.cm.ui.feedback.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.ui.route.mode.RouteSteps;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.CldRouteTest;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CldModeE10Test {

    /**
     * A planned route, then what 报错 of the route screen R11 runs (R11 itself is the route area's,
     * not usable yet): the route error menu E10.
     */
    static void openRouteErrors() throws Exception {
        NaviHarness.openHome();
        // plan returns 0 for a planned route; the third argument of pos is the value later
        // compared with the endpoint's Y.
        assertEquals(0, CldRouteTest.plan(CldRouteTest.pos("东坝", 116.49, 39.97), CldRouteTest.pos("南苑", 116.29, 39.85)));
        CldFeedbackUtils.createFeedback_CarNavi(CldRoute.getStart().uiName + "-" + CldRoute.getDestination().uiName,
                CldDriveRouteUtil.getRDLst(RuntimeEnvironment.getApplication(), true));
        // idle lets the mode switch set off by the feedback call happen before E10 is checked.
        NaviHarness.idle();
        assertEquals("E10", NaviHarness.modeName());
    }

    @Test
    public void detourIsRecordedWithTheRouteAndNeedsADescription() throws Exception {
        openRouteErrors();
        // Row 1 of the error list opens the detour form titled 方案绕路.
        NaviHarness.clickRow("ListErro", 1, -1);
        assertEquals("方案绕路", NaviHarness.<HFLabelWidget>widget("lblTitle").getText());
        EditText desc = CldModeE91Test.edit("ListQuestion", "edtEditor_ML");
        assertFalse(CldModeE91Test.enabled("btnRefer"));
        CldModeE91Test.type(desc, "x");
        // Typing one character and then clearing it must disable submit again, so the check
        // follows the text back to empty and not only its first change.
        desc.setText("");
        NaviHarness.idle();
        assertFalse(CldModeE91Test.enabled("btnRefer"));
        CldModeE91Test.type(desc, "走京承高速更近");
        // The record count is taken before submitting, so exactly one new record can be asserted.
        int before = CldKFeedBackAPI.getInstance().getRecords().size();
        NaviHarness.click("btnRefer");
        assertEquals(before + 1, CldKFeedBackAPI.getInstance().getRecords().size());
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(36, p.type);
        assertEquals("东坝-南苑", p.name);
        assertEquals("走京承高速更近", p.description);
        // The endpoint Y is the destination latitude times 3600000: 39.85 gives 143460000,
        // compared with a delta of 1 for rounding.
        assertEquals(Math.round(39.85 * 3600000), p.endpoint.getY(), 1);
        // the map with the whole route is attached as a picture
        assertEquals(1, p.upLoadImgData.length);
    }

    @Test
    public void impassableRoadIsRecordedWithTheTruckSizesAndRestriction() throws Exception {
        openRouteErrors();
        NaviHarness.clickRow("ListErro", 2, -1);
        assertEquals("Y31", NaviHarness.modeName());
        // Y31's first row opens the point picker B5; btnSetpoint returns to Y31 with a place
        // filled in, which the test clears and types again.
        NaviHarness.clickRow("ListError", 0, -1);
        assertEquals("B5", NaviHarness.modeName());
        NaviHarness.click("btnSetpoint");
        assertEquals("Y31", NaviHarness.modeName());
        EditText place = CldModeE91Test.edit("ListError", "edtText_ML");
        assertNotNull(place);
        place.setText("");
        CldModeE91Test.type(place, "南苑路桥下");
        CldModeE91Test.type(CldModeE91Test.edit("ListError", "edtEditor_ML"), "限高");
        CldModeE91Test.type(CldModeE91Test.edit("ListError", "edtText1"), "4.5");
        CldModeE91Test.type(CldModeE91Test.edit("ListError", "edtText2"), "2.5");
        CldModeE91Test.type(CldModeE91Test.edit("ListError", "edtText3"), "30");
        // btnChoose1 is a restriction option, and with it chosen and the fields filled, submit
        // becomes enabled.
        NaviHarness.tap(NaviHarness.inShownList("ListError", "btnChoose1").getObject());
        assertTrue(CldModeE91Test.enabled("btnRefer"));
        NaviHarness.click("btnRefer");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(37, p.type);
        // The description joins the chosen option's text and the typed text with a bar.
        assertEquals("有货车限行|限高", p.description);
        // Height, width and weight come from the three number fields as floats and are compared
        // exactly.
        assertEquals(4.5f, p.truckHeight, 0);
        assertEquals(2.5f, p.truckWidth, 0);
        assertEquals(30f, p.truckWeight, 0);
    }

    @Test
    public void walkingDetourIsRecordedWithTheWalkingRoute() throws Exception {
        // The walking route is planned between two named places; its record name joins them with
        // an arrow, not the hyphen of the car route.
        RouteSteps.plan(2, "东坝货运加油站", "东坝中路停车场", 0);
        NaviHarness.click("btnPoiDetails");
        NaviHarness.click("btnError");
        assertEquals("E10", NaviHarness.modeName());
        NaviHarness.clickRow("ListErro", 1, -1);
        CldModeE91Test.type(CldModeE91Test.edit("ListQuestion", "edtEditor_ML"), "走东坝中路更近");
        NaviHarness.click("btnRefer");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(50, p.type);
        assertEquals("东坝货运加油站→东坝中路停车场", p.name);
        assertNotNull(p.endpoint);
    }
}
