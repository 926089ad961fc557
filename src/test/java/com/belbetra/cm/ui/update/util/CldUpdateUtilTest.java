/*
 * Tests the app update offer. The update timer task runs a check, and after about two seconds home
 * shows CldUpdateVersionActivity with a dialog whose buttons start a download or are refused for
 * lack of storage. Each test starts at home with the network set and isShowEd cleared, so the
 * offer can show again. Downloads are checked against the installed app's signing certificate: a
 * package signed otherwise is deleted and an error shown, while a matching one goes to the
 * installer. ShadowApkMappedFile lets the framework's signature check run under Robolectric.
 */
package com.belbetra.cm.ui.update.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.widget.TextView;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.update.mode.CldUpdateVersionActivity;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.setting.CldSetting;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowApkMappedFile.class)
public class CldUpdateUtilTest {

    @Before
    public void home() throws Exception {
        NaviHarness.openHome();
        NaviHarness.network(true, false);
        // A static flag, so it is reset before each test to start with nothing shown.
        CldUpdateUtil.isShowEd = false;
    }

    /** The start's update check, answered by the online stand-in; home shows the offer 2 s later. */
    private static Activity check() throws Exception {
        // Runs the timer's task directly instead of waiting for the timer. idle(2100) then moves
        // 100 ms past the 2 s delay, so the offer activity has started.
        CldUpdateUtil.getUpdateTimerTask().run();
        NaviHarness.idle(2100);
        return NaviHarness.launchStarted();
    }

    private static String text(int id) {
        // Reads a text view of the latest dialog: the offer's, or after a failed download the
        // error's.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void theCheckOffersTheNewVersionWithItsNotes() throws Exception {
        assertTrue(check() instanceof CldUpdateVersionActivity);
        assertEquals("发现新版本", text(R.id.title));
        assertEquals("1. Faster route planning\n2. New truck limits", text(R.id.alert_dlg_content));
        assertEquals("立即更新", text(R.id.btn_sure));
        assertEquals("退出程序", text(R.id.btn_cancel));
    }

    @Test
    public void aDownloadedPackageNotSignedLikeTheAppIsRefused() throws Exception {
        // Registers 500000 free blocks at the root so the storage check passes; the test without
        // stats is refused instead.
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        check();
        Dialog offer = ShadowDialog.getLatestDialog();
        NaviHarness.tap(offer.findViewById(R.id.btn_sure));
        // Polls up to 250 times with 20 ms sleeps, about 5 s, running the main looper each time.
        // It stops once a new dialog with a message body has replaced the offer.
        for (int i = 0; i < 250 && (ShadowDialog.getLatestDialog() == offer
                || ShadowDialog.getLatestDialog().findViewById(R.id.alert_dlg_content) == null); i++) {
            Thread.sleep(20);
            NaviHarness.idle();
        }
        assertEquals("新版本下载失败，请稍后重试", text(R.id.alert_dlg_content));
        // The refused package is not left in the download folder.
        assertFalse(new File(CldNvBaseEnv.getAppDownloadFilePath(), CldNaviCtx.getNaviApkFileName()).exists());
    }

    /** 下载 of the offer fetches this app's package signed like the installed app and hands it to the installer. */
    @Test
    public void aDownloadedPackageOfThisAppGoesToTheInstaller() throws Exception {
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        // the installed app carries the certificate of the key this build signs with (Robolectric's none)
        Application app = RuntimeEnvironment.getApplication();
        // The certificate comes from the test resource /app-signing.cer and replaces the package
        // manager's signatures for this app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature(getClass().getResourceAsStream("/app-signing.cer").readAllBytes()) };
        Activity update = check();
        NaviHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
        // The update activity finishes once it hands off the package, so waiting for that marks
        // the end of the download.
        NaviHarness.waitFor(() -> update.isFinishing());
        Intent install = shadowOf(update).getNextStartedActivity();
        // The install intent carries the package-archive MIME type and points at the downloaded
        // file under the app's download path.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(CldNvBaseEnv.getAppDownloadFilePath(), CldNaviCtx.getNaviApkFileName()),
                new File(install.getData().getPath()));
    }

    @Test
    public void withoutFreeStorageNothingIsDownloaded() throws Exception {
        // No ShadowStatFs stats are registered here, so the free space reads as zero.
        Activity update = check();
        NaviHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
        assertEquals("存储空间不足，请清理后再下载", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isFinishing());
    }

    @Test
    public void anExpiredVersionOnlyOffersTheUpdate() throws Exception {
        // An expiry time 1 s in the past under OUTTIME makes the check treat this version as
        // expired.
        CldSetting.put(CldUpdateVersionActivity.OUTTIME, System.currentTimeMillis() - 1000);
        check();
        assertEquals("版本已过期", text(R.id.title));
        assertEquals("当前版本已过期，请更新到最新版本后使用", text(R.id.alert_dlg_content));
    }
}
