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

    @Test
    public void highwayFirstReplansTheRoute() throws Exception {
        RouteSteps.planDrive();
        // key F3 as A2's message 2227 (CldModeUtils.MSG_ID_CREAT_MODE) opens it; nothing in the program sends 2227
        NaviHarness.mode().sendMessage(2227, null);
        NaviHarness.idle();
        assertEquals("F3", NaviHarness.modeName());
        assertEquals("未选择", NaviHarness.text("lblHeight1"));
        NaviHarness.click("btnChoose2");
        NaviHarness.click("btnConfirm");
        NaviHarness.settle();
        assertEquals("A2", NaviHarness.modeName());
        assertEquals("16.9公里(12分钟)", NaviHarness.text("lblName"));
    }

    @Test
    public void reopenedItShowsTheChoiceConfirmed() throws Exception {
        RouteSteps.planDrive();
        NaviHarness.mode().sendMessage(2227, null);
        NaviHarness.idle();
        NaviHarness.click("btnChoose1");
        NaviHarness.click("btnConfirm");
        NaviHarness.settle();
        NaviHarness.mode().sendMessage(2227, null);
        NaviHarness.idle();
        assertTrue(NaviHarness.widget("btnChoose1").getObject().isSelected());
    }
}
