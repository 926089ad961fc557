/*
 * Tests the login screen L2 and logging out, from a signed-out home. Each test reaches L2 through
 * the More list's login button. Signing in by SMS code or by account and password returns to the
 * More screen M, whose login label then shows the account. Project type 1 brings the account tab
 * and btnWeChat into play. Type 2 and portrait are put back after every test, so the next one
 * starts from the truck layout.
 */
package com.belbetra.cm.ui.ucenter.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.ols.env.base.CldOlsData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeL2Test {
    /**
     * Starts each test at home and signed out, so the login button leads to L2 rather than the
     * user centre L1.
     */
    @Before
    public void signedOutAtHome() throws Exception {
        openHome();
        if (CldKAccountUtil.getInstance().isLogined()) {
            CldKAccountUtil.getInstance().loginOut();
        }
    }

    /**
     * Restores project type 2 and portrait after each test, whatever it changed, so one test's
     * settings do not carry into the next.
     */
    @After
    public void truckProjectInPortrait() {
        CldNvBaseEnv.setProjectType(2);
        CldModeUtils.setOration(CldModeUtils.CldOrationType.PORTRAIT);
    }

    /**
     * Goes from home to L2 via btnMore and the More list's login button. The assert fails early if
     * the user is still signed in.
     */
    private static void openLogin() throws Exception {
        click("btnMore");
        clickIn("ListMore", "btnLogin");
        assertEquals("L2", modeName());
    }

    @Test
    public void aNewMobileRegistersWithTheSmsCodeAfterAWrongOne() throws Exception {
        openLogin();
        // the truck binds no account tab, password login or other ways in: none is shown
        assertEquals("[返回][手机登录][获取验证码][登录]", shown());
        type("edtNumber", "13912340001");
        click("btnGain");
        assertEquals("验证码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());
        // lastSent gives the code recorded for this number, and any other six digits is wrong. So
        // 000001 is typed if the real code happens to be 000000.
        String code = CldOlsData.lastSent("13912340001");
        type("edtValidation", code.equals("000000") ? "000001" : "000000");
        click("btnLogin");
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("L2", modeName());
        type("edtValidation", code);
        click("btnLogin");
        assertEquals("M", modeName());
        // The mobile number shows cut to its first 10 digits plus "...": 13912340001 becomes
        // 1391234000....
        assertEquals("1391234000...", ((HFLabelWidget) inList("ListMore", "lblLogin")).getText().toString());
    }

    @Test
    public void exitInTheUserCentreLogsOut() throws Exception {
        signIn("13912340002");
        clickIn("ListMore", "btnLogin");
        assertEquals("L1", modeName());
        clickIn("ListPersonal", "btnExit");
        // The logout is confirmed through the latest dialog's btn_sure.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals("M", modeName());
        assertFalse(CldKAccountUtil.getInstance().isLogined());
    }

    @Test
    public void theAccountTabRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        // Type 1 shows the account tab that the type 2 layout leaves out; @After puts type 2 back.
        CldNvBaseEnv.setProjectType(1);
        openLogin();
        click("btnAccount");
        type("edtImport", "driver02");
        type("edtPassword", "haul4568");
        click("btnLogin1");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("L2", modeName());
        type("edtPassword", "haul4567");
        click("btnLogin1");
        assertEquals("M", modeName());
        // The More label shows Li for this account rather than the login name driver02.
        assertEquals("Li", ((HFLabelWidget) inList("ListMore", "lblLogin")).getText().toString());
    }

    @Test
    public void weChatLoginSaysTheAppIsMissing() throws Exception {
        CldNvBaseEnv.setProjectType(1);
        openLogin();
        click("btnWeChat");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("L2", modeName());
        assertFalse(CldKAccountUtil.getInstance().isLogined());
    }

    @Test
    public void inLandscapeTheUserHeadOpensTheLandscapeLogin() throws Exception {
        CldModeUtils.setOration(CldModeUtils.CldOrationType.LANDSCAPE);
        openLogin();
        // The landscape login is the CldModeL2_H class, while modeName still read L2 inside
        // openLogin.
        assertEquals(CldModeL2_H.class, mode().getClass());
        type("edtNumber", "13912340003");
        click("btnGain");
        assertEquals("验证码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());
    }
}
