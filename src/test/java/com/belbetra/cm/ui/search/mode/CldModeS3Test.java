/*
 * Opens place and district choice screens directly by their class. Static data or listeners are
 * set up first, and each test checks what the choice reports back. poi builds place records with
 * raw x and y values, and open starts a mode from the harness's current context. Several tests
 * hand a lambda as the listener before opening the screen. The lambda writes into a one-element
 * array, since a lambda can only assign to an effectively final variable. The screen must be
 * opened after the listener is set, so that its pick has somewhere to go.
 */
package com.belbetra.cm.ui.search.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.mapmgr.mode.OfflineMapSteps;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.h.R;

import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Place and district choices (S3, S32, S3_H, S4, S7, S12), which nothing in the program opens: opened by their class. */
@RunWith(RobolectricTestRunner.class)
public class CldModeS3Test {
    /**
     * Builds a place with x stored as longitude and y as latitude, in whatever units the caller
     * passes.
     */
    private static CldPoiInfo poi(String name, String address, long x, long y) {
        CldPoiInfo p = new CldPoiInfo();
        p.name = name;
        p.address = address;
        p.location.longitude = x;
        p.location.latitude = y;
        return p;
    }

    private static void open(Class<?> mode) throws Exception {
        NaviHarness.open(new Intent(HFModesManager.getCurrentContext(), mode));
    }

    /** Opens S3 over two shared places. */
    private static void openS3() throws Exception {
        NaviHarness.openHome();
        // The places go in through the static search result that S3 lists, so they must be set
        // before S3 opens.
        CldShareUtil.cldShareSearchResult = new ArrayList<CldPoiInfo>(Arrays.asList(
                poi("罗湖汽车维修", "东门路77号", 410000, 81000), poi("福田加油站", "深南大道1号", 409000, 80900)));
        open(CldModeS3.class);
    }

    @Test
    public void pickedPlaceIsShared() throws Exception {
        openS3();
        NaviHarness.clickRow("ListLocation", 1, -1);
        assertEquals("F2", NaviHarness.modeName());
        // Row 1 is the second place, so the shared place must be 福田加油站 at x 409000.
        assertEquals("福田加油站 409000", CldShareUtil.cldSharePoi.getPoiName() + " " + CldShareUtil.cldSharePoi.getPoiX());
    }

    @Test
    public void keywordIsSearchedNearTheFirstPlaceInS32() throws Exception {
        openS3();
        NaviHarness.click("edtSearch");
        assertEquals("S32", NaviHarness.modeName());
        NaviHarness.type("edtSearch", "加油站");
        NaviHarness.click("btnSearch");
        CldPoiNearSearchOption sent = CldPoiNearSearch.getInstance().getPoiNearbySearchOption();
        // The nearby search's centre must be the first shared place, 410000 and 81000, not the
        // position of the car.
        assertEquals("加油站 410000 81000", sent.keyword + " " + (long) sent.location.longitude + " " + (long) sent.location.latitude);
    }

    @Test
    public void voiceChoiceReportsThePickedDestination() throws Exception {
        NaviHarness.openHome();
        final CldPoiInfo[] chosen = new CldPoiInfo[1];
        CldSpeachUtils.createSpeachChooseMode(1, Arrays.asList(poi("A", "a", 1, 1), poi("B", "b", 2, 2)),
                (result, isChoose) -> chosen[0] = result);
        // The choose type in the extra is 1, the same value given when the choice list was set up.
        NaviHarness.open(new Intent(HFModesManager.getCurrentContext(), CldModeS3_H.class).putExtra("key_choose_type", 1));
        assertEquals("请选择终点", NaviHarness.text("lblTitle"));
        NaviHarness.clickRow("ListLocation", 1, -1);
        assertEquals("B", chosen[0].name);
    }

    @Test
    public void districtOpensItsCityList() throws Exception {
        NaviHarness.openHome();
        open(CldModeS4.class);
        NaviHarness.clickRow("ListSearch1", 1, 0);
        assertEquals(CldModeS6.class, NaviHarness.mode().getClass());
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[北京市][朝阳区][海淀区]"));
    }

    @Test
    public void cityOfAProvinceIsPicked() throws Exception {
        // S7 lists the provinces whose offline map is downloaded
        OfflineMapSteps.openD1();
        NaviHarness.click("btnCityDown");
        OfflineMapSteps.tapDownload("广东");
        // the province's row opens its maps, 全省地图 first
        NaviHarness.tap(((ViewGroup) NaviHarness.mode().getRootView().findViewById(R.id.expandablelistview))
                .getChildAt(1).findViewById(R.id.child_status));
        NaviHarness.click("btnMap");
        NaviHarness.waitFor(() -> "已下载".equals(OfflineMapSteps.state("广东省")));
        final HPPSDistrictInfo[] picked = new HPPSDistrictInfo[1];
        // The listener is set before S7 opens, so the city picked there is reported to it.
        CldPoiSearchUtil.setPoiSelectedDistrictListner(d -> picked[0] = d);
        open(CldModeS7.class);
        NaviHarness.clickRow("ListSearch", 0, -1);
        // The first click opens the province in row 0; the second picks 广州市 within it.
        NaviHarness.clickRow("ListSearch", 0, 1);
        assertEquals("广州市", picked[0].Name);
    }

    @Test
    public void typedCityIsSwitchedTo() throws Exception {
        NaviHarness.openHome();
        final HPPSDistrictInfo[] switched = new HPPSDistrictInfo[1];
        CldPoiSearchUtil.setmSwitchDistrictListner(d -> switched[0] = d);
        open(CldModeS12.class);
        NaviHarness.type("edtText", "广州");
        NaviHarness.clickRow("ListSearch", 0, -1);
        assertEquals("广州市", switched[0].Name);
    }
}
