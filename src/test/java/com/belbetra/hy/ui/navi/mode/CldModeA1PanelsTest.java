/*
 * Starts guidance on a planned drive and moves the car by position fixes to check the panels along
 * it. At the turn by the hotel the lane picture shows. Once past it, the section camera's speed
 * label takes its place until the section ends.
 */
package com.belbetra.hy.ui.navi.mode;

import static com.belbetra.cm.util.CldModeUtils.getScaleX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeA1PanelsTest {

    /**
     * isShown is true only when the view and every ancestor are visible, so a hidden parent layer
     * also counts as not shown.
     */
    static boolean shown(String name) {
        return NaviHarness.widget(name).getObject().isShown();
    }

    /** The drive turns at the hotel, where guide.txt puts three lanes; a section camera follows on the next road. */
    @Test
    public void lanesSectionCameraAndTrafficBarFollowTheDrive() throws Exception {
        NaviHarness.openHome();
        NaviHarness.located(39.9698, 116.4805);
        NaviHarness.planDrive("顺达汽车维修", "北郊驿站宾馆", "东郊配货站");
        NaviHarness.click("btnStart");
        NaviHarness.idle(3000);
        NaviHarness.located(39.9750, 116.4840);
        assertTrue(shown("imgLane_Information"));
        // Worked width: three lanes, each 48 wide with 6 on both sides, plus twice 2. Every term
        // goes through getScaleX, so the check holds at any screen scale.
        assertEquals(3 * (getScaleX(48) + 2 * getScaleX(6)) + 2 * getScaleX(2),
                NaviHarness.widget("imgLane_Information").getBound().getWidth());
        assertFalse(shown("lblUnder"));
        assertTrue(shown("imgArticleRoad"));
        NaviHarness.located(39.97495, 116.49403); // past the hotel, inside the camera's section
        assertFalse(shown("imgLane_Information"));
        assertTrue(shown("lblUnder"));
        // Inside the section the camera's limit, 60, replaces the lane picture.
        assertEquals("60", NaviHarness.text("lblUnder"));
        NaviHarness.located(39.9670, 116.5100); // past the section's end
        assertFalse(shown("lblUnder"));
    }
}
