/*
 * Checks that a route still being navigated when the program ends is offered on the next start's
 * home. Confirming resumes guidance to the same destination. Cancelling drops the route, and the
 * start after that shows no offer. navigateAndStartAgain() leads both tests up to the offer
 * dialog.
 */
package com.belbetra.cm.ui.navi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A route being navigated when the program last ended is offered again on the home map of its next start. */
@RunWith(RobolectricTestRunner.class)
public class CldContinueLastNaviTipsTest {

    /** Navigates to 坝河小厨, ends the process and starts the app again; home shows. */
    private static void navigateAndStartAgain() throws Exception {
        NaviHarness.openHome();
        // A fix at the start of the drive comes before planning.
        NaviHarness.located(39.9761, 116.4921);
        NaviHarness.planDrive("东坝货运加油站", null, "坝河小厨");
        NaviHarness.click("btnStart");
        assertEquals("A1", NaviHarness.modeName());
        // restart() comes while A1 is still guiding, which is the state the next start offers to
        // resume.
        NaviHarness.restart();
        NaviHarness.openHome();
        // The dialog asks whether to go on to 坝河小厨, the last destination.
        assertEquals("是否继续导航到坝河小厨?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.alert_dlg_content)).getText().toString());
    }

    @Test
    public void theNextStartOffersToContinueTheLastNavigation() throws Exception {
        navigateAndStartAgain();
        // Confirming must put guidance back on the same destination.
        NaviHarness.confirm();
        assertEquals("A1", NaviHarness.modeName());
        assertTrue(CldGuide.isInNaviStatus());
        assertEquals("坝河小厨", CldRoute.getDestination().uiName);
    }

    @Test
    public void cancelDropsTheRouteAndTheStartAfterOffersNothing() throws Exception {
        navigateAndStartAgain();
        NaviHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        // Cancel must drop the planned route.
        assertFalse(CldRoute.isPlannedRoute());
        NaviHarness.restart();
        NaviHarness.openHome();
        // The following start must show no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
