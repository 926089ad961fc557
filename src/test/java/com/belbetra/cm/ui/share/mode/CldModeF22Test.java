/*
 * Reaches F22 from the More, setup and about lists, and checks that its SMS option opens an SMS
 * compose intent with no recipient, with the app's link in the body.
 */
package com.belbetra.cm.ui.share.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recommending the app (F22, from 关于 in the settings). */
@RunWith(RobolectricTestRunner.class)
public class CldModeF22Test {
    @Test
    public void appIsRecommendedBySmsWithItsLink() throws Exception {
        openHome();
        click("btnMore");
        clickIn("ListMore", "btnSetUp");
        // Rows 8 of ListSetUp and 4 of ListAbout lead to About and then F22; reordering either
        // list breaks this path.
        clickRow("ListSetUp", 8, -1);
        clickRow("ListAbout", 4, -1);
        assertEquals("F22", modeName());
        click("btnMobile");
        assertEquals("M3", modeName());
        // Lets the one-second wait pass before the SMS activity starts.
        idle(1000);
        Intent sms = CldModeF2Test.nextStarted();
        assertEquals("smsto:", sms.getDataString());
        assertEquals("我正在用示例导航，真的很不错，你也试试吧http://share.example/FrARF3\t [示例导航]", sms.getStringExtra("sms_body"));
    }
}
