/*
 * Tests the truck preference form (Y10), opened by btnPreferences from a planned drive. With
 * height 4, width 2.5 and weight 20 typed and the less-highway option tapped, its back button
 * replans and returns to the preview A2, which shows a 22-minute time. With no size typed, back
 * stays on Y10 and toasts a request for the parameters. The form's Android views are reached
 * through the current mode cast to a support Fragment.
 */
package com.belbetra.hy.ui.route.mode;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.belbetra.cm.ui.route.mode.RouteSteps;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeY10_1Test {
    /**
     * The view is looked up again on every call, so each findViewById searches the form of
     * whichever mode is current at that moment.
     */
    private static View form() {
        return ((Fragment) NaviHarness.mode()).getView();
    }

    @Test
    public void lessHighwayReplansTheRoute() throws Exception {
        RouteSteps.planDrive();
        NaviHarness.click("btnPreferences");
        ((EditText) form().findViewById(R.id.realheight_edittext)).setText("4");
        ((EditText) form().findViewById(R.id.realwidth_edittext)).setText("2.5");
        ((EditText) form().findViewById(R.id.realweight_editetext)).setText("20");
        // The three sizes must be typed before back is pressed; the second test shows that back
        // with empty boxes stays on Y10.
        NaviHarness.tap(form().findViewById(R.id.lesshighway_lay));
        NaviHarness.tap(form().findViewById(R.id.back_imgbtn));
        NaviHarness.settle();
        assertEquals("A2", NaviHarness.modeName());
        assertEquals("16.9公里(22分钟)", NaviHarness.text("lblName"));
    }

    @Test
    public void truckSizeIsNeededToLeave() throws Exception {
        RouteSteps.planDrive();
        NaviHarness.click("btnPreferences");
        NaviHarness.tap(form().findViewById(R.id.back_imgbtn));
        assertEquals("Y10", NaviHarness.modeName());
        assertEquals("请输入具体参数", ShadowToast.getTextOfLatestToast());
    }
}
