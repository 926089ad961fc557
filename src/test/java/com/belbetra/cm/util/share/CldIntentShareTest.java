/*
 * Opens the app through external links and checks the screen each link lands on. openLink resolves
 * a VIEW intent through the package manager, builds NaviOneActivity with it, and checks that the
 * logo activity is started next. It then pauses and resumes the home map so the map acts on the
 * kept link, and each case reads modeName() and the shown text. Malformed geo links and login
 * codes leave home at mode A with no kept intent data.
 */
package com.belbetra.cm.util.share;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.cm.ui.navi.mode.CldModeMap;
import com.belbetra.cm.ui.startup.mode.CldLogoActivity;
import com.belbetra.nv.route.CldRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Links other apps open the program with (geo:, navione:, cldqr://), through the manifest's VIEW filter. */
@RunWith(RobolectricTestRunner.class)
public class CldIntentShareTest {
    /**
     * Opens uri as Android does: the VIEW intent resolves to NaviOneActivity, which keeps the link
     * and starts the logo screen (the start behind the licence check); the running map comes back.
     */
    static void openLink(String uri) throws Exception {
        CldModeMap map = openHome();
        // Signs in and fixes a location, giving distances and route planning a current position.
        signed();
        located(22.5300, 114.0570);
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo ri = app.getPackageManager().resolveActivity(view, 0);
        // Fails early if the manifest filter does not send this link to NaviOneActivity.
        assertEquals(NaviOneActivity.class.getName(), ri.activityInfo.name);
        // The class name is set on the intent so the built activity receives the resolved link;
        // setup() runs its create, start and resume steps.
        Robolectric.buildActivity(NaviOneActivity.class, view.setClassName(app, ri.activityInfo.name)).setup();
        assertEquals(CldLogoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // performPause and then performResume, called by reflection, replay the map coming back to
        // the front; the map reacts to the link on that resume.
        ReflectionHelpers.callInstanceMethod(Activity.class, map, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, map, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "link"));
        // Lets half a second of delayed work run, then settles.
        idle(500);
        settle();
    }

    @Test
    public void geoLinkOpensThePlaceWithItsName() throws Exception {
        openLink("geo:22.5431,114.0579,%E6%B8%AF%E5%8F%A3?z=16");
        assertEquals("B4", modeName());
        // shown() is the assertion message, so a failure prints the whole screen; the place is
        // about 1.5 km from the fixed location.
        assertTrue(shown(), shown().contains("[港口][详情][1.5公里   在Harbour Logistics Park附近]"));
    }

    @Test
    public void malformedGeoLinkAndALoginCodeLeaveHomeAsItIs() throws Exception {
        openLink("geo:abc");
        assertEquals("A", modeName());
        assertNull(CldNaviCtx.getAppIntentData());
        // A login code is neither a place nor a route link, so nothing is kept.
        openLink("cldqr://login?guid=7f3a");
        assertEquals("A", modeName());
        assertNull(CldNaviCtx.getAppIntentData());
    }

    @Test
    public void searchLinkSearchesItsPlace() throws Exception {
        openLink("navione://www.kldlk.com/?f=s&n=Nanshan+Cold+Store&z=440300");
        assertEquals("B4", modeName());
        assertTrue(shown(), shown().contains("[Nanshan Cold Store][详情]"));
    }

    @Test
    public void routeLinkWhoseDestinationCodeIsMissingOpensPlanningFromHere() throws Exception {
        // An empty daddr gives no destination, so planning opens from the current location with
        // the end field still empty.
        openLink("navione://www.kldlk.com/?f=d&daddr=&dn=Harbour&type=kcode&hl=zh-cn");
        assertEquals("R1", modeName());
        assertTrue(shown(), shown().contains("[我的位置][请输入终点]"));
    }

    @Test
    public void navioneLinkFillsTheRouteOrPlansIt() throws Exception {
        openLink("navione://?param={\"jump\":\"route\",\"param\":{\"etlat\":\"22.5431\",\"etlon\":\"114.0579\",\"etname\":\"Harbour\"}}");
        assertEquals("R1", modeName());
        assertTrue(shown(), shown().contains("[我的位置][Harbour]"));
        // jump "route" only fills the planner (R1); jump "routeres" plans at once and shows the
        // result in A2.
        openLink("navione://?param={\"jump\":\"routeres\",\"param\":{\"etlat\":\"22.5431\",\"etlon\":\"114.0579\",\"etname\":\"Harbour\"}}");
        assertEquals("A2", modeName());
        assertTrue(shown(), shown().contains("[我的位置][Harbour]"));
        assertTrue(CldRoute.isPlannedRoute());
        // Leaving the result screen drops the planned route.
        click("btnRight"); // 退出: the route is dropped
        assertFalse(CldRoute.isPlannedRoute());
    }
}
