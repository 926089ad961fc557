/*
 * Queues two maps in the D1 download manager and pauses the waiting one while the other finishes.
 * It checks the paused state text and the all-start and all-pause buttons, and that resuming with
 * no network only raises a toast. Finally a connectivity broadcast with Wi-Fi back on takes the
 * paused map to finished. The steps come from OfflineMapSteps.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeD1Test {

    @Test
    public void pausesAQueuedMapAndWifiResumesIt() throws Exception {
        OfflineMapSteps.openD1();
        NaviHarness.click("btnCityDown");
        OfflineMapSteps.search("市");
        OfflineMapSteps.downloadButton("深圳市").performClick();
        // The second map waits behind the first, so its state reads "0%等待下载" until it is paused.
        NaviHarness.tap(OfflineMapSteps.downloadButton("上海市"));
        NaviHarness.click("btnMap");
        assertEquals("0%等待下载", OfflineMapSteps.state("上海市"));
        OfflineMapSteps.menu("上海市", "暂停下载");
        // The paused map's state is checked only after the other map has finished.
        NaviHarness.waitFor(() -> "已下载".equals(OfflineMapSteps.state("深圳市")));
        assertEquals("0%已暂停", OfflineMapSteps.state("上海市"));
        // only a paused map left: 全部开始 can be tapped, 全部暂停 can't
        assertTrue(NaviHarness.widget("btnAllDownload").getObject().isEnabled());
        assertFalse(NaviHarness.widget("btnAllSuspended").getObject().isEnabled());
        connectivity(false);
        OfflineMapSteps.menu("上海市", "继续下载");
        assertEquals("网络不给力，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // CldNetChangeReceiver, as the manifest registers it, restarts the paused maps on Wi-Fi
        connectivity(true);
        NaviHarness.waitFor(() -> "已下载".equals(OfflineMapSteps.state("上海市")));
    }

    private static void connectivity(boolean wifi) {
        // The harness network state is set before the broadcast, so receivers that read the
        // connection on CONNECTIVITY_ACTION see the new state and not the old one.
        NaviHarness.network(wifi, false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
