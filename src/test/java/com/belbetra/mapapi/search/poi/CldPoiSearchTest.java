/*
 * Checks keyword searches near a point, within a city and within bounds, all answered through one
 * shared listener. The listener appends each result's POI names and then its error code. await
 * waits for a code, joins both lists into one string such as [0] [name], and clears them for the
 * next search. Every test sets the same listener on the search singleton before starting.
 */
package com.belbetra.mapapi.search.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldPoiSearchTest {
    private final List<Integer> codes = new ArrayList<Integer>();
    private final List<String> names = new ArrayList<String>();
    private final CldOnPoiSearchResultListener listener = new CldOnPoiSearchResultListener() {
        public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {
            for (PoiInfo p : result.getPoiInfos()) {
                names.add(p.name);
            }
            codes.add(errorCode);
        }
    };

    /**
     * Waits at most 500 rounds of 10 ms while running the main looper. If nothing arrives it
     * returns [] [], which fails the assertEquals calls.
     */
    private String await() throws Exception {
        for (int i = 0; i < 500 && codes.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String r = codes + " " + names;
        codes.clear();
        names.clear();
        return r;
    }

    private String near(String keyword, double lon, double lat) throws Exception {
        CldPoiNearSearchOption option = new CldPoiNearSearchOption();
        option.keyword = keyword;
        // Unlike the geocoder test, degrees are passed here without scaling; 3000 is the search
        // radius.
        option.location = new LatLng(lat, lon);
        option.radius = 3000;
        CldPoiNearSearch.getInstance().setOnPoiSearchListner(listener);
        CldPoiNearSearch.getInstance().searchNearby(option);
        return await();
    }

    @Test
    public void nearbySearchFollowsKeywordAndLocation() throws Exception {
        assertEquals("[0] [东坝货运加油站]", near("加油站", 116.4921, 39.9761));
        // The same keyword at another point gives a different station, so the answer depends on
        // location as well as keyword.
        assertEquals("[0] [西山加油站]", near("加油站", 116.2950, 39.9620));
        assertEquals("[0] [东坝中路停车场]", near("停车场", 116.4921, 39.9761));
    }

    @Test
    public void citySearchKeepsToTheCity() throws Exception {
        CldPoiCitySearchOption option = new CldPoiCitySearchOption();
        option.keyword = "停车场";
        // The city is given as an adcode, not a name.
        option.city = "440304";
        CldPoiSearch.getInstance().setOnPoiSearchListner(listener);
        CldPoiSearch.getInstance().searchInCity(option);
        assertEquals("[0] [福田中心停车场]", await());
    }

    @Test
    public void boundSearchWithoutBoundsAnswersMinusOne() throws Exception {
        CldPoiSmartSearchOption option = new CldPoiSmartSearchOption();
        option.keyword = "加油站";
        option.latLngBounds = null;
        CldPoiSearch.getInstance().setOnPoiSearchListner(listener);
        CldPoiSearch.getInstance().searchInCityByBound(option);
        // A missing bound is reported through the listener as code -1 with no POIs, not as an
        // exception.
        assertEquals("[-1] []", await());
    }
}
