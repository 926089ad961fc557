/*
 * Checks reverse geocoding through the CldGeoCoder singleton. A point in degrees is scaled by
 * 3600000 into the option, and the answer arrives on a listener that collects it into a list. The
 * test waits for it by idling the main looper. It also checks that a point with zero latitude is
 * rejected with an exception at call time rather than through the listener.
 */
package com.belbetra.mapapi.search.geocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldGeoCoderTest {
    private final List<CldReverseGeoCodeResult> results = new ArrayList<CldReverseGeoCodeResult>();

    /**
     * Sets a new listener on every call because the coder is shared. It polls at most 500 times at
     * 10 ms, about 5 s, and remove(0) throws if no result came, failing the test.
     */
    private CldReverseGeoCodeResult reverse(double lon, double lat) throws Exception {
        CldGeoCoder.getInstance().setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(CldGeoCodeResult result) {
            }

            public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result) {
                results.add(result);
            }
        });
        CldReverseGeoCodeOption option = new CldReverseGeoCodeOption();
        option.location = new LatLng(lat * 3600000, lon * 3600000);
        CldGeoCoder.getInstance().reverseGeoCode(option);
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.remove(0);
    }

    @Test
    public void reverseGeocodeFollowsThePoint() throws Exception {
        CldReverseGeoCodeResult r = reverse(116.4921, 39.9761);
        assertEquals("东坝中路", r.getPoiInfos().get(0).name);
        assertEquals("在东坝货运加油站附近", r.getPoiInfos().get(0).address);
        assertEquals(10101, r.getPoiInfos().get(0).pcd.adcode);
        // The second point gives a different road and adcode, so the answer follows the
        // coordinates rather than repeating the first result.
        r = reverse(121.5525, 31.2262);
        assertEquals("滨江大道", r.getPoiInfos().get(0).name);
        assertEquals(20101, r.getPoiInfos().get(0).pcd.adcode);
    }

    @Test
    public void pointWithoutCoordinatesIsRefused() throws Exception {
        CldReverseGeoCodeOption option = new CldReverseGeoCodeOption();
        option.location = new LatLng(0, 116.4);
        try {
            CldGeoCoder.getInstance().reverseGeoCode(option);
            // Reached only if reverseGeoCode returned normally, so the test passes only when it
            // throws IllegalSearchArgumentException synchronously.
            fail();
        } catch (IllegalSearchArgumentException e) {
        }
    }
}
