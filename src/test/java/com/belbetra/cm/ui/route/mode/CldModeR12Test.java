/*
 * Tests the drive summary mode R12 in two ways. The first navigates a planned drive, moves the
 * position along it and shuts navigation, then checks the distance and count labels, the rating
 * button's selection and that closing returns to A. The second marks the navigation as called by
 * another app and sends message 2066 to the current mode to reach R12. It then checks that
 * btnClose1, pressed after rating, starts an activity in the caller's package.
 */
package com.belbetra.cm.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.StdCall;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.hy.ui.navi.mode.CldModeA1Test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CldModeR12Test {

    @Test
    public void endingAfterAKilometreShowsTheDriveSummary() throws Exception {
        NaviHarness.openHome();
        NaviHarness.located(39.9761, 116.4921);
        NaviHarness.planDrive("东坝货运加油站", null, "西山");
        NaviHarness.click("btnStart");
        NaviHarness.idle(3000);
        // Two fixes further along the road give the trip its driven length, shown as 1.4km.
        NaviHarness.located(39.9758, 116.4882);
        NaviHarness.located(39.9747, 116.4724);
        NaviHarness.click("btnShut");
        NaviHarness.confirm();
        assertEquals("R12", NaviHarness.modeName());
        assertEquals("1.4km", NaviHarness.text("lblKm"));
        assertEquals("0次", NaviHarness.text("lblNumber"));
        NaviHarness.click("btnToUse");
        assertTrue(NaviHarness.widget("btnToUse").getObject().isSelected());
        NaviHarness.click("btnClose");
        assertEquals("A", NaviHarness.modeName());
    }

    /** Ending a navigation a partner app asked for (message 2066 as CldModeUtils sends it); 返回 after rating goes back to it. */
    @Test
    public void returnAfterRatingGoesBackToTheCallingApp() throws Exception {
        NaviHarness.openHome();
        Application app = RuntimeEnvironment.getApplication();
        StdCall call = new StdCall();
        call.pkgname = app.getPackageName();
        // The call carries this application's own package name, so the package of the launched
        // activity can be compared with it.
        CldNaviCtx.setmStdCall(call);
        NaviHarness.mode().sendMessage(2066, Integer.valueOf(1));
        NaviHarness.idle();
        assertEquals("R12", NaviHarness.modeName());
        NaviHarness.click("btnToUse");
        // Clearing here makes the next started activity the one btnClose1 launches, not one left
        // over from earlier steps.
        shadowOf(app).clearNextStartedActivities();
        NaviHarness.click("btnClose1");
        Intent back = shadowOf(app).getNextStartedActivity();
        assertNotNull(back);
        assertEquals(call.pkgname, back.getComponent().getPackageName());
    }
}
