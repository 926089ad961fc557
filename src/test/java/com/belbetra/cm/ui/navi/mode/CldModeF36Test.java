/*
 * Checks that brand preferences for 加油站 in F36, reached through btnFoundWay and btnSet, change
 * only on confirm. A change that is cancelled leaves the stored list as it was.
 */
package com.belbetra.cm.ui.navi.mode;

import static org.junit.Assert.assertEquals;

import com.belbetra.cm.ui.navi.util.CldNRPreUtil;
import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeF36Test {

    @Test
    public void brandPreferencesAreSavedOnlyOnConfirm() throws Exception {
        NaviHarness.openHome();
        NaviHarness.planDrive("东坝货运加油站", null, "坝河小厨");
        NaviHarness.click("btnFoundWay");
        NaviHarness.click("btnSet");
        assertEquals("F36", NaviHarness.modeName());
        // The starting state is read first, so the test holds whether or not 中石化 is selected.
        boolean sinopec = CldNRPreUtil.getSelectType("加油站").contains("中石化");
        // Row 0, item 0 is the 中石化 entry; each click flips it on screen.
        NaviHarness.clickRow("lstPreferences", 0, 0);
        NaviHarness.click("btnCancel");
        assertEquals(sinopec, CldNRPreUtil.getSelectType("加油站").contains("中石化"));
        NaviHarness.click("btnSet");
        NaviHarness.clickRow("lstPreferences", 0, 0);
        NaviHarness.click("btnConfirm");
        // After confirm the stored list must hold the flipped value.
        assertEquals(!sinopec, CldNRPreUtil.getSelectType("加油站").contains("中石化"));
    }
}
