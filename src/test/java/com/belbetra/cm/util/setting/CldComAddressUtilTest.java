/*
 * Drives the route screen to set the home and company shortcuts from a saved favourite, then
 * checks the often-used slots they fill. A favourite is saved first through CldFavoritesUtilTest.
 * setFromFavourites then taps a header, which must open mode S2, picks a point, and chooses the
 * first saved row. slot reads from five often-used entries, with index 0 holding home and 1 the
 * company in these checks.
 */
package com.belbetra.cm.util.setting;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.clickRow;
import static com.belbetra.hy.frame.NaviHarness.confirm;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.settle;
import static com.belbetra.hy.frame.NaviHarness.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.favorites.CldFavoritesUtilTest;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.nv.h.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldComAddressUtilTest {
    /** In the route screen, taps 回家 or 去公司 and picks the first saved place. */
    static void setFromFavourites(int headId) throws Exception {
        // The header is looked up on whatever activity the modes manager reports as current, so
        // the route screen must already be showing.
        tap(((Activity) HFModesManager.getCurrentContext()).findViewById(headId));
        assertEquals("S2", modeName());
        click("btnPoint");
        settle();
        // Picks row 0, the favourite saved at the start of the scenario.
        clickRow("lstCollection", 0, -1);
    }

    public static String slot(int i) {
        // Asks for five entries; get(i) throws if fewer come back.
        List<FavoritePoiInfo> slots = OffenUsedManager.getInstance().getAllOffenUsedInfos(5);
        return slots.get(i).displayName;
    }

    @Test
    public void homeIsSetFromASavedPlaceAndMovesWhenUsedForTheCompany() throws Exception {
        NaviHarness.openHome();
        CldFavoritesUtilTest.save("仓库", 419364918);
        click("btnNavigation");
        assertEquals("R1", modeName());
        setFromFavourites(R.id.head__home_layout);
        // A successful set returns to R1 with a success toast.
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("R1", modeName());
        assertEquals("仓库", slot(0));
        assertEquals(true, CldComAddressUtil.checkHasDataByIndex(0));
        setFromFavourites(R.id.head_company_layout);
        // Using the home place for the company asks for confirmation. After it, the place moves to
        // slot 1 and slot 0 is left with an empty name.
        confirm();
        assertEquals("仓库", slot(1));
        assertEquals("", slot(0));
    }
}
