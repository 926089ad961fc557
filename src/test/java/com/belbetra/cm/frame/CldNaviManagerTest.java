/*
 * Tests CldNaviManager.initCheck's outcomes. The refusals run in a separate JVM through
 * InitCheckRun, because one of them ends the process; this test compares that run's output with
 * the expected toast texts and exit status 205. The in-process test checks that code 7 with both
 * data files present shows no toast.
 */
package com.belbetra.cm.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belbetra.hy.frame.NaviHarness;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldNaviManagerTest {

    @Test
    public void refusalsToastTheirCauseAndEndTheProcess() throws Exception {
        String out = NaviHarness.runAlone(InitCheckRun.class);
        // Toasts come in order: code 251 gives the key error, code 7 without data files gives the
        // resdata error, and code 7 with only resdata gives the commdata error.
        assertEquals("251: " + text(com.belbetra.nv.h.R.string.err_check_auth_ex) + "\n"
                + "7 without data: " + text(com.belbetra.nv.h.R.string.err_check_resdata) + "\n"
                + "7 with resdata: " + text(com.belbetra.nv.h.R.string.err_check_commdata) + "\n"
                + "exit 205\n", out);
    }

    @Test
    public void otherFailureWithTheDataFilesKeepsRunning() throws Exception {
        NaviHarness.init();
        // Both data files are created before code 7 is checked, so the check finds them and the
        // run carries on without a toast.
        new File(CldNaviCtx.getAppPath(), "resdata.ndz").createNewFile();
        new File(CldNaviCtx.getAppPath(), "commdata.ndz").createNewFile();
        CldNaviManager.getInstance().initCheck(7);
        assertNull(ShadowToast.getLatestToast());
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
