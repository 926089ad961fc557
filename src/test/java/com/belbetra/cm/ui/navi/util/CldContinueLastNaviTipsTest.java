package com.belbetra.cm.ui.navi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A route left planned when the program last ended is offered again on the home map. */
@RunWith(RobolectricTestRunner.class)
public class CldContinueLastNaviTipsTest {

    /** Home as a new start from the launcher finds it: the route of the last run, if any, still planned. */
    private static void restart() throws Exception {
        NaviHarness.renew(CldContinueLastNaviTips.getInstance());
        CldNaviCtx.setAppStartType(0);
        ShadowDialog.reset();
        NaviHarness.openHome();
    }

    @Test
    public void homeOffersToContinueTheLastRoute() throws Exception {
        NaviHarness.openHome();
        NaviHarness.located(39.9761, 116.4921);
        NaviHarness.planDrive("东坝货运加油站", null, "坝河小厨");
        restart();
        assertEquals("是否继续导航到坝河小厨?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.alert_dlg_content)).getText().toString());
        NaviHarness.confirm();
        assertEquals("A1", NaviHarness.modeName());
    }

    @Test
    public void withoutARouteHomeOffersNothingAndCancelDropsTheRoute() throws Exception {
        NaviHarness.openHome();
        CldRoute.clearRoute();
        restart();
        assertNull(ShadowDialog.getLatestDialog());
        NaviHarness.planDrive("东坝货运加油站", null, "坝河小厨");
        restart();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(CldRoute.isPlannedRoute());
    }
}
