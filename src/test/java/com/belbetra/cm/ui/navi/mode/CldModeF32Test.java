/*
 * Checks road reports made during navigation from the report screen (F32). An accident report goes
 * back to A1 with a success toast, and the newest event carries reason 3 and the car's x position.
 * A report without network or without a GPS fix is refused with a toast while guidance stays on
 * A1.
 */
package com.belbetra.cm.ui.navi.mode;

import static org.junit.Assert.assertEquals;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.hy.ui.navi.mode.CldModeA1Test;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.nv.location.CldLocator;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The report button (btnSource) is hidden in the truck app (isHY); it is clicked through its view. */
@RunWith(RobolectricTestRunner.class)
public class CldModeF32Test {

    @Test
    public void reportSendsTheRoadEventAtTheCarPosition() throws Exception {
        CldModeA1Test.startNavigation();
        // A fix gives the position that the report must carry.
        NaviHarness.located(39.9750, 116.4909);
        NaviHarness.network(true, false);
        NaviHarness.click("btnSource");
        assertEquals("F32", NaviHarness.modeName());
        NaviHarness.click("btnAccident");
        // settle() lets the report finish before the mode, toast and event list are read.
        NaviHarness.settle();
        assertEquals("A1", NaviHarness.modeName());
        assertEquals("√ 发布成功", ShadowToast.getTextOfLatestToast());
        List<CldEventInfo> events = CldKtmc.getInstance().getEvents();
        // The newest report is the last element of the list.
        CldEventInfo last = events.get(events.size() - 1);
        assertEquals(3, last.Reason);
        // The event's start x must equal the GPS x at the time of the report.
        assertEquals(CldLocator.getGpsPosInfo().x, last.Start.getX());
    }

    @Test
    public void reportNeedsANetworkAndAGpsFix() throws Exception {
        CldModeA1Test.startNavigation();
        NaviHarness.network(false, false);
        // With no network, F32 never opens and A1 stays.
        NaviHarness.click("btnSource");
        assertEquals("A1", NaviHarness.modeName());
        assertEquals("网络不给力,请检查网络连接!", ShadowToast.getTextOfLatestToast());
        NaviHarness.network(true, false);
        // The network is back, so only the lost fix can make the next report fail.
        CldLocator.stop(); // the GPS fix is lost
        NaviHarness.click("btnSource");
        NaviHarness.click("btnCongestion");
        assertEquals("A1", NaviHarness.modeName());
        assertEquals("GPS信号正常时才能报料!", ShadowToast.getTextOfLatestToast());
        // Puts a GPS fix back after the stop.
        NaviHarness.located(39.9750, 116.4909);
    }
}
