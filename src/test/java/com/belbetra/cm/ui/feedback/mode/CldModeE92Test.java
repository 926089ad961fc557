/*
 * Reaches the opinion form through settings and the about list (mode M32) and checks that it
 * records the same way as E91's advice form. Only the toggling of a problem button changes whether
 * submit is enabled. The helpers come from CldModeE91Test.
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
public class CldModeE92Test {

    @Test
    public void opinionFromAboutIsRecordedWithTheMarkedProblem() throws Exception {
        NaviHarness.openHome();
        NaviHarness.click("btnMore");
        NaviHarness.clickIn("ListMore", "btnSetUp");
        // Rows are picked by position: index 8 of the settings list, then index 3 of the about
        // list, so reordering either list changes where this lands.
        NaviHarness.clickRow("ListSetUp", 8, -1);
        NaviHarness.clickRow("ListAbout", 3, -1);
        assertEquals("M32", NaviHarness.modeName());
        assertFalse(CldModeE91Test.enabled("btnSubmit"));
        NaviHarness.click("btnNotUse");
        // A second click unselects the problem, which is why submit is still disabled afterwards.
        NaviHarness.click("btnNotUse");
        assertFalse(CldModeE91Test.enabled("btnSubmit"));
        NaviHarness.click("btnFunction");
        assertTrue(CldModeE91Test.enabled("btnSubmit"));
        // A selected problem's button gains a "√ " prefix, and that same text is what the record
        // stores in userSelectItem.
        assertEquals("√ 功能太少", ((android.widget.Button) NaviHarness.widget("btnFunction").getObject()).getText());
        CldModeE91Test.type(CldModeE91Test.edit("ListOffer", "edtEditor_ML"), "希望增加限高提醒");
        CldModeE91Test.type(CldModeE91Test.edit("ListOffer", "edtNumber"), "qq 10001");
        // Counted after typing but before submitting, so only the submit can change the count.
        int before = CldKFeedBackAPI.getInstance().getRecords().size();
        NaviHarness.click("btnSubmit");
        assertEquals(before + 1, CldKFeedBackAPI.getInstance().getRecords().size());
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(1, p.type);
        assertEquals("希望增加限高提醒", p.description);
        assertEquals("qq 10001", p.linkinfo);
        assertEquals(Arrays.asList("√ 功能太少"), p.userSelectItem);
    }
}
