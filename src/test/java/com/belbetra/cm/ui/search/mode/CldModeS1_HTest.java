/*
 * Runs the landscape search paths: typed, spoken, nearby category, route destination, home
 * address, district change and tapping a listed place. Each test starts from a home at a Shenzhen
 * fix that is turned to landscape. Two helpers chain the steps: searchFor types into whichever
 * search box is open and waits until that mode is left. landscapeResults searches once, returns to
 * A0 and reopens the same search from the history, which ends on S31. An @After hook clears the
 * static switched-city flag between tests.
 */
package com.belbetra.cm.ui.search.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.map.CldMapApi;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The landscape search screens, reached from the landscape home A0 as the program reaches them. */
@RunWith(RobolectricTestRunner.class)
public class CldModeS1_HTest {
    /** Home turned to landscape as its 横屏 does (CldModeA, WIDGET_ID_BTN_HS), with a GPS fix in Shenzhen. */
    private static void landscapeHome() throws Exception {
        searchHome(22.5300, 114.0570);
        // The call is fully qualified because this class's own landscapeHome hides the statically
        // imported one; an unqualified call would call itself without end.
        com.belbetra.hy.frame.NaviHarness.landscapeHome();
    }

    /** A new process starts with no city switched (CldModeS4_H ... set it for the process). */
    @After
    public void noCitySwitched() {
        // The flag is static, so a test that switches the city would otherwise leave later tests
        // in the same run searching in that city.
        CldPoiSearchUtil.setSwitchedCity(false);
    }

    /** Searches keyword in the search box open now (S1_H, S2H), waiting for the answer. */
    private static void searchFor(String keyword) throws Exception {
        // The current mode's name is kept before typing, so that leave waits on that box whether
        // it is S1_H or S2H.
        String box = modeName();
        type("edtSearch", keyword);
        click("btnSearch");
        leave(box);
    }

    /** keyword searched from A0, then searched again from the landscape history (R4 历史目的地, R52): the list S31. */
    private static void landscapeResults(String keyword) throws Exception {
        landscapeHome();
        click("btnSearch");
        searchFor(keyword);
        // returnToMode drops the screens opened by the search, and idle lets A0 settle before its
        // buttons are clicked.
        HFModesManager.returnToMode("A0");
        idle();
        click("btnMore");
        click("btnHistory");
        clickRow("ListHistory", 0, -1);
        leave("R52");
        assertEquals("S31", modeName());
    }

    @Test
    public void keywordTypedOnTheLandscapeHomeListsItsPlaces() throws Exception {
        landscapeHome();
        click("btnSearch");
        searchFor("Nanshan");
        assertEquals("B1", modeName());
        assertTrue(shown(), shown().contains("[1.Nanshan Truck Repair][详情][12.5公里   Dengliang Road27]"));
    }

    @Test
    public void placeSpokenOnTheLandscapeHomeIsSearched() throws Exception {
        landscapeHome();
        network(true, false);
        click("btnVoice");
        idle(500);
        // Feeds the recognizer one final result whose only word is 超市; the voice flow then leaves
        // C4 and S1 and searches it.
        SpeechRecognizer.getRecognizer().feed("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"超市\"}]}]}");
        leave("C4");
        leave("S1");
        assertEquals("B4", modeName());
        assertTrue(shown(), shown().contains("[科技园超市][详情][11.6公里   南山区科技路16号]"));
    }

    @Test
    public void nearbyCategoryOnTheLandscapeHomeFindsPlacesAround() throws Exception {
        landscapeHome();
        click("btnNear");
        assertEquals("N2", modeName());
        clickIn("ListMore", "btnBus");
        leave("N2");
        assertTrue(shown(), shown().contains("[福田中心停车场]"));
    }

    @Test
    public void destinationSearchedOnTheLandscapeRoutePlanOffersThePlacesFound() throws Exception {
        landscapeHome();
        signed();
        click("btnNavigation");
        click("btnDestination");
        searchFor("Truck");
        assertEquals("F4", modeName());
        assertTrue(shown(), shown().contains("[Harbour Truck Stop][Binhe Road120][1.2公里][Nanshan Truck Repair]"));
    }

    @Test
    public void homeSearchedFromTheLandscapeRoutesIsPickedInTheList() throws Exception {
        landscapeHome();
        click("btnMore");
        click("btnHome");
        click("btnSearch");
        searchFor("Cold Store");
        assertEquals("S31", modeName());
        clickRow("ListHistory", 0, -1);
        assertEquals("R4", modeName());
        assertTrue(shown(), shown().contains("[回家][公司][点击设置]"));
        // The route's home entry must carry the name of the place picked in the list.
        assertEquals("Nanshan Cold Store", OffenUsedManager.getInstance().getAllOffenUsedInfos(2).get(0).displayName);
    }

    @Test
    public void districtPickedProvinceCityDistrictSearchesThere() throws Exception {
        landscapeResults("停车场");
        click("btnCity");
        tap(inRow("lstCity", 3, -1, "btnLeft1").getObject());
        assertEquals("[返回][广东][全省][广州市][深圳市][东莞市]", shown());
        tap(inRow("lstCity", 1, -1, "btnLeft1").getObject());
        tap(inRow("lstCity", 0, -1, "btnRight").getObject());
        assertEquals("S31", modeName());
        assertEquals("罗湖", text("btnCity"));
        // The old Futian results may still be shown after the district is picked. The loop waits
        // at most 50 times 200 ms, about 10 seconds, for them to go before checking the Luohu
        // results.
        for (int i = 0; i < 50 && shown().contains("福田中心停车场"); i++) {
            idle(100);
            Thread.sleep(100);
        }
        assertTrue(shown(), shown().contains("[罗湖口岸停车场][罗湖区人民南路2号]") && !shown().contains("福田中心停车场"));
    }

    @Test
    public void placeTappedInTheLandscapeListIsShownOnTheMap() throws Exception {
        landscapeResults("加油站");
        clickRow("ListHistory", 1, -1);
        assertEquals("B52", modeName());
        // Row 1 of the list is the second place of the first result list, so the map centre must
        // equal that place's x and y.
        CldPoiInfo tapped = CldPoiSearch.getInstance().getPoiList(0).get(1);
        assertEquals("南山加油站", tapped.name);
        assertEquals(tapped.getX() + "," + tapped.getY(), CldMapApi.getMapCenter().x + "," + CldMapApi.getMapCenter().y);
    }
}
