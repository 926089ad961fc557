/*
 * Tests opening the metro map from a link the app was started with. The link is stored in the
 * navigation context and handed to CldIntentShare with the current mode, which starts R21. R21's
 * city button leads to the city list S41. Choosing row 0, the current city, returns to a map
 * titled with that city.
 */
package com.belbetra.cm.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import cnv.hf.widgets.HFModeFragment;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.route.view.SubWayGLSurfaceView;
import com.belbetra.cm.util.share.CldIntentShare;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.env.CldNvBaseEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeR21Test {

    @Test
    public void sharedMetroLinkOpensTheChosenCitysMap() throws Exception {
        NaviHarness.openHome();
        NaviHarness.located(39.9761, 116.4921);
        // a metro link opened with the app, handed on as the map screen does
        CldNaviCtx.setAppIntentData("http://www.subway.com/");
        CldIntentShare.intentCall(CldNvBaseEnv.getHpSysEnv(), CldNaviCtx.getAppIntentData(), (HFModeFragment) NaviHarness.mode());
        NaviHarness.launchStarted();
        assertEquals("R21", NaviHarness.modeName());
        NaviHarness.click("btnCity");
        NaviHarness.launchStarted();
        assertEquals("S41", NaviHarness.modeName());
        assertTrue(NaviHarness.shown().contains("[北京市(您所在城市)][Guangzhou][Shenzhen]"));
        NaviHarness.clickRow("ListCity", 0, -1);
        NaviHarness.launchStarted();
        NaviHarness.settle();
        assertEquals("北京市", NaviHarness.text("lblTitle"));
        ViewGroup map = NaviHarness.mode().findLayerByName("layMap1");
        // The metro GL view is expected second from the end of layMap1's children, counted back
        // from getChildCount.
        assertTrue(map.getChildAt(map.getChildCount() - 2) instanceof SubWayGLSurfaceView);
    }
}
