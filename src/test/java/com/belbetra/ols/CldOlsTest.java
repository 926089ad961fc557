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
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldOlsTest {
    private static void idle() throws Exception {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        // signed out, as a new process starts
        NaviHarness.init();
        CldKAccountAPI.getInstance().login("driver01", "drive124");
        idle();
        assertFalse(CldKAccountUtil.getInstance().isLogined());
        CldKAccountAPI.getInstance().login("driver01", "drive123");
        idle();
        assertTrue(CldKAccountUtil.getInstance().isLogined());
        assertEquals(10001, CldKAccountAPI.getInstance().getKuid());
    }

    private static String search(String keyword) throws Exception {
        CldKSearchAPI.CldOlsSearchParam param = new CldKSearchAPI.CldOlsSearchParam();
        param.keyword = keyword;
        param.city = "Shenzhen";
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
}
