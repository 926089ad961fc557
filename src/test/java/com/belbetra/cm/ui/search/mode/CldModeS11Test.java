/*
 * Downloads an offline city map, then searches from Shenzhen for a place that lies in that city.
 * It follows the no-result screen into the district picker, picks the downloaded city and checks
 * that the place is found. The download must come first, because the picker's list is checked to
 * show 广州市 under 区域选择 only after it.
 */
package com.belbetra.cm.ui.search.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.cm.ui.mapmgr.mode.OfflineMapSteps;
import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** No result in the city (S11): another district with an offline map is chosen (S8) and the place is found there. */
@RunWith(RobolectricTestRunner.class)
public class CldModeS11Test {
    @Test
    public void placeOfAnotherCityIsFoundAfterChoosingThatCity() throws Exception {
        OfflineMapSteps.openD1();
        NaviHarness.click("btnCityDown");
        OfflineMapSteps.tapDownload("广州");
        // waitFor polls until the download list shows 广州市 as 已下载; searching earlier would leave
        // the picker without the city.
        NaviHarness.waitFor(() -> "已下载".equals(OfflineMapSteps.state("广州市")));
        NaviHarness.searchHome(22.5300, 114.0570);
        NaviHarness.search("越秀酒家");
        assertTrue(NaviHarness.shownWith("[在其他区域搜索]").contains("[在深圳市搜索无结果]"));
        NaviHarness.clickRow("ListSearch", 0, -1);
        assertEquals("[返回][选择区域][当前城市][深圳市][区域选择][广州市]", NaviHarness.shownWith("[当前城市][深圳市]"));
        // Counting the picker's entries after its title from 0, row 3 is 广州市: 当前城市 is 0, 深圳市 1 and
        // 区域选择 2.
        NaviHarness.clickRow("ListSearch", 3, -1);
        NaviHarness.leave("S8");
        NaviHarness.leave("S11");
        assertEquals("B4", NaviHarness.modeName());
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[越秀酒家][详情]"));
    }
}
