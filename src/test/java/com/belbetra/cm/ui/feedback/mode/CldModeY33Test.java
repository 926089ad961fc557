/*
 * Follows a search that finds nothing into reporting a new road (S11, then E1, then Y33). It then
 * checks that the submitted record carries the searched name, the truck height, width and weight
 * typed in the form, and the chosen restriction joined with the free text. Helpers come from
 * CldModeE91Test and CldModeE41Test.
 */
package com.belbetra.cm.ui.feedback.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeY33Test {

    @Test
    public void searchWithoutResultReportsANewRoadWithItsTruckLimits() throws Exception {
        NaviHarness.openHome();
        NaviHarness.signed();
        NaviHarness.click("edtSearch");
        NaviHarness.type("edtSearch", "东坝北货运便道");
        NaviHarness.click("btnSearch");
        CldModeE41Test.await("S1");
        assertEquals("S11", NaviHarness.modeName());
        NaviHarness.click("btnNew");
        assertEquals("E1", NaviHarness.modeName());
        NaviHarness.clickRow("ListLocation", 3, -1);
        assertEquals("Y33", NaviHarness.modeName());
        // The road name field is filled in with the search text.
        assertEquals("东坝北货运便道", CldModeE91Test.edit("ListRoad", "edtText").getText().toString());
        long t = SystemClock.uptimeMillis();
        // A raw ACTION_DOWN at (5, 5), with the same down and event time, goes straight to the
        // field; idle lets its reaction run before btnSetpoint is pressed.
        CldModeE91Test.edit("ListRoad", "edtText2").dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        NaviHarness.idle();
        NaviHarness.click("btnSetpoint");
        assertEquals("Y33", NaviHarness.modeName());
        CldModeE91Test.type(CldModeE91Test.edit("ListRoad", "edtText1"), "4.2");
        CldModeE91Test.type(CldModeE91Test.edit("ListRoad", "Edit1"), "2.6");
        EditText weight = CldModeE91Test.edit("ListRoad", "edtText3");
        weight.requestFocus();
        CldModeE91Test.type(weight, "12.5");
        // "12.5" with a "1" inserted at the front would read "112.5", so the assertion passes only
        // if the field refuses the digit; the message shows the actual text.
        weight.getText().insert(0, "1"); // weight keeps two digits before the point
        assertTrue(weight.getText().toString(), weight.getText().toString().startsWith("12.5"));
        // The field is emptied so that "40" is typed alone, which gives the truckWeight of 40
        // checked below.
        weight.setText("");
        CldModeE91Test.type(weight, "40");
        NaviHarness.tap(NaviHarness.inShownList("ListRoad", "btnChoose1").getObject());
        CldModeE91Test.type(CldModeE91Test.edit("ListRoad", "edtEditor_ML"), "夜间禁行");
        assertTrue(CldModeE91Test.enabled("btnSubmit"));
        NaviHarness.click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        // Type 10 marks this report, unlike type 1 of the advice and opinion forms.
        assertEquals(10, p.type);
        assertEquals("东坝北货运便道", p.name);
        // The chosen restriction's text and the typed text are joined with "|".
        assertEquals("有货车限行|夜间禁行", p.description);
        // Float fields are compared with a tolerance of 0.001.
        assertEquals(4.2f, p.truckHeight, 0.001);
        assertEquals(2.6f, p.truckWidth, 0.001);
        assertEquals(40f, p.truckWeight, 0.001);
    }
}
