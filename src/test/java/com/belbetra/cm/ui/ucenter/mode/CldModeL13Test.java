/*
 * Drives the home district choice in the user centre and checks that it is kept. After an SMS
 * sign-in, L1 opens the region picker S7; a province row leads to S4 for its cities, and a
 * district row returns to L1. There the label and, after leaving with btnLeft, the account's
 * stored address both hold province, city and district joined.
 */
package com.belbetra.cm.ui.ucenter.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.ols.module.account.CldKAccountAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeL13Test {
    /**
     * Reads the text of the label named name inside the list widget list, cast to HFLabelWidget.
     */
    private static String text(String list, String name) {
        return ((HFLabelWidget) inList(list, name)).getText().toString();
    }

    @Test
    public void theHomeDistrictIsChosenByProvinceCityAndDistrict() throws Exception {
        openHome();
        signIn("13912340041");
        clickIn("ListMore", "btnLogin");
        clickRow("ListPersonal", 4, -1);
        assertEquals("S7", modeName());
        clickRow("ListSearch", 2, -1);
        clickRow("ListSearch", 2, 2);
        assertEquals("S4", modeName());
        assertEquals("深圳市", ((HFLabelWidget) widget("lblTitle")).getText().toString());
        assertEquals("全市", text("ListSearch", "lblAreaName"));
        clickRow("ListSearch", 1, -1);
        assertEquals("L1", modeName());
        assertEquals("广东省深圳市罗湖区", text("ListPersonal", "lblNotSet"));
        click("btnLeft");
        assertEquals("广东省深圳市罗湖区", CldKAccountAPI.getInstance().getUserInfoDetail().getAddress());
    }
}
