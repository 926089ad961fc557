/*
 * Tests managing favourite groups in M45. newGroup taps the add button, writes the name into the
 * latest dialog through CldModeM411Test.typed and confirms. shown reads the visibility of a named
 * widget in a group's own row (child -1), which tells which rows carry the default label and which
 * carry an edit button. Renaming and deleting go through the row's buttons, each followed by the
 * confirming dialog.
 */
package com.belbetra.cm.ui.favorites.mode;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.confirm;
import static com.belbetra.hy.frame.NaviHarness.inRow;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.belbetra.mapapi.favorites.FavoriteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeM45Test {
    static void newGroup(String name) throws Exception {
        click("btnRight");
        CldModeM411Test.typed(name);
        confirm();
    }

    static int shown(int group, String name) {
        return inRow("ListEditGroup", group, -1, name).getObject().getVisibility();
    }

    @Test
    public void groupsAreCreatedRenamedAndDeletedButNotTheFirstTwo() throws Exception {
        CldModeM4Test.openFavourites();
        click("btnEditGroup");
        assertEquals("M45", modeName());
        newGroup("家附近");
        newGroup("公司附近");
        newGroup("路上");
        newGroup("路上");
        // Four adds with 路上 given twice end in three groups, so the repeated name was not stored
        // as a new group.
        assertEquals(3, FavoriteManager.getInstance().getGroupCount());
        // Row 1 shows the default label, while row 2 shows an edit button.
        assertEquals(View.VISIBLE, shown(1, "lblDefault"));
        assertEquals(View.VISIBLE, shown(2, "btnEdit"));
        tap(inRow("ListEditGroup", 2, -1, "btnEdit").getObject());
        CldModeM411Test.typed("服务区");
        confirm();
        assertEquals("服务区", CldModeM4Test.text("ListEditGroup", 2, -1, "lblEditGroup"));
        tap(inRow("ListEditGroup", 2, -1, "btnDelete").getObject());
        confirm();
        // Deleting row 2 after its rename leaves two groups.
        assertEquals(2, FavoriteManager.getInstance().getGroupCount());
    }
}
