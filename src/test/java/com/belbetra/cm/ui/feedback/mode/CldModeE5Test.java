/*
 * Checks two bus line error reports reached from a searched line: a stopped line in E51 and a
 * station error in E52. openLineErrors signs in, searches the line, opens it from the list, leaves
 * B1 and taps the error button, so each test starts in CldModeE5. Both records carry the line's
 * full name with its two ends, the line id B988 and the one item that was chosen.
 */
package com.belbetra.cm.ui.feedback.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belbetra.cm.ui.route.mode.RouteSteps;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeE5Test {

    /** Home, search 988路, the line in the list, 报错: the line error menu E5. */
    static void openLineErrors() throws Exception {
        NaviHarness.openHome();
        NaviHarness.signed();
        NaviHarness.search("988路");
        NaviHarness.click("btnList");
        RouteSteps.tapText("988路");
        NaviHarness.leave("B1");
        NaviHarness.click("btnAnError");
        assertTrue(NaviHarness.mode() instanceof CldModeE5);
    }

    @Test
    public void stoppedBusLineIsRecordedWithTheLine() throws Exception {
        openLineErrors();
        NaviHarness.clickRow("ListError", 1, -1);
        assertEquals("E51", NaviHarness.modeName());
        assertFalse(CldModeE91Test.enabled("btnSubmit"));
        NaviHarness.tap(NaviHarness.inList("lstErro", "btnStop").getObject());
        // A single tap on the stop choice is enough to enable submit on E51.
        assertTrue(CldModeE91Test.enabled("btnSubmit"));
        NaviHarness.click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(29, p.type);
        assertEquals("988路(东坝中路-建设路口)", p.name);
        assertEquals("B988", p.buslineid);
        assertEquals(Arrays.asList("线路停运"), p.userSelectItem);
    }

    @Test
    public void stationErrorOfALineIsRecordedWithTheChosenProblemOnceDescribed() throws Exception {
        openLineErrors();
        NaviHarness.clickRow("ListError", 2, -1);
        assertTrue(NaviHarness.mode() instanceof CldModeE52);
        assertFalse(CldModeE91Test.enabled("btnSubmit"));
        NaviHarness.tap(NaviHarness.inShownList("lstErro", "btnOrder").getObject());
        // Choosing the station order problem enables submit with no description at all.
        assertTrue(CldModeE91Test.enabled("btnSubmit"));
        EditText desc = CldModeE91Test.edit("lstErro", "edtDescribe_ML");
        CldModeE91Test.type(desc, "x");
        // Typing and then clearing the description disables submit again, so once text has been
        // entered it must not be empty. The text typed after this is what the record's description
        // holds.
        desc.setText("");
        NaviHarness.idle();
        assertFalse(CldModeE91Test.enabled("btnSubmit"));
        CldModeE91Test.type(desc, "坝河在三元桥之后");
        NaviHarness.click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(30, p.type);
        assertEquals("988路(东坝中路-建设路口)", p.name);
        assertEquals("B988", p.buslineid);
        // userSelectItem holds only the chosen problem, as on E51.
        assertEquals(Arrays.asList("站点顺序错误"), p.userSelectItem);
        assertEquals("坝河在三元桥之后", p.description);
    }
}
