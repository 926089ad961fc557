/*
 * Drives the prompt activity under Robolectric. Each test creates it through its static factory
 * with a title, content and two button labels. It then launches it through the harness and checks
 * what it shows and which listener callback runs. Both callbacks append to the shared said buffer,
 * so a test learns which one fired by reading the buffer afterwards.
 */
package com.belbetra.cm.ui.bluetooth.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CldPromptActivityTest {
    /**
     * Holds the callback names in call order; the assertions compare the whole text, so a second
     * callback would make them fail.
     */
    private final StringBuilder said = new StringBuilder();

    private Activity prompt(String content) throws Exception {
        CldPromptActivity.create(RuntimeEnvironment.getApplication(), "蓝牙联网", content, false, "确定", "取消",
                new CldPromptActivity.PromptActivityListener() {
                    public void onSure() {
                        said.append("sure");
                    }

                    public void onCancel() {
                        said.append("cancel");
                    }
                });
        // The activity the harness has just started after create is the prompt, which the tests
        // inspect and tap.
        return NaviHarness.launchStarted();
    }

    @Test
    public void showsEachLineAndReportsTheChoice() throws Exception {
        NaviHarness.openHome();
        Activity a = prompt("设备已断开\n请重新连接");
        assertEquals("蓝牙联网", ((TextView) a.findViewById(R.id.title)).getText().toString());
        ViewGroup lines = a.findViewById(R.id.content);
        // The content is split at the newline: "设备已断开\n请重新连接" gives two child TextViews, the
        // second holding the text after the break.
        assertEquals(2, lines.getChildCount());
        assertEquals("请重新连接", ((TextView) lines.getChildAt(1)).getText().toString());
        NaviHarness.tap(a.findViewById(R.id.btn_sure));
        assertEquals("sure", said.toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void isCancelledFromOutside() throws Exception {
        NaviHarness.openHome();
        Activity a = prompt("正在连接");
        CldPromptActivity.cancel(RuntimeEnvironment.getApplication());
        // idle lets the main looper run what cancel set off, so the callback and the finishing
        // state are in place before they are checked.
        NaviHarness.idle();
        assertEquals("cancel", said.toString());
        assertTrue(a.isFinishing());
    }
}
