/*
 * Covers the two ways a route's destination is set from the route screen: by keyword search and by
 * picking a point on the map. destination opens the destination picker from a home at a fixed fix.
 * The search tests confirm a result, or hand a district to the listener left by a failed search,
 * and check that the route screen R1 shows the destination. The map tests use dragToCentre, which
 * turns a position into screen coordinates and sends the touch events of a real drag. After each
 * drag they check the place named under the new centre.
 */
package com.belbetra.cm.ui.search.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A route's destination picked by search (S2, then the choice F4) or on the map (B5). */
@RunWith(RobolectricTestRunner.class)
public class CldModeS2Test {
    private static void destination() throws Exception {
        NaviHarness.searchHome(22.5431, 114.0579);
        NaviHarness.click("btnNavigation");
        NaviHarness.click("btnDestination");
    }

    @Test
    public void searchedPlaceBecomesTheDestination() throws Exception {
        destination();
        NaviHarness.type("edtSearch", "Harbour");
        NaviHarness.click("btnSearch");
        NaviHarness.leave("S2");
        assertTrue(NaviHarness.shown(), NaviHarness.shown().startsWith("[确认终点]"));
        // Row 0 of ListBox1 is the first place offered, and tapping it ends on the route screen.
        NaviHarness.clickRow("ListBox1", 0, -1);
        assertEquals("R1", NaviHarness.modeName());
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[我的位置][Harbour Logistics Park]"));
    }

    @Test
    public void placeFoundNowhereNearIsSearchedAgainInTheDistrictPicked() throws Exception {
        destination();
        NaviHarness.type("edtSearch", "Baiyun Logistics Hub");
        NaviHarness.click("btnSearch");
        NaviHarness.leave("S2");
        assertEquals("S11", NaviHarness.modeName());
        // The district is built by hand with only the ID and the Name filled in, since those are
        // what the pick is checked by.
        HPPOISearchAPI.HPPSDistrictInfo guangzhou = new HPPOISearchAPI.HPPSDistrictInfo();
        guangzhou.ID = 440100;
        guangzhou.Name = "广州市";
        // the district pickers (S4, S8 ...) hand their pick to the listener the search left
        CldPoiSearchUtil.getPoiSelectedDistrictListner().onPoiselected(guangzhou);
        NaviHarness.leave("S2");
        assertEquals("R1", NaviHarness.modeName());
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[我的位置][Baiyun Logistics Hub]"));
    }

    /** 终点 → 地图选点: B5. */
    private static void pickOnTheMap() throws Exception {
        destination();
        NaviHarness.click("btnCollection");
        NaviHarness.settle();
        assertEquals("B5", NaviHarness.modeName());
    }

    @Test
    public void pointPickedOnTheMapBecomesTheDestination() throws Exception {
        pickOnTheMap();
        assertTrue(NaviHarness.shown(), NaviHarness.shown().endsWith("[地图上的点][深圳市福田区][确定]"));
        NaviHarness.click("btnSetpoint");
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[我的位置][地图上的点]"));
    }

    /** Drags the map so that the point at lon, lat comes to the map's centre, as a finger does. */
    public static void dragToCentre(double lon, double lat) throws Exception {
        View map = ((cnv.hf.widgets.HFModeFragment) NaviHarness.mode()).getMapWidget().getObject();
        // Degrees times 3600000 gives world units: 114.0610 becomes 410619600 and 22.5330 becomes
        // 81118800, which world2Screen turns into pixels.
        HPDefine.HPPoint from = CldCoordUtil.world2Screen(Math.round(lon * 3600000), Math.round(lat * 3600000));
        HPDefine.HPWPoint c = CldMapApi.getBMapCenter();
        // The target is the screen position of the map's current centre, so dragging the point
        // there moves that point to the centre.
        HPDefine.HPPoint to = CldCoordUtil.world2Screen(c.x, c.y);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        // A midpoint move at t + 50 makes the drag a two-step path. The events are 50 ms apart,
        // ending with the up at t + 150 on the centre.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from.x + to.x) / 2f, (from.y + to.y) / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to.x, to.y, 0));
    }

    @Test
    public void mapDraggedTwiceConfirmsThePlaceAtTheNewCentre() throws Exception {
        pickOnTheMap();
        CldMapApi.setZoomLevel(6); // a street scale, as the zoom buttons set it
        dragToCentre(114.0610, 22.5330);
        assertTrue(NaviHarness.shownWith("[会展宾馆]"), NaviHarness.shown().endsWith("[会展宾馆][深圳市福田区][确定]"));
        // A second drag from the new centre checks that the place name follows each move, not only
        // the first.
        dragToCentre(114.0700, 22.5440);
        assertTrue(NaviHarness.shownWith("[福田人民医院]"), NaviHarness.shown().endsWith("[福田人民医院][深圳市福田区][确定]"));
        NaviHarness.click("btnSetpoint");
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[我的位置][福田人民医院]"));
    }
}
