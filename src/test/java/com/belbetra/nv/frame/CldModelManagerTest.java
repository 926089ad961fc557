/*
 * Runs model initialisation with an authorisation code the engine refuses and checks that loading
 * stops after it starts. The progress listener writes one word per callback into steps, and the
 * base manager gets an interface that returns the init params. The engine's ready flag is cleared
 * first so that init really tries to load.
 */
package com.belbetra.nv.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CldModelManagerTest {
    @Test
    public void engineAuthorisationRefusesAndNothingLoads() throws Exception {
        final StringBuilder steps = new StringBuilder();
        final CldNvBaseInitParam p = new CldNvBaseInitParam();
        p.context = RuntimeEnvironment.getApplication();
        p.naviPath = p.context.getFilesDir().getPath();
        p.authCode = "YOUR_AUTH_CODE";
        p.listener = new ICldProgressListener() {
            public void onStart() {
                steps.append("start ");
            }

            public void updateProgress(int currentStep, int totalStep) {
                steps.append("step ");
            }

            public void onSuccess() {
                steps.append("success ");
            }

            public void onFailure(int errCode, String errMsg) {
            }

            public void onCancel() {
            }
        };
        CldNvBaseManager base = CldNvBaseManager.getInstance();
        base.mInterface = new CldBaseModel.ICldModelInterface() {
            public Object getInitParams() {
                return p;
            }
        };
        // Registering the base manager lets CldModelManager.init reach it and, through mInterface,
        // the init params built above.
        CldModelManager.regist(base);
        // a new process: the engine not loaded (an earlier test's harness left it ready)
        org.robolectric.util.ReflectionHelpers.setField(CldEngine.getInstance(), "mCoreInitOK", false);
        // init is expected to answer 250. After a 200 ms wait only onStart has fired, with no
        // progress step or success, and the engine is still not ready.
        assertEquals(250, CldModelManager.init());
        Thread.sleep(200);
        assertEquals("start ", steps.toString());
        assertFalse(CldEngine.getInstance().isCoreInitOK());
    }
}
