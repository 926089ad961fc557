/*
 * Drives the vehicle-query authorisation screens reached from the more page. newAuthorisation
 * clears the notice-read setting so the button first shows the notice Y3, reads it to reach the
 * list Y5, and opens the form Y8. The tests grant and revoke, pick a timeout on Y4, refuse a
 * repeated number and a non-mobile one, and edit a timeout and a remark. Each test checks the
 * toast, the mode reached, and the list kept by CldKDeliveryAPI.
 */
package com.belbetra.hy.ui.accredit.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.hy.ui.waybill.mode.CldModeY17Test;
import com.belbetra.hy.ui.waybill.mode.CldModeY24Test;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldAuthTimeOut;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldMonitorAuth;
import com.belbetra.setting.CldSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeY5Test {
    /** A new authorisation form, reached from the more page the first time (notice read). */
    static void newAuthorisation() throws Exception {
        CldModeY24Test.home();
        // With the flag false, the more page takes the first-time path through the notice.
        CldSetting.put(CldAccreditQueryCarUtil.KEY_ACCREDITQUERYCAR, false);
        CldModeY24Test.more("btnCheckcar");
        assertEquals("Y3", NaviHarness.modeName());
        NaviHarness.click("btnRead");
        assertEquals("Y5", NaviHarness.modeName());
        assertEquals(View.VISIBLE, NaviHarness.mode().findLayerByName("layList").getVisibility());
        NaviHarness.click("btnNewAccredit");
        assertEquals("Y8", NaviHarness.modeName());
    }

    @Test
    public void grantsAnAuthorisationAndRevokesIt() throws Exception {
        newAuthorisation();
        NaviHarness.type("edtNumber", "13912345678");
        NaviHarness.click("btnSendout");
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        NaviHarness.click("btnLeft");
        assertEquals("Y5", NaviHarness.modeName());
        // List rows are joined with "|". A new grant shows the number followed by the permanent
        // timeout, its default.
        assertTrue(CldModeY24Test.rows("lstData").startsWith("13912345678|永久|"));
        NaviHarness.clickRow("lstData", 0, -1);
        assertEquals("Y6", NaviHarness.modeName());
        assertEquals("永久", ((HFLabelWidget) NaviHarness.inList("ListDetails", "lblTime")).getText().toString());
        NaviHarness.click("btnExchange");
        // The revoke confirmation is answered with its delete button. The list then comes back
        // empty, with an "authorisation deleted" toast.
        CldModeY17Test.dialogButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        assertEquals("已删除授权", ShadowToast.getTextOfLatestToast());
        assertEquals("Y5", NaviHarness.modeName());
        assertTrue(CldKDeliveryAPI.getInstance().getMonitorAuthList().isEmpty());
    }

    @Test
    public void grantsWithTheTimeOutChosenOnY4() throws Exception {
        newAuthorisation();
        NaviHarness.type("edtNumber", "13912345678");
        // Row 3 of the form opens the timeout picker Y4. Picking row 1 returns to Y8, which shows
        // 3 days.
        NaviHarness.clickRow("ListDetails", 3, -1);
        assertEquals("Y4", NaviHarness.modeName());
        NaviHarness.clickRow("ListDetails", 1, -1);
        assertEquals("Y8", NaviHarness.modeName());
        assertEquals("3天", ((HFLabelWidget) NaviHarness.inList("ListDetails", "lblPermanent")).getText().toString());
        NaviHarness.click("btnSendout");
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        // 3 days is 259200 seconds after the server time, checked within 60 seconds.
        assertEquals(3 * 86400, CldKDeliveryAPI.getInstance().getMonitorAuthList().get(0).timeOut - CldKDeviceAPI.getSvrTime(), 60);
    }

    @Test
    public void numberAlreadyAuthorisedIsToldSo() throws Exception {
        newAuthorisation();
        NaviHarness.type("edtNumber", "13912345678");
        NaviHarness.click("btnSendout");
        // Sending the same number again is answered with an "already authorised" toast, and the
        // list keeps one entry.
        NaviHarness.type("edtNumber", "13912345678");
        NaviHarness.click("btnSendout");
        assertEquals("已授权", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CldKDeliveryAPI.getInstance().getMonitorAuthList().size());
    }

    @Test
    public void numberThatIsNoMobileIsRefused() throws Exception {
        newAuthorisation();
        // Eleven digits alone are not enough; this number is refused and nothing is stored.
        NaviHarness.type("edtNumber", "12345678901");
        NaviHarness.click("btnSendout");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(CldKDeliveryAPI.getInstance().getMonitorAuthList().isEmpty());
    }

    @Test
    public void changesTheTimeOutAndTheRemarkOfAnAuthorisation() throws Exception {
        CldModeY24Test.home();
        // Seeds one permanent authorisation with an empty remark directly through the API,
        // ignoring its callback. Setting the flag true then skips the notice.
        CldKDeliveryAPI.getInstance().addMonitorAuth("13912345678", "", CldAuthTimeOut.permanent, e -> { });
        CldSetting.put(CldAccreditQueryCarUtil.KEY_ACCREDITQUERYCAR, true);
        CldModeY24Test.more("btnCheckcar");
        NaviHarness.clickRow("lstData", 0, -1);
        // Row 6 of the details on Y6 opens Y4. Row 0 there, once used, shows 23 hours left back on
        // Y6.
        NaviHarness.clickRow("ListDetails", 6, -1);
        assertEquals("Y4", NaviHarness.modeName());
        NaviHarness.clickRow("ListDetails", 0, -1);
        NaviHarness.click("btnUse");
        assertEquals("授权时长修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Y6", NaviHarness.modeName());
        assertEquals("23小时", ((HFLabelWidget) NaviHarness.inList("ListDetails", "lblTime")).getText().toString());
        // Row 2 opens the remark editor Y9. Confirming the remark stores it on the authorisation.
        NaviHarness.clickRow("ListDetails", 2, -1);
        assertEquals("Y9", NaviHarness.modeName());
        NaviHarness.type("edtRemark", "Wife");
        NaviHarness.click("btnConfirm");
        assertEquals("备注修改成功", ShadowToast.getTextOfLatestToast());
        CldMonitorAuth auth = CldKDeliveryAPI.getInstance().getMonitorAuthList().get(0);
        assertEquals("Wife", auth.mark);
        // The chosen timeout leaves the expiry within a day of the server time.
        assertTrue(auth.timeOut - CldKDeviceAPI.getSvrTime() <= 86400);
    }
}
