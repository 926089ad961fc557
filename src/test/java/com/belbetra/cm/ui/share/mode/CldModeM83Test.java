/*
 * Sends the first search result to a K friend through M83. A number with an account gets a type-3
 * record under its kuid and then shows under 最近联系人. A number without one gets the place stored
 * under the number and goes to F21 to send an SMS invitation. Input that is not a number is
 * refused with a toast. kFriends() signs in, opens the share sheet and M83 for each test.
 */
package com.belbetra.cm.ui.share.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.module.account.CldKAccountAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sending a shared place to a K friend (M83): by account, by SMS invitation (F21), or refused. */
@RunWith(RobolectricTestRunner.class)
public class CldModeM83Test {
    private static void kFriends(String mobile) throws Exception {
        signIn(mobile);
        click("btnLeft");
        CldModeF2Test.shareFirstResult("Harbour", 22.5431, 114.0579);
        click("btnKFriends");
        idle(1000);
        assertEquals("M83", modeName());
    }

    @Test
    public void placeGoesToTheFriendsAccountWhoThenIsARecentContact() throws Exception {
        openHome();
        // The friend's account must exist before its number is entered, or M83 takes the
        // invitation path instead.
        signIn("13912341624"); // the friend's account
        long friend = CldKAccountAPI.getInstance().getKuid();
        click("btnLeft");
        kFriends("13912341621");
        type("edtInput", "13912341624");
        click("btnDetermine");
        settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // Type 3 marks a K-friend share, where the cars' record in the M81 test uses type 1.
        assertEquals("3|Harbour Logistics Park@410609160,81155160;", CldOlsData.lastSent("kuid:" + friend));
        assertEquals("F2", modeName());
        click("btnKFriends");
        idle(1000);
        assertTrue(shown(), shown().contains("[最近联系人][13912341624][打开手机通讯录]"));
    }

    @Test
    public void numberWithoutAccountIsInvitedBySmsOtherInputIsRefused() throws Exception {
        openHome();
        kFriends("13912341622");
        type("edtInput", "abc");
        click("btnDetermine");
        settle();
        assertEquals("该号码还没有K友帐号", ShadowToast.getTextOfLatestToast());
        Thread.sleep(800);
        type("edtInput", "13912341623");
        click("btnDetermine");
        settle();
        assertEquals("F21", modeName());
        assertTrue(shown(), shown().startsWith("[邀请  13912341623 成为K友？]"));
        // Before the invitation, the place is already stored under the number itself; its name is
        // cut to 16 characters plus "...".
        assertEquals("3|Harbour Logistic...@410609160,81155160;", CldOlsData.lastSent("13912341623"));
        click("btnShare");
        Intent sms = CldModeF2Test.nextStarted();
        // The SMS intent is addressed to the invited number; after 分享 the app returns to M83.
        assertEquals("smsto:13912341623", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith(
                "这里是:Harbour Logistics Park\tBinhe Road88,\t 云途K码:6dxqkw1hn  亲，用你的手机号登录"));
        assertEquals("M83", modeName());
    }
}
