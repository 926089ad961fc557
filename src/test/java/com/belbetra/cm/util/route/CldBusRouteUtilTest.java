/*
 * Covers the bus route helpers: a plan's one-line summary, the joined names of a ride's
 * alternative lines, the last-bus warning, the short-trip walk test, and the walk-ride-walk shape
 * a plan must have. Positions are built in scaled integer coordinates. The walk test initialises
 * the environment through NaviHarness first, so the system env it passes in is ready.
 */
package com.belbetra.cm.util.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.mapapi.search.busline.WalkSegment;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldBusRouteUtilTest {
    private static HPRPPosition at(double lon, double lat) {
        HPRPPosition p = new HPRPPosition();
        // Degrees are scaled by 3,600,000 and rounded, so 39.97 becomes 143,892,000.
        p.getPoint().x = Math.round(lon * 3600000);
        p.getPoint().y = Math.round(lat * 3600000);
        return p;
    }

    private static OptionPath option(int id, String name) {
        OptionPath o = new OptionPath();
        o.pathId = id;
        o.pathName = name;
        return o;
    }

    @Test
    public void planSummarySkipsZeroParts() {
        TransferPlan plan = new TransferPlan();
        plan.totalTime = 1800;
        plan.totalDis = 18200;
        plan.totalWalkDis = 575;
        // 1800 s shows as 30分钟, 18200 m as 18.2公里, and the 575 m walk in metres, with the parts
        // joined by spaces.
        assertEquals("30分钟 18.2公里 步行575米", CldBusRouteUtil.getBusLineInfo(plan));
        plan.totalTime = 0;
        plan.totalWalkDis = 0;
        // Zero time and zero walk are left out entirely, not shown as 0.
        assertEquals("18.2公里", CldBusRouteUtil.getBusLineInfo(plan));
    }

    @Test
    public void rideNameListsOtherLinesUpToThree() {
        TransferSegment ride = new TransferSegment();
        ride.pathLineId = 1;
        ride.pathName = "988路(东坝中路-建设路口)";
        ride.optionPaths.add(option(1, "988路(东坝中路-建设路口)"));
        ride.optionPaths.add(option(2, "特8路(东坝中路-北城医院)"));
        // Bracketed direction text is cut from each name and the names are joined by "/". The
        // first option matches the ride's own line and appears only once.
        assertEquals("988路/特8路", CldBusRouteUtil.getPathNames(ride));
        ride.optionPaths.add(option(3, "3路"));
        ride.optionPaths.add(option(4, "4路"));
        // With four lines, only the first three are named and 等 is appended.
        assertEquals("988路/特8路/3路等", CldBusRouteUtil.getPathNames(ride));
    }

    @Test
    public void lineThatStopsBeforeTheWalkToItEndsMayBeMissed() {
        Time now = new Time();
        now.setToNow();
        OptionPath line = option(1, "988路");
        // The line runs from the current hour and minute until ten minutes later. The first walk
        // takes twenty minutes, so the stop is reached after the line ends, and the result 1 is
        // the may-miss case.
        line.startTime = new Date(100, 0, 1, now.hour, now.minute);
        line.endTime = new Date(line.startTime.getTime() + 10 * 60000); // stops in 10 minutes
        TransferPlan plan = new TransferPlan();
        plan.ridePlan.add(new TransferSegment());
        plan.ridePlan.get(0).optionPaths.add(line);
        plan.walkPlan.add(new WalkSegment());
        plan.walkPlan.get(0).time = 20 * 60; // a 20-minute walk to its stop
        assertEquals(1, CldBusRouteUtil.isInOperateTime(plan)); // 可能错过末班车
    }

    @Test
    public void tripsUnder500mAreWalkedAndPlansNeedAWalkAroundEachRide() throws Exception {
        NaviHarness.init();
        // 0.0040 degree of latitude is 444 m, 0.0050 is 555 m
        assertTrue(CldBusRouteUtil.isBusRouteToWalk(CldNvBaseEnv.getHpSysEnv(), at(116.49, 39.97), at(116.49, 39.974)));
        // The two cases bracket the 500 m limit: the shorter gap is walked, the longer is not.
        assertFalse(CldBusRouteUtil.isBusRouteToWalk(CldNvBaseEnv.getHpSysEnv(), at(116.49, 39.97), at(116.49, 39.975)));
        TransferPlan plan = new TransferPlan();
        plan.ridePlan.add(new TransferSegment());
        plan.walkPlan.add(new WalkSegment());
        // One ride with a single walk is invalid; a second walk makes it valid, so a walk is
        // needed on each side of the ride.
        assertFalse(CldBusRouteUtil.checkCldPtsChangeSchemeValid(plan));
        plan.walkPlan.add(new WalkSegment());
        assertTrue(CldBusRouteUtil.checkCldPtsChangeSchemeValid(plan));
    }
}
