/*
 * Robolectric test of the launch activity's handling of old map data. With MAPMGR.CLD and an old
 * map file in the app path, the activity shows a dialog. Pressing its sure button should delete
 * the map file, leave mapmgr.bak, and start CldLogoActivity.
 */
package com.belbetra.cm.launch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.startup.mode.CldLogoActivity;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NaviOneActivityTest {

    @Test
    public void oldMapDataIsDeletedOnSureThenTheLogoOpens() throws Exception {
        NaviHarness.init();
        File dir = new File(CldNaviCtx.getAppPath());
        // MAPMGR.CLD gets 100 bytes and 440300.ndz is created empty. The test asserts only what
        // becomes of them afterwards.
        FileOutputStream mgr = new FileOutputStream(new File(dir, "MAPMGR.CLD"));
        mgr.write(new byte[100]);
        mgr.close();
        File oldMap = new File(dir, "440300.ndz");
        oldMap.createNewFile();

        Robolectric.buildActivity(NaviOneActivity.class).setup();
        // Presses sure on the latest dialog. The 2.5 s sleep and the idle give the work time to
        // finish and start the next activity before the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Thread.sleep(2500);
        NaviHarness.idle();

        assertFalse(oldMap.exists());
        assertTrue(new File(dir, "mapmgr.bak").exists());
        // The next started activity, as recorded by the shadow application, must be the logo
        // screen.
        assertEquals(CldLogoActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
