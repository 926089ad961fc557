/*
 * Covers 常用地址 (mode M21) reached from 更多. A place is set from the picker's saved places, renamed
 * and deleted through its edit menu. Edit on an empty row sets that row. A cloud sync brings a
 * place back after a fresh install. placesWithASavedOne() and pickSavedPlace() build the starting
 * state; menu() opens the first row's edit dialog and taps an item by index.
 */
package com.belbetra.hy.ui.navi.mode;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.clickIn;
import static com.belbetra.hy.frame.NaviHarness.clickRow;
import static com.belbetra.hy.frame.NaviHarness.confirm;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.settle;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.ui.favorites.mode.CldModeM4Test;
import com.belbetra.cm.util.favorites.CldFavoritesUtilTest;
import com.belbetra.cm.util.setting.CldComAddressUtilTest;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeM21ATest {
    /** 编辑 on the first place, then an item of its menu. */
    static void menu(int item) throws Exception {
        // Edit on the first row opens a dialog whose content_list holds the menu items.
        clickIn("ListSetUp", "btnEdit");
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        // performItemClick needs the row's view, so the adapter builds one for the index; below, 1
        // renames and 2 deletes.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, 0);
        NaviHarness.idle();
    }

    /** 常用地址 from 更多, with 仓库 among the saved places. */
    private static void placesWithASavedOne() throws Exception {
        NaviHarness.openHome();
        CldFavoritesUtilTest.save("仓库", 419364918);
        click("btnMore");
        clickIn("ListMore", "btnSubwayMap");
    }

    /** The place picker's saved places, then the first of them. */
    private static void pickSavedPlace() throws Exception {
        click("btnPoint");
        settle();
        // The first saved place is 仓库, saved just before.
        clickRow("lstCollection", 0, -1);
    }

    @Test
    public void placeIsAddedFromSavedPlacesRenamedAndDeleted() throws Exception {
        placesWithASavedOne();
        assertEquals("M21", modeName());
        // btnRight adds a place through the picker, and the pick fills the first row.
        click("btnRight");
        pickSavedPlace();
        assertEquals("M21", modeName());
        assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("仓库", ((HFLabelWidget) NaviHarness.inRow("ListSetUp", 0, -1, "lblName")).getText().toString());
        menu(1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_input)).setText("一号仓库");
        confirm();
        // The rename is written to common address slot 2, the slot behind the first row.
        assertEquals("一号仓库", CldComAddressUtilTest.slot(2));
        menu(2);
        confirm();
        // Deleting empties both slot 2 and the row's name.
        assertEquals("", CldComAddressUtilTest.slot(2));
        assertEquals("", ((HFLabelWidget) NaviHarness.inRow("ListSetUp", 0, -1, "lblName")).getText().toString());
    }

    @Test
    public void editOnAnEmptyPlaceSetsThatPlace() throws Exception {
        placesWithASavedOne();
        // On an empty row, edit goes straight to the picker without the menu, and the pick lands
        // in slot 2.
        clickIn("ListSetUp", "btnEdit");
        pickSavedPlace();
        assertEquals("M21", modeName());
        assertEquals("仓库", CldComAddressUtilTest.slot(2));
    }

    @Test
    public void cloudSyncBringsTheAccountsPlacesToItsFreshInstall() throws Exception {
        NaviHarness.openHome();
        NaviHarness.network(false, true);
        NaviHarness.signIn("13800000001");
        CldFavoritesUtilTest.save("仓库", 419364918);
        clickIn("ListMore", "btnSubwayMap");
        click("btnRight");
        pickSavedPlace();
        // The first sync uploads the place just set for the signed-in account.
        click("butSynchronous");
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        // After the fresh install the row is empty again, even once signed in.
        CldModeM4Test.freshInstall();
        NaviHarness.signIn("13800000001");
        clickIn("ListMore", "btnSubwayMap");
        assertEquals("", ((HFLabelWidget) NaviHarness.inRow("ListSetUp", 0, -1, "lblName")).getText().toString());
        // The reset makes the next assertion read only the second sync's toast.
        ShadowToast.reset();
        click("butSynchronous");
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        assertEquals("仓库", ((HFLabelWidget) NaviHarness.inRow("ListSetUp", 0, -1, "lblName")).getText().toString());
    }
}
