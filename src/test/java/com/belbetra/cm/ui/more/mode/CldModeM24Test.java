/*
 * Opens M24 as row 0 of the settings list and checks that its two route choices exclude each
 * other. The first choice gives 16, the second gives 2 and clears the first, and tapping the
 * selected choice again brings the default 1 back.
 */
package com.belbetra.cm.ui.more.mode;

import static com.belbetra.hy.frame.NaviHarness.clickRow;
import static com.belbetra.hy.frame.NaviHarness.inRow;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belbetra.cm.util.route.CldRoutePreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeM24Test {
    static void choose(String name) throws Exception {
        // Both choices are buttons inside row 1 of ListSetUp, so they are tapped in place instead
        // of clicking the row.
        tap(inRow("ListSetUp", 1, -1, name).getObject());
    }

    @Test
    public void routePreferenceKeepsAtMostOneChoice() throws Exception {
        CldModeM2Test.openSettings();
        clickRow("ListSetUp", 0, -1);
        assertEquals("M24", modeName());
        choose("btnChoose1");
        assertEquals(16, CldRoutePreUtil.getPreference());
        choose("btnChoose2");
        assertEquals(2, CldRoutePreUtil.getPreference());
        // Choosing the second button unselects the first, and the stored value is 2, not the 18 a
        // combination of both would give.
        assertFalse(inRow("ListSetUp", 1, -1, "btnChoose1").getObject().isSelected());
        choose("btnChoose2");
        assertEquals(1, CldRoutePreUtil.getPreference());
    }
}
