/*
 * Robolectric tests of the engineering screen's route calculation test. Each test writes route.txt
 * in the app path, or deletes it. It then opens the engineering screen by typing the code into the
 * home search box, taps item 11, and waits while CldRouteCalcTest.isRouteCalcTest stays set.
 * Results are read from routetest.log and routetestStatistics.log in the app log path, or from the
 * toast when the file is missing.
 */
package com.belbetra.cm.misc.emode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;

import hmi.packages.HPDefine;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldEModeActivityTest {

    /** Home, the search box, the engineering code; taps item 11 (测试计算路径). */
    private static void runRouteTest() throws Exception {
        NaviHarness.openHome();
        NaviHarness.click("edtSearch");
        NaviHarness.type("edtSearch", "*147#");
        // The started screen's list must hold the route test at position 11 before it is tapped.
        ListView items = NaviHarness.launchStarted().findViewById(R.id.lv_project_mode);
        assertEquals("测试计算路径", items.getItemAtPosition(11));
        items.performItemClick(items.getChildAt(11), 11, 11);
        // Polls up to 250 times at 20 ms, about 5 s, idling the harness each round. It stops as
        // soon as the flag clears and does not fail on its own.
        for (int i = 0; i < 250 && CldRouteCalcTest.isRouteCalcTest; i++) {
            Thread.sleep(20);
            NaviHarness.idle();
        }
    }

    private static String kcode(double lon, double lat) {
        HPDefine.HPWPoint p = new HPDefine.HPWPoint();
        // Degrees are scaled by 3600000 and rounded: 116.40 becomes 419040000 and 39.90 becomes
        // 143640000. worldToKCode then turns the point into the K-code string written to
        // route.txt.
        p.x = Math.round(lon * 3600000);
        p.y = Math.round(lat * 3600000);
        return CldNvBaseEnv.getHpSysEnv().getCommonAPI().worldToKCode(p);
    }

    @Test
    public void plansEachRouteOfTheFileAndLogsItAgainstTheExpectedLength() throws Exception {
        NaviHarness.init();
        // The first record is space-separated and the second tab-separated, so the file reader has
        // to accept both.
        String a = kcode(116.40, 39.90), b = kcode(116.40, 39.92);
        // id, plan mode, expected length (m), start and end K-codes; the engine gives three routes, the first 2222 m
        Files.write(new File(CldNaviCtx.getAppPath(), "route.txt").toPath(),
                ("1 1 2222 " + a + " " + b + "\n2\t1\t500\t" + a + "\t" + b + "\n").getBytes("UTF-8"));
        // Record 1 expects 2222 m, which matches the first route, so it is logged Y. Record 2
        // expects 500 m, which does not match, so it is logged N.
        runRouteTest();
        String log = new String(Files.readAllBytes(new File(CldNvBaseEnv.getAppLogFilePath(), "routetest.log").toPath()), "UTF-8");
        assertTrue(log, log.contains("3条路径：1\t0\t2222\tY,") && log.contains("3条路径：2\t0\t2222\tN,"));
        String stats = new String(Files.readAllBytes(new File(CldNvBaseEnv.getAppLogFilePath(), "routetestStatistics.log").toPath()), "UTF-8");
        // Both records count as successes with no failure codes, so the rate is 100.00% even
        // though record 2's length did not match.
        assertTrue(stats, stats.contains("测试总数:2 失败错误码个数:0,成功率:100.00%"));
    }

    @Test
    public void plansARecordWithAPassPointThroughIt() throws Exception {
        NaviHarness.init();
        // The pass point lies 0.02 degrees east of the a to b line. The expected 4069 m is longer
        // than the 2222 m of the direct records.
        String a = kcode(116.40, 39.90), p = kcode(116.42, 39.91), b = kcode(116.40, 39.92);
        // id, plan mode, expected length (m), start, pass point and end K-codes; the first route passes p
        Files.write(new File(CldNaviCtx.getAppPath(), "route.txt").toPath(),
                ("3 1 4069 " + a + " " + p + " " + b + "\n").getBytes("UTF-8"));
        runRouteTest();
        String log = new String(Files.readAllBytes(new File(CldNvBaseEnv.getAppLogFilePath(), "routetest.log").toPath()), "UTF-8");
        assertTrue(log, log.contains("3条路径：3\t0\t4069\tY,"));
    }

    @Test
    public void withoutARouteFileItSaysSo() throws Exception {
        NaviHarness.init();
        // Without route.txt, the toast names the full path the test looked for, built from the app
        // path.
        new File(CldNaviCtx.getAppPath(), "route.txt").delete();
        runRouteTest();
        assertEquals("未找到" + CldNaviCtx.getAppPath() + "/route.txt", ShadowToast.getTextOfLatestToast());
    }
}
