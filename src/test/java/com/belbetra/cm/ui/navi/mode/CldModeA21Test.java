/*
 * Plans a drive with a via point, opens route details (R11) and row 1 to browse sections on the
 * map (A21). Next on the last section shows a toast and disables the button, and btnLeft goes back
 * to R11.
 */
package com.belbetra.cm.ui.navi.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeA21Test {

    @Test
    public void routeSectionsAreBrowsedOneByOneOnTheMap() throws Exception {
        NaviHarness.openHome();
        NaviHarness.planDrive("东坝货运加油站", "东坝中路停车场", "坝河小厨");
        NaviHarness.click("imgToolbar"); // route details R11
        // Row 1 is the section that passes the via point, as the next two checks show by its text
        // and its 573 m.
        NaviHarness.clickRow("ListDetails", 1, -1);
        assertEquals("A21", NaviHarness.modeName());
        assertEquals("经过东坝中路停车场 ,", NaviHarness.text("lbDistance"));
        assertEquals("573米", NaviHarness.text("lblName"));
        NaviHarness.click("btnNext");
        assertEquals("终点(坝河小厨)", NaviHarness.text("lblStroke"));
        // The toast comes from pressing next on what is already the last section; that same press
        // leaves btnNext disabled.
        assertEquals("已经是最后一段了", ShadowToast.getTextOfLatestToast());
        assertFalse(NaviHarness.widget("btnNext").getObject().isEnabled());
        NaviHarness.click("btnLeft");
        assertEquals("R11", NaviHarness.modeName());
    }
}
