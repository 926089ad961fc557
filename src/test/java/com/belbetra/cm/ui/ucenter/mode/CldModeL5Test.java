/*
 * Tests setting, changing and resetting a password through L52, L51, L6 and L5. Each test starts
 * at home. accountWithPassword gives a mobile account a password through the API, signs it out,
 * and switches to project type 1 so the account tab and password rows appear; @After restores type
 * 2. Every refusal is read from the latest toast, so each check reads the toast of the click just
 * before it. The reset test ends by signing in with the new password to show that it took effect.
 */
package com.belbetra.cm.ui.ucenter.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;

import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.module.account.CldKAccountAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Passwords (L52 set, L51 change, L6 + L5 reset). The user centre and the login screen offer them
 * in project type 1; the truck flavour (type 2) signs in by SMS code only.
 */
@RunWith(RobolectricTestRunner.class)
public class CldModeL5Test {
    @Before
    public void home() throws Exception {
        openHome();
    }

    @After
    public void truckProject() {
        CldNvBaseEnv.setProjectType(2);
    }

    /**
     * Asserts the latest toast, which is the one raised by the preceding click.
     */
    private static void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills the new-password and confirm fields that L52 and L51 both use.
     */
    private static void passwords(String first, String second) {
        type("edtNew", first);
        type("edtConfirm", second);
    }

    /** A quick-login account given password pwd by the call L52 makes, signed out, at home. */
    private static void accountWithPassword(String mobile, String pwd) throws Exception {
        signIn(mobile);
        // Sets the password with the same API call L52 makes, without its screen, so the change
        // and reset tests start from an account that has one.
        CldKAccountAPI.getInstance().revisePwdByFastPwd(pwd);
        CldKAccountUtil.getInstance().loginOut();
        // btnLeft returns to home after the sign-out.
        click("btnLeft");
        // From here on type 1 holds, so the login screen shows the account tab that passwordLogin
        // uses.
        CldNvBaseEnv.setProjectType(1);
    }

    /**
     * Signs in on L2's account tab; the callers pass the mobile number as name.
     */
    private static void passwordLogin(String name, String pwd) throws Exception {
        click("btnAccount");
        type("edtImport", name);
        type("edtPassword", pwd);
        click("btnLogin1");
    }

    @Test
    public void aQuickLoginAccountSetsAPasswordOfLettersAndDigits() throws Exception {
        signIn("13912340031");
        CldNvBaseEnv.setProjectType(1);
        clickIn("ListMore", "btnLogin");
        // Row 6 opens L52 for an account without a password, and L51 once the account has one, as
        // the two tests show.
        clickRow("ListPersonal", 6, -1);
        assertEquals("L52", modeName());
        // The checks come in order: letters and digits both, then 6 to 14 characters, then
        // matching entries. 12345678 fails the first check, abc12 (5 characters) the second, and
        // abc123 against abc124 the third.
        passwords("12345678", "12345678");
        click("btnConfirm");
        toast("密码须同时包含字母和数字");
        passwords("abc12", "abc12");
        click("btnConfirm");
        toast("密码长度为6-14位");
        passwords("abc123", "abc124");
        click("btnConfirm");
        toast("两次输入的密码不一致");
        passwords("abc123", "abc123");
        click("btnConfirm");
        toast("密码设置成功");
        assertEquals("L1", modeName());
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        accountWithPassword("13912340032", "abc123");
        click("btnMore");
        clickIn("ListMore", "btnLogin");
        passwordLogin("13912340032", "abc123");
        clickIn("ListMore", "btnLogin");
        clickRow("ListPersonal", 6, -1);
        assertEquals("L51", modeName());
        type("edtOld", "abc122");
        passwords("abc456", "abc456");
        click("btnConfirm");
        toast("原密码不正确");
        // Now the old password is right but the new one equals it, which is refused next; the old
        // field keeps abc123 for the last try.
        type("edtOld", "abc123");
        passwords("abc123", "abc123");
        click("btnConfirm");
        toast("新密码不能与原密码相同");
        passwords("abc456", "abc456");
        click("btnConfirm");
        toast("密码修改成功");
        assertEquals("L1", modeName());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        accountWithPassword("13912340033", "abc123");
        click("btnMore");
        clickIn("ListMore", "btnLogin");
        click("btnAccount");
        click("btnPassword");
        assertEquals("L6", modeName());
        type("edtNumber", "13912340033");
        click("btnGain");
        String code = CldOlsData.lastSent("13912340033");
        // Any six digits other than the code sent count as wrong, so 000001 is used if the sent
        // code is 000000.
        type("edtValidation", code.equals("000000") ? "000001" : "000000");
        click("btnNextStep");
        toast("验证码错误或已失效");
        type("edtValidation", code);
        click("btnNextStep");
        assertEquals("L5", modeName());
        type("edtImport", "abc789");
        click("btnConfirm");
        toast("密码重置成功，请重新登录");
        // A reset leaves the user signed out on L2, so the new password is tried right there.
        assertEquals("L2", modeName());
        passwordLogin("13912340033", "abc789");
        assertEquals("M", modeName());
        assertEquals(true, CldKAccountUtil.getInstance().isLogined());
    }
}
