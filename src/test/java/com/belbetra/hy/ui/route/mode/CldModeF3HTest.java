/*
 * Opens route preference mode F3 from preview A2 by message. It checks that a confirmed preference
 * replans the route shown in A2, and that reopening F3 shows the choice that was confirmed.
 */
package com.belbetra.hy.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.cm.ui.route.mode.RouteSteps;
import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeF3HTest {

    /** Key F3 as A2's message 2227 (CldModeUtils.MSG_ID_CREAT_MODE) opens it; nothing in the program sends 2227. */
    private static void openF3() throws Exception {
        NaviHarness.mode().sendMessage(2227, null);
        // Idling lets the queued message be handled before the mode is checked.
        NaviHarness.idle();
    }

    @Test
    public void highwayFirstReplansTheRoute() throws Exception {
        RouteSteps.planDrive();
        openF3();
        assertEquals("F3", NaviHarness.modeName());
        // With no preference chosen, lblHeight1 reads 未选择.
        assertEquals("未选择", NaviHarness.text("lblHeight1"));
        NaviHarness.click("btnChoose2");
        NaviHarness.click("btnConfirm");
        NaviHarness.settle();
        assertEquals("A2", NaviHarness.modeName());
        // After btnChoose2, the replanned route reads 16.9 km and 12 minutes.
        assertEquals("16.9公里(12分钟)", NaviHarness.text("lblName"));
    }

    @Test
    public void reopenedItShowsTheChoiceConfirmed() throws Exception {
        RouteSteps.planDrive();
        openF3();
        NaviHarness.click("btnChoose1");
        NaviHarness.click("btnConfirm");
        NaviHarness.settle();
        openF3();
        // The second open shows btnChoose1 still selected.
        assertTrue(NaviHarness.widget("btnChoose1").getObject().isSelected());
    }
}
