/*
 * Runs simulated navigation (mode A5) on a planned drive. It checks that the distance to the next
 * turn drops over time and holds while paused, that speed 高速 reaches the via point and then the
 * destination, and that the simulation ends back in A2 with a toast.
 */
package com.belbetra.hy.ui.navi.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeA5Test {

    /**
     * Keeps only the digits of lblKmDistance, so "291 米后" gives 291; a label with no digits makes
     * parseInt throw.
     */
    static int metres() {
        return Integer.parseInt(NaviHarness.text("lblKmDistance").replaceAll("\\D", ""));
    }

    @Test
    public void simulationDrivesTheRouteAndEnds() throws Exception {
        NaviHarness.openHome();
        NaviHarness.planDrive("东坝货运加油站", "东坝中路停车场", "坝河小厨");
        NaviHarness.click("btnSimulation");
        assertEquals("A5", NaviHarness.modeName());
        // The first three seconds cover the start, so the later drop is measured while the
        // simulation is moving.
        NaviHarness.idle(3000);
        int before = metres();
        NaviHarness.idle(2000);
        assertTrue(metres() < before);
        assertEquals("进入 东坝中路停车场", NaviHarness.text("lblNextRoad"));
        NaviHarness.click("btnSee");
        // One tap on btnSee sets the speed to 高速.
        assertEquals("高速", NaviHarness.text("btnSee"));
        NaviHarness.click("btnSuspended");
        int paused = metres();
        NaviHarness.idle(2000);
        // After two seconds paused, the distance is unchanged.
        assertEquals(paused, metres());
        NaviHarness.click("btnSuspended");
        // about 450 m to the via point at 高速's 50 m/s (a second past it, whatever the ticks' phase)
        NaviHarness.idle(9000);
        assertEquals("进入 坝河小厨", NaviHarness.text("lblNextRoad"));
        // Fifteen more seconds finish the drive, and A5 returns to A2.
        NaviHarness.idle(15000);
        assertEquals("A2", NaviHarness.modeName());
        assertEquals("已结束模拟导航", ShadowToast.getTextOfLatestToast());
    }
}
