/*
 * Writes an old-style map list file and an .ndz file under the app path and runs MapdataHandler's
 * old-data handling through its confirm dialog. It then checks that F61 offers the listed cities
 * for downloading again, and that picking all of them and confirming brings both to finished in
 * the D list.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.activity.MapdataHandler;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CldModeF61Test {

    @Test
    public void oldMapDataIsClearedAtStartAndItsMapsDownloadedAgain() throws Exception {
        OfflineMapSteps.openD1();
        // btnLeft goes back from D1 to M, whose ListMore is used again further down.
        NaviHarness.click("btnLeft");
        // an older version's data: its map list with three finished maps (base map included) and an .ndz file
        String app = CldNaviCtx.getAppPath();
        Files.write(new File(app, "MAPMGR.CLD").toPath(),
                "10000|16|32|3000|3000\n30000|16|32|3000|3000\n0|16|32|20971520|20971520\n".getBytes("UTF-8"));
        File ndz = new File(app, "old.ndz");
        Files.write(ndz.toPath(), new byte[] { 1 });
        // The files written just above are what make isMapDataExpired report true.
        assertTrue(MapdataHandler.isMapDataExpired());
        // A one-element array lets the completion lambda set a flag that the wait below polls.
        final boolean[] done = { false };
        MapdataHandler.handledOldMapData((android.app.Activity) HFModesManager.getCurrentContext(), () -> done[0] = true);
        // The handling goes on only after the dialog's confirm button is tapped.
        NaviHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
        NaviHarness.waitFor(() -> done[0]);
        // The handling deletes the .ndz file.
        assertFalse(ndz.exists());

        NaviHarness.clickIn("ListMore", "btnOfflineMaps");
        assertEquals("F61", NaviHarness.modeName());
        // The first row is 选择全部, followed by each city with its size in MB; the base map from the
        // old list is not offered.
        assertEquals(List.of("选择全部", "北京市(120.0MB)", "天津市(70.0MB)"), cities());
        // btnAgain stays disabled until a row is picked; picking row 0, 选择全部, selects both cities.
        assertFalse(NaviHarness.widget("btnAgain").getObject().isEnabled());
        NaviHarness.clickRow("lstCity", 0, -1);
        NaviHarness.click("btnAgain");
        assertEquals("D", NaviHarness.modeName());
        NaviHarness.waitFor(() -> "已下载".equals(OfflineMapSteps.state("北京市"))
                && "已下载".equals(OfflineMapSteps.state("天津市")));
    }

    private static List<String> cities() {
        ViewGroup list = (ViewGroup) NaviHarness.widget("lstCity").getObject();
        List<String> names = new ArrayList<String>();
        // Only the list's current child views are read, in display order.
        for (int i = 0; i < list.getChildCount(); i++) {
            HFLabelWidget l = (HFLabelWidget) ((HFLayerWidget) list.getChildAt(i)).findWidgetByName("lblCity");
            names.add(((TextView) l.getObject()).getText().toString());
        }
        return names;
    }
}
