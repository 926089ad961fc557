/*
 * Tests the traffic button on the home map. The first press toggles the traffic-view setting and
 * opens the explanation mode F14. F14 gives way to A after idling or when its close button is
 * pressed. A second press stays on A and toggles the setting back.
 */
package com.belbetra.cm.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.setting.CldKclanSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeF14Test {

    @Test
    public void trafficButtonExplainsItselfTheFirstTimeOnly() throws Exception {
        NaviHarness.openHome();
        // The setting is read before any press, so both later checks hold whichever value it
        // starts with.
        boolean traffic = CldKclanSetting.isViewTmcOpen();
        NaviHarness.click("btnRoad");
        assertEquals("F14", NaviHarness.modeName());
        assertNotEquals(traffic, CldKclanSetting.isViewTmcOpen());
        NaviHarness.idle(5000);
        assertEquals("A", NaviHarness.modeName());
        NaviHarness.click("btnRoad");
        assertEquals("A", NaviHarness.modeName());
        assertEquals(traffic, CldKclanSetting.isViewTmcOpen());
    }

    @Test
    public void closeButtonClosesTheExplanation() throws Exception {
        NaviHarness.openHome();
        NaviHarness.click("btnRoad");
        assertEquals("F14", NaviHarness.modeName());
        NaviHarness.click("btnClose");
        assertEquals("A", NaviHarness.modeName());
    }
}
