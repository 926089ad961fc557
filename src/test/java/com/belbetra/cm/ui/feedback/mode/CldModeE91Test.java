/*
 * Drives the advice form of feedback mode E91 through the harness and checks the record that a
 * submit adds to the feedback API's record list. openAdvice walks from home through the more list
 * and the feedback screen to E91. The static helpers edit, type, enabled and lastRecord are also
 * called by the E92 and Y33 tests of this package. Each test opens the form first, and a record
 * count is taken before submitting so that only the newly added record is checked.
 */
package com.belbetra.cm.ui.feedback.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeE91Test {

    /** Home, 我的, 反馈, the 意见建议 tab: the form of E91. */
    static void openAdvice() throws Exception {
        NaviHarness.openHome();
        NaviHarness.click("btnMore");
        NaviHarness.clickIn("ListMore", "btnFeedback");
        // Asserting the in-between mode E9 makes a wrong turn fail here, not later at a missing
        // widget.
        assertEquals("E9", NaviHarness.modeName());
        NaviHarness.click("btnAdvice");
        assertEquals("E91", NaviHarness.modeName());
    }

    /** An edit in a shown row of a list. */
    static EditText edit(String list, String name) {
        // The cast assumes the named widget in the shown row wraps an EditText; any other view
        // type throws ClassCastException.
        return (EditText) NaviHarness.inShownList(list, name).getObject();
    }

    /** Types text at the cursor, as the keyboard does. */
    static void type(EditText et, String text) {
        // Putting the cursor at the end keeps earlier text in front of the appended text, and idle
        // lets the field's text handlers run before the caller asserts (such as enabling submit or
        // cutting at the limit).
        et.setSelection(et.length());
        et.getText().append(text);
        NaviHarness.idle();
    }

    static boolean enabled(String name) {
        // Reads the enabled flag of the widget's underlying view, as it stands after the last
        // idle.
        return NaviHarness.widget(name).getObject().isEnabled();
    }

    static CldKFeedBackAPI.CldFeedBackParam lastRecord() {
        List<CldKFeedBackAPI.CldFeedBackParam> all = CldKFeedBackAPI.getInstance().getRecords();
        // The newest record is taken to be the last element; on an empty list this returns null,
        // so a caller reading a field of it would throw NullPointerException.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void adviceWithProblemsAndContactIsRecorded() throws Exception {
        openAdvice();
        // Counting first lets the check after submit ask for exactly one new record, whatever the
        // list already held.
        int before = CldKFeedBackAPI.getInstance().getRecords().size();
        type(edit("ListOffer", "edtEditor_ML"), "夜间地图太暗");
        type(edit("ListOffer", "edtNumber"), "13800138000");
        NaviHarness.click("btnNotFound");
        NaviHarness.click("btnNotAllowed");
        NaviHarness.click("btnSubmit");
        assertEquals(before + 1, CldKFeedBackAPI.getInstance().getRecords().size());
        CldKFeedBackAPI.CldFeedBackParam p = lastRecord();
        // Type 1 is what the advice form records; the E92 opinion form stores the same type.
        assertEquals(1, p.type);
        assertEquals("夜间地图太暗", p.description);
        assertEquals("13800138000", p.linkinfo);
        // listed in the code's fixed order, not the order clicked
        assertEquals(Arrays.asList("找不到地点", "定位不准"), p.userSelectItem);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // After a successful submit the form closes and mode M is shown.
        assertEquals("M", NaviHarness.modeName());
    }

    @Test
    public void submitFollowsDescriptionAndProblemsAndContactIsCut() throws Exception {
        openAdvice();
        // With an empty form submit is off; selecting one problem turns it on and unselecting it
        // turns it off again.
        assertFalse(enabled("btnSubmit"));
        NaviHarness.click("btnUnstable");
        assertTrue(enabled("btnSubmit"));
        NaviHarness.click("btnUnstable");
        assertFalse(enabled("btnSubmit"));
        // A one-character description alone is enough to enable submit.
        type(edit("ListOffer", "edtEditor_ML"), "卡");
        assertTrue(enabled("btnSubmit"));
        char[] digits = new char[70];
        Arrays.fill(digits, '1');
        type(edit("ListOffer", "edtNumber"), new String(digits));
        // Of the 70 digits typed, 64 are kept and 6 are dropped, and the limit toast is shown.
        assertEquals(64, edit("ListOffer", "edtNumber").length());
        assertEquals("最多输入64字哦", ShadowToast.getTextOfLatestToast());
    }
}
