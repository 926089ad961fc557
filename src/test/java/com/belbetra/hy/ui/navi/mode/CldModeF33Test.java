/*
 * Opens settings mode F33 during guidance. It checks that F33's entries switch to the 3D view and
 * night rendering and open HUD mode A4 with the current instruction, and that F33 closes itself
 * after eight untouched seconds.
 */
package com.belbetra.hy.ui.navi.mode;

import static org.junit.Assert.assertEquals;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.setting.CldMapSetting;
import com.belbetra.nv.setting.CldNvSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeF33Test {

    @Test
    public void settingsDuringGuidanceChangeTheViewAndOpenTheHud() throws Exception {
        CldModeA1Test.startNavigation();
        NaviHarness.click("btnSetUpThe");
        assertEquals("F33", NaviHarness.modeName());
        NaviHarness.clickIn("ListSetpoint", "btn3d");
        assertEquals(2, CldMapApi.getMapAngleView());
        NaviHarness.clickIn("ListSetpoint", "btnNight");
        assertEquals(1, CldNvSetting.getNaviDayNightMode());
        assertEquals(2, CldMapSetting.getMapRenderMode());
        NaviHarness.clickIn("ListSetpoint", "btnHud");
        assertEquals("A4", NaviHarness.modeName());
        // The HUD repeats the 450 m instruction, and its next-road text starts with a space in
        // place of 进入.
        assertEquals("450 米后", NaviHarness.text("lblKmDistance"));
        assertEquals(" 东坝中路停车场", NaviHarness.text("lblNextRoad"));
        // btnReturn leaves the HUD for A1, not for F33.
        NaviHarness.click("btnReturn");
        assertEquals("A1", NaviHarness.modeName());
    }

    @Test
    public void settingsCloseAfterEightSecondsUntouched() throws Exception {
        CldModeA1Test.startNavigation();
        NaviHarness.click("btnSetUpThe");
        // Still F33 at seven seconds and back in A1 at eight, so the timeout falls between them.
        NaviHarness.idle(7000);
        assertEquals("F33", NaviHarness.modeName());
        NaviHarness.idle(1000);
        assertEquals("A1", NaviHarness.modeName());
    }
}
