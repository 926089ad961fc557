/*
 * Binds and changes the phone number and e-mail of the account from the user centre. Each step
 * goes through the code the service sent, read back with CldOlsData.lastSent. home() opens the
 * home screen before each test. truckProject() restores project type 2 afterwards, since the first
 * test switches to type 1 to sign in by account name.
 */
package com.belbetra.cm.ui.ucenter.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.env.base.CldOlsData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Binding and changing the phone and e-mail from the user centre (L11, L11_1, L12, L12_1). */
@RunWith(RobolectricTestRunner.class)
public class CldModeL11Test {
    @Before
    public void home() throws Exception {
        openHome();
    }

    @After
    public void truckProject() {
        // Without this reset, later tests would run under project type 1.
        CldNvBaseEnv.setProjectType(2);
    }

    /**
     * Reads a label inside ListPersonal; the bound phone and e-mail appear here after each change.
     */
    private static String row(String name) {
        return ((HFLabelWidget) inList("ListPersonal", name)).getText().toString();
    }

    private static void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAccountWithoutPhoneBindsOneWithTheIssuedCode() throws Exception {
        // Signing in by account name needs no account signed in.
        if (CldKAccountUtil.getInstance().isLogined()) {
            CldKAccountUtil.getInstance().loginOut();
        }
        CldNvBaseEnv.setProjectType(1);
        click("btnMore");
        clickIn("ListMore", "btnLogin");
        click("btnAccount");
        type("edtImport", "driver03");
        type("edtPassword", "route789");
        click("btnLogin1");
        clickIn("ListMore", "btnLogin");
        // 绑定 on this label shows the account has no phone yet.
        assertEquals("绑定", row("lblBinding1"));
        // Row 7 of ListPersonal opens L11 when no phone is bound and L12 when one is.
        clickRow("ListPersonal", 7, -1);
        assertEquals("L11", modeName());
        type("edtNumber", "13800000002");
        click("btnGain");
        // showedToast checks every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("该手机号已被绑定"));
        type("edtNumber", "13912340021");
        click("btnGain");
        type("edtValidation", CldOlsData.lastSent("13912340021"));
        click("btnNextStep");
        toast("手机号绑定成功");
        assertEquals("L1", modeName());
        // The bound number is shown masked, keeping the first three and last four digits.
        assertEquals("139****0021", row("lblNumber"));
    }

    @Test
    public void thePhoneChangesOnlyFromTheBoundNumber() throws Exception {
        signIn("13912340022");
        clickIn("ListMore", "btnLogin");
        clickRow("ListPersonal", 7, -1);
        assertEquals("L12", modeName());
        type("edtNumber", "13912340099");
        // On L12, edtNumber takes the current number and edtValidation the new one; a wrong
        // current number is refused.
        type("edtValidation", "13912340023");
        click("btnGain");
        toast("原手机号不正确");
        type("edtNumber", "13912340022");
        click("btnGain");
        // The code goes to the new number and is entered in edtValidation1.
        type("edtValidation1", CldOlsData.lastSent("13912340023"));
        click("btnSubmit");
        toast("手机号修改成功");
        assertEquals("L1", modeName());
        assertEquals("139****0023", row("lblNumber"));
    }

    @Test
    public void anEmailIsBoundAndThenChanged() throws Exception {
        signIn("13912340024");
        clickIn("ListMore", "btnLogin");
        // Row 8 opens the e-mail screen for both binding and changing.
        clickRow("ListPersonal", 8, -1);
        assertEquals("L11", modeName());
        type("edtNumber", "driver24@example.com");
        click("btnGain");
        toast("验证码已发送到邮箱");
        type("edtValidation", CldOlsData.lastSent("driver24@example.com"));
        click("btnNextStep");
        toast("邮箱绑定成功");
        assertEquals("driver24@example.com", row("lblEmail1"));
        clickRow("ListPersonal", 8, -1);
        type("edtNumber", "fleet24@example.com");
        click("btnGain");
        // A 5-digit code is refused before it reaches the service; codes are 6 digits.
        type("edtValidation", "12345");
        click("btnNextStep");
        toast("验证码为6位数字");
        type("edtValidation", CldOlsData.lastSent("fleet24@example.com"));
        click("btnNextStep");
        toast("邮箱修改成功");
        assertEquals("fleet24@example.com", row("lblEmail1"));
    }
}
