/*
 * Tests saving favourites three ways: from a searched place's details page P1, from the
 * my-location card on home, and by name through CldFavoritesUtil. save writes a point with a fixed
 * y under a name and lets pending work run. Saving a taken name at another x opens a rename menu,
 * whose first item leads to a name input. Each result is read from the toast and the
 * FavoriteManager count.
 */
package com.belbetra.cm.util.favorites;

import static com.belbetra.hy.frame.NaviHarness.click;
import static com.belbetra.hy.frame.NaviHarness.confirm;
import static com.belbetra.hy.frame.NaviHarness.modeName;
import static com.belbetra.hy.frame.NaviHarness.settle;
import static com.belbetra.hy.frame.NaviHarness.tap;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbetra.cm.ui.search.util.OnCheckedCallBackLis;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.nv.h.R;

import hmi.packages.HPDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldFavoritesUtilTest {
    /**
     * Saves a point at x and the fixed y with name in both name fields and an empty third field.
     * The callback ignores the result, and settle runs the work the save leaves pending.
     */
    public static void save(String name, long x) throws Exception {
        HPDefine.HPWPoint p = new HPDefine.HPWPoint();
        p.x = x;
        p.y = 143908009;
        CldFavoritesUtil.changeFavoritePoint(p, name, name, "", new OnCheckedCallBackLis() {
            @Override
            public void OnCheckedListenter(boolean isSuccess) {
            }
        });
        settle();
    }

    @Test
    public void placeFoundBySearchIsSavedFromItsDetailsAndTappedAgainRemoved() throws Exception {
        NaviHarness.openHome();
        NaviHarness.network(true, false);
        NaviHarness.signed();
        NaviHarness.located(22.54, 113.95);
        NaviHarness.search("停车场");
        settle();
        ViewPager cards = (ViewPager) NaviHarness.mode().findLayerByName("layResults").findViewById(R.id.viewPager);
        // Taps the results card tagged 0;-1, then leave moves on from B1 so that the details mode
        // P1 is shown.
        tap(cards.findViewWithTag("0;-1"));
        NaviHarness.leave("B1");
        assertEquals("P1", modeName());
        click("btnCollection");
        settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, FavoriteManager.getInstance().getAllFavPoisCount());
        // A second tap on the same button removes the favourite, taking the count back to 0.
        click("btnCollection");
        settle();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, FavoriteManager.getInstance().getAllFavPoisCount());
    }

    @Test
    public void myLocationIsSavedFromItsCardOnHome() throws Exception {
        NaviHarness.searchHome(39.9761, 116.4921);
        click("btnPostion");
        settle();
        click("btnCollection");
        settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, FavoriteManager.getInstance().getAllFavPoisCount());
        // Once the place is saved, the button's text turns to 已收藏.
        assertEquals("已收藏", NaviHarness.text("btnCollection"));
    }

    @Test
    public void aTakenNameAtAnotherPlaceIsSavedUnderANewName() throws Exception {
        NaviHarness.openHome();
        save("仓库", 419364918);
        // The same name at a different x (419370000 instead of 419364918) is taken by another
        // place, so the rename menu opens instead of a save.
        save("仓库", 419370000);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("该名称已存在,请重新命名", ((TextView) menu.findViewById(R.id.msg)).getText().toString());
        ListView items = (ListView) menu.findViewById(R.id.content_list);
        // Item 0 of the menu opens the name input dialog; its view is built from the adapter and
        // passed to the click.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_input)).setText("二号仓库");
        confirm();
        settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Both places are kept: the first under 仓库, the second under the new name.
        assertEquals(2, FavoriteManager.getInstance().getAllFavPoisCount());
        assertEquals(true, FavoriteManager.getInstance().isExist("二号仓库"));
    }
}
