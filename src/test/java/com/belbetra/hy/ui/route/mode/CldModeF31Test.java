package com.belbetra.hy.ui.route.mode;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.belbetra.cm.ui.route.mode.RouteSteps;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CldModeF31Test {

    @Test
    public void noStationAlongTheRouteOffersOnesNearTheCar() throws Exception {
        RouteSteps.planDrive();
        NaviHarness.click("btnFoundWay");
        assertEquals("F31", NaviHarness.modeName());
        NaviHarness.click("btnGas");
        NaviHarness.settle();
        assertEquals("没有在沿途搜索到结果，试试搜周边吧",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dlg_content)).getText().toString());
        NaviHarness.confirm();
        NaviHarness.leave("F31");
        assertEquals("A2", NaviHarness.modeName());
    }
}
