/*
 * Searches a keyword near Shenzhen and opens R4 directly. Its history row 0 is then opened, which
 * ends on the landscape result list S31. One test checks the keyword and places shown again. The
 * other types a keyword with no match into the same screen and checks the no-result text.
 */
package com.belbetra.cm.ui.search.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.route.mode.CldModeR4;
import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Landscape destination history (R52, CldModeS51): a keyword searched before is searched again and its places listed (S31). */
@RunWith(RobolectricTestRunner.class)
public class CldModeS31Test {
    /** A keyword searched around Shenzhen, then searched again from R4's history (R52). */
    private static void searchAgainFromHistory() throws Exception {
        NaviHarness.searchHome(22.5300, 114.0570);
        NaviHarness.search("汽车维修");
        // R4 is created by class rather than reached through the menus, and idle lets it start
        // before its history button is clicked.
        HFModesManager.createMode(CldModeR4.class);
        NaviHarness.idle();
        NaviHarness.click("btnHistory");
        NaviHarness.clickRow("ListHistory", 0, -1);
        NaviHarness.leave("R52");
    }

    @Test
    public void historyKeywordIsSearchedAgainAndItsPlacesListed() throws Exception {
        searchAgainFromHistory();
        assertEquals("S31", NaviHarness.modeName());
        // The search box holds the history entry's text, not the keyword typed before.
        assertEquals("罗湖汽车维修", NaviHarness.text("edtSearch"));
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[罗湖汽车维修][罗湖区东门路77号][8.3公里]"));
    }

    @Test
    public void keywordFoundNowhereShowsTheNoResultScreen() throws Exception {
        searchAgainFromHistory();
        NaviHarness.type("edtSearch", "无此地点啊");
        // Here the search is started by btnConfirm, not btnSearch.
        NaviHarness.click("btnConfirm");
        assertTrue(NaviHarness.shownWith("[在深圳搜索无结果]"), NaviHarness.shown().contains("[在深圳搜索无结果]"));
    }
}
