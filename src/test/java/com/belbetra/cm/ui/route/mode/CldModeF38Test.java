package com.belbetra.cm.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.mapmgr.mode.CldModeD1;
import com.belbetra.cm.ui.mapmgr.mode.OfflineMapSteps;
import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeF38Test {

    /** The offline route's cities are those whose map is downloaded (D), as the engine (74) and F38 tell. */
    @Test
    public void anOfflineRouteThroughACityWithoutItsMapNamesItUntilDownloaded() throws Exception {
        OfflineMapSteps.openD1();
        NaviHarness.click("btnCityDown");
        OfflineMapSteps.tapDownload("广州");
        OfflineMapSteps.tapDownload("深圳");
        OfflineMapSteps.search("市");
        NaviHarness.waitFor(() -> "已下载".equals(OfflineMapSteps.state("广州市")) && "已下载".equals(OfflineMapSteps.state("深圳市")));
        // offline at 福田 (深圳), to 天河加油站 searched in 广州市 (S11, S8: the cities with a map)
        NaviHarness.searchHome(22.5230, 114.0560);
        NaviHarness.network(false, false);
        NaviHarness.click("btnNavigation");
        NaviHarness.click("btnDestination");
        NaviHarness.type("edtSearch", "天河加油站");
        NaviHarness.click("btnSearch");
        NaviHarness.leave("S2");
        NaviHarness.clickRow("ListSearch", 0, -1);
        assertTrue(NaviHarness.shownWith("[广州市]").endsWith("[区域选择][广州市][深圳市]"));
        NaviHarness.clickRow("ListSearch", 3, -1);
        NaviHarness.leave("S8");
        NaviHarness.leave("S2");
        NaviHarness.clickRow("ListBox1", 0, -1);
        NaviHarness.leave("R1");
        // the way from 深圳 to 广州 passes 东莞, whose map is not downloaded: the engine fails (74), F38 names it
        assertEquals("F38", NaviHarness.modeName());
        assertTrue(NaviHarness.shown().contains("[东莞市(55.0MB)]"));
        // online the same plan goes through (F38's 联网规划)
        NaviHarness.network(true, false);
        NaviHarness.click("btnInternet");
        NaviHarness.leave("R1");
        assertEquals("A2", NaviHarness.modeName());
        // with 东莞 downloaded (离线地图, opened as 我的 does), it goes through offline too
        NaviHarness.click("btnLeft");
        NaviHarness.open(new Intent(HFModesManager.getContext(), CldModeD1.class));
        NaviHarness.click("btnCityDown");
        OfflineMapSteps.tapDownload("东莞");
        NaviHarness.waitFor(() -> "已下载".equals(OfflineMapSteps.state("东莞市")));
        HFModesManager.returnToMode("R1");
        NaviHarness.idle();
        NaviHarness.network(false, false);
        NaviHarness.click("btnRight");
        NaviHarness.leave("R1");
        assertEquals("A2", NaviHarness.modeName());
    }
}
