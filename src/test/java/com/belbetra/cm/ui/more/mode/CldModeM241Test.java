/*
 * Checks that in M241 the speed-limit row opens M25 only while the over-speed warning is on. It
 * also checks that picking a highway limit in M25 stores 110 and that M241 then shows "110km/h"
 * once it is back.
 */
package com.belbetra.cm.ui.more.mode;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.clickRow;
import static com.belbetra.hy.frame.NaviHarness.inList;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.tap;
import static com.belbetra.hy.frame.NaviHarness.widget;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.setting.CldNvSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M241 has no caller in the truck app; it is opened as a mode, and it opens M25 itself. */
@RunWith(RobolectricTestRunner.class)
public class CldModeM241Test {
    /**
     * Reads a label inside M241's settings list; used for the speed shown after returning from
     * M25.
     */
    static String text(String name) {
        return ((HFLabelWidget) inList("ListSetUp", name)).getText().toString();
    }

    @Test
    public void speedLimitIsPickedOnlyWhileOverSpeedWarningIsOn() throws Exception {
        NaviHarness.openHome();
        // The warning is switched off first, so the first click on row 5 must leave M241 in place.
        CldNvSetting.setPlayOverSpeed(false);
        NaviHarness.open(new Intent(HFModesManager.getCurrentContext(), CldModeM241.class));
        clickRow("ListSetUp", 5, -1);
        assertEquals("M241", modeName());
        // Tapping CheckBox3 is what lets the same row open M25 on the next click.
        tap(inList("ListSetUp", "CheckBox3").getObject());
        clickRow("ListSetUp", 5, -1);
        assertEquals("M25", modeName());
        assertEquals("高速公路", ((HFLabelWidget) widget("lblTitle")).getText().toString());
        // Row 1 of M25's highway list stores a limit of 110.
        clickRow("ListSetUp", 1, -1);
        assertEquals(110, CldNvSetting.getHighWayLimitSpeed());
        click("btnLeft");
        assertEquals("110km/h", text("lblSpeed1"));
    }
}
