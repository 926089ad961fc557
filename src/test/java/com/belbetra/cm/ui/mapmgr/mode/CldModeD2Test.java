/*
 * Downloads maps from the D2 city list and checks them in the D download list. tapDownload
 * searches and taps the first match, and state waits for the map service's threads before reading
 * a row. One test compares the stored file byte for byte with the bundled data. Another covers a
 * municipality, a city of a province and the base map. The last shows that with no network nothing
 * is queued.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.ols.env.base.CldOlsData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeD2Test {

    @Test
    public void downloadsACityFromTheListAndListsItDone() throws Exception {
        OfflineMapSteps.openD1();
        NaviHarness.click("btnCityDown");
        assertEquals("D1", NaviHarness.modeName());
        // The search uses "广州" while the state lookup uses "广州市", because rows are matched by the
        // start of their title.
        OfflineMapSteps.tapDownload("广州");
        assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
        NaviHarness.waitFor(() -> "已下载".equals(OfflineMapSteps.state("广州市")));
        // The file written under the app path's mapdata folder must equal the bundled files/mapmgr
        // file, so the download stores the served bytes unchanged.
        assertArrayEquals(CldOlsData.open("files/mapmgr/440100.cld").readAllBytes(),
                Files.readAllBytes(new File(CldNaviCtx.getAppPath() + "/mapdata/440100.cld").toPath()));
        NaviHarness.click("btnMap");
        // btnMap leads to mode D, whose list still shows the map as finished.
        assertEquals("D", NaviHarness.modeName());
        assertEquals("已下载", OfflineMapSteps.state("广州市"));
    }

    @Test
    public void aMunicipalityACityOfAProvinceAndTheBaseMapDownloadToo() throws Exception {
        OfflineMapSteps.openD1();
        NaviHarness.click("btnCityDown");
        OfflineMapSteps.tapDownload("重庆");
        // Each map is waited for before the next tap, so the three downloads run one after
        // another.
        NaviHarness.waitFor(() -> "已下载".equals(OfflineMapSteps.state("重庆市")));
        OfflineMapSteps.tapDownload("佛山");
        NaviHarness.waitFor(() -> "已下载".equals(OfflineMapSteps.state("佛山市")));
        OfflineMapSteps.tapDownload("全国基础地图");
        NaviHarness.waitFor(() -> "已下载".equals(OfflineMapSteps.state("全国基础地图")));
        NaviHarness.click("btnMap");
        assertEquals("已下载", OfflineMapSteps.state("重庆市"));
        assertEquals("已下载", OfflineMapSteps.state("佛山市"));
        assertEquals("已下载", OfflineMapSteps.state("全国基础地图"));
    }

    @Test
    public void withoutNetworkNothingIsQueued() throws Exception {
        OfflineMapSteps.openD1();
        NaviHarness.click("btnCityDown");
        // The network goes off only after D2 is open, so the tap itself is what gets refused.
        NaviHarness.network(false, false);
        OfflineMapSteps.tapDownload("重庆");
        assertEquals("网络不给力，请检查网络连接", ShadowToast.getTextOfLatestToast());
        NaviHarness.click("btnMap");
        // state returns null when no row lists the city, which shows nothing was queued.
        assertNull(OfflineMapSteps.state("重庆市"));
    }
}
