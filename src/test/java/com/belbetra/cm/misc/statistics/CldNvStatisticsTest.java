/*
 * Robolectric test that statistics for a page visit and a tool click reach CldOlsServer when the
 * app ends. The test counts the server's recorded stats first, then opens offline maps from the
 * More list and calls unInit. It then searches only the stats added after the count for the page
 * record and the event record.
 */
package com.belbetra.cm.misc.statistics;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belbetra.cm.frame.CldNaviManager;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.ols.env.base.CldOlsServer;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CldNvStatisticsTest {

    @After
    public void nextStart() {
        // The test ends the app with unInit, so statistics are loaded again after it, as a new
        // start would.
        CldNvStatistics.load();
    }

    private static boolean has(List<String> stats, String record) {
        for (String s : stats) {
            // Records are matched on their ending, so whatever prefix comes before the record type
            // does not matter.
            if (s.endsWith(record)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pagesAndToolClicksReachTheServerWhenTheAppEnds() throws Exception {
        NaviHarness.openHome();
        NaviHarness.bindable(new Intent(CldMapmgrUtil.DLSERVICEACTION).setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        CldNvStatistics.unLoad(); // an earlier run's records go out first, as at the end of a run
        CldNvStatistics.load();
        // The count is taken only after the half-second pause, so anything sent around the reload
        // falls before the range searched.
        Thread.sleep(500);
        int before = CldOlsServer.getStats().size();
        NaviHarness.click("btnMore");
        NaviHarness.clickIn("ListMore", "btnOfflineMaps");
        CldNaviManager.getInstance().unInit();
        // Polls up to 100 times at 20 ms for any new record, then searches whatever has arrived.
        for (int i = 0; i < 100 && CldOlsServer.getStats().size() == before; i++) {
            Thread.sleep(20);
        }
        List<String> stats = CldOlsServer.getStats().subList(before, CldOlsServer.getStats().size());
        // page codes are the mode letter's code times 10000: D (offline maps) is 680000; event 130 / 5701 is 工具箱 / 离线地图
        assertTrue(stats.toString(), has(stats, "|EnterPage|[680000]"));
        assertTrue(stats.toString(), has(stats, "|Event|[130, 0, 0, [5701], 1]"));
    }
}
