/*
 * Checks three local favourite stores against a fresh database: named favourite places, the
 * slot-based list of frequent places, and saved routes. A @Before step deletes the database file
 * under the app's parameter path, so each test begins with no entries. Each test runs a short
 * sequence of add, rename and delete calls, then reads the whole list back to see what survived.
 */
package com.belbetra.mapapi.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {
    /**
     * Passes y before x to LatLng; the tests later read x back from location.longitude.
     */
    private static FavoritePoiInfo poi(String name, double x, double y) {
        FavoritePoiInfo info = new FavoritePoiInfo();
        info.displayName = name;
        info.name = name;
        info.location = new LatLng(y, x);
        return info;
    }

    /** A fresh install's local favourites (in the parameter folder): none. */
    @Before
    public void freshInstall() {
        FavoriteStore.switchDir(null);
        // Deleting the file means the managers find no stored entries, so the expected counts
        // below start from zero.
        new File(CldNvBaseEnv.getAppParamFilePath(), "favorites.db").delete();
    }

    @Test
    public void favouritesAreKeptRenamedAndDeleted() {
        FavoriteManager fm = FavoriteManager.getInstance();
        assertEquals(1, fm.add(poi("Joe's Depot", 419364918, 143908009)));
        assertEquals(1, fm.add(poi("Yard", 419370000, 143910000)));
        // Renaming to a name another entry already holds answers -1. The next rename of that entry
        // to a free name succeeds with 1.
        assertEquals(-1, fm.renameFavPoi("Yard", "Joe's Depot"));
        assertEquals(1, fm.renameFavPoi("Joe's Depot", "Main depot"));
        assertTrue(fm.deleteFavPois("Yard"));
        List<FavoritePoiInfo> all = fm.getAllFavPois();
        assertEquals(1, all.size());
        assertEquals("Main depot", all.get(0).displayName);
        assertEquals(419364918, (long) all.get(0).location.longitude);
    }

    @Test
    public void frequentPlacesTakeTheirSlots() {
        OffenUsedManager ou = OffenUsedManager.getInstance();
        assertEquals(1, ou.modify(0, poi("Home", 419364918, 143908009)));
        assertEquals(1, ou.add(poi("Shop", 419370000, 143910000)));
        // The lookup has a different name but Shop's coordinates and still answers 2, which is
        // Shop's slot in the five-slot list read below.
        assertEquals(2, ou.isExist(poi("Other name", 419370000, 143910000)));
        assertEquals(0, ou.delete(poi("Home", 419364918, 143908009)));
        // Five slots come back although only one holds a place; slot 0 is empty again after Home
        // was deleted.
        List<FavoritePoiInfo> infos = ou.getAllOffenUsedInfos(5);
        assertEquals(Arrays.asList("", "", "Shop", "", ""), Arrays.asList(infos.get(0).displayName,
                infos.get(1).displayName, infos.get(2).displayName, infos.get(3).displayName, infos.get(4).displayName));
    }

    @Test
    public void favouriteRoutesAreKeptRenamedAndDeleted() {
        FavoriteRouteManager rm = FavoriteRouteManager.getInstance();
        FavoriteRouteInfo a = new FavoriteRouteInfo();
        a.routeName = "To depot";
        a.start.location = new LatLng(143908009, 419364918);
        a.destination.location = new LatLng(143910000, 419370000);
        FavoriteRouteInfo b = new FavoriteRouteInfo();
        b.routeName = "Back";
        b.start.location = a.destination.location;
        b.destination.location = a.start.location;
        assertEquals(0, rm.addRoute(a));
        assertEquals(0, rm.addRoute(b));
        // Index 1 is b, the second route added. After a is deleted, the one remaining route
        // carries the new name and b's destination, which is a's start with longitude 419364918.
        rm.rename(1, "Home run");
        rm.delete(a);
        assertFalse(rm.isExsitRoute(a));
        List<FavoriteRouteInfo> routes = rm.getRouteList();
        assertEquals(1, routes.size());
        assertEquals("Home run", routes.get(0).routeName);
        assertEquals(419364918, (long) routes.get(0).destination.location.longitude);
    }
}
