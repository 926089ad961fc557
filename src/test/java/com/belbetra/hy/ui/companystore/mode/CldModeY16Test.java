/*
 * Drives the company-store screens opened from the more page. These are the list Y16 of stores
 * near the vehicle, the Y10 form for marking or correcting a store, the details Y15, search with a
 * long keyword, and the fleet page F4. Results are checked on screen and against the service
 * through store(). store() runs searchStores for C100 and idles so its callback has filled a
 * one-slot array before it is read. form() finds plain Android views inside the current mode's
 * Fragment.
 */
package com.belbetra.hy.ui.companystore.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.hy.ui.waybill.mode.CldModeY24Test;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeY16Test {
    /** Company stores opened from the more page. */
    static void companyStores() throws Exception {
        CldModeY24Test.home();
        CldModeY24Test.more("btnEnterprisestores");
        assertEquals("Y16", NaviHarness.modeName());
    }

    /**
     * Assumes the current mode is a support Fragment with a view; otherwise the cast or lookup
     * fails.
     */
    static TextView form(int id) {
        return (TextView) ((Fragment) NaviHarness.mode()).getView().findViewById(id);
    }

    /** The service's store of C100 with this name whose position the query asks for (marked or not). */
    static CldDeliStore store(String key, int marked) {
        // A one-slot array lets the callback lambda hand back the list, since it may only capture
        // effectively final locals.
        final List<?>[] found = new List<?>[1];
        CldKDeliveryAPI.getInstance().searchStores("C100", key, marked, 1, 10, (e, r) -> found[0] = r.lstOfStores);
        NaviHarness.idle();
        // Only the first matching store is returned, and an empty result gives null.
        return found[0].isEmpty() ? null : (CldDeliStore) found[0].get(0);
    }

    @Test
    public void listsStoresNearTheVehicleAndMarksAWaitingOne() throws Exception {
        companyStores();
        // Rows are the list's texts joined with "|", starting with the index and name, then the
        // distance and address.
        assertTrue(CldModeY24Test.rows("LstSite").contains("1.Futian Depot|247m|FutianBinhe Road 88|"));
        // Switches the list to stores still waiting for a position, here led by Shekou Kiosk.
        NaviHarness.click("btnAnnotation");
        assertTrue(CldModeY24Test.rows("LstSite").contains("1.Shekou Kiosk|"));
        NaviHarness.clickRow("LstSite", 0, -1);
        assertEquals("Y10", NaviHarness.modeName());
        assertEquals("Shekou Kiosk", form(R.id.storename_view).getText().toString());
        // Tapping the map point and then btnSetpoint gives the store a position before the address
        // is filled in and the form is sent.
        NaviHarness.tap(form(R.id.map_point));
        NaviHarness.click("btnSetpoint");
        form(R.id.edt_mendian_address).setText("Gangwan Avenue 1");
        NaviHarness.tap(form(R.id.done_btn));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Y16", NaviHarness.modeName());
        // With its one waiting store marked, the list shows its "no stores waiting to be marked"
        // label. The service then finds that store with marked set to 1.
        assertEquals("暂无待标注的企业门店", ((HFLabelWidget) NaviHarness.widget("lblNone")).getText().toString());
        assertNotNull(store("Shekou", 1));
    }

    @Test
    public void storeDetailsLeadToACorrectionThatIsSent() throws Exception {
        companyStores();
        NaviHarness.clickRow("LstSite", 0, -1);
        assertEquals("Y15", NaviHarness.modeName());
        assertEquals("Futian Depot", ((HFLabelWidget) NaviHarness.inList("ListParticulars", "lblName")).getText().toString());
        assertEquals("Binhe Road 88", ((HFLabelWidget) NaviHarness.inList("ListParticulars", "lblPoiName")).getText().toString());
        NaviHarness.click("btnAnError");
        assertEquals("Y10", NaviHarness.modeName());
        // A five-digit phone is refused with a "please enter a correct phone" toast. The form
        // stays open, so the fields can be fixed and sent again.
        form(R.id.linkphone_edit).setText("12345");
        NaviHarness.tap(form(R.id.done_btn));
        assertEquals("请输入正确的电话", ShadowToast.getTextOfLatestToast());
        form(R.id.linkphone_edit).setText("13900000021");
        form(R.id.storename_view).setText("Futian Depot North");
        NaviHarness.tap(form(R.id.done_btn));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The correction is stored under its new name with the new phone.
        assertEquals("13900000021", store("Futian Depot North", 1).linkPhone);
    }

    @Test
    public void keywordLongerThan31CharactersIsSearchedCut() throws Exception {
        companyStores();
        // The 33-character keyword is kept as its first 31 characters, "Futian Depot Binhe Road 88
        // Futi".
        NaviHarness.type("edtSearch", "Futian Depot Binhe Road 88 Futian");
        // Two idles of 600 let delayed work run before the field and the result label are read.
        // The cut keyword matches nothing.
        NaviHarness.idle(600);
        NaviHarness.idle(600);
        assertEquals("Futian Depot Binhe Road 88 Futi", NaviHarness.text("edtSearch"));
        assertEquals("没有匹配到结果", NaviHarness.text("lblFind"));
    }

    @Test
    public void fleetsOfTheUserAreListedWithTheirPhone() throws Exception {
        CldModeY24Test.home();
        // Opening F4A lands on mode F4, which lists the user's fleets with their phone. Cancel
        // returns to mode A.
        NaviHarness.open("F4A");
        assertEquals("F4", NaviHarness.modeName());
        assertEquals("请联系企业管理员退出车队", ((HFLabelWidget) NaviHarness.widget("lblSetpoint")).getText().toString());
        String rows = CldModeY24Test.rows("ListBox1");
        assertTrue(rows, rows.contains("Harbour Freight|0755-81239999|"));
        NaviHarness.click("btnCancel");
        assertEquals("A", NaviHarness.modeName());
    }
}
