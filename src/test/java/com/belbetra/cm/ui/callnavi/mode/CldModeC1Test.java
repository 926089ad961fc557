/*
 * Exercises the call-navi flows through the harness's static helpers. A signed-in account with a
 * bound phone sees the number masked on C1 and places the hotline call. An account without a phone
 * binds one in C2 with an SMS code. In landscape, the key-call button leads into C2_H and then to
 * the call. dialer must be registered before the hotline prompt is confirmed, and callPlaced reads
 * the dialog shown last, so it must follow the action that opened that dialog.
 */
package com.belbetra.cm.ui.callnavi.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.ols.env.base.CldOlsData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Call-navi (C1): the bound phone, binding one (C2), calling the hotline. */
@RunWith(RobolectricTestRunner.class)
public class CldModeC1Test {
    @After
    public void truckProject() {
        // Restores project type 2 after every test, so a test that stops inside signInWithoutPhone
        // while the type is 1 does not carry that into the next one.
        CldNvBaseEnv.setProjectType(2);
    }

    /** The phone's dialer (Robolectric's package manager has none) takes the hotline call. */
    public static void dialer() {
        // Registers a resolve entry for exactly the ACTION_CALL intent to tel:4000000000; an
        // intent for another number would not match it.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.android.dialer";
        ri.activityInfo.name = "DialtactsActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")), ri);
    }

    /** Confirms the hotline prompt shown last; returns the call it places 700 ms later. */
    public static Intent callPlaced() throws Exception {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("为您接通人工导航热线", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals("4000000000", ((TextView) d.findViewById(R.id.alert_dlg_content)).getText().toString());
        // confirm taps the dialog's sure button. The call starts 700 ms later, so the clock is
        // advanced that far before the next started activity is read; without the advance,
        // Robolectric would return null there.
        confirm();
        idle(700);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void boundPhoneIsShownMaskedAndCallsTheHotline() throws Exception {
        openHome();
        signIn("13912341631");
        clickIn("ListMore", "btnAkey");
        assertEquals("C1", modeName());
        // The bound number 13912341631 is shown with its middle four digits masked, as
        // 139****1631, followed by the change button.
        assertTrue(shown(), shown().contains("[已绑定手机][139****1631][更改]"));
        dialer();
        click("btnCall");
        Intent call = callPlaced();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    /** From home, signs in driver04 (no phone bound) with its password, as the account tab does; ends in M. */
    private static void signInWithoutPhone() throws Exception {
        // A signed-in account is signed out first, because the flow has to reach the login entry
        // of the more list.
        if (CldKAccountUtil.getInstance().isLogined()) {
            CldKAccountUtil.getInstance().loginOut();
        }
        // The sign-in steps run with type 1 and type 2 is set again afterwards, the same value the
        // @After hook restores.
        CldNvBaseEnv.setProjectType(1);
        click("btnMore");
        clickIn("ListMore", "btnLogin");
        click("btnAccount");
        type("edtImport", "driver04");
        type("edtPassword", "call4567");
        click("btnLogin1");
        CldNvBaseEnv.setProjectType(2);
    }

    @Test
    public void accountWithoutPhoneBindsOneWithTheSmsCode() throws Exception {
        openHome();
        signInWithoutPhone();
        clickIn("ListMore", "btnAkey");
        assertTrue(shown(), shown().endsWith("[绑定手机]"));
        click("btnBindPhone");
        assertEquals("C2", modeName());
        type("edtNumber", "13800000002");
        click("btnGain");
        // The first number is refused with the already-bound toast and no code is sent; the second
        // number gets the code-sent toast.
        assertEquals("该手机号已被绑定", ShadowToast.getTextOfLatestToast());
        type("edtNumber", "13912341632");
        click("btnGain");
        assertEquals("验证码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());
        type("edtValidation", "123");
        click("btnLogin");
        // A three-digit code fails the six-digit rule before the bind is attempted.
        assertEquals("验证码为6位数字", ShadowToast.getTextOfLatestToast());
        // The code sent to that number is read back from the data layer, so the test needs no
        // fixed code.
        type("edtValidation", CldOlsData.lastSent("13912341632"));
        click("btnLogin");
        settle();
        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("C1", modeName());
        assertTrue(shown(), shown().contains("[已绑定手机][139****1632][更改]"));
    }

    /** In landscape (A0), 一键通 of an account without phone opens its binding (C2_H), then offers the hotline. */
    @Test
    public void inLandscapeTheKeyCallBindsAPhoneThenCalls() throws Exception {
        openHome();
        signInWithoutPhone();
        click("btnLeft");
        landscapeHome();
        click("btnKeyCall");
        // Advances the clock ten seconds, so what the key-call button schedules has run before the
        // mode is checked.
        idle(10000);
        assertTrue(mode() instanceof CldModeC2_H);
        assertTrue(shown(), shown().contains("[获取验证码]"));
        signInByCode("13912341634");
        settle();
        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
        // The dialer is registered after binding, just before the hotline prompt is confirmed.
        dialer();
        assertEquals("tel:4000000000", callPlaced().getDataString());
    }
}
