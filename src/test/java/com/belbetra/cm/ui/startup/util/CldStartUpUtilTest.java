/*
 * Checks the exit item in the More menu: it asks first. Cancelling keeps the process alive and the
 * mode at M. Confirming finishes the map activity and kills the app's process, as ShadowProcess
 * records.
 */
package com.belbetra.cm.ui.startup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;
import android.widget.TextView;

import com.belbetra.cm.ui.navi.mode.CldModeMap;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CldStartUpUtilTest {

    @Test
    public void exitAsksFirstAndEndsTheAppOnlyOnSure() throws Exception {
        CldModeMap map = NaviHarness.openHome();
        NaviHarness.click("btnMore");
        NaviHarness.click("btnSignout");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("确定要关闭马蹄圈？", ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        // Cancelling must neither kill the process nor leave the More screen M.
        prompt.findViewById(R.id.btn_cancel).performClick();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("M", NaviHarness.modeName());

        NaviHarness.click("btnSignout");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // Confirming both finishes the map activity and kills the process.
        assertTrue(map.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
