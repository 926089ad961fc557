/*
 * Starts guidance in mode A1 on a three-point drive and moves the car by position fixes. It checks
 * the distance, next-road and remaining labels, arrival at summary mode R12, a replan after the
 * car leaves the road, the delayed settings tip, and ending guidance early back to A2.
 * startNavigation() is shared by other mode tests that need guidance running.
 */
package com.belbetra.hy.ui.navi.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CldModeA1Test {
    @Rule
    public final TestRule midday = NaviHarness.midday();

    /** Home at the depot, a drive planned by way of the car park to the restaurant, navigation started. */
    public static void startNavigation() throws Exception {
        NaviHarness.openHome();
        // The car is placed at the depot before planning, so the drive and its distances start
        // there.
        NaviHarness.located(39.9761, 116.4921);
        NaviHarness.planDrive("东坝货运加油站", "东坝中路停车场", "坝河小厨");
        NaviHarness.click("btnStart");
        assertEquals("A1", NaviHarness.modeName());
        NaviHarness.idle(3000); // the start animation, during which position updates only move the car
    }

    @Test
    public void guidanceFollowsTheDriveToTheSummary() throws Exception {
        startNavigation();
        NaviHarness.located(39.9750, 116.4909);
        // Worked numbers: 291 m to the car park turn, and 864 m and one minute left for the whole
        // drive.
        assertEquals("291 米后", NaviHarness.text("lblKmDistance"));
        assertEquals("进入 东坝中路停车场", NaviHarness.text("lblNextRoad"));
        assertEquals("剩 864 米  1 分钟", NaviHarness.text("lblDistance"));
        NaviHarness.located(39.9731, 116.4888);
        // Past the car park the instruction moves on to the restaurant, 370 m ahead.
        NaviHarness.located(39.9725, 116.4910);
        assertEquals("进入 坝河小厨", NaviHarness.text("lblNextRoad"));
        assertEquals("370 米后", NaviHarness.text("lblKmDistance"));
        // This fix reaches the destination: summary mode R12 shows 846m and guidance status is
        // off.
        NaviHarness.located(39.9712, 116.4950);
        assertEquals("R12", NaviHarness.modeName());
        assertEquals("846m", NaviHarness.text("lblKm"));
        assertFalse(CldGuide.isInNaviStatus());
    }

    @Test
    public void leavingTheRouteReplansFromTheCar() throws Exception {
        startNavigation();
        NaviHarness.located(39.9750, 116.4909);
        // The new route is planned from the car, so the turn is now 663 m away and the off-route
        // count is 1.
        NaviHarness.located(39.9785, 116.4921); // 270 m off the road
        NaviHarness.located(39.9784, 116.4920);
        assertEquals("663 米后", NaviHarness.text("lblKmDistance"));
        assertEquals("进入 东坝中路停车场", NaviHarness.text("lblNextRoad"));
        assertEquals(1, CldDriveAchievement.getInstance().getNumOfYaWing());
    }

    /** The tip on 设置 is queued with a delay of a second as guidance opens (CldModeBaseA1.onResume), not shown at once. */
    @Test
    public void settingsTipShowsASecondAfterGuidanceStarts() throws Exception {
        NaviHarness.openHome();
        NaviHarness.located(39.9761, 116.4921);
        NaviHarness.planDrive("东坝货运加油站", null, "坝河小厨");
        NaviHarness.click("btnStart");
        assertEquals("A1", NaviHarness.modeName());
        // No popup exists yet as A1 opens, because the tip is only queued.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        NaviHarness.idle(3000); // the start animation, then the tip
        PopupWindow tip = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        ArrayList<View> found = new ArrayList<View>();
        // The tip's text must match exactly one view in the popup's content.
        tip.getContentView().findViewsWithText(found, "点击设置，可调整导航播报和显示", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void endingNavigationEarlyGoesBackToThePreview() throws Exception {
        startNavigation();
        NaviHarness.click("btnShut");
        // btnShut asks first, so A1 stays until the question is confirmed.
        assertEquals("A1", NaviHarness.modeName());
        NaviHarness.confirm(); // 确定要结束导航?
        assertEquals("A2", NaviHarness.modeName());
        assertFalse(CldGuide.isInNaviStatus());
    }
}
