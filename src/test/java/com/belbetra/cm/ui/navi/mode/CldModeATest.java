/*
 * Exercises the portrait home map (A) through its buttons. Zoom goes in and stops at level 0 with
 * a toast and a disabled button. The layers screen (F1) changes the view angle and toggles two map
 * settings. The scale label follows the first start's zoom, and search and My open from home. It
 * also checks that a GPS fix during the locate spinner ends the spinner with no no-network tip.
 * The views are read through CldMapApi, CldMapSetting and CldKclanSetting after each click.
 */
package com.belbetra.cm.ui.navi.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.setting.CldMapSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeATest {

    @Test
    public void homeMapControlsChangeTheMap() throws Exception {
        CldModeMap map = NaviHarness.openHome();
        assertEquals("A", NaviHarness.modeName());
        assertTrue(NaviHarness.mode().isModeContainMapView());
        // The home's map widget must hold the same map view as the environment.
        assertEquals(CldNvBaseEnv.getHpSysEnv().getMapView(), map.getMapWidget().getMapView());

        int level = CldMapApi.getZoomLevel();
        // Zooming in lowers the level number by one; level 0 is the largest scale, as the limit
        // test below shows.
        NaviHarness.click("btnZoomIn");
        // One second lets the zoom finish before the level is read.
        NaviHarness.idle(1000);
        assertEquals(level - 1, CldMapApi.getZoomLevel());

        NaviHarness.click("btnFunction");
        assertEquals("F1", NaviHarness.modeName());
        NaviHarness.click("btn3D");
        // From the default view, btn3D gives angle 3.
        assertEquals(3, CldMapApi.getMapAngleView());
        // Values are read before the clicks and compared after, so the checks hold for any
        // starting setting.
        boolean kFellow = CldKclanSetting.isViewKFellowOpen();
        boolean collections = CldMapSetting.isShowCollectionIcon();
        NaviHarness.click("btnK");
        NaviHarness.click("btnCollection");
        assertNotEquals(kFellow, CldKclanSetting.isViewKFellowOpen());
        assertNotEquals(collections, CldMapSetting.isShowCollectionIcon());
        NaviHarness.click("btnClose");
        assertEquals("A", NaviHarness.modeName());
    }

    @Test
    public void homeButtonsOpenSearchAndMyPage() throws Exception {
        NaviHarness.openHome();
        NaviHarness.click("edtSearch");
        assertEquals("S1", NaviHarness.modeName());
        HFModesManager.returnMode();
        NaviHarness.idle();
        assertEquals("A", NaviHarness.modeName());
        NaviHarness.click("btnMore");
        assertEquals("M", NaviHarness.modeName());
    }

    /** The first start shows the country (16) and zooms in to the street (3) some seconds later. */
    @Test
    public void scaleLabelFollowsTheFirstStartsZoomIn() throws Exception {
        NaviHarness.openHome();
        // The scale text goes with the first start's country view: "1000km" at level 16.
        assertEquals("1000km", NaviHarness.text("lblScale"));
        // After six seconds the first start's zoom has reached level 3, shown as "100m".
        NaviHarness.idle(6000);
        assertEquals(3, CldMapApi.getZoomLevel());
        assertEquals("100m", NaviHarness.text("lblScale"));
    }

    @Test
    public void zoomInStopsAtTheLargestScale() throws Exception {
        NaviHarness.openHome();
        // From level 1 a single zoom-in gives 0; that level brings the max-scale toast and
        // disables btnZoomIn.
        CldMapApi.setZoomLevel(1);
        NaviHarness.click("btnZoomIn");
        NaviHarness.idle(1000);
        assertEquals(0, CldMapApi.getZoomLevel());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hmimodeutils_toast_scale_max),
                ShadowToast.getTextOfLatestToast());
        assertFalse(NaviHarness.<HFButtonWidget>widget("btnZoomIn").getEnabled());
    }

    @Test
    public void viewButtonsKeepTheHeadingMode() throws Exception {
        NaviHarness.openHome();
        // Starting from angle 1, btn3D gives 2 and btn2D returns to 1, so the angle follows the
        // heading mode that was set.
        CldMapApi.setMapAngleView(1);
        NaviHarness.click("btnFunction");
        NaviHarness.click("btn3D");
        assertEquals(2, CldMapApi.getMapAngleView());
        NaviHarness.click("btn2D");
        assertEquals(1, CldMapApi.getMapAngleView());
    }

    /** A fix that comes while the locate spinner runs ends it; no "no network" tip follows. */
    @Test
    public void aFixWhileLocatingEndsItWithoutTheNoNetworkTip() throws Exception {
        CldNaviCtx.setFirstLocSuccess(false); // a new process has had no fix (NaviHarness keeps it)
        NaviHarness.openHome();
        NaviHarness.network(true, true);
        NaviHarness.click("btnPostion");
        // The spinner state is the static field CldLocationUtil.isShowLocingAni.
        assertTrue(CldLocationUtil.isShowLocingAni);
        // The fix clears the spinner at once, with no idle in between.
        NaviHarness.located(39.9761, 116.4921);
        assertFalse(CldLocationUtil.isShowLocingAni);
        // Five seconds let any delayed tip show; only the no-network tip is excluded from the
        // latest toast.
        NaviHarness.idle(5000);
        assertNotEquals(RuntimeEnvironment.getApplication().getString(R.string.gps_net_tips),
                ShadowToast.getTextOfLatestToast());
    }
}
