/*
 * Tests the favourites page M4 and how saved places belong to accounts. save stores a place as the
 * map and search cards do and then settles. openFavourites saves two places and opens 收藏夹, and
 * text reads a label in a list row, where child -1 is the group's own row. freshInstall clears the
 * databases, favourites and settings and reopens home, and syncFavourites taps 同步 and expects the
 * success toast. The sync test chains sign-in, saving, syncing, reinstalling, signing in and
 * syncing again, expecting the empty page M46 wherever an account has no places.
 */
package com.belbetra.cm.ui.favorites.mode;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.clickIn;
import static com.belbetra.hy.frame.NaviHarness.clickRow;
import static com.belbetra.hy.frame.NaviHarness.inRow;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.settle;
import static com.belbetra.hy.frame.NaviHarness.widget;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeM4Test {
    /** Saves a place the way the map and search cards do. */
    static void save(String name, long x, long y, String address) throws Exception {
        HPDefine.HPWPoint p = new HPDefine.HPWPoint();
        p.x = x;
        p.y = y;
        CldFavoritesUtil.changeFavoritePoint(p, name, name, address, null);
        // Settling after every save lets the stored place be in place before the next save or
        // screen reads it.
        settle();
    }

    /** Home with two saved places, 更多, 收藏夹. */
    static void openFavourites() throws Exception {
        NaviHarness.openHome();
        save("加油站A", 419364918, 143908009, "深圳南山");
        save("停车场B", 419370000, 143910000, "");
        click("btnMore");
        clickIn("ListMore", "btnFavorites");
        settle();
    }

    static String text(String list, int group, int child, String name) {
        return NaviHarness.<HFLabelWidget>inRow(list, group, child, name).getText().toString();
    }

    @Test
    public void savedPlacesAreListedAndOpenOnTheMap() throws Exception {
        openFavourites();
        assertEquals("M4", modeName());
        // The place tab counts every saved place, so two saves show 地点(2).
        assertEquals("地点(2)", ((HFButtonWidget) widget("btnPoint")).getText().toString());
        assertEquals("未分组地点(2)", text("ListPoint", 0, -1, "lblCategory"));
        // Row 0 was saved with an address, so its site label reads 深圳南山; row 1 was saved with an
        // empty address and is checked by its name label.
        assertEquals("深圳南山", text("ListPoint", 0, 0, "lblSite"));
        assertEquals("停车场B", text("ListPoint", 0, 1, "lblName1"));
        clickRow("ListPoint", 0, 0);
        assertEquals("B4", modeName());
        assertEquals("加油站A", ((HFLabelWidget) widget("lblTitle")).getText().toString());
    }

    /** The app's data gone as after installing it again (its databases, the favourites and settings), then home; accounts online keep theirs. */
    public static void freshInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each database the application lists is deleted before the favourites and settings are
        // cleared.
        for (String db : app.databaseList()) {
            app.deleteDatabase(db);
        }
        NaviHarness.deleteFavourites();
        CldDbUtils.create(3);
        CldSetting.clear();
        NaviHarness.openHome();
    }

    /** 我的, 收藏夹, 同步 (on mobile data, which starts no sync at sign-in). */
    static void syncFavourites() throws Exception {
        clickIn("ListMore", "btnFavorites");
        settle();
        // Toasts are reset before 同步, so the assertion sees the toast of this sync and not an
        // older one.
        ShadowToast.reset();
        click("btnCloud");
        settle();
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placesSyncedByAnAccountComeToItsFreshInstallAndNotToAnother() throws Exception {
        NaviHarness.openHome();
        // The test depends on sign-in starting no sync, so the network state is set before signing
        // in.
        NaviHarness.network(false, true);
        NaviHarness.signIn("13800000001");
        save("加油站A", 419364918, 143908009, "深圳南山");
        save("停车场B", 419370000, 143910000, "");
        save("仓库C", 419380000, 143920000, "");
        syncFavourites();
        // saved again: taken out, and the next sync takes it out of the account too
        save("仓库C", 419380000, 143920000, "");
        // This second sync removes 仓库C from the account as well, which leaves two places for
        // 13800000001 after reinstalling.
        click("btnCloud");
        settle();
        freshInstall();
        NaviHarness.signIn("13800000002");
        syncFavourites();
        // A different account after a reinstall gets none of the first account's places: the empty
        // page M46 and a count of zero.
        assertEquals("M46", modeName());
        assertEquals(0, FavoriteManager.getInstance().getAllFavPoisCount());
        freshInstall();
        NaviHarness.signIn("13800000001");
        syncFavourites();
        assertEquals("M4", modeName());
        // Back on the first account, its two remaining places come down, with 停车场B in row 1.
        assertEquals("地点(2)", ((HFButtonWidget) widget("btnPoint")).getText().toString());
        assertEquals("停车场B", text("ListPoint", 0, 1, "lblName1"));
    }

    @Test
    public void placesSavedSignedInAreTheAccountsOnTheDeviceAndNotAnothers() throws Exception {
        NaviHarness.openHome();
        NaviHarness.network(false, true);
        NaviHarness.signIn("13800000001");
        save("加油站A", 419364918, 143908009, "深圳南山");
        click("btnLeft");
        NaviHarness.signIn("13800000002");
        clickIn("ListMore", "btnFavorites");
        // Without reinstalling, the second account sees the empty page, so places saved on the
        // device stay with the account that saved them.
        assertEquals("M46", modeName());
        click("btnLeft");
        click("btnLeft");
        NaviHarness.signIn("13800000001");
        clickIn("ListMore", "btnFavorites");
        settle();
        assertEquals("M4", modeName());
        // The first account, signed in again, sees its one place with the address it was saved
        // with.
        assertEquals("地点(1)", ((HFButtonWidget) widget("btnPoint")).getText().toString());
        assertEquals("深圳南山", text("ListPoint", 0, 0, "lblSite"));
    }

    @Test
    public void withoutSavedPlacesTheEmptyPageShowsForPlacesAndRoutes() throws Exception {
        NaviHarness.openHome();
        click("btnMore");
        clickIn("ListMore", "btnFavorites");
        // With nothing saved, 收藏夹 opens straight on the empty page M46.
        assertEquals("M46", modeName());
        assertEquals("您还没有收藏的地点", ((HFLabelWidget) widget("lblNoCollection")).getText().toString());
        click("btnLine");
        // The same empty label serves the route tab, with wording for routes.
        assertEquals("您还没有收藏的路线", ((HFLabelWidget) widget("lblNoCollection")).getText().toString());
    }
}
