/*
 * Each search starts from NaviHarness.searchHome at given coordinates, and each test checks which
 * mode the query lands on. Offline data lists places once btnList is clicked. Online data shows
 * them on the map (B1). A query with no match opens S11, a K-code opens B4, and a geo intent
 * handed to the map activity ends on B1. Refusals are read from Robolectric's latest toast, and
 * the S1 mode is expected to stay current after a refused keyword.
 */
package com.belbetra.hy.ui.search.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.navi.mode.CldModeMap;
import com.belbetra.hy.frame.NaviHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Keyword search from home (S1): results, no result, refused keywords, history and suggestions, a shared search. */
@RunWith(RobolectricTestRunner.class)
public class CldModeS1Test {
    @Test
    public void keywordOfTheOfflineDataListsThePlacesOfTheCity() throws Exception {
        NaviHarness.searchHome(22.5300, 114.0570);
        NaviHarness.search("加油站");
        NaviHarness.click("btnList");
        String shown = NaviHarness.shown();
        assertTrue(shown, shown.contains("[1.福田加油站][福田区深南大道3001号][2.南山加油站]"));
        // Places named 东坝, used by the route tests, must be absent, so the list holds only places
        // of the city around the searched point.
        assertFalse(shown, shown.contains("东坝"));
    }

    @Test
    public void keywordOfTheOnlineDataShowsItsPlacesOnTheMap() throws Exception {
        NaviHarness.searchHome(22.5431, 114.0579);
        NaviHarness.search("Harbour");
        String shown = NaviHarness.shown();
        assertEquals("B1", NaviHarness.modeName());
        assertTrue(shown, shown.contains("[1.Harbour Logistics Park][详情][20米   Binhe Road88]"));
        assertTrue(shown, shown.contains("[2.Harbour Truck Stop]"));
    }

    @Test
    public void keywordNotHeldOpensTheNoResultPage() throws Exception {
        NaviHarness.searchHome(22.5300, 114.0570);
        NaviHarness.search("火星基地");
        String shown = NaviHarness.shownWith("[在深圳市搜索无结果]");
        assertEquals("S11", NaviHarness.modeName());
        assertTrue(shown, shown.contains("[在深圳市搜索无结果]"));
    }

    @Test
    public void emptyShortOrLongKeywordIsRefused() throws Exception {
        NaviHarness.searchHome(22.5300, 114.0570);
        // After the box is clicked, the IME search action is fired directly on its EditText, so an
        // empty search is tried from the keyboard without btnSearch.
        NaviHarness.click("edtSearch");
        ((EditText) NaviHarness.widget("edtSearch").getObject()).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        NaviHarness.type("edtSearch", "a");
        NaviHarness.click("btnSearch");
        assertEquals("请输入2到31个字的关键字", ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so the next assertion proves the long keyword raises its own
        // toast rather than finding the one left by the one-character case.
        ShadowToast.reset();
        NaviHarness.type("edtSearch", "abcdefghijklmnopqrstuvwxyz0123456789");
        assertEquals("请输入2到31个字的关键字", ShadowToast.getTextOfLatestToast());
        // 36 characters are typed and only the first 31 remain (a to z plus 01234), the upper end
        // of the 2-to-31 range that the toast names.
        assertEquals("abcdefghijklmnopqrstuvwxyz01234", NaviHarness.<cnv.hf.widgets.HFEditWidget>widget("edtSearch").getText().toString());
        assertEquals("S1", NaviHarness.modeName());
    }

    @Test
    public void searchedKeywordComesBackInHistoryAndTypingSuggestsPlaces() throws Exception {
        NaviHarness.searchHome(22.5431, 114.0579);
        NaviHarness.search("Harbour");
        // After btnLeft, the history is expected to list Harbour just before the clear entry, and
        // typing Truck is expected to suggest the second online place with its address.
        NaviHarness.click("btnLeft");
        assertTrue(NaviHarness.shown().contains("[Harbour][清空历史记录]"));
        NaviHarness.type("edtSearch", "Truck");
        NaviHarness.settle();
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[Harbour Truck Stop][Binhe Road120]"));
    }

    @Test
    public void kCodeOfAPlaceShowsThatPlace() throws Exception {
        NaviHarness.searchHome(22.5300, 114.0570);
        NaviHarness.search("6dx qkw 1hn"); // Harbour Logistics Park's, as its details show it
        String shown = NaviHarness.shownWith("附近]");
        assertEquals("B4", NaviHarness.modeName());
        assertTrue(shown, shown.contains("[1.5公里   在Harbour Logistics Park附近]"));
    }

    @Test
    public void placeAskedForByAnotherAppIsSearched() throws Exception {
        CldModeMap map = NaviHarness.searchHome(22.5300, 114.0570);
        // The pending intent data is a geo URI whose q parameter is percent-encoded; the expected
        // result is the first place of the offline list in the first test.
        CldNaviCtx.setAppIntentData("geo:0,0?q=%E5%8A%A0%E6%B2%B9%E7%AB%99");
        // performPause and performResume are not public Activity methods, so they are called by
        // reflection. The resume is given false and "intent" as its two arguments, and this
        // pause-then-resume cycle is what makes the map pick up the pending intent data.
        ReflectionHelpers.callInstanceMethod(Activity.class, map, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, map, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "intent"));
        NaviHarness.idle(500);
        NaviHarness.leave("S1");
        assertEquals("B1", NaviHarness.modeName());
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[1.福田加油站]"));
    }
}
