package com.belbetra.hy.ui.navi.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.hy.limit.CldLimitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeY29Test {

    @Test
    public void truckLimitAheadShowsItsDetailsAndIsAvoided() throws Exception {
        CldModeA1Test.startNavigation();
        NaviHarness.settle(); // the limits along the route are read in the background
        NaviHarness.located(39.9758, 116.4918);
        assertEquals("108m", NaviHarness.text("lblMeter"));
        NaviHarness.click("imgLimit1");
        assertEquals("Y29", NaviHarness.modeName());
        assertEquals("货车禁行", NaviHarness.text("lblName"));
        assertEquals("07:00-20:00", NaviHarness.text("lblTime"));
        assertEquals("距您108米", NaviHarness.text("lblDistance"));
        NaviHarness.click("btnAvoid");
        NaviHarness.settle();
        assertEquals("A1", NaviHarness.modeName());
        assertTrue(CldLimitManager.getInstance().getCldLimitInfo().isEmpty());
    }
}
