package com.belbetra.cm.ui.search.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.mapapi.search.app.api.CldBusLineSearchOption;
import com.belbetra.mapapi.search.busline.CldBuslineSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bus line search (S6, CldModeS60), which nothing in the program opens: opened by its class. */
@RunWith(RobolectricTestRunner.class)
public class CldModeS60Test {
    @Test
    public void keywordIsSearchedForAmongTheCitysBusLines() throws Exception {
        NaviHarness.openHome();
        NaviHarness.open(new Intent(HFModesManager.getCurrentContext(), CldModeS60.class));
        assertEquals("北京市", NaviHarness.text("lblTitle"));
        NaviHarness.type("edtSearch", "8路");
        assertFalse(NaviHarness.widget("btnVoice").getVisible());
        NaviHarness.click("btnSearch");
        CldBusLineSearchOption sent = CldBuslineSearch.getInstance().getBusLineSearchOption();
        assertEquals("10000 8路 0", sent.city + " " + sent.keyword + " " + sent.pageNum);
        NaviHarness.leave("S6");
        // 988路 and 特8路 in 北京 (10000): more than one line opens the bus-line results B1
        assertEquals("B1", NaviHarness.modeName());
        assertEquals("8路", NaviHarness.text("lblTitle"));
        assertEquals(2, CldBuslineSearch.getInstance().getLastBusLines().buslines.size());
    }
}
