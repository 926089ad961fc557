/*
 * Tests the saved-route screens. route stores a route through CldFavoritesUtil the way the result
 * screens do, M461 lists the routes, and M462 renames and deletes them. Rows are addressed by
 * index, and deleting a row moves the later ones up. So the test renames row 2, deletes row 1 and
 * then row 0, and expects the renamed route to be the only one left.
 */
package com.belbetra.cm.ui.favorites.mode;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.confirm;
import static com.belbetra.hy.frame.NaviHarness.inRow;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.tap;
import static org.junit.Assert.assertEquals;

import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeM462Test {
    /** Saves a route the way the route result screens do. */
    static void route(String name, double x) {
        FavoriteRouteInfo r = new FavoriteRouteInfo();
        r.routeName = name;
        // Only the longitudes are set: the destination lies 5000 above the start, for example
        // 419000000 to 419005000, so every route has distinct ends.
        r.start.location.longitude = x;
        r.destination.location.longitude = x + 5000;
        CldFavoritesUtil.changeFavoriteRoute(r);
    }

    /**
     * Taps the delete button of a route row and confirms the dialog it opens.
     */
    static void delete(int row) throws Exception {
        tap(inRow("ListEditRoute", row, -1, "btnDelete").getObject());
        confirm();
    }

    @Test
    public void routesAreRenamedAndDeletedOneAtATime() throws Exception {
        CldModeM4Test.openFavourites();
        route("仓库-码头", 419000000);
        route("码头-堆场", 419100000);
        route("堆场-仓库", 419200000);
        click("btnLine");
        assertEquals("M461", modeName());
        // M461's row 0 shows the first saved route with its hyphen turned into an arrow: 仓库-码头 is
        // listed as 仓库→码头.
        assertEquals("仓库→码头", CldModeM4Test.text("ListLine", 0, -1, "lblSite"));
        click("butEditLine");
        assertEquals("M462", modeName());
        tap(inRow("ListEditRoute", 2, -1, "btnEdit").getObject());
        CldModeM411Test.typed("回程");
        confirm();
        assertEquals("回程", CldModeM4Test.text("ListEditRoute", 2, -1, "lblEditGroup"));
        delete(1);
        delete(0);
        assertEquals(1, FavoriteRouteManager.getInstance().getRouteCount());
        // The survivor is the third route, whose name was changed to 回程.
        assertEquals("回程", FavoriteRouteManager.getInstance().getRouteList().get(0).routeName);
    }
}
