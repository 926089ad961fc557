/*
 * Opens the bus-line search S6 by its class, with a fix near 东坝中路, and checks what a search sends
 * and where it leads. When several lines match, the result mode opens, and S61 is opened by class
 * to list them. A line picked from S61, or the only match, opens its station list P3, where the
 * nearest station is marked. Further tests cover a line with no match, which ends with a toast and
 * no progress left up. They also cover a history row written straight to the database with its
 * clear row, and a spoken line name fed to the recognizer.
 */
package com.belbetra.cm.ui.search.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.util.CldTransitUtil;
import com.belbetra.cm.ui.search.util.TransitHistoryBean;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.mapapi.search.app.api.CldBusLineSearchOption;
import com.belbetra.mapapi.search.busline.CldBuslineSearch;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Bus line search (S6, CldModeS60) and its line list (S61), which nothing in the program opens: opened by class. */
@RunWith(RobolectricTestRunner.class)
public class CldModeS60Test {
    /** S6 opened by its class, with a fix by 东坝中路, the station P3 marks as nearest. */
    private static void openNearDongba() throws Exception {
        NaviHarness.openHome();
        NaviHarness.located(39.9745, 116.4885);
        NaviHarness.open(new Intent(HFModesManager.getCurrentContext(), CldModeS60.class));
    }

    @Test
    public void keywordIsSearchedForAmongTheCitysBusLines() throws Exception {
        openNearDongba();
        assertEquals("北京市", NaviHarness.text("lblTitle"));
        NaviHarness.type("edtSearch", "8路");
        // Once text is typed, the voice button must be hidden.
        assertFalse(NaviHarness.widget("btnVoice").getVisible());
        NaviHarness.click("btnSearch");
        CldBusLineSearchOption sent = CldBuslineSearch.getInstance().getBusLineSearchOption();
        // The option sent carries city 10000, the typed keyword and page 0, so the first page is
        // numbered 0.
        assertEquals("10000 8路 0", sent.city + " " + sent.keyword + " " + sent.pageNum);
        NaviHarness.leave("S6");
        // 988路 and 特8路 in 北京 (10000): more than one line opens the bus-line results B1
        assertEquals("B1", NaviHarness.modeName());
        assertEquals("8路", NaviHarness.text("lblTitle"));
        // Two lines must be kept as the last bus-line result; S61 reads that same result when it
        // opens.
        assertEquals(2, CldBuslineSearch.getInstance().getLastBusLines().buslines.size());
        // the line list S61 (opened by class, as nothing reaches it) lists them; a line opens its stations
        NaviHarness.open(new Intent(HFModesManager.getCurrentContext(), CldModeS61.class));
        assertTrue(NaviHarness.shown().contains("[988路][东坝中路-建设路口][05:30][22:30][特8路][东坝中路-北城医院]"));
        NaviHarness.clickRow("ListBus", 1, -1);
        NaviHarness.leave("S61");
        assertEquals("P3", NaviHarness.modeName());
        assertTrue(NaviHarness.shown().contains("[1][东坝中路(离我最近)][2][坝河][3][三元桥][4][北城医院]"));
    }

    @Test
    public void lineFoundNowhereClosesTheLoadingProgress() throws Exception {
        NaviHarness.openHome();
        NaviHarness.open(new Intent(HFModesManager.getCurrentContext(), CldModeS60.class));
        NaviHarness.type("edtSearch", "99路");
        NaviHarness.click("btnSearch");
        // waitFor polls until the latest toast reports no result, and only then is the progress
        // checked.
        NaviHarness.waitFor(() -> "没有搜索到结果".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CldProgress.isShowProgress());
    }

    @Test
    public void onlyLineFoundOpensItsStations() throws Exception {
        openNearDongba();
        NaviHarness.type("edtSearch", "988路");
        NaviHarness.click("btnSearch");
        NaviHarness.leave("S6");
        assertEquals("P3", NaviHarness.modeName());
        assertTrue(NaviHarness.shown().contains("[1][东坝中路(离我最近)][2][坝河][3][三元桥][4][建设路口]"));
    }

    @Test
    public void lineSearchedBeforeIsSearchedAgainAndTheLastRowClearsTheHistory() throws Exception {
        // a line kept in the history table (nothing in the program writes it)
        TransitHistoryBean kept = new TransitHistoryBean();
        // poiName is set by reflection, so the row is saved with that one field filled.
        ReflectionHelpers.setField(kept, "poiName", "988路");
        CldDbUtils.save(kept);
        openNearDongba();
        NaviHarness.clickRow("ListHistory", 0, -1);
        NaviHarness.leave("S6");
        assertEquals("P3", NaviHarness.modeName());
        HFModesManager.returnToMode("S6");
        NaviHarness.idle();
        // With one line kept, row 1 is the last row, the clear row, and confirm answers its
        // question.
        NaviHarness.clickRow("ListHistory", 1, -1);
        NaviHarness.confirm();
        assertTrue(CldTransitUtil.getTransitHistoryList().isEmpty());
        // The clear row itself must disappear once the history is empty.
        assertFalse(NaviHarness.shown().contains("[清空历史记录]"));
    }

    @Test
    public void spokenLineIsSearchedForOnTheBusLineSearch() throws Exception {
        openNearDongba();
        NaviHarness.network(true, false);
        NaviHarness.click("btnVoice");
        NaviHarness.idle(500);
        // The fed result's only word is 988路, the line with a single match, so the voice search
        // ends on its stations as a typed search does.
        SpeechRecognizer.getRecognizer().feed("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"988路\"}]}]}");
        NaviHarness.leave("C4");
        NaviHarness.leave("S6");
        assertEquals("P3", NaviHarness.modeName());
    }
}
