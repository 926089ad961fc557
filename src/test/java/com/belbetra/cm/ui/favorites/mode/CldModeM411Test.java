/*
 * Tests editing saved places in M411 after CldModeM4Test.openFavourites has saved 加油站A and 停车场B:
 * renaming a place, moving it into a new group, and deleting it. editPlace opens 编辑地点 and then the
 * menu F7 of one row. typed writes into the input of the latest dialog, so it must follow the
 * action that opened that dialog. It returns the dialog so its state can be checked after
 * confirming.
 */
package com.belbetra.cm.ui.favorites.mode;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.clickRow;
import static com.belbetra.hy.frame.NaviHarness.confirm;
import static com.belbetra.hy.frame.NaviHarness.inRow;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.settle;
import static com.belbetra.hy.frame.NaviHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.nv.h.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeM411Test {
    /** 编辑地点, then the menu of the place in row child of the first group. */
    static void editPlace(int child) throws Exception {
        CldModeM4Test.openFavourites();
        click("btnEditLocation");
        settle();
        assertEquals("M411", modeName());
        // inRow finds the edit button in group 0, row child, of ListEdit; row 0 is the first saved
        // place.
        tap(inRow("ListEdit", 0, child, "btnEdit").getObject());
        assertEquals("F7", modeName());
    }

    static Dialog typed(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_input)).setText(text);
        return d;
    }

    @Test
    public void renameRefusesAnEmptyOrTakenName() throws Exception {
        editPlace(0);
        click("btnRename");
        // With an empty name, the dialog's 确定 is disabled before anything is confirmed.
        assertFalse(typed("").findViewById(R.id.btn_sure).isEnabled());
        Dialog d = typed("停车场B");
        confirm();
        // A name already in use keeps the dialog open and shows the warning inside it instead of
        // saving.
        assertTrue(d.isShowing());
        assertEquals("该地点名称已存在", ((TextView) d.findViewById(R.id.warning_content)).getText().toString());
        typed("公司加油站");
        confirm();
        settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The renamed place keeps row 0 of group 0.
        assertEquals("公司加油站", CldModeM4Test.text("ListEdit", 0, 0, "lblName"));
    }

    @Test
    public void placeIsMovedIntoANewGroup() throws Exception {
        editPlace(0);
        click("btnAdd");
        assertEquals("M412", modeName());
        click("btnRight");
        typed("常去");
        confirm();
        // A child index of -1 means the group row itself, here the new group 常去 at the top.
        clickRow("ListAddGroup", 0, -1);
        click("btnLeft");
        settle();
        assertEquals("M411", modeName());
        // After the move, the new group heads the list with one place, the moved 加油站A, and the
        // ungrouped group holds the other place.
        assertEquals("常去(1)", CldModeM4Test.text("ListEdit", 0, -1, "lblParking"));
        assertEquals("加油站A", CldModeM4Test.text("ListEdit", 0, 0, "lblName"));
        assertEquals("未分组地点(1)", CldModeM4Test.text("ListEdit", 1, -1, "lblParking"));
    }

    @Test
    public void deletedPlaceIsGone() throws Exception {
        editPlace(1);
        // editPlace(1) opened the menu of the second place; btnCancel leaves it so that the delete
        // button of the same row can be tapped in the list.
        click("btnCancel");
        tap(inRow("ListEdit", 0, 1, "btnDelete").getObject());
        confirm();
        settle();
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // One of the two places remains in the favourites store, and the header of its group shows
        // the count 1.
        assertEquals(1, FavoriteManager.getInstance().getAllFavPoisCount());
        assertEquals("未分组地点(1)", CldModeM4Test.text("ListEdit", 0, -1, "lblParking"));
    }
}
