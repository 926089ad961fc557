/*
 * Plans routes through CldRoute with positions given in degrees. It checks length, time,
 * cancellation, the short-distance error and a simulated drive. pos scales degrees into integer
 * point units, startPlan starts a recommended-mode plan whose outcome is appended to a list, and
 * plan waits on that list while running the main looper. plan and pos are public static so other
 * tests can plan routes the same way.
 */
package com.belbetra.nv.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.guide.guider.CldGuiderLaunchListener;
import com.belbetra.nv.guide.guider.CldGuiderType;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.guide.simulate.SimulateListener;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.listener.IRoutePlanListener;

import hmi.packages.HPRoutePlanAPI;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldRouteTest {
    /**
     * Point units per degree: 116.40 degrees becomes 419040000.
     */
    private static final long DEG = 3600000L;

    public static HPRoutePlanAPI.HPRPPosition pos(String name, double lon, double lat) {
        HPRoutePlanAPI.HPRPPosition p = new HPRoutePlanAPI.HPRPPosition();
        p.uiName = name;
        p.getPoint().x = Math.round(lon * DEG);
        p.getPoint().y = Math.round(lat * DEG);
        return p;
    }

    /** Plans through CldRoute and waits for its answer on the main thread: 0 success, else the error. */
    public static int plan(HPRoutePlanAPI.HPRPPosition start, HPRoutePlanAPI.HPRPPosition dest) throws Exception {
        List<Integer> result = startPlan(start, dest);
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get(0);
    }

    /** Starts a plan through CldRoute; its answer comes into the list: 0 success, -1 cancelled, else the error. */
    static List<Integer> startPlan(HPRoutePlanAPI.HPRPPosition start, HPRoutePlanAPI.HPRPPosition dest) {
        RoutePlanParam param = new RoutePlanParam();
        param.start = start;
        param.destination = dest;
        param.planMode = HPRoutePlanAPI.MODE_RECOMMEND;
        final List<Integer> result = new ArrayList<Integer>();
        CldRoute.planRoute(param, new IRoutePlanListener() {
            public void onRoutePlanStart() {
            }

            public void onRoutePlanSucess() {
                result.add(0);
            }

            public void onRoutePlanFail(int errCode) {
                result.add(errCode);
            }

            public void onRoutePlanCancle() {
                result.add(-1);
            }
        });
        return result;
    }

    @Test
    public void planLengthAndTimeFollowTheCoordinates() throws Exception {
        // 0.02 degree of latitude is 2224 m; at 60 km/h that takes 133 s
        assertEquals(0, plan(pos("A", 116.40, 39.90), pos("B", 116.40, 39.92)));
        // Distance is allowed 2 m of slack and time 1 s. Tripling the span to 0.06 degree below
        // triples the expected distance to 6672 m.
        assertEquals(2224, CldGuide.getGdInfo(false).lTotalDistance, 2);
        assertEquals(133, CldGuide.getGdInfo(false).lTotalTime, 1);
        // The destination's name is kept with the planned route.
        assertEquals("B", CldRoute.getDestination().uiName);
        assertEquals(0, plan(pos("A", 116.40, 39.90), pos("C", 116.40, 39.96)));
        assertEquals(6672, CldGuide.getGdInfo(false).lTotalDistance, 4);
    }

    @Test
    public void planCancelledThenFollowedByANewOneEndsCancelled() throws Exception {
        final List<Integer> first = startPlan(pos("A", 116.40, 39.90), pos("B", 116.40, 39.92));
        // Cancelled before the first plan answers. The second plan then succeeds, and the first
        // listener must still receive -1.
        CldRoute.cancleRoutePlan();
        assertEquals(0, plan(pos("A", 116.40, 39.90), pos("C", 116.40, 39.96)));
        NaviHarness.waitFor(() -> !first.isEmpty());
        assertEquals("[-1]", first.toString());
    }

    /**
     * Expects planning error code 8 when start and destination are closer than 50 m.
     */
    @Test
    public void startWithin50mOfDestinationFails() throws Exception {
        // 0.0003 degree is 33 m
        assertEquals(8, plan(pos("A", 116.40, 39.90), pos("B", 116.40, 39.9003)));
    }

    @Test
    public void simulatedGuidanceCountsDownToArrival() throws Exception {
        // 0.005 degree of latitude gives the 556 m route that the 40 s of simulated time below
        // must cover.
        assertEquals(0, plan(pos("A", 116.40, 39.90), pos("B", 116.40, 39.905)));
        final List<Integer> remaining = new ArrayList<Integer>();
        // Each renew step updates guidance and records the remaining distance, giving one sample
        // per simulated step.
        CldSimulate.getInstance().setSimulateListener(new SimulateListener() {
            public void onNeedRenewGuide() {
                CldGuide.updateLocationOrNavigation();
                remaining.add(CldGuide.getGdInfo(false).lRemDistance);
            }
        });
        final List<String> events = new ArrayList<String>();
        CldGuide.launchNavigation(CldGuiderType.SIMULATE, new CldGuiderLaunchListener() {
            public void onSuccess(CldGuider guider) {
                events.add("start");
            }

            public void onFail(int errorCode) {
                events.add("fail");
            }

            public void onInterupt(Bundle bundle) {
            }

            public void onFinish() {
                events.add("arrived");
            }

            public void onCancle(Bundle bundle) {
            }
        });
        // Simulation status must be on right after launch, before any simulated time passes.
        assertTrue(CldGuide.isInNaviEmuStatus());
        // 556 m at 16.7 m/s: 34 one-second steps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // Clearing the listener before the checks stops later renew steps from changing remaining.
        CldSimulate.getInstance().setSimulateListener(null);
        assertEquals("[start, arrived]", events.toString());
        assertTrue(remaining.size() > 30);
        for (int i = 1; i < remaining.size(); i++) {
            // Remaining distance must fall at every step, except that repeated zeros after arrival
            // are allowed.
            assertTrue(remaining.toString(), remaining.get(i) < remaining.get(i - 1) || remaining.get(i) == 0);
        }
        // Arrival ends simulation status.
        assertFalse(CldGuide.isInNaviEmuStatus());
    }
}
