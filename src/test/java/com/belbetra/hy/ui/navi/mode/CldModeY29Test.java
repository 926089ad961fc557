package com.belbetra.hy.ui.navi.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.hy.ui.truck.mode.CldModeY1_STest;
import com.belbetra.hy.ui.waybill.mode.CldModeY24Test;
import com.belbetra.nv.h.R;
import com.belbetra.nv.hy.limit.CldLimitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CldModeY29Test {

    @Test
    public void truckLimitAheadShowsItsDetailsAndIsAvoided() throws Exception {
        CldModeA1Test.startNavigation();
        NaviHarness.settle(); // the limits along the route are read in the background
        NaviHarness.located(39.9758, 116.4918);
        assertEquals("108m", NaviHarness.text("lblMeter"));
        NaviHarness.click("imgLimit1");
        assertEquals("Y29", NaviHarness.modeName());
        assertEquals("货车禁行", NaviHarness.text("lblName"));
        assertEquals("07:00-20:00", NaviHarness.text("lblTime"));
        assertEquals("距您108米", NaviHarness.text("lblDistance"));
        NaviHarness.click("btnAvoid");
        NaviHarness.settle();
        assertEquals("A1", NaviHarness.modeName());
        assertTrue(CldLimitManager.getInstance().getCldLimitInfo().isEmpty());
        NaviHarness.located(39.9756, 116.4915); // the new route goes round the limits: the next turn is on the way
        assertEquals("往 东坝中路停车场 方向", NaviHarness.text("lblNextRoad"));
    }

    @Test
    public void heightLimitIsToldOnlyToATruckOverIt() throws Exception {
        // on the way: a time limit for every truck and a 3.2 m height limit
        planWithHeight("3.1", 1, "路径上有1个时段限行");
        planWithHeight("4.2", 2, "无法回避全部限行，部分路段因车辆尺寸超限，可能无法通过");
    }

    /** Gives 车辆参数 (Y1 from 更多) this height and plans the route: the limits counted and the warning after the plan. */
    private static void planWithHeight(String height, int limits, String warning) throws Exception {
        NaviHarness.openHome();
        CldModeY24Test.more("btnWagonparameter");
        CldModeY1_STest.field(0).setText(height);
        CldModeY1_STest.field(1).setText("2.2");
        CldModeY1_STest.field(2).setText("8");
        NaviHarness.click("btnLeft");
        NaviHarness.click("btnLeft");
        NaviHarness.located(39.9761, 116.4921);
        NaviHarness.planDrive("东坝货运加油站", "东坝中路停车场", "坝河小厨");
        assertTrue(NaviHarness.shown().contains("需要关注的限行提示: " + limits + "个"));
        assertEquals(warning, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dlg_content)).getText().toString());
    }
}
