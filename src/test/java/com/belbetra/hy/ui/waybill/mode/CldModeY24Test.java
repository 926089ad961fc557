/*
 * Tests the waybill screens driven from home: the waybill list (Y24), a waybill's stores (Y26),
 * the arrival page (Y28), the finished and ended lists (Y25), the end and pause confirmations
 * (Y32, Y34) and the next-store offer (Y35). Each test logs driver01 in through home. Many tests
 * then set the online delivery service's state directly with carryingFirstStore or further update
 * calls before acting through the screens. The tests check both what the screen shows and the
 * service's own record, read back with service. The static helpers here are also used by the store
 * list and truck parameter tests.
 */
package com.belbetra.hy.ui.waybill.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.truck.CldTruckLibUtil;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.hy.truck.CldTruckUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskDetail;

import hmi.packages.HPOSALDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeY24Test {
    /** Home with driver01 logged in and the vehicle near the first store. */
    public static void home() throws Exception {
        NaviHarness.openHome();
        CldKAccountAPI.getInstance().login("driver01", "drive123"); // as the login screen's 登录 does
        NaviHarness.idle(1000);
        NaviHarness.located(22.5420, 114.0560);
    }

    /** Lets a route the program is planning (on its own thread) finish. */
    public static void routePlanned() throws Exception {
        // The loop runs at most 100 rounds of a 50 ms sleep plus idle(100), so about 5 s of real
        // sleep. It stops early once CldRoute reports no planning. The sleep gives the planning
        // thread real time. If planning never ends, the loop simply gives up and the caller's
        // assertions fail instead.
        for (int i = 0; i < 100 && CldRoute.isPlanningRoute(); i++) {
            Thread.sleep(50);
            NaviHarness.idle(100);
        }
        NaviHarness.idle(1000);
    }

    /** What the rows of a list of the current mode show, row by row. */
    public static String rows(String list) {
        // The list is measured and laid out at 720 by 1280 first, so its rows exist as children. A
        // list only holds children for the rows that fit, so rows beyond that height are left out
        // of the result.
        ExpandableListView lv = (ExpandableListView) NaviHarness.widget(list).getObject();
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 1280);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            HFLayerWidget row = (HFLayerWidget) lv.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View v = row.getChildAt(j);
                // Only visible, non-empty TextViews that are direct children of a row count, each
                // followed by a bar, and each row ends with a newline. For example, texts T-2001,
                // 0/2 and Harbour Freight give T-2001|0/2|Harbour Freight| for that row.
                if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
                    sb.append(((TextView) v).getText()).append('|');
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Opens the more page and taps one of its buttons, scrolling its list to the row that holds it. */
    public static void more(String button) throws Exception {
        NaviHarness.click("btnMore");
        ExpandableListView lv = (ExpandableListView) NaviHarness.widget("ListMore").getObject();
        // Each group is scrolled to the top in turn so that its rows become laid-out children
        // before the button is looked for. The first group that brings the button into view has it
        // clicked. If no group does, an AssertionError names the button.
        for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++) {
            lv.setSelectionFromTop(lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
            if (NaviHarness.inList("ListMore", button) != null) {
                NaviHarness.clickIn("ListMore", button);
                return;
            }
        }
        throw new AssertionError(button + " not on the more page");
    }

    /** Taps a widget in the row of a list that shows the given text. */
    public static void tapRow(String list, String text, String name) throws Exception {
        ExpandableListView lv = (ExpandableListView) NaviHarness.widget(list).getObject();
        // Only laid-out rows are searched. The first row with a direct TextView child equal to
        // text wins, and the named widget is then looked up anywhere in that row.
        for (int i = 0; i < lv.getChildCount(); i++) {
            HFLayerWidget row = (HFLayerWidget) lv.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (row.getChildAt(j) instanceof TextView && text.equals(((TextView) row.getChildAt(j)).getText().toString())) {
                    NaviHarness.tap(row.findWidgetByName(name).getObject());
                    return;
                }
            }
        }
        throw new AssertionError(text + " not in " + list);
    }

    static String label(String name) {
        return ((HFLabelWidget) NaviHarness.widget(name)).getText().toString();
    }

    /** The online service's own record of a task. */
    public static CldDeliTaskDetail service(String task) {
        // The detail is stored in a one-element array because a lambda can only capture
        // effectively final locals. idle lets the callback run before the array is read; if the
        // callback has not run, null is returned.
        final CldDeliTaskDetail[] d = new CldDeliTaskDetail[1];
        CldKDeliveryAPI.getInstance().getDeliTaskDetail("C100", task, 1, 200, (err, detail) -> d[0] = detail);
        NaviHarness.idle();
        return d[0];
    }

    /** The service already holds T-2001 under way with its first store (ST1) being carried. */
    static void carryingFirstStore() {
        // T-2001 is set to status 1 and its store ST1 to status 1 with W-1, and both callbacks are
        // ignored. The idle afterwards lets both replies arrive before any screen is opened.
        CldKDeliveryAPI.getInstance().updateDeliTaskStatus("C100", "T-2001", 1, "", "", 0, 0, 0, 0, (e, m, c, s) -> { });
        CldKDeliveryAPI.getInstance().updateDeliTaskStoreStatus("C100", "T-2001", "ST1", 1, 0, 0, 0, 0, "W-1", "",
                (e, c, t, w, s) -> { });
        NaviHarness.idle();
    }

    @Test
    public void startsWaitingWaybillAndPlansTruckRouteToItsFirstStore() throws Exception {
        home();
        // The truck size is stored before the route is planned, so the planner's truck setting can
        // be checked against it afterwards.
        CldTruckLibUtil.saveTruckParam(4.5f, 2.5f, 30f);
        NaviHarness.click("btnWaybill");
        assertEquals("Y24", NaviHarness.modeName());
        assertTrue(rows("ListFreight").contains("T-2001|0/2|Harbour Freight"));
        NaviHarness.clickIn("ListFreight", "btnStart");
        assertEquals("Y26", NaviHarness.modeName());
        assertTrue(rows("lstFreight").startsWith("1.Futian Depot  (推荐)|Binhe Road 88|"));
        NaviHarness.click("btnFreight");
        routePlanned();
        assertEquals("Futian Depot", CldRoute.getDestination().uiName);
        // The planner's height and weight are compared with CldTruckUtil's index getters rather
        // than with 4.5 and 30 directly.
        HPOSALDefine.HPTruckSetting truck = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI().getTruckSetting();
        assertEquals(CldTruckUtil.getTruckHtIndex(), truck.iHeight);
        assertEquals(CldTruckUtil.getTruckWtIndex(), truck.iWeight);
        assertEquals(1, service("T-2001").status);
        assertEquals(1, service("T-2001").store.get(0).storestatus);
    }

    @Test
    public void deliversStoreWithPaymentTypeAndOffersTheNextStore() throws Exception {
        home();
        carryingFirstStore();
        NaviHarness.click("btnWaybill");
        assertEquals("Y28", NaviHarness.modeName());
        assertEquals("正在运货(0/2)", label("lblFreight"));
        NaviHarness.click("btnFreight");
        // The receipt and the pay type chooser are separate activities, each brought up with
        // launchStarted and closed with close. btnChoose1 sets 刷卡, which the receipt then shows
        // and the service stores as pay_method for store 0.
        Activity receipt = NaviHarness.launchStarted();
        assertEquals("Futian Depot", ((TextView) receipt.findViewById(R.id.billname)).getText().toString());
        NaviHarness.tap(receipt.findViewById(R.id.pay_layout));
        Activity payType = NaviHarness.launchStarted();
        NaviHarness.click("btnChoose1");
        NaviHarness.close(payType);
        assertEquals("刷卡", ((TextView) receipt.findViewById(R.id.pay_modthod)).getText().toString());
        NaviHarness.tap(receipt.findViewById(R.id.done_btn));
        NaviHarness.close(receipt);
        assertEquals("Y26", NaviHarness.modeName());
        assertTrue(rows("lstFreight").startsWith("2.Nanshan Cold Store  (推荐)|"));
        assertEquals(2, service("T-2001").store.get(0).storestatus);
        assertEquals("刷卡", service("T-2001").store.get(0).pay_method);
    }

    @Test
    public void deliveringTheLastStoreFinishesTheWaybillIntoTheFinishedList() throws Exception {
        home();
        carryingFirstStore();
        // ST1 is set to 2 and ST2 to 1, which the label shows as 1/2. btnFreight then completes
        // the last store, toasts 运货完成, returns to Y24 and leaves the task at status 2.
        CldKDeliveryAPI.getInstance().updateDeliTaskStoreStatus("C100", "T-2001", "ST1", 2, 0, 0, 0, 0, "W-1", "",
                (e, c, t, w, s) -> { });
        CldKDeliveryAPI.getInstance().updateDeliTaskStoreStatus("C100", "T-2001", "ST2", 1, 0, 0, 0, 0, "W-2", "",
                (e, c, t, w, s) -> { });
        NaviHarness.click("btnWaybill");
        assertEquals("正在运货(1/2)", label("lblFreight"));
        NaviHarness.click("btnFreight");
        assertEquals("Y24", NaviHarness.modeName());
        assertEquals("运货完成", ShadowToast.getTextOfLatestToast());
        assertEquals(2, service("T-2001").status);
        NaviHarness.click("btnOver1");
        assertEquals("Y25", NaviHarness.modeName());
        assertTrue(rows("ListFreight").contains("T-2001|2/2|Harbour Freight"));
    }

    @Test
    public void endingAWaitingWaybillMovesItToTheEndedOnesThatCanContinue() throws Exception {
        home();
        NaviHarness.click("btnWaybill");
        // T-2003 is a second waybill held by the service. Ending it sets its status to 4 and lists
        // it in the 已结束 group, whose count then reads 2.
        tapRow("ListFreight", "T-2003", "btnOver");
        assertEquals("Y32", NaviHarness.modeName());
        assertEquals("T-2003  (已完成0/1)", label("lblName"));
        NaviHarness.click("btnOver");
        assertEquals("已结束运货单 (完成0/1)", ShadowToast.getTextOfLatestToast());
        assertEquals(4, service("T-2003").status);
        assertTrue(rows("ListFreight").contains("已结束(2)|更多>|"));
        // Flat row 4 is where the test expects the 已结束 group's 更多> row, which opens Y25 with
        // T-2003 first.
        NaviHarness.clickRow("ListFreight", 4, -1);
        assertEquals("Y25", NaviHarness.modeName());
        assertTrue(rows("ListFreight").startsWith("T-2003|0/1|Harbour Freight"));
    }

    @Test
    public void homeWaybillWithNoStoreUnderWayOffersTheStoresInstead() throws Exception {
        home();
        // Only the task status is set, with no store under way, so btnWaybill on home opens the
        // store list (Y26) instead of the arrival page (Y28).
        CldKDeliveryAPI.getInstance().updateDeliTaskStatus("C100", "T-2001", 1, "", "", 0, 0, 0, 0, (e, m, c, s) -> { });
        NaviHarness.click("btnWaybill");
        assertEquals("Y26", NaviHarness.modeName());
        assertEquals("还有2个未完成的货运任务", label("lblUndone"));
    }

    @Test
    public void startingASecondWaybillAsksAndPausesTheOneUnderWay() throws Exception {
        home();
        carryingFirstStore();
        // With T-2001 under way, starting T-2003 shows the Y34 prompt naming T-2001. Confirming
        // sets T-2001 to 3 and T-2003 to 1, and plans a route to Nanshan Cold Store.
        more("btnWaybill");
        tapRow("ListFreight", "T-2003", "btnStart");
        NaviHarness.click("btnFreight");
        assertEquals("Y34", NaviHarness.modeName());
        assertEquals("T-2001(0/2)", label("lblName"));
        NaviHarness.click("btnFreight");
        routePlanned();
        assertEquals(3, service("T-2001").status);
        assertEquals(1, service("T-2003").status);
        assertEquals("Nanshan Cold Store", CldRoute.getDestination().uiName);
    }

    /** On Y28 (arrived at the store): 运货, the receipt's 完成, back to the next store offered on Y35. */
    private static void deliverOnY28() throws Exception {
        assertEquals("Y28", NaviHarness.modeName());
        NaviHarness.click("btnFreight");
        Activity receipt = NaviHarness.launchStarted();
        NaviHarness.tap(receipt.findViewById(R.id.done_btn));
        NaviHarness.close(receipt);
        assertEquals("Y35", NaviHarness.modeName());
    }

    @Test
    public void deliveringAtTheEndOfNavigationOffersTheNextStoreToCarryNow() throws Exception {
        home();
        carryingFirstStore();
        NaviHarness.click("btnWaybill");
        NaviHarness.click("imgAshes");
        NaviHarness.mode().sendEmptyMessage(2255); // what the end of a waybill navigation sends home
        NaviHarness.idle();
        deliverOnY28();
        assertEquals("继续运货(1/2)", label("lblFreight1"));
        assertTrue(rows("lstFreight").startsWith("2.Nanshan Cold Store|"));
        NaviHarness.click("btnFreight");
        routePlanned();
        assertEquals("Nanshan Cold Store", CldRoute.getDestination().uiName);
        assertEquals(1, service("T-2001").store.get(1).storestatus);
    }

    @Test
    public void deliveringAfterADriveToTheStoreOffersTheNextStore() throws Exception {
        home();
        NaviHarness.click("btnWaybill");
        NaviHarness.clickIn("ListFreight", "btnStart");
        NaviHarness.click("btnFreight"); // 运货: the route to Futian Depot
        routePlanned();
        NaviHarness.click("btnStart");
        NaviHarness.idle(3000);
        NaviHarness.located(22.5425, 114.0570);
        NaviHarness.located(22.5431, 114.0581); // arrived
        NaviHarness.idle(1000);
        deliverOnY28();
        assertTrue(rows("lstFreight").startsWith("2.Nanshan Cold Store|"));
    }

    /** The ended waybills (Y25) with one finished: pulling up for more lists it once and shows the end. */
    @Test
    public void pullingUpTheEndedListAddsNoRowTwice() throws Exception {
        home();
        NaviHarness.click("btnWaybill");
        NaviHarness.click("btnOver1");
        assertEquals("Y25", NaviHarness.modeName());
        HFExpandableListWidget list = NaviHarness.widget("ListFreight");
        list.getOnFootorPullUpListener().onRefresh(list.getFootorView()); // as a pull at the list's end does
        NaviHarness.idle();
        // With a limit of -1, split keeps trailing empty pieces, so the piece count minus one
        // equals the number of times T-2002 occurs. A single row gives two pieces, so the count is
        // 1.
        assertEquals(1, rows("ListFreight").split("T-2002", -1).length - 1);
        assertEquals("已全部加载", ((HFLabelWidget) ((HFLayerWidget) list.getFootorView()).findWidgetByName("lblLoad")).getText().toString());
    }
}
