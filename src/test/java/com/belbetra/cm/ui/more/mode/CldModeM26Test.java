/*
 * Reaches M26 as row 6 of the settings list. It checks that restoring the defaults undoes a
 * changed switch, and that the map cache size is read from the engine's files NaviDBuf.CDT and
 * NaviDBuf.CDX. It also checks that clearing the cache empties those files, so that M26 shows 0B
 * when it is opened again.
 */
package com.belbetra.cm.ui.more.mode;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.clickIn;
import static com.belbetra.hy.frame.NaviHarness.clickRow;
import static com.belbetra.hy.frame.NaviHarness.confirm;
import static com.belbetra.hy.frame.NaviHarness.inList;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.settle;
import static com.belbetra.hy.frame.NaviHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.hy.frame.NaviHarness;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeM26Test {
    @Test
    public void restoringDefaultsForgetsAChangedSetting() throws Exception {
        CldModeM2Test.openSettings();
        // Changing CheckBox3 before the restore is what lets the check at the end show that the
        // restore reset it.
        tap(inList("ListSetUp", "CheckBox3").getObject());
        clickRow("ListSetUp", 6, -1);
        assertEquals("M26", modeName());
        clickRow("ListSetUp", 3, -1);
        // Row 3 asks for confirmation, and settle lets the restore finish before its toast and the
        // following mode (Y1) are checked.
        confirm();
        settle();
        assertEquals("已恢复默认设置", ShadowToast.getTextOfLatestToast());
        assertEquals("Y1", modeName());
        // M and its settings list are opened again, so the checks read a freshly built list.
        NaviHarness.open("M");
        clickIn("ListMore", "btnSetUp");
        assertFalse(CldModeM2Test.checked("ListSetUp", "CheckBox3"));
        assertFalse(CldModeM2Test.screenKeptOn());
    }

    /** The map cache's files are the engine's (NaviDBuf.CDT and .CDX): found, they raise no error. */
    @Test
    public void theMapCacheSizeIsReadFromTheEnginesFiles() throws Exception {
        CldModeM2Test.openSettings();
        // Clearing earlier toasts means the null check sees only toasts raised while M26 opens.
        ShadowToast.reset();
        clickRow("ListSetUp", 6, -1);
        assertNull(ShadowToast.getTextOfLatestToast());
        // With no cache data the label shows 0B.
        assertEquals("清空地图缓存（0B）", ((HFLabelWidget) inList("ListSetUp", "lblMapCache")).getText().toString());
    }

    /** 清空地图缓存 empties the engine's cache files; M26 shown again reads their size from them. */
    @Test
    public void clearingTheMapCacheEmptiesTheEnginesFiles() throws Exception {
        CldModeM2Test.openSettings();
        File cdt = new File(CldNaviCtx.getAppPath(), "NaviDBuf.CDT"), cdx = new File(CldNaviCtx.getAppPath(), "NaviDBuf.CDX");
        Files.write(cdt.toPath(), new byte[2048]);
        Files.write(cdx.toPath(), new byte[1024]);
        clickRow("ListSetUp", 6, -1);
        // 2048 + 1024 = 3072 bytes is shown as 3KB.
        assertEquals("清空地图缓存（3KB）", ((HFLabelWidget) inList("ListSetUp", "lblMapCache")).getText().toString());
        clickRow("ListSetUp", 0, -1);
        confirm();
        settle();
        // File.length is 0 both for an empty file and for a missing one, so a sum of 0 holds
        // either way.
        assertEquals(0, cdt.length() + cdx.length());
        click("btnLeft");
        // Leaving M26 and opening it again makes it read the size from the files anew, which now
        // gives 0B.
        clickRow("ListSetUp", 6, -1);
        assertEquals("清空地图缓存（0B）", ((HFLabelWidget) inList("ListSetUp", "lblMapCache")).getText().toString());
    }
}
