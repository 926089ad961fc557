package com.belbetra.cm.ui.route.mode;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.hy.frame.NaviHarness;

import java.util.ArrayList;

/** Steps of the route screens shared by the route tests. */
public final class RouteSteps {
    private RouteSteps() {
    }

    /** At 东坝货运加油站 from home: 路线 (R1), or bus (type 1) / walking (type 2) planning by the program's own mode switch. */
    public static void openPlanning(int type) throws Exception {
        NaviHarness.openHome();
        NaviHarness.signed();
        NaviHarness.network(true, true);
        NaviHarness.located(39.9761, 116.4921);
        NaviHarness.click("btnNavigation");
        if (type != 0) {
            CldUiRouteUtil.changeRoutePlanMode(NaviHarness.mode(), type);
            NaviHarness.idle();
        }
    }

    /** Picks a point as a user does: its button, the keyword searched, row `row` of the choice list when one shows. */
    public static void pick(String button, String keyword, int row) throws Exception {
        NaviHarness.click(button);
        NaviHarness.type("edtSearch", keyword);
        NaviHarness.click("btnSearch");
        NaviHarness.leave("S2");
        if ("F4".equals(NaviHarness.modeName())) {
            NaviHarness.clickRow("ListBox1", row, -1);
        }
    }

    /** A bus (type 1) or walking (type 2) plan from start to row destRow of dest's choices; ends on its result screen. */
    public static void plan(int type, String start, String dest, int destRow) throws Exception {
        openPlanning(type);
        pick("btnOrigin", start, 0);
        pick("btnDestination", dest, destRow);
        NaviHarness.click("btnRight");
        NaviHarness.leave(type == 1 ? "R2" : "R3");
    }

    /** 东坝货运加油站 to 西山加油站 (16.9 km), planned from 路线; ends on the route preview A2. */
    public static void planDrive() throws Exception {
        openPlanning(0);
        pick("btnOrigin", "东坝货运加油站", 0);
        pick("btnDestination", "西山加油站", 1);
        NaviHarness.leave("R1");
    }

    /** The Android list view shown in the current mode, laid out on the screen so its rows are built. */
    public static ListView listView() {
        ListView lv = find(((Fragment) NaviHarness.mode()).getView());
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 1400);
        return lv;
    }

    private static ListView find(View v) {
        if (v instanceof ListView && v.getVisibility() == View.VISIBLE) {
            return (ListView) v;
        }
        ListView found = null;
        for (int i = 0; v instanceof ViewGroup && found == null && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i));
        }
        return found;
    }

    /** Taps the shown view with this text in the current list view. */
    public static void tapText(String text) throws Exception {
        ArrayList<View> found = new ArrayList<View>();
        listView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown()) {
                while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof ListView)) {
                    v = (View) v.getParent();
                }
                if (!v.hasOnClickListeners() && v.getParent() instanceof ListView) {
                    ListView lv = (ListView) v.getParent();
                    lv.performItemClick(v, lv.getPositionForView(v), 0);
                    NaviHarness.idle(500);
                } else {
                    NaviHarness.tap(v);
                }
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + NaviHarness.shown());
    }
}
