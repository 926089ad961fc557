/*
 * Opens C3 directly as a mode and switches the base on and off with btnGoBuy1. It checks the state
 * label, the button text, the toast and the status held by the CldPioneerBlueGPS singleton.
 * btnGoBuy then opens a web page, whose title and last loaded URL are checked against config web
 * URL 13.
 */
package com.belbetra.cm.ui.more.mode;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.launchStarted;
import static com.belbetra.hy.frame.NaviHarness.widget;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.more.CldPioneerBlueGPS;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** C3 has no caller in the truck app; it is opened the way the Pioneer check would open it. */
@RunWith(RobolectricTestRunner.class)
public class CldModeC3Test {
    @Test
    public void baseIsSwitchedOnAndOffAndTheShopPageOpens() throws Exception {
        NaviHarness.openHome();
        // Status 0 is set first, so the screen opens showing the switched-off texts whatever an
        // earlier test left.
        CldPioneerBlueGPS.getInstance().SetPioneerBlueGPSStauts(0);
        NaviHarness.open(new Intent(HFModesManager.getCurrentContext(), CldModeC3.class));
        assertEquals("基座已停用", ((HFLabelWidget) widget("lblState")).getText().toString());
        assertEquals("开启基座", ((HFButtonWidget) widget("btnGoBuy1")).getText().toString());
        click("btnGoBuy1");
        assertEquals(1, CldPioneerBlueGPS.getInstance().GetioneerBlueGPSStauts());
        assertEquals("基座已开启", ((HFLabelWidget) widget("lblState")).getText().toString());
        assertEquals("已开启导航基座", ShadowToast.getTextOfLatestToast());
        // A second click switches the status back to 0.
        click("btnGoBuy1");
        assertEquals(0, CldPioneerBlueGPS.getInstance().GetioneerBlueGPSStauts());
        click("btnGoBuy");
        // launchStarted returns the activity that the click started.
        Activity web = launchStarted();
        assertEquals("宝贝详情", ((TextView) web.findViewById(R.id.webbrowse_tv_title)).getText().toString());
        // Robolectric's WebView shadow records the last URL passed to the view.
        String url = Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.wv)).getLastLoadedUrl();
        assertEquals(com.belbetra.ols.env.config.CldKConfigAPI.getInstance().getWebUrl(13), url);
    }
}
