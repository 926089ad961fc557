package com.belbetra.cm.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.hy.ui.navi.mode.CldModeA1Test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeR12Test {

    @Test
    public void endingAfterAKilometreShowsTheDriveSummary() throws Exception {
        NaviHarness.openHome();
        NaviHarness.located(39.9761, 116.4921);
        NaviHarness.planDrive("东坝货运加油站", null, "西山");
        NaviHarness.click("btnStart");
        NaviHarness.idle(3000);
        NaviHarness.located(39.9758, 116.4882);
        NaviHarness.located(39.9747, 116.4724);
        NaviHarness.click("btnShut");
        NaviHarness.confirm();
        assertEquals("R12", NaviHarness.modeName());
        assertEquals("1.4km", NaviHarness.text("lblKm"));
        assertEquals("0次", NaviHarness.text("lblNumber"));
        NaviHarness.click("btnToUse");
        assertTrue(NaviHarness.widget("btnToUse").getObject().isSelected());
        NaviHarness.click("btnClose");
        assertEquals("A", NaviHarness.modeName());
    }
}
