package com.belbetra.cm.ui.mapmgr.mode;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cnv.hf.widgets.HFEditWidget;

import com.belbetra.cm.ui.mapmgr.util.CldMapDownLoadService;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a user does in the offline-map screens (D1 download manager, D2 city list), shared by their tests. */
public final class OfflineMapSteps {
    private OfflineMapSteps() {
    }

    /** Home, 我的 (M), then its 离线地图 button, with Wi-Fi on. */
    public static void openD1() throws Exception {
        NaviHarness.openHome();
        NaviHarness.network(true, false);
        NaviHarness.bindable(new Intent(CldMapmgrUtil.DLSERVICEACTION)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        NaviHarness.click("btnMore");
        NaviHarness.clickIn("ListMore", "btnOfflineMaps");
        NaviHarness.idle(100);
    }

    /** D2: types the name in the search box and taps the download button of the first match. */
    public static void tapDownload(String name) throws Exception {
        search(name);
        NaviHarness.tap(list(R.id.expandablelistview).getChildAt(0).findViewById(R.id.group_expand));
    }

    /** D2: types the text in the search box. */
    public static void search(String text) {
        ((HFEditWidget) NaviHarness.widget("edtSearch")).setText(text);
        NaviHarness.idle(300);
    }

    /** D2: the download button of a shown city. */
    static View downloadButton(String city) {
        return row(city).findViewById(R.id.group_expand);
    }

    /** D2: the status text of the shown city, or D1: the state text of the map's row; null when not listed. */
    public static String state(String city) throws Exception {
        settled();
        View row = row(city);
        TextView state = row == null ? null : row.findViewById("D1".equals(NaviHarness.modeName()) ? R.id.group_expand : R.id.state);
        return state == null ? null : state.getText().toString();
    }

    /**
     * The map service's own threads (the local-city lookup D1 starts each time it shows, a task
     * being created) have ended and what they posted has run, so none posts into the next test.
     * The clock stands still meanwhile, so no timer of the service starts another.
     */
    private static void settled() throws Exception {
        for (int i = 0; i < 250 && Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                .anyMatch(f -> f.getClassName().startsWith(CldMapDownLoadService.class.getName())); i++) {
            Thread.sleep(20);
            NaviHarness.idle();
        }
        NaviHarness.idle();
    }

    /** The row of a city in D2's city list or D1's download list, null when not listed. */
    private static View row(String city) {
        boolean d2 = "D1".equals(NaviHarness.modeName());
        ViewGroup list = list(d2 ? R.id.expandablelistview : R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(d2 ? R.id.group_title : R.id.title);
            if (title != null && title.getText().toString().startsWith(city)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** D1: taps the map's row, then the item of the menu it opens. */
    static void menu(String city, String item) throws Exception {
        ListView list = (ListView) list(R.id.listview);
        View row = row(city);
        Thread.sleep(1001);
        list.performItemClick(row, list.indexOfChild(row), 0);
        NaviHarness.idle();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItemAtPosition(i))) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        NaviHarness.idle();
    }

    private static ViewGroup list(int id) {
        return (ViewGroup) NaviHarness.mode().getRootView().findViewById(id);
    }
}
