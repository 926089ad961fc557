/*
 * Drives the result screens and the detail screens through the harness, as a user would, and
 * checks the text each screen shows. The detail tests share one helper: it searches from a given
 * position, taps the first card of the result pager and returns the detail mode's name followed by
 * its shown text. The hotel tests then work through rows of the detail list by index. The
 * booking-page tests also reach the page's script bridge, calling its doWebMapAction method by
 * reflection the way page script calls it.
 */
package com.belbetra.cm.ui.search.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;

import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.env.base.CldOlsServer;

import hmi.packages.HPDefine.HPWPoint;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Results (B1, B4) and the details of a result: place (P1), gas station (P2), hotel (P4), house (P6). */
@RunWith(RobolectricTestRunner.class)
public class CldModeB1Test {
    /** From home at lat, lon, searches keyword and opens the details of its first result card. */
    private static String details(double lat, double lon, String keyword) throws Exception {
        NaviHarness.searchHome(lat, lon);

        NaviHarness.search(keyword);
        // The result mode's name is read before the tap, so that leave is handed the screen that
        // is actually left, whatever mode the keyword opened.
        String results = NaviHarness.modeName();
        ViewPager cards = (ViewPager) NaviHarness.mode().findLayerByName("layResults").findViewById(R.id.viewPager);
        // The tag "0;-1" picks the first card's view inside the pager; the returned string is the
        // detail mode's name glued to its shown text, such as "P1[返回]…".
        NaviHarness.tap(cards.findViewWithTag("0;-1"));
        NaviHarness.leave(results);
        NaviHarness.settle();
        return NaviHarness.modeName() + NaviHarness.shown();
    }

    @Test
    public void resultsShowOnTheMapAndAsAList() throws Exception {
        NaviHarness.searchHome(22.5431, 114.0579);

        NaviHarness.search("Harbour");
        assertTrue(NaviHarness.shown().contains("[1.Harbour Logistics Park][详情][20米   Binhe Road88][周边][分享][到这去][导航]"));
        NaviHarness.click("btnList");
        assertTrue(NaviHarness.shown().contains("[1.Harbour Logistics Park][Binhe Road88][2.Harbour Truck Stop][Binhe Road120]"));
        NaviHarness.click("btnMap");
        // After switching back to the map, the list's rows are no longer part of the shown text,
        // while the card's text is still there.
        assertFalse(NaviHarness.shown().contains("[1.Harbour Logistics Park][Binhe Road88]"));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsTheSameResultCards() throws Exception {
        NaviHarness.searchHome(22.5431, 114.0579);

        NaviHarness.search("Harbour");
        assertTrue(NaviHarness.shown().contains("[1.Harbour Logistics Park][详情][20米   Binhe Road88][周边][分享][到这去][导航]"));
    }

    @Test
    public void searchedNameFindsThatPlaceNotOthersOfItsKind() throws Exception {
        NaviHarness.searchHome(22.5300, 114.0570);
        NaviHarness.search("南山加油站");
        // The first search must show only the named station, with its own distance. The second,
        // for a name with no result near this position, must end on the no-result mode S11 with
        // its suggestions.
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[收藏][南山加油站][详情][12.7公里   南山区南海大道1200号]"));
        NaviHarness.openHome();
        NaviHarness.located(22.5300, 114.0570);
        NaviHarness.search("天河加油站");
        assertEquals("S11", NaviHarness.modeName());
        assertTrue(NaviHarness.shown(), NaviHarness.shown().contains("[您还可以试试:]"));
    }

    @Test
    public void placeDetailsShowTheNameAddressAndKCode() throws Exception {
        // The split keeps only the text before the first "[加油站]", so anything shown after that
        // label does not affect the check; if the label is absent, the whole string is compared.
        assertEquals("P1[返回][关闭][Harbour Logistics Park][Binhe Road88][20米    K码：6dx qkw 1hn][到这去][导航][地图]",
                details(22.5431, 114.0579, "Harbour").split("\\[加油站\\]")[0]);
    }

    @Test
    public void gasStationDetailsShowItsKindAddressAndPhoneAndCallIt() throws Exception {
        assertEquals("P2[返回][福田加油站][加油站][福田区深南大道3001号][0755-83500001][地图][电话][导航]",
                details(22.5300, 114.0570, "加油站"));
        NaviHarness.click("btnPhone");
        // getNextStartedActivity takes the intent the phone button started; its data must be a
        // tel: URI built from the number shown.
        assertEquals("tel:0755-83500001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void hotelDetailsShowGradePriceAndRooms() throws Exception {
        String hotel = details(22.5180, 113.9400, "Seaview");
        assertTrue(hotel, hotel.startsWith("P4[返回][关闭][Seaview Hotel][Houhai Road66]"));
        assertTrue(hotel, hotel.contains("[4.2分][259元起]"));
        assertTrue(hotel, hotel.contains("[￥259][元起][StandardTwin][返现￥0][￥259][订完][￥268][元起]"));
    }

    @Test
    public void hotelSourceOpenedShowsTheSourcesAfterItWithTheirOwnPrices() throws Exception {
        details(22.5180, 113.9400, "Seaview");
        // rows: 4 head rows, RoomHub and its room, TripDesk, StayNest; TripDesk's row opens its two rooms
        NaviHarness.tap((android.view.View) NaviHarness.inRow("lstDetail", 6, -1, "lblYuan1").getObject().getParent());
        NaviHarness.shownWith("[返现￥20]");
        // Once TripDesk's two rooms open at rows 7 and 8, StayNest moves down to row 9, so row 8
        // is TripDesk's second room with its own price.
        assertEquals("￥289", ((android.widget.TextView) NaviHarness.inRow("lstDetail", 8, -1, "lblYuan1").getObject()).getText().toString());
    }

    /** A booking page's 定位 (cmwebbrowsetojs.doWebMapAction, action 0) closes the page and shows the place on the map at home; home's 定位 then shows the car. */
    @Test
    public void placeABookingPageLocatesOpensItsCardAtHome() throws Exception {
        details(22.5180, 113.9400, "Seaview");
        NaviHarness.tap((android.view.View) NaviHarness.inRow("lstDetail", 6, -1, "lblYuan1").getObject().getParent());
        // Row 7 is now TripDesk's first room, and its booking button starts the web page that
        // launchStarted brings up.
        NaviHarness.tap(NaviHarness.inRow("lstDetail", 7, -1, "btnBooking").getObject());
        Activity page = NaviHarness.launchStarted();
        Object bridge = shadowOf((WebView) page.findViewById(R.id.wv)).getJavascriptInterface("cmwebbrowsetojs");
        Method action = bridge.getClass().getMethod("doWebMapAction", String.class, int.class);
        assertTrue(action.isAnnotationPresent(JavascriptInterface.class)); // a page reaches only these
        // The x and y values are in 1/3600000 of a degree: 410004000 / 3600000 is about 113.89 and
        // 80928000 / 3600000 is 22.48. The t value is the name the home card must show.
        action.invoke(bridge, "{\"x\":\"410004000\",\"y\":\"80928000\",\"t\":\"Shekou Ferry Pier\"}", 0);
        NaviHarness.idle();
        NaviHarness.close(page);
        NaviHarness.settle();
        assertEquals("A", NaviHarness.modeName());
        assertTrue(NaviHarness.shownWith("[Shekou Ferry Pier ]"), NaviHarness.shown().contains("[Shekou Ferry Pier ][6.7公里  在Shekou Port Gate 3附近]"));
        HPWPoint shown = CldMapApi.getBMapCenter(); // the browsed map moves to the place
        // The browsed centre must be exactly the x and y sent by the page.
        assertEquals("410004000 80928000", shown.x + " " + shown.y);
        NaviHarness.click("btnPostion");
        NaviHarness.settle();
        shown = CldMapApi.getBMapCenter(); // and home's 定位 brings it back to the car
        // The car is at the search position: 113.94 × 3600000 = 410184000 and 22.518 × 3600000 =
        // 81064800.
        assertEquals("410184000 81064800", shown.x + " " + shown.y);
    }

    /** A booking page's 分享 (action 102, on the page's script thread) whose picture is missing shares without it and leaves no 正在加载分享图片… up. */
    @Test
    public void shareFromABookingPageWithoutItsPictureLeavesNoProgressUp() throws Exception {
        details(22.5180, 113.9400, "Seaview");
        NaviHarness.tap((android.view.View) NaviHarness.inRow("lstDetail", 6, -1, "lblYuan1").getObject().getParent());
        NaviHarness.tap(NaviHarness.inRow("lstDetail", 7, -1, "btnBooking").getObject());
        Object bridge = shadowOf((WebView) NaviHarness.launchStarted().findViewById(R.id.wv)).getJavascriptInterface("cmwebbrowsetojs");
        // CldOlsServer.start() supplies the local port, and the picture path points at a file that
        // the share must fail to fetch.
        String share = "{\"url\":\"http://127.0.0.1/\",\"title\":\"Seaview\",\"desc\":\"Seaview\",\"img_url\":\"http://127.0.0.1:"
                + CldOlsServer.start() + "/files/web/none.png\"}";
        // The bridge is called on a thread of its own, not the main looper, and join waits until
        // that call has returned.
        Thread script = new Thread(() -> {
            try {
                bridge.getClass().getMethod("doWebMapAction", String.class, int.class).invoke(bridge, share, 102);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        script.start();
        script.join();
        // the share screen is started once the picture's download has failed
        for (int i = 0; i < 250 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        NaviHarness.idle();
        assertFalse(CldProgress.isShowProgress());
    }

    @Test
    public void hotelIsSavedWhereItIs() throws Exception {
        // The search starts away from the hotel, at 22.5431, 114.0579, so a favourite saved at the
        // search position would fail the check below.
        details(22.5431, 114.0579, "Seaview");
        NaviHarness.click("btnCollection");
        NaviHarness.waitFor(() -> FavoriteManager.getInstance().getAllFavPoisCount() > 0);
        LatLng saved = FavoriteManager.getInstance().getAllFavPois().get(0).location;
        // The stored coordinates are in 1/3600000 of a degree: 410184000 / 3600000 gives 113.94
        // and 81064800 / 3600000 gives 22.518, the hotel's own place.
        assertEquals("113.94 22.518", saved.longitude / 3600000 + " " + saved.latitude / 3600000);
    }

    @Test
    public void houseDetailsShowTheHouseAndCallItsPhone() throws Exception {
        String house = details(22.5180, 113.9400, "Bayview");
        assertTrue(house, house.startsWith("P6[返回][关闭][Bayview Garden][楼盘][Houhai Road88]"));
        assertTrue(house, house.contains("[0755-86120005]"));
        // the phone with a SIM ready: its number is asked about, then called
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        NaviHarness.tap(NaviHarness.inShownList("ListDetails", "btnPhone1").getObject());
        // The phone button first asks about the number, and confirm answers that dialog; only then
        // is the tel: intent started.
        NaviHarness.confirm();
        assertEquals("tel:0755-86120005", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
