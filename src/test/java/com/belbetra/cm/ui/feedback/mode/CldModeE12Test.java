/*
 * Drives the feedback forms reached from the home screen's more menu and checks what each
 * submission records. openNew follows a fixed path of clicks from home and opens one row of the
 * advice list. Each test then asserts the mode name before it fills any field, so a wrong row
 * fails at once instead of at a missing widget. The record is read back through the helpers of
 * CldModeE91Test, which returns the newest entry kept by the feedback API.
 */
package com.belbetra.cm.ui.feedback.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeE12Test {

    /** Home, 我的, 反馈 (E9), row of the new-place menu. */
    static void openNew(int row) throws Exception {
        NaviHarness.openHome();
        NaviHarness.click("btnMore");
        NaviHarness.clickIn("ListMore", "btnFeedback");
        NaviHarness.clickRow("ListAdvice", row, -1);
    }

    @Test
    public void newBusStationNeedsNameLineAndPointAndIsRecorded() throws Exception {
        openNew(1);
        assertEquals("E12", NaviHarness.modeName());
        CldModeE91Test.type(CldModeE91Test.edit("ListStation", "edtText"), "东坝北站");
        NaviHarness.tap(NaviHarness.inShownList("ListStation", "btnMap").getObject());
        assertEquals("B5", NaviHarness.modeName());
        NaviHarness.click("btnSetpoint");
        assertEquals("E12", NaviHarness.modeName());
        // A name and a map point are not enough, because submit stays disabled until a line name
        // is typed into edtText2.
        assertFalse(CldModeE91Test.enabled("btnSubmit"));
        CldModeE91Test.type(CldModeE91Test.edit("ListStation", "edtText2"), "988路");
        assertTrue(CldModeE91Test.enabled("btnSubmit"));
        NaviHarness.click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(3, p.type);
        assertEquals("东坝北站", p.name);
        assertEquals(Arrays.asList("988路"), p.buslinename);
    }

    @Test
    public void newBusLineNeedsOnlyItsNameAndIsRecorded() throws Exception {
        openNew(2);
        assertEquals("E13", NaviHarness.modeName());
        // Submit starts disabled, and the test fills name and description before checking again,
        // so it does not show which of the two enables the button.
        assertFalse(CldModeE91Test.enabled("btnSubmit"));
        CldModeE91Test.type(CldModeE91Test.edit("ListLine", "edtText"), "东坝专线");
        CldModeE91Test.type(CldModeE91Test.edit("ListLine", "edtEditor_ML"), "早晚各一班");
        assertTrue(CldModeE91Test.enabled("btnSubmit"));
        NaviHarness.click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(4, p.type);
        assertEquals("东坝专线", p.name);
        assertEquals("早晚各一班", p.description);
    }
}
