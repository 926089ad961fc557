package com.belbetra.cm.ui.feedback.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.belbetra.cm.ui.search.util.CldPoiDetail;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeE3Test {

    @Test
    public void wrongRoadNameOfASearchedRoadIsRecordedAsOldAndNewName() throws Exception {
        NaviHarness.searchHome(22.5180, 113.9400);
        NaviHarness.network(true, false);
        Object detail = CldPoiDetail.getInstance().getPoiDetailResult();
        NaviHarness.search("湾厦支路");
        // a road's card fetches the road's detail as it shows; tapped before that answer, both
        // answers would open P1
        NaviHarness.waitFor(() -> CldPoiDetail.getInstance().getPoiDetailResult() != detail);
        ViewPager cards = (ViewPager) NaviHarness.mode().findLayerByName("layResults").findViewById(R.id.viewPager);
        NaviHarness.tap(cards.findViewWithTag("0;-1"));
        NaviHarness.leave("B4");
        assertEquals("P1", NaviHarness.modeName());
        NaviHarness.click("btnAnError");
        assertTrue(NaviHarness.mode() instanceof CldModeE3);
        NaviHarness.clickRow("lstErro", 0, -1);
        assertEquals("湾厦支路", CldModeE91Test.edit("ListRoad", "edtText").getText().toString());
        assertFalse(CldModeE91Test.enabled("btnSubmit"));
        CldModeE91Test.type(CldModeE91Test.edit("ListRoad", "edtText2"), "湾厦路");
        CldModeE91Test.type(CldModeE91Test.edit("ListRoad", "edtNumber"), "13900003333");
        assertTrue(CldModeE91Test.enabled("btnSubmit"));
        NaviHarness.click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(32, p.type);
        assertEquals("湾厦支路|湾厦路", p.name);
        assertEquals("13900003333", p.linkinfo);
        assertEquals(Arrays.asList("1025"), p.roadid);
    }
}
