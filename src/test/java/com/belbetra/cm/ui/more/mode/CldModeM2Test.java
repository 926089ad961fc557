/*
 * Holds the shared way into the settings screen: home, then More, then the setup entry, ending on
 * mode M2. The M28 and M3 tests also start from it. The test changes a checkbox, leaves and
 * re-enters, and expects the change to still show. It also expects CheckBox3 to set the current
 * window's keep-screen-on flag.
 */
package com.belbetra.cm.ui.more.mode;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.clickIn;
import static com.belbetra.hy.frame.NaviHarness.inList;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeM2Test {
    /** Home, 更多, 设置. */
    static void openSettings() throws Exception {
        // Asserts M2 at the end, so every caller starts its own steps from a known mode.
        NaviHarness.openHome();
        click("btnMore");
        clickIn("ListMore", "btnSetUp");
        assertEquals("M2", modeName());
    }

    static boolean checked(String list, String name) {
        // The widget's type comes from the generic argument, so a widget that is not a checkbox
        // fails with a ClassCastException here.
        return NaviHarness.<HFCheckBoxWidget>inList(list, name).getChecked();
    }

    static boolean screenKeptOn() {
        // Reads the window attributes of the activity the mode manager holds as current; the cast
        // assumes that context is an Activity.
        int flags = ((Activity) HFModesManager.getCurrentContext()).getWindow().getAttributes().flags;
        // A non-zero AND means FLAG_KEEP_SCREEN_ON is among the flags, whatever other bits are
        // set.
        return (flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void aChangedSettingIsThereWhenComingBack() throws Exception {
        openSettings();
        // Default state the test relies on: CheckBox1 on, CheckBox3 off.
        assertTrue(checked("ListSetUp", "CheckBox1"));
        assertFalse(checked("ListSetUp", "CheckBox3"));
        tap(inList("ListSetUp", "CheckBox3").getObject());
        // btnLeft leaves settings for the More list; opening setup again builds the list anew, so
        // the next check reads the state from re-entry, not the widget that was tapped.
        click("btnLeft");
        clickIn("ListMore", "btnSetUp");
        assertTrue(checked("ListSetUp", "CheckBox3"));
        // Ties CheckBox3 to the keep-screen-on window flag.
        assertTrue(screenKeptOn());
    }
}
