/*
 * Checks the setting screen that mode M28 shows, reached from the settings screen (M2) by row 5 of
 * ListSetUp. Turning the auto-sync checkbox off must reach CldFavorSetting. A duration picked in
 * the sub-screen M281 must be saved and shown again on M28 after coming back. The time() helper
 * reads the duration label that the checks depend on.
 */
package com.belbetra.cm.ui.more.mode;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.clickRow;
import static com.belbetra.hy.frame.NaviHarness.inList;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.nv.setting.CldFavorSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeM28Test {
    /**
     * Returns null rather than throwing when ListSetUp has no lblTime, so a missing label fails
     * the assertEquals with a clear message; inList is looked up a second time for the text.
     */
    static String time() {
        return inList("ListSetUp", "lblTime") == null ? null
                : ((HFLabelWidget) inList("ListSetUp", "lblTime")).getText().toString();
    }

    @Test
    public void syncSwitchAndCloudDestinationTimeAreKept() throws Exception {
        CldModeM2Test.openSettings();
        clickRow("ListSetUp", 5, -1);
        assertEquals("M28", modeName());
        assertEquals("1天内", time());
        // The tap goes to the checkbox's underlying object, and the next line reads the stored
        // setting rather than the widget.
        tap(inList("ListSetUp", "CheckBox1").getObject());
        assertFalse(CldFavorSetting.isAutoSyncKCloud());
        clickRow("ListSetUp", 3, -1);
        assertEquals("M281", modeName());
        clickRow("ListSetUp", 2, -1);
        // Row 2 of M281 stores 259200 seconds, which is 3 × 86400, the same three days that the
        // label must read after btnLeft goes back to M28.
        assertEquals(259200, CldFavorSetting.getCloudDestDuration());
        click("btnLeft");
        assertEquals("3天内", time());
    }
}
