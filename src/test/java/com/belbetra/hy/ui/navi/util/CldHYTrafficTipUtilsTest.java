package com.belbetra.hy.ui.navi.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.hy.ui.navi.mode.CldModeA1Test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldHYTrafficTipUtilsTest {

    @Test
    public void tappingTheRouteBarTellsTheLimitsAhead() throws Exception {
        CldModeA1Test.startNavigation();
        NaviHarness.settle(); // the limits along the route are read in the background
        NaviHarness.located(39.9758, 116.4918);
        NaviHarness.idle(9000); // the controls hide and the route bar shows
        NaviHarness.widget("imgArticleRoad1").getObject().performClick();
        NaviHarness.idle();
        // the one limit for this truck: the 3.2 m height limit on the way is not the 2.4 m truck's
        assertTrue(NaviHarness.shown().contains("[前方有货车禁行（108米）][查看全部]"));
        NaviHarness.idle(6000);
        assertFalse(NaviHarness.shown().contains("前方有货车禁行"));
    }
}
