/*
 * Checks the online account and search modules. Login is tried with a wrong password and then the
 * right one, and city searches by keyword are run with and without a filter item, against
 * CldOlsServer. Both flows answer asynchronously, so the tests repeatedly sleep and run the main
 * looper until a result lands. search formats the error codes and POI names it received as one
 * string to compare.
 */
package com.belbetra.ols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.ols.env.base.CldOlsServer;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.search.CldKSearchAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldOlsTest {
    /**
     * Sleeps 50 ms so background work can post its answer, then runs whatever the main looper
     * holds.
     */
    private static void idle() throws Exception {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        // signed out, as a new process starts
        NaviHarness.init();
        // A password one character off must leave the account signed out. The right one signs in
        // and gives kuid 10001.
        CldKAccountAPI.getInstance().login("driver01", "drive124");
        idle();
        assertFalse(CldKAccountUtil.getInstance().isLogined());
        CldKAccountAPI.getInstance().login("driver01", "drive123");
        idle();
        assertTrue(CldKAccountUtil.getInstance().isLogined());
        assertEquals(10001, CldKAccountAPI.getInstance().getKuid());
    }

    private static String search(String keyword) throws Exception {
        return search(keyword, null);
    }

    /**
     * menu, when given, must have at least one sub menu, since the first one's params are sent as
     * the selected item.
     */
    private static String search(String keyword, ProtSearch.FilterMenu menu) throws Exception {
        CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
        param.keyword = keyword;
        param.city = "Shenzhen";
        if (menu != null) {
            // as the result list sends a tapped filter item: the server's menu and the item's params
            param.menu = menu;
            param.seltectItem = menu.sub_menus.get(0).params;
        }
        final List<String> names = new ArrayList<String>();
        final List<Integer> codes = new ArrayList<Integer>();
        CldKSearchAPI.searchInCity(param, new CldKSearchAPI.ICldSearchResultListener() {
            public void onResult(int errCode, ProtSearch.SearchResult result) {
                for (ProtSpec.PoiSpec p : result.pois) {
                    names.add(p.name);
                }
                codes.add(errCode);
            }
        });
        // Up to 100 rounds of idle, about 5 s or more. If no answer comes the result is [] [] and
        // the assertion fails.
        for (int i = 0; i < 100 && codes.isEmpty(); i++) {
            idle();
        }
        return codes + " " + names;
    }

    @Test
    public void searchIsAnsweredOverHttpAndFollowsTheKeyword() throws Exception {
        CldOlsServer.start();
        assertEquals("[0] [Harbour Truck Stop]", search("Truck Stop"));
        assertEquals("[0] [Lianhua Filling Station]", search("Filling"));
    }

    @Test
    public void aFilterItemWithSortAndQueryTypesNotKnownHereStillSearches() throws Exception {
        CldOlsServer.start();
        ProtCommon.KVPair sort = new ProtCommon.KVPair();
        sort.key = "sort";
        sort.value = "type:SORT_BY_PRICE,field:price,ascending:true";
        ProtCommon.KVPair query = new ProtCommon.KVPair();
        query.key = "query_type";
        query.value = "NEW_QUERY";
        ProtSearch.FilterMenu item = new ProtSearch.FilterMenu();
        item.name = "价格最低";
        item.checked = true;
        item.params = Arrays.asList(sort, query);
        ProtSearch.FilterMenu menu = new ProtSearch.FilterMenu();
        menu.sub_menus = Arrays.asList(item);
        assertEquals("[0] [Harbour Truck Stop]", search("Truck Stop", menu));
    }
}
