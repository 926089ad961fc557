/*
 * Drives the app through NaviHarness to check places that reach the signed-in account: as F12
 * after a hotline call, as F13 while driving, and as a two-place list with a K friend's place.
 * shared() plays the service side by posting a place with shareKCItem and running the queued work.
 * callForNavigation() walks the 一键通 call from home until the call ends. Each test then checks the
 * current mode and the texts shown() collects. Every test signs in with its own mobile number, so
 * places received in one test don't appear in another.
 */
package com.belbetra.cm.ui.share.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;

import com.belbetra.cm.broadcast.CldPhoneStateReceiver;
import com.belbetra.cm.ui.callnavi.mode.CldModeC1Test;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.hy.ui.waybill.mode.CldModeY24Test;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.pub.bean.CldShareItem;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Destinations that reach the account: from the call-navi hotline after the call, from a K friend (F12), while driving (F13). */
@RunWith(RobolectricTestRunner.class)
public class CldModeF12Test {
    /** What the service does for the sharing side (type 2 the hotline operator, 3 a K friend): the place goes to kuid. */
    static void shared(int type, long kuid, String name, long x, long y) {
        // The item carries only a name and coordinates in the service's integer units; the address
        // and K code on the F12 card are filled in by the app.
        CldShareItem item = new CldShareItem();
        item.name = name;
        item.x = x;
        item.y = y;
        // The callback asserts error code 0. idle() then runs the pending work, so the share has
        // finished before the caller goes on.
        CldKCommonAPI.getInstance().shareKCItem(type, kuid, null, Collections.singletonList(item), err -> assertEquals(0, err));
        idle();
    }

    @Before
    public void home() throws Exception {
        openHome();
    }

    /** Signed in with mobile at home, calls the hotline with 一键通, the operator sends a place, the call ends. */
    static void callForNavigation(String mobile) throws Exception {
        signIn(mobile);
        click("btnLeft");
        located(22.5300, 114.0570);
        CldModeC1Test.dialer();
        click("btnKeyCall");
        CldModeC1Test.callPlaced();
        shared(2, CldKAccountAPI.getInstance().getKuid(), "Harbour Truck Stop", 410609160, 81155160);
        // The receiver keeps its TelephonyManager in the private static field tm. Reading it by
        // reflection gives the very instance it listens on, so the state changes set on its shadow
        // reach the receiver.
        Field f = CldPhoneStateReceiver.class.getDeclaredField("tm");
        f.setAccessible(true);
        TelephonyManager tm = (TelephonyManager) f.get(null);
        // Off-hook followed by idle is a call that was answered and then ended; the received place
        // is expected only after this end of the call.
        Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "4000000000");
        Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Moves the scheduler 4000 ms ahead so the delayed work after the call ends runs; settle()
        // then lets the resulting mode change finish.
        idle(4000);
        settle();
    }

    @Test
    public void placeFromTheHotlineShowsAfterTheCallAndIsDrivenTo() throws Exception {
        callForNavigation("13912341601");
        assertEquals("F12", modeName());
        // Only the name and coordinates were sent, so the 在…附近 address and the K code here are
        // worked out by the app from the coordinates.
        assertEquals("[收到来自一键通的目的地][Harbour Truck Stop][在Harbour Logistics Park附近][K码：6dx qkw 1hn][稍后再看][开始导航]", shown());
        click("btnStart");
        CldModeY24Test.routePlanned();
        settle();
        assertEquals("A1", modeName());
        assertEquals("Harbour Truck Stop", CldRoute.getDestination().uiName);
        endNavigation();
    }

    /** 退出 in navigation: back home, no route left. */
    private static void endNavigation() throws Exception {
        // Confirming 退出 must both return home and clear the planned route; otherwise a later test
        // would start with a route left over.
        click("btnShut");
        confirm();
        assertEquals("A", modeName());
        assertFalse(CldRoute.isPlannedRoute());
    }

    @Test
    public void placeArrivingWhileDrivingBecomesAVia() throws Exception {
        callForNavigation("13912341602");
        click("btnStart");
        CldModeY24Test.routePlanned();
        settle();
        assertEquals("A1", modeName());
        // A second hotline place arrives while the first is being driven to.
        shared(2, CldKAccountAPI.getInstance().getKuid(), "Futian Depot", 410508000, 81108000);
        // the next sync with the service, as a recalculated route or a finished call runs it
        CldCloudDestination.getInstance().sync();
        settle();
        assertEquals("F13", modeName());
        assertTrue(shown(), shown().startsWith("[收到来自一键通的目的地][Futian Depot]"));
        click("btnViaPoint");
        leave("F13");
        CldModeY24Test.routePlanned();
        settle();
        assertEquals("A1", modeName());
        // The new place becomes the first via point, while the hotline place stays the
        // destination.
        assertEquals("Futian Depot", CldDriveRouteUtil.getFramePassedList().get(0).uiName);
        assertEquals("Harbour Truck Stop", CldRoute.getDestination().uiName);
        endNavigation();
    }

    @Test
    public void hotlinePlaceComesFirstThenAFriendsOne() throws Exception {
        // The recipient's kuid is read first; a second account then shares to it as a K friend
        // (type 3), and its user name is kept for the card heading.
        signIn("13912341603");
        long me = CldKAccountAPI.getInstance().getKuid();
        click("btnLeft");
        signIn("13912341604");
        shared(3, me, "Futian Depot", 410508000, 81108000);
        String friend = CldKAccountAPI.getInstance().getUserName();
        click("btnLeft");
        callForNavigation("13912341603");
        // With two places waiting, the hotline place comes first, marked 1/2.
        assertTrue(shown(), shown().startsWith("[收到来自一键通的目的地][1/2][Harbour Truck Stop]"));
        click("btnOn");
        // btnOn on the first place only toasts; btnNext on the last one does the same with
        // 已经是最后一条.
        assertEquals("已经是第一条", ShadowToast.getTextOfLatestToast());
        click("btnNext");
        // its address is looked up as it shows
        waitFor(() -> shown().contains("[在Futian Bus Terminal附近]"));
        // The friend's card shows the sender's user name, its 2/2 position, the looked-up address
        // and its own K code.
        assertTrue(shown(), shown().startsWith("[收到来自K友" + friend + "的目的地][2/2][Futian Depot][在Futian Bus Terminal附近][K码：6dw paj xw8]"));
        click("btnNext");
        assertEquals("已经是最后一条", ShadowToast.getTextOfLatestToast());
        // btnDeposit puts the places aside and returns to home mode A.
        click("btnDeposit");
        assertEquals("A", modeName());
    }
}
