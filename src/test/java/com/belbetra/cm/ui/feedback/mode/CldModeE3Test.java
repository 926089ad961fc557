/*
 * Checks two road error reports opened from a searched road's detail page P1. openRoadErrors
 * searches near a fixed point and swaps the PoiSearch detail listener for a counting wrapper. It
 * taps the road's card, waits until the detail answers have arrived, then leaves B4 and taps the
 * error button. The name test expects the old and new names joined by "|" along with the road id.
 * The impassable test expects the map centre at the moment of confirmation as the error point.
 */
package com.belbetra.cm.ui.feedback.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.mapapi.search.poi.OnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.poi.PoiSearch;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;

import hmi.packages.HPDefine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CldModeE3Test {

    @Test
    public void wrongRoadNameOfASearchedRoadIsRecordedAsOldAndNewName() throws Exception {
        openRoadErrors();
        NaviHarness.clickRow("lstErro", 0, -1);
        assertEquals("湾厦支路", CldModeE91Test.edit("ListRoad", "edtText").getText().toString());
        // The found road name is filled in already, but submit stays disabled until a new name is
        // typed into edtText2.
        assertFalse(CldModeE91Test.enabled("btnSubmit"));
        CldModeE91Test.type(CldModeE91Test.edit("ListRoad", "edtText2"), "湾厦路");
        CldModeE91Test.type(CldModeE91Test.edit("ListRoad", "edtNumber"), "13900003333");
        assertTrue(CldModeE91Test.enabled("btnSubmit"));
        NaviHarness.click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(32, p.type);
        // The name field holds the shown name and the typed one joined by "|": "湾厦支路" + "|" +
        // "湾厦路".
        assertEquals("湾厦支路|湾厦路", p.name);
        assertEquals("13900003333", p.linkinfo);
        assertEquals(Arrays.asList("1025"), p.roadid);
    }

    @Test
    public void anImpassableRoadIsRecordedWithThePointPickedOnTheMap() throws Exception {
        openRoadErrors();
        NaviHarness.clickRow("lstErro", 1, -1);
        assertEquals("Y31", NaviHarness.modeName());
        NaviHarness.clickRow("ListError", 0, -1);
        assertEquals("B5", NaviHarness.modeName());
        // The map centre is read before btnSetpoint. The record's errorpoint must equal it,
        // because confirming without moving the map keeps the centre as the picked point.
        HPDefine.HPWPoint picked = CldMapApi.getBMapCenter();
        NaviHarness.click("btnSetpoint");
        assertEquals("Y31", NaviHarness.modeName());
        CldModeE91Test.type(CldModeE91Test.edit("ListError", "edtEditor_ML"), "桥下限高");
        NaviHarness.click("btnRefer");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(33, p.type);
        assertEquals(picked.x, p.errorpoint.getX());
        assertEquals(picked.y, p.errorpoint.getY());
    }

    private static void openRoadErrors() throws Exception {
        NaviHarness.searchHome(22.5180, 113.9400);
        NaviHarness.network(true, false);
        // B4 asks for the road's detail twice as it shows the road's card (setSelectImg in
        // updateMapContent and after it), and each answer goes to the detail listener set last:
        // the tap waits for both, or one still on its way would open P1 again, over E3
        com.belbetra.mapapi.search.poi.CldPoiSearch.getInstance(); // sets up the relay
        // The listener is replaced by field name through reflection. The wrapper counts each
        // detail answer and then hands it to the listener that was there before, so the screen
        // still receives every answer.
        PoiSearch poiSearch = PoiSearch.getInstance();
        OnPoiDetailSearchResultListener relay = ReflectionHelpers.getField(poiSearch, "poiDetailSearchListner");
        // A one-element array is used because the lambda may only capture effectively final
        // locals, yet the count has to change.
        int[] answers = { 0 };
        ReflectionHelpers.setField(poiSearch, "poiDetailSearchListner",
                (OnPoiDetailSearchResultListener) (err, result) -> {
                    answers[0]++;
                    relay.onGetPoiDetailResult(err, result);
                });
        try {
            NaviHarness.search("湾厦支路");
            // Two answers arrive while the card is shown. Tapping card "0;-1" asks once more, so
            // the next wait is for a count of three.
            NaviHarness.waitFor(() -> answers[0] == 2);
            ViewPager cards = (ViewPager) NaviHarness.mode().findLayerByName("layResults").findViewById(R.id.viewPager);
            NaviHarness.tap(cards.findViewWithTag("0;-1"));
            NaviHarness.waitFor(() -> answers[0] == 3);
        } finally {
            ReflectionHelpers.setField(poiSearch, "poiDetailSearchListner", relay);
        }
        NaviHarness.leave("B4");
        assertEquals("P1", NaviHarness.modeName());
        NaviHarness.click("btnAnError");
        assertTrue(NaviHarness.mode() instanceof CldModeE3);
    }
}
