/*
 * Opens 更多 (mode M) from home and checks the login invitation and settings rows shown when no one
 * is signed in. A second test starts from a searched position and follows the car service gas
 * entry to the station list in mode B1.
 */
package com.belbetra.hy.ui.more.mode;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.inList;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeMTest {
    @Test
    public void moreOpensFromHomeAndInvitesToLogIn() throws Exception {
        NaviHarness.openHome();
        click("btnMore");
        assertEquals("M", modeName());
        // No account is signed in, so the login row shows the invitation text.
        assertEquals("你好\n点击这里登录可以享有更多特权", ((HFLabelWidget) inList("ListMore", "lblLogin")).getText().toString());
        assertEquals("设置", ((HFLabelWidget) inList("ListMore", "lblSetUp")).getText().toString());
    }

    @Test
    public void carServiceGasFindsTheGasStationsAround() throws Exception {
        // The station's 6.3 km distance is measured from this searched position.
        NaviHarness.searchHome(22.5300, 114.0570);
        click("btnMore");
        NaviHarness.clickIn("ListMore", "btnPrice"); // 我的车服 → 加气站
        NaviHarness.leave("M");
        assertEquals("B1", modeName());
        String shown = NaviHarness.shown();
        // The whole screen text is passed as the assertion message, so a failure prints what was
        // actually shown.
        assertTrue(shown, shown.contains("[1.Meilin CNG Station][详情][6.3公里   Meilin Road128]"));
    }
}
