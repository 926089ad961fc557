/*
 * Checks driving route requests and truck routing error codes. calRoute is expected to rename a
 * destination or via point called 我的位置, trim a displayed name at its '<' marker, and hand the
 * destination on to CldRoute. isHyCalRouteError is checked at the edges of a range of negative
 * engine codes.
 */
package com.belbetra.cm.util.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldDriveRouteUtilTest {

    private static HPRPPosition at(String name, double lon, double lat) {
        HPRPPosition p = new HPRPPosition();
        p.uiName = name;
        p.getPoint().x = Math.round(lon * 3600000);
        p.getPoint().y = Math.round(lat * 3600000);
        return p;
    }

    @Test
    public void myLocationAsDestinationOrViaIsRenamed() throws Exception {
        NaviHarness.openHome();
        // Route planning runs with the network on; settle() lets the calculation finish before any
        // names are read.
        NaviHarness.network(true, true);
        ArrayList<HPRPPosition> via = new ArrayList<HPRPPosition>();
        via.add(at("我的位置", 116.45, 39.94));
        HPRPPosition dest = at("我的位置", 116.30, 39.96);
        CldDriveRouteUtil.calRoute(at("东坝", 116.49, 39.976), dest, via);
        NaviHarness.settle();
        // The destination named 我的位置 becomes 目的地, and a via point with that name becomes 地图上的点;
        // both changes land on the objects passed in.
        assertEquals("目的地", dest.uiName);
        assertEquals("地图上的点", via.get(0).uiName);
        assertEquals("目的地", CldRoute.getDestination().uiName);
        HPRPPosition named = at("北城医院<朝阳区建设路...", 116.30, 39.96);
        CldDriveRouteUtil.calRoute(at("东坝", 116.49, 39.976), named, null);
        NaviHarness.settle();
        // Everything from '<' on is cut, leaving only the place name; a null via list is accepted.
        assertEquals("北城医院", named.uiName);
    }

    @Test
    public void truckRouteErrorsAreTheEngineLimitCodes() {
        assertTrue(CldDriveRouteUtil.isHyCalRouteError(-1300));
        assertTrue(CldDriveRouteUtil.isHyCalRouteError(-2147217151));
        // Codes from -2147217151 through -2147217145 count as errors. -2147217144, just past that
        // range, does not, and neither does a positive code.
        assertTrue(CldDriveRouteUtil.isHyCalRouteError(-2147217145));
        assertFalse(CldDriveRouteUtil.isHyCalRouteError(-2147217144));
        assertFalse(CldDriveRouteUtil.isHyCalRouteError(8));
    }
}
