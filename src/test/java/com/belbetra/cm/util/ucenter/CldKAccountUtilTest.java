/*
 * Checks the automatic sign-in on start. A password set and used for login is kept, so each
 * restart() signs in again, until the password is reset by mobile code; then the start fails and
 * shows 密码错误. The @After hook puts the project type back to 2, because the scenario switches it to
 * 1 before signing in by password.
 */
package com.belbetra.cm.util.ucenter;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.module.account.CldKAccountAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldKAccountUtilTest {
    @After
    public void truckProject() {
        CldNvBaseEnv.setProjectType(2);
    }

    /** A new start: the session is gone, the stored name and password stay; the start runs startAutoLogin. */
    private static void restart() throws Exception {
        CldKAccountAPI.getInstance().uninit();
        openHome();
        CldKAccountUtil.getInstance().startAutoLogin();
        // Lets the automatic login finish before isLogined is read.
        idle();
    }

    @Test
    public void theStartSignsInWithTheStoredPasswordUntilItIsChangedElsewhere() throws Exception {
        openHome();
        signIn("13912340091");
        // Gives the account a known password before signing out.
        CldKAccountAPI.getInstance().revisePwdByFastPwd("abc123");
        CldKAccountUtil.getInstance().loginOut();
        CldNvBaseEnv.setProjectType(1);
        // Signs in through the screens with that password, so it becomes the stored one.
        clickIn("ListMore", "btnLogin");
        click("btnAccount");
        type("edtImport", "13912340091");
        type("edtPassword", "abc123");
        click("btnLogin1");
        restart();
        assertTrue(CldKAccountUtil.getInstance().isLogined());
        CldKAccountAPI.getInstance().getMobileVeriCode("13912340091", CldKAccountAPI.CldBussinessCode.RESET_PWD);
        // The reset uses the last code sent to that number, changing the password outside this
        // login.
        CldKAccountAPI.getInstance().retrievePwdByMobile("13912340091", "abc456", CldOlsData.lastSent("13912340091"));
        restart();
        assertFalse(CldKAccountUtil.getInstance().isLogined());
        // The failure toast arrives later, so two seconds of delayed work run before it is read.
        idle(2000);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }
}
