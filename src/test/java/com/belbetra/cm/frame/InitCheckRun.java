package com.belbetra.cm.frame;

import static org.junit.Assert.fail;

import com.belbetra.hy.frame.NaviHarness;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * CldNaviManager.initCheck's refusals (expired key, missing data files), each showing its toast;
 * the first ends the process 3 s later. Run only in a JVM of its own (CldNaviManagerTest).
 */
@RunWith(RobolectricTestRunner.class)
public class InitCheckRun {
    @Test
    public void refusals() throws Exception {
        NaviHarness.init();
        File resdata = new File(CldNaviCtx.getAppPath(), "resdata.ndz");
        CldNaviManager manager = CldNaviManager.getInstance();
        manager.initCheck(251);
        NaviHarness.say("251: " + ShadowToast.getTextOfLatestToast());
        manager.initCheck(7);
        NaviHarness.say("7 without data: " + ShadowToast.getTextOfLatestToast());
        resdata.createNewFile();
        manager.initCheck(7);
        NaviHarness.say("7 with resdata: " + ShadowToast.getTextOfLatestToast());
        Thread.sleep(20000);
        fail("the process did not end");
    }
}
