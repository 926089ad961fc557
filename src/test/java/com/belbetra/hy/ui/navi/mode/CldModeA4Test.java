/*
 * Opens HUD mode A4 from the settings shown during guidance. It checks that the mirror toggle
 * keeps its state when the HUD is left and reopened, and that the bottom buttons hide when
 * untouched and come back on a tap.
 */
package com.belbetra.hy.ui.navi.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeA4Test {

    /**
     * During guidance, btnSetUpThe opens settings, and the HUD entry in its list opens A4.
     */
    private static void openHud() throws Exception {
        NaviHarness.click("btnSetUpThe");
        NaviHarness.clickIn("ListSetpoint", "btnHud");
        assertEquals("A4", NaviHarness.modeName());
    }

    @Test
    public void mirrorIsKeptAndTheButtonsHideWhenUntouched() throws Exception {
        CldModeA1Test.startNavigation();
        openHud();
        // The button label flips between 镜像 and 正像 on each tap.
        assertEquals("镜像", NaviHarness.text("btnMirror"));
        NaviHarness.click("btnMirror");
        assertEquals("正像", NaviHarness.text("btnMirror"));
        // Ten untouched seconds hide layBottom; a tap on the background shows it again.
        NaviHarness.idle(10000);
        assertFalse(NaviHarness.mode().findLayerByName("layBottom").getVisible());
        NaviHarness.click("imgBGMain");
        assertTrue(NaviHarness.mode().findLayerByName("layBottom").getVisible());
        NaviHarness.click("btnReturn");
        openHud();
        // Reopening shows 正像, so the state toggled before leaving was kept.
        assertEquals("正像", NaviHarness.text("btnMirror"));
        NaviHarness.click("btnMirror");
        assertEquals("镜像", NaviHarness.text("btnMirror"));
    }
}
