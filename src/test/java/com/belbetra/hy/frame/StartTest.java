package com.belbetra.hy.frame;

import static org.junit.Assert.assertTrue;

import com.belbetra.nv.h.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the real start (StartRun) in a JVM of its own, prints each screen it reaches and checks
 * that it ends at the engine's licence refusal: the toast, then exit code 205.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startEndsAtTheLicenceRefusal() throws Exception {
        String out = NaviHarness.runAlone(StartRun.class);
        String refused = RuntimeEnvironment.getApplication().getString(R.string.err_check_auth);
        assertTrue(out, out.contains("screen NaviOneActivity: (nothing) [finished]\n"));
        assertTrue(out, out.contains("screen CldLogoActivity: image (logo) progress bar"));
        assertTrue(out, out.endsWith("toast: " + refused + "\nexit 205\n"));
    }
}
