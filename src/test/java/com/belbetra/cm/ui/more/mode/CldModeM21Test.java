/*
 * Opens screens that no menu reaches (M21, M23, M27, M11, and M41 after M21) by class, and checks
 * what each one stores. The home address can come from a favourite picked in M41. F10 keeps the
 * route preference and a home link. Other switches land in CldSetting or the route preference.
 * open builds its Intent from the current context, so each test calls openHome first.
 */
package com.belbetra.cm.ui.more.mode;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.clickRow;
import static com.belbetra.hy.frame.NaviHarness.inList;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.favorites.mode.CldModeM41;
import com.belbetra.cm.util.favorites.CldFavoritesUtilTest;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.setting.CldComAddressUtilTest;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.setting.CldSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The truck app opens none of these screens (cm M21, F10, M23, M27, M11, M41): opened by class. */
@RunWith(RobolectricTestRunner.class)
public class CldModeM21Test {
    static void open(Class<?> cls) throws Exception {
        NaviHarness.open(new Intent(HFModesManager.getCurrentContext(), cls));
    }

    @Test
    public void homeIsSetFromAFavouritePickedInM41() throws Exception {
        NaviHarness.openHome();
        // The favourite is saved before M21 opens, so that it is row 0 when M41 lists the
        // collection.
        CldFavoritesUtilTest.save("仓库", 419364918);
        open(CldModeM21.class);
        clickRow("ListSetUp", 0, -1);
        assertEquals("S2", modeName());
        // Opened by class while S2 is shown, picking a row in M41 hands the favourite back to M21,
        // which stores it in address slot 0.
        open(CldModeM41.class);
        // settle lets the collection list load before its first row is clicked.
        NaviHarness.settle();
        clickRow("lstCollection", 0, -1);
        assertEquals("M21", modeName());
        assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("仓库", CldComAddressUtilTest.slot(0));
    }

    @Test
    public void homeIconRowOpensF10WhichKeepsPreferenceAndHomeLink() throws Exception {
        NaviHarness.openHome();
        FavoritePoiInfo home = new FavoritePoiInfo();
        home.displayName = "仓库";
        home.location = new LatLng(143908009, 419364918);
        // Slot 0 of the often-used places is filled so that F10 has a home to build its link from.
        OffenUsedManager.getInstance().modify(0, home);
        open(CldModeM21.class);
        clickRow("ListSetUp", 1, -1);
        assertEquals("F10", modeName());
        click("btnChoose2");
        // btnChoose2 gives preference 2, the same value that M24's second choice writes.
        assertEquals(2, CldRoutePreUtil.getPreference());
        click("btnConfirm");
        assertEquals("M21", modeName());
        // The link puts the second LatLng argument first (419364918,143908009) and appends the
        // display name.
        assertEquals("http://www.navlink.example/?f=d&daddr=419364918,143908009&type=navvendor&n=仓库&hl=zh-cn",
                CldSetting.getString("home"));
    }

    @Test
    public void m23FirstRowSwitchIsKept() throws Exception {
        NaviHarness.openHome();
        open(CldModeM23.class);
        tap(inList("ListSetUp", "CheckBox1").getObject());
        // getBoolean's default is true, so reading false shows that the tap wrote the setting.
        assertFalse(CldSetting.getBoolean("w_is_checked", true));
    }

    @Test
    public void m27RowsToggleHighwayAndFewerTolls() throws Exception {
        NaviHarness.openHome();
        open(CldModeM27.class);
        clickRow("ListSetUp", 1, -1);
        assertEquals(2, CldRoutePreUtil.getPreference());
        clickRow("ListSetUp", 2, -1);
        // Rows replace the value instead of adding to it: after 2, row 2 gives 16, not 18.
        assertEquals(16, CldRoutePreUtil.getPreference());
        clickRow("ListSetUp", 2, -1); // writes 0, which reads back as the default 1
        assertEquals(1, CldRoutePreUtil.getPreference());
    }

    @Test
    public void m11ServiceSwitchFlipsItsSetting() throws Exception {
        NaviHarness.openHome();
        open(CldModeM11.class);
        tap(NaviHarness.inRow("lstService", 6, -1, "btnRemove6").getObject());
        // The default passed is false, so true shows that the switch in row 6 wrote the setting.
        assertEquals(true, CldSetting.getBoolean("KEY_M11_PIONEER", false));
    }
}
