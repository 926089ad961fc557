/*
 * Opens C5 by class while no device is linked and checks that its wireless list shows the state
 * 未连接 with CheckBox1 unchecked.
 */
package com.belbetra.cm.ui.more.mode;

import static com.belbetra.hy.frame.NaviHarness.inList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C5 has no caller in the truck app; it is opened as a mode. */
@RunWith(RobolectricTestRunner.class)
public class CldModeC5Test {
    @Test
    public void showsTheLinkOffWhileNoDeviceIsLinked() throws Exception {
        // The Intent is built from HFModesManager's current context, which openHome provides.
        NaviHarness.openHome();
        NaviHarness.open(new Intent(HFModesManager.getCurrentContext(), CldModeC5.class));
        assertEquals("未连接", ((HFLabelWidget) inList("lstWireless", "lblState")).getText().toString());
        assertFalse(((HFCheckBoxWidget) inList("lstWireless", "CheckBox1")).getChecked());
    }
}
