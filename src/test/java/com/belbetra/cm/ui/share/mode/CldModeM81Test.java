/*
 * Sends the first search result to the signed-in account's cars through M81. CldOlsData.lastSent,
 * keyed "kuid:" plus the kuid, shows what the service received. One test finds that a later 我的车
 * tap sends at once, without M81. The other finds that a signed-out user goes through sign-in L2
 * first, and the place is still sent.
 */
package com.belbetra.cm.ui.share.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.module.account.CldKAccountAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sending a shared place to the cars of the signed-in account (M81, 我的车 on the share sheet). */
@RunWith(RobolectricTestRunner.class)
public class CldModeM81Test {
    @Test
    public void placeGoesToTheAccountsCarsAndLaterSharesGoAtOnce() throws Exception {
        openHome();
        signIn("13912341611");
        click("btnLeft");
        CldModeF2Test.shareFirstResult("Harbour", 22.5431, 114.0579);
        click("btnMyCar");
        idle(1000);
        assertTrue(shown(), shown().startsWith("[返回][发送到车][当前登录帐号:" + CldKAccountAPI.getInstance().getUserName() + "][发送的地点][Harbour Logistics Park]"));
        click("btnSend");
        settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // The record is the type 1, the name, then the coordinates, in the integer units the place
        // carries.
        assertEquals("1|Harbour Logistics Park@410609160,81155160;", CldOlsData.lastSent("kuid:" + CldKAccountAPI.getInstance().getKuid()));
        assertEquals("F2", modeName());
        ShadowToast.reset();
        // After the first send, 我的车 sends at once: the mode stays F2 and the success toast
        // appears.
        click("btnMyCar");
        idle(1000);
        settle();
        assertEquals("F2", modeName());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedOutUserSignsInFirstThenThePlaceGoes() throws Exception {
        openHome();
        // An account still signed in from an earlier test would skip the sign-in path this test
        // checks.
        if (CldKAccountUtil.getInstance().isLogined()) {
            CldKAccountUtil.getInstance().loginOut();
        }
        CldModeF2Test.shareFirstResult("Harbour", 22.5431, 114.0579);
        click("btnMyCar");
        idle(1000);
        assertTrue(shown(), shown().contains("[Harbour Logistics Park][Binhe Road88][K码][6dx qkw 1hn][登录后"));
        click("btnSend");
        // 发送 while signed out opens sign-in L2; after signing in by code the app returns to F2 and
        // sends.
        assertEquals("L2", modeName());
        signInByCode("13912341612");
        settle();
        assertEquals("F2", modeName());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1|Harbour Logistics Park@410609160,81155160;", CldOlsData.lastSent("kuid:" + CldKAccountAPI.getInstance().getKuid()));
    }
}
