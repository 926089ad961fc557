/*
 * Opens four feedback modes straight from an Intent and checks where their rows lead and what one
 * report records. open first shows the home screen and sets the network state, then builds the
 * Intent from the current context of the mode manager. Each class gets its own extra key and value
 * from the test that opens it. The later steps use the same click, row and record helpers as the
 * other feedback tests.
 */
package com.belbetra.cm.ui.feedback.mode;

import static com.belbetra.cm.ui.feedback.mode.CldModeE91Test.edit;
import static com.belbetra.cm.ui.feedback.mode.CldModeE91Test.type;
import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.clickRow;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The truck app opens none of these screens (E8_1, E14, E10_1, F81): opened by class. */
@RunWith(RobolectricTestRunner.class)
public class CldModeE14Test {
    /**
     * The home screen is opened first because the Intent is built from
     * HFModesManager.getCurrentContext().
     */
    static void open(Class<?> cls, String key, String value) throws Exception {
        NaviHarness.openHome();
        NaviHarness.network(true, false);
        NaviHarness.open(new Intent(HFModesManager.getCurrentContext(), cls).putExtra(key, value));
    }

    @Test
    public void e8_1FirstRowOpensWrongPlaceReport() throws Exception {
        open(CldModeE8_1.class, "tag_feedback_key", "东坝中路");
        clickRow("ListNewReport", 0, -1);
        assertEquals("E11", modeName());
    }

    @Test
    public void newRoadFromE8_1IsRecordedWithItsName() throws Exception {
        // An empty key is passed, and row 2 of the new-report list still leads to E14.
        open(CldModeE8_1.class, "tag_feedback_key", "");
        clickRow("ListNewReport", 2, -1);
        assertEquals("E14", modeName());
        type(edit("ListRoad", "edtText"), "东坝北街");
        type(edit("ListRoad", "edtEditor_ML"), "新修的道路");
        click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(14, p.type);
        // Name and description are compared joined by one space, so a single assertion covers both
        // fields: "东坝北街" + " " + "新修的道路".
        assertEquals("东坝北街 新修的道路", p.name + " " + p.description);
    }

    @Test
    public void e10_1RouteRowOpensItsForm() throws Exception {
        open(CldModeE10_1.class, "searchKey", "东坝");
        clickRow("ListErro", 1, -1);
        assertEquals("E44", modeName());
        // Row 1 of E10_1 leads to E44, and the title label tells which route form it is.
        assertEquals("规划路线不合理", NaviHarness.text("lblTitle"));
    }

    @Test
    public void f81FromY18HidesStarsAndCancelCloses() throws Exception {
        // Opened with Frommode set to Y18, the mode hides the stars label, and cancel returns to
        // mode A.
        open(CldModeF81.class, "Frommode", "Y18");
        assertFalse(NaviHarness.widget("lblStars").getVisible());
        click("btnCancel");
        assertEquals("A", modeName());
    }
}
