/*
 * Tests the store list of waybill T-2001 (Y17). The list is reached from home, with the first
 * store already under way, through btnWaybill and btnExamine. The tests follow a row to its
 * details (Y15) and its map page (B4H). They also check a switch of the store being carried after
 * a confirm dialog, and a route first planned offline then retried online that keeps the 企业 tag.
 * Finally they check the done button opening the receipt and where the map tab's indicator is
 * drawn. Setup and row helpers come from CldModeY24Test, which also reads store status back from
 * the service.
 */
package com.belbetra.hy.ui.waybill.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CldModeY17Test {
    /** The stores of T-2001 (list tab), opened from the store under way as the user does. */
    static void storesOfTheWaybill() throws Exception {
        CldModeY24Test.home();
        CldModeY24Test.carryingFirstStore();
        NaviHarness.click("btnWaybill");
        NaviHarness.click("btnExamine");
        assertEquals("Y17", NaviHarness.modeName());
    }

    /** Taps the button with this text in the dialog on top. */
    public static void dialogButton(View v, String text) throws Exception {
        // The check is depth-first over the view tree. A clickable TextView with matching text is
        // tapped, and only that branch returns; the loop in the parent goes on. As a result, every
        // matching clickable TextView in the tree gets tapped.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isClickable()) {
            NaviHarness.tap(v);
            return;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            dialogButton(((ViewGroup) v).getChildAt(i), text);
        }
    }

    /** The stores, one opened (Y15), and its 地图 showing it on the map with its status (B4H). */
    @Test
    public void listsTheStoresAndOpensOneWithItsStatus() throws Exception {
        storesOfTheWaybill();
        assertEquals("T-2001", ((HFLabelWidget) NaviHarness.widget("lblTitle")).getText().toString());
        String rows = CldModeY24Test.rows("ListResults");
        assertTrue(rows, rows.contains("1.Futian Depot|运货中|"));
        assertTrue(rows, rows.contains("2.Nanshan Cold Store|等待运货|"));
        NaviHarness.clickRow("ListResults", 1, -1);
        assertEquals("Y15", NaviHarness.modeName());
        assertEquals("Nanshan Cold Store", ((HFLabelWidget) NaviHarness.inList("ListParticulars", "lblName")).getText().toString());
        assertEquals("等待运货", ((HFLabelWidget) NaviHarness.inList("ListParticulars", "lblFreight")).getText().toString());
        NaviHarness.clickIn("ListParticulars", "btnMap");
        assertTrue(NaviHarness.mode() instanceof com.belbetra.hy.ui.search.mode.CldModeB4H);
        assertTrue(NaviHarness.shown().contains("[Nanshan Cold Store][35.8公里   Nanhai Avenue 2001][等待运货][分享][运货]"));
    }

    @Test
    public void carryingAnotherStoreFirstAsksThenSwitches() throws Exception {
        storesOfTheWaybill();
        CldModeY24Test.tapRow("ListResults", "2.Nanshan Cold Store", "btnGoHere11");
        // The dialog raised by the tap is taken as Robolectric's latest dialog, and its window's
        // decor view is searched for 继续.
        dialogButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续");
        assertEquals("Y27", NaviHarness.modeName());
        NaviHarness.click("btnFreight");
        CldModeY24Test.routePlanned();
        // The service's record is read back after the switch: the first store is expected at
        // status 3 and the second at 1.
        assertEquals(3, CldModeY24Test.service("T-2001").store.get(0).storestatus);
        assertEquals(1, CldModeY24Test.service("T-2001").store.get(1).storestatus);
    }

    /** Its route, offline without the city's map, is planned by 联网规划 online still as the waybill's (企业). */
    @Test
    public void routeToTheStoreRetriedOnlineStaysTheWaybills() throws Exception {
        storesOfTheWaybill();
        // The network is off when the store's route is asked for, so the first plan runs offline.
        // It is turned on before confirm so that the offered online retry can succeed.
        NaviHarness.network(false, false);
        CldModeY24Test.tapRow("ListResults", "1.Futian Depot", "btnPoiCollection1");
        NaviHarness.network(true, false);
        NaviHarness.confirm();
        CldModeY24Test.routePlanned();
        assertEquals("A2", NaviHarness.modeName());
        assertTrue(NaviHarness.shown().contains("[企业]"));
    }

    @Test
    public void doneOnTheStoreUnderWayConfirmsAndOpensItsReceipt() throws Exception {
        storesOfTheWaybill();
        CldModeY24Test.tapRow("ListResults", "1.Futian Depot", "btnGoHere11");
        assertEquals("Y27", NaviHarness.modeName());
        assertEquals("1.Futian Depot", ((HFLabelWidget) NaviHarness.inList("lstConfirm", "lblName1")).getText().toString());
        NaviHarness.click("btnComplete");
        Activity receipt = NaviHarness.launchStarted();
        assertEquals("Futian Depot", ((TextView) receipt.findViewById(R.id.billname)).getText().toString());
    }

    /** 地图: the tab indicator slides under the map tab and is drawn there, on screen. */
    @Test
    public void theMapTabKeepsItsIndicatorOnScreen() throws Exception {
        storesOfTheWaybill();
        NaviHarness.click("btnMap");
        NaviHarness.idle(1000);
        ImageView indicator = (ImageView) NaviHarness.widget("imgSwitch").getObject();
        // getLeft is only the layout position, not where the view is drawn.
        float drawnLeft = indicator.getLeft();
        // When an animation is kept after it ends, its matrix still applies. The X translation at
        // the current animation time is therefore added.
        if (indicator.getAnimation() != null) { // a slide kept after its end still moves the drawing
            Transformation t = new Transformation();
            indicator.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
            float[] m = new float[9];
            t.getMatrix().getValues(m);
            // MTRANS_X is index 2 of the nine matrix values. A slide 100 px left of a view at 0
            // would give -100 and fail the check below.
            drawnLeft += m[Matrix.MTRANS_X];
        }
        assertTrue("indicator drawn at " + drawnLeft, drawnLeft >= 0);
    }
}
