/*
 * Checks new-place reports at two map points. In one, a long-pressed point's card opens E8 through
 * its new button, and row 0 leads to E11. In the other, E7 for the user's own location is opened
 * directly through CldFeedbackUtils. Both records hold the typed name and the address filled in
 * from the point. The first also holds the point kept by CldFeedbackMgr.
 */
package com.belbetra.cm.ui.feedback.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;

import hmi.packages.HPDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeE8Test {

    @Test
    public void newPlaceAtALongPressedMapPointIsRecordedThere() throws Exception {
        View map = NaviHarness.searchHome(39.9761, 116.4921).getMapWidget().getObject();
        NaviHarness.click("btnPostion");
        // The point is the map centre after btnPostion, converted from world to screen coordinates
        // so the touch lands on it.
        HPDefine.HPWPoint here = CldModeUtils.getCenter(0);
        HPDefine.HPPoint at = CldCoordUtil.world2Screen(here.x, here.y);
        long t = SystemClock.uptimeMillis();
        // Down and up come at the same spot. The up carries event time t + 700 with down time t,
        // and that 700 ms hold makes the touch a long press rather than a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, at.x, at.y, 0));
        // settle lets the press bring up the point's card before its details button is clicked.
        NaviHarness.settle();
        NaviHarness.click("btnPoiDetails");
        NaviHarness.leave("A");
        // isShown checks that the new button is visible through all its parents, not only set
        // visible on itself.
        assertTrue(NaviHarness.widget("btnNew").getObject().isShown());
        NaviHarness.click("btnNew");
        assertTrue(NaviHarness.mode() instanceof CldModeE8);
        NaviHarness.clickRow("ListLocation", 0, -1);
        assertEquals("E11", NaviHarness.modeName());
        CldModeE91Test.type(CldModeE91Test.edit("ListLocation", "edtText"), "东坝中路货场");
        assertTrue(CldModeE91Test.enabled("btnSubmit"));
        String addr = CldModeE91Test.edit("ListLocation", "edtText2").getText().toString();
        // The address field is filled from the point before submit, and the record's poiaddr must
        // equal it.
        assertEquals("东坝中路在东坝货运加油站附近", addr);
        NaviHarness.click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(11, p.type);
        assertEquals("东坝中路货场", p.name);
        assertEquals(addr, p.poiaddr);
        // Only the x of the error point is compared with the point kept by CldFeedbackMgr.
        assertEquals(CldFeedbackMgr.getInstance().getFeedBack_PoiSpec().getX(), p.errorpoint.getX());
    }

    /**
     * The card of 我的位置 (定位, 详情) would open E7 with its 新增 button, but CldModeUtils.getPoiDetails
     * passes P1 no PoiType for it (-1), so P1 shows 报错 instead: E7 opened by its opener, as P1 would.
     */
    @Test
    public void newPlaceAtMyLocationIsRecordedAsMyLocationReport() throws Exception {
        NaviHarness.searchHome(39.9761, 116.4921);
        NaviHarness.click("btnPostion");
        NaviHarness.settle();
        NaviHarness.click("btnDetails");
        NaviHarness.leave("A");
        // The first place of the detail's search result is handed to the opener, and idle lets E7
        // come up before its mode is checked.
        CldFeedbackUtils.createFeedback_MyLoc(CldPoiDetail.getInstance().getSearchResult().pois.get(0));
        NaviHarness.idle();
        assertTrue(NaviHarness.mode() instanceof CldModeE7);
        NaviHarness.clickRow("ListLocation", 0, -1);
        CldModeE91Test.type(CldModeE91Test.edit("ListLocation", "edtText"), "东坝中路快递点");
        NaviHarness.click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        // Type 15 is recorded here, against 11 on the long-press path, although both forms use the
        // same list and field names.
        assertEquals(15, p.type);
        assertEquals("东坝中路快递点", p.name);
        assertEquals("东坝中路在东坝货运加油站附近", p.poiaddr);
    }
}
