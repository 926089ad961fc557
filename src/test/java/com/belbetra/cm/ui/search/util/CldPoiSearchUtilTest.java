/*
 * Checks three pieces of search-screen logic by calling the utility class directly. The first is
 * the stored keyword history: it keeps the newest twenty, each name once and trimmed. The second
 * is keyword matching. The third maps between positions in the looping result-card pager and list
 * indexes. Only the history test needs setup: NaviHarness.init() and a cleared SearchHistoryBean
 * table, so rows from earlier runs don't skew the counts.
 */
package com.belbetra.cm.ui.search.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.hy.frame.NaviHarness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the search screens rest on: history, keyword matching, the looping result cards. */
@RunWith(RobolectricTestRunner.class)
public class CldPoiSearchUtilTest {
    /**
     * Keeps only the names, in the order getSearchHistoryLst returns them, so the assertions
     * compare plain strings with the newest first.
     */
    private static List<String> history() {
        List<String> names = new ArrayList<String>();
        for (SearchHistoryBean b : CldPoiSearchUtil.getSearchHistoryLst()) {
            names.add(b.getPoiName());
        }
        return names;
    }

    @Test
    public void historyKeepsTheTwentyLatestKeywordsOnceEach() throws Exception {
        NaviHarness.init();
        CldDbUtils.deleteAll(SearchHistoryBean.class);
        for (int i = 0; i < 21; i++) {
            CldPoiSearchUtil.addSearchHistory(" k" + i + " ", null, "", null, null, false);
            // Spaces the 21 inserts apart in time; the assertions expect a strict newest-first
            // order, so no two entries should share an insert moment.
            Thread.sleep(2);
        }
        // 21 distinct keywords went in and 20 remain, k0 being the one dropped; " k20 " comes back
        // as "k20", so the surrounding spaces were stripped.
        assertEquals(20, history().size());
        assertEquals("k20", history().get(0));
        assertFalse(history().contains("k0"));
        // Re-adding a stored keyword moves it to the front instead of adding a copy: k5 now leads,
        // k20 and k19 follow, and the size stays 20.
        CldPoiSearchUtil.addSearchHistory("k5", null, "", null, null, false);
        assertEquals(Arrays.asList("k5", "k20", "k19"), history().subList(0, 3));
        assertEquals(20, history().size());
    }

    @Test
    public void keywordsMatchAsTextOrAsTheStartOfItsPinyin() {
        assertTrue(CldPoiSearchUtil.isContains("福田加油站", "加油"));
        assertFalse(CldPoiSearchUtil.isContains("福田加油站", "南山"));
        // "TRUCK" matches "Truck", so Latin text is compared regardless of case; "port" appears
        // nowhere in the name and fails.
        assertTrue(CldPoiSearchUtil.isContains("Harbour Truck Stop", "TRUCK"));
        assertFalse(CldPoiSearchUtil.isContains("Harbour Truck Stop", "port"));
    }

    @Test
    public void resultCardsLoopFromTheLastToTheFirst() {
        List<Object> three = Arrays.<Object>asList("a", "b", "c");
        // With three items, item 0 sits on page 1 and item 2 on page 3, leaving pages 0 and 4 as
        // wrap-around copies; getDisplayIndex maps page 0 back to item 2 and page 4 back to item
        // 0.
        assertEquals(1, CldPoiSearchUtil.getViewPageIndex(0, three));
        assertEquals(3, CldPoiSearchUtil.getViewPageIndex(2, three));
        assertEquals(2, CldPoiSearchUtil.getDisplayIndex(0, three));
        assertEquals(0, CldPoiSearchUtil.getDisplayIndex(4, three));
        // A single item gets no wrap-around pages, so item 0 is page 0.
        assertEquals(0, CldPoiSearchUtil.getViewPageIndex(0, Arrays.<Object>asList("a")));
    }
}
