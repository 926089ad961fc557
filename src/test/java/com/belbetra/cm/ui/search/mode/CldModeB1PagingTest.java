/*
 * Checks that a result list of ten places turns to its next page when it is dragged upward from
 * its last row. The test searches from a fixed position and switches to the list. It then lays out
 * the pull container at a fixed size so that the touch events land on real coordinates. Finally it
 * checks the shown text, first for the end-of-page row and then for the second page's rows.
 */
package com.belbetra.cm.ui.search.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cnv.hf.widgets.HFModeFragment;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A results list's pages (B1): 10 places a page; pulling the list up past its end loads the next page. */
@RunWith(RobolectricTestRunner.class)
public class CldModeB1PagingTest {
    @Test
    public void pullingUpTheListShowsTheNextPage() throws Exception {
        NaviHarness.searchHome(23.1650, 113.4510);
        NaviHarness.search("冷链仓");
        NaviHarness.click("btnList");
        View pull = ((HFModeFragment) NaviHarness.mode()).getView().findViewById(R.id.refresh_view);
        ListView list = (ListView) pull.findViewById(R.id.content_view);
        assertEquals(10, list.getCount());
        list.setSelection(9); // scrolled to its end, where a pull up turns the page
        // Both sizes use EXACTLY, so the pull view is 720 by 990 pixels whatever it asks for; the
        // layout gives its rows and the drag below real positions.
        pull.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(990, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 720, 990);
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[10.南岗冷链仓][Nangang Road45][上拉加载第2页]"));
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y coordinate. The finger goes down at y 800 and moves up to
        // y 300, a 500-pixel upward drag at x 360, the middle of the 720-pixel width. All three
        // events use t as both down time and event time.
        for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 800 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 360, e[1], 0));
        }
        // The next page's own numbering starts again at 1, and it ends with the no-more-results
        // row after two places.
        assertTrue(NaviHarness.shownWith("[没有更多结果啦~]"), NaviHarness.shown()
                .contains("[下拉加载第1页][1.永和冷链仓][Yonghe Road77][2.九龙冷链仓][Jiulong Avenue520][没有更多结果啦~]"));
    }
}
