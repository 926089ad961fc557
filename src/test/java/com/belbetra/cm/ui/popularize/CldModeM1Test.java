/*
 * Opens the activity list (M1) from More and follows row 0 to the page it starts. The first test
 * checks the time-left label, that the page title is the first web activity's title, and the
 * bridges on the WebView. The second checks that a link on the page's own site loads in the page,
 * while a link to another site starts a browser view intent instead.
 */
package com.belbetra.cm.ui.popularize;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.clickIn;
import static com.belbetra.hy.frame.NaviHarness.clickRow;
import static com.belbetra.hy.frame.NaviHarness.inList;
import static com.belbetra.hy.frame.NaviHarness.launchStarted;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.logo.CldKLogoAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CldModeM1Test {
    @Test
    public void activityListOpensTheActivityPage() throws Exception {
        NaviHarness.openHome();
        click("btnMore");
        clickIn("ListMore", "btnActivity");
        assertEquals("M1", modeName());
        // Each row's time label starts with "还剩".
        assertTrue(((HFLabelWidget) inList("ListBox1", "lbltime")).getText().toString().startsWith("还剩"));
        clickRow("ListBox1", 0, -1);
        Activity page = launchStarted();
        // Row 0 goes with getWebActivities().get(0), so their titles must match.
        assertEquals(CldKLogoAPI.getInstance().getWebActivities().get(0).getTitle(),
                ((TextView) page.findViewById(R.id.action_tv_title)).getText().toString());
        // a page reaches only the bridges' methods marked for it
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        // getMethod throws if the bridge lacks the method; the annotation check then shows the
        // page can call it.
        assertTrue(web.getJavascriptInterface("cmactivityjs").getClass().getMethod("isUserLogin")
                .isAnnotationPresent(JavascriptInterface.class));
        assertTrue(web.getJavascriptInterface("cmwebbrowsetojs").getClass().getMethod("getLocation")
                .isAnnotationPresent(JavascriptInterface.class));
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserNotInTheActivityPage() throws Exception {
        NaviHarness.openHome();
        click("btnMore");
        clickIn("ListMore", "btnActivity");
        clickRow("ListBox1", 0, -1);
        Activity page = launchStarted();
        WebView view = (WebView) page.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(view);
        // The page's own URL is the one loaded at start; a link built from it with "?page=2" loads
        // in the page.
        String own = web.getLastLoadedUrl();
        web.getWebViewClient().shouldOverrideUrlLoading(view, own + "?page=2");
        assertEquals(own + "?page=2", web.getLastLoadedUrl());
        // A link to another site is not loaded: the last loaded URL stays the same.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.com/");
        assertEquals(own + "?page=2", web.getLastLoadedUrl());
        // Instead a view intent for that link is started.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/", browser.getDataString());
    }
}
