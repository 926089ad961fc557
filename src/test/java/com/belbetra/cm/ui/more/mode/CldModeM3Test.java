/*
 * Covers the About screen (M3), row 8 of the settings list. It checks the version label, the
 * new-version state and the three About rows. Row 0 starts the update activity, row 1 opens
 * version details (M31) and row 2 opens the terms (M35), whose text must equal the native
 * agreement text. The second test presses back while the row 0 check runs, and expects to stay on
 * M3 with nothing started. Both tests run an upgrade check and settle before opening M3, so its
 * newest-version label has a result to show.
 */
package com.belbetra.cm.ui.more.mode;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.clickRow;
import static com.belbetra.hy.frame.NaviHarness.idle;
import static com.belbetra.hy.frame.NaviHarness.inList;
import static com.belbetra.hy.frame.NaviHarness.launchStarted;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.ui.update.mode.CldUpdateVersionActivity;
import com.belbetra.cm.ui.update.util.CldUpdateListener;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.scat.CldKScatAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CldModeM3Test {
    @Test
    public void aboutShowsVersionUpdateStateAndTerms() throws Exception {
        CldModeM2Test.openSettings();
        // The check runs before M3 is opened so the list's lblNewest can show its result; settle()
        // is called next so that result is in place first.
        CldKScatAPI.getInstance().checkUpgrade(CldAppUtilJni.getIntVersion(), new CldUpdateListener());
        com.belbetra.hy.frame.NaviHarness.settle();
        clickRow("ListSetUp", 8, -1);
        assertEquals("M3", modeName());
        assertTrue(((HFLabelWidget) widget("lblVersion")).getText().toString().startsWith("Android V"));
        assertEquals("有新版本", ((HFLabelWidget) inList("ListAbout", "lblNewest")).getText().toString());
        clickRow("ListAbout", 0, -1);
        // Lets 600 ms of queued work run before the started intent is read.
        idle(600);
        // getNextStartedActivity takes the oldest intent recorded by Robolectric, so the class
        // name checked is the update activity that row 0 started.
        assertEquals(CldUpdateVersionActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        clickRow("ListAbout", 1, -1);
        assertEquals("M31", modeName());
        // The version row only has to contain a "V", without depending on the exact number.
        assertTrue(((HFLabelWidget) inList("ListVersion", "lblNumber2")).getText().toString().contains("V"));
        click("btnLeft");
        clickRow("ListAbout", 2, -1);
        // The terms row starts a separate activity; launchStarted gives the started activity, and
        // its statement view is compared below.
        Activity terms = launchStarted();
        assertEquals("M35", modeName());
        assertEquals(CldAppUtilJni.getNaviAgreement(),
                ((TextView) terms.findViewById(R.id.tv_statement_statement)).getText().toString());
    }

    @Test
    public void backDuringTheVersionCheckCancelsItAndStays() throws Exception {
        CldModeM2Test.openSettings();
        CldKScatAPI.getInstance().checkUpgrade(CldAppUtilJni.getIntVersion(), new CldUpdateListener());
        com.belbetra.hy.frame.NaviHarness.settle();
        clickRow("ListSetUp", 8, -1);
        clickRow("ListAbout", 0, -1);
        Activity a = (Activity) HFModesManager.getCurrentContext();
        // Both key down and key up are sent, as from a real press, while the version check from
        // row 0 is still running.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(600);
        assertEquals("M3", modeName());
        // Null means nothing was started after the back press, so the update activity was never
        // launched.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
