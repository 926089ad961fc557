/*
 * Tests the landscape route menu R4, which openR4 creates directly once the harness is signed in,
 * online and located, so the current place is known. Setting home at the current place through F34
 * lets the home button plan a trip there from elsewhere. Frequent places and friends' directions
 * start empty. Setting the company at home's place, once confirmed, moves the place to the company
 * and empties the home button.
 */
package com.belbetra.cm.ui.route.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.route.CldRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeR4Test {

    /** The landscape route menu, opened as the landscape map's 路线 button does, at 东坝货运加油站. */
    private static void openR4() throws Exception {
        NaviHarness.openHome();
        NaviHarness.signed();
        NaviHarness.network(true, true);
        NaviHarness.located(39.9761, 116.4921);
        HFModesManager.createMode(CldModeR4.class);
        NaviHarness.idle();
    }

    @Test
    public void setHomeHereThenRouteHomeFromElsewhere() throws Exception {
        openR4();
        assertTrue(NaviHarness.shown().contains("[家][点击设置]"));
        NaviHarness.click("btnHome");
        assertEquals("F34", NaviHarness.modeName());
        NaviHarness.click("btnLocation");
        NaviHarness.settle();
        assertEquals("设置成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("回家", NaviHarness.text("btnHome"));
        // Moving the fix away makes the trip home a real plan, so the press leaves R4 for the
        // navigation mode A1.
        NaviHarness.located(39.9620, 116.2950);
        NaviHarness.click("btnHome");
        NaviHarness.leave("R4");
        assertEquals("A1", NaviHarness.modeName());
        // The destination's x is the home longitude in units of 1/3600000 degree: 116.4921 becomes
        // 419371560, and a gap of up to 3600 units is allowed.
        assertEquals(CldRoute.getDestination().getPoint().x, Math.round(116.4921 * 3600000), 3600);
    }

    @Test
    public void frequentPlacesAndFriendsDirectionsStartEmpty() throws Exception {
        openR4();
        assertTrue(NaviHarness.shown().contains("[常用地点(0)]"));
        NaviHarness.click("btnCommonPlace");
        assertEquals("R51", NaviHarness.modeName());
        assertTrue(NaviHarness.shown().contains("[常用][地点][添加]"));
        assertTrue(NaviHarness.shown().contains("[您还没有添加常用地点]"));
        NaviHarness.click("btnLeft");
        NaviHarness.click("btnKFriends");
        assertEquals("R53", NaviHarness.modeName());
        assertTrue(NaviHarness.widget("lblNoneHistory").getVisible());
    }

    @Test
    public void companyAtTheHomePlaceMovesItThere() throws Exception {
        openR4();
        NaviHarness.click("btnHome");
        NaviHarness.click("btnLocation");
        NaviHarness.settle();
        NaviHarness.click("btnCompany");
        NaviHarness.click("btnLocation");
        NaviHarness.settle();
        // confirm accepts the prompt this step raises; afterwards only the company keeps a label.
        NaviHarness.confirm();
        assertEquals("去公司", NaviHarness.text("btnCompany"));
        assertEquals("", NaviHarness.text("btnHome"));
    }
}
