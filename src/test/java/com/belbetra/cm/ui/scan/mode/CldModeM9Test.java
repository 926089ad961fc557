/*
 * Tests QR scanning and scan login. scan() draws a QR picture of the given text into a temporary
 * PNG, opens the scanner from the more list, returns that file as the image the scanner's picker
 * asked for, and waits for decoding. web() reads pages from the server the online environment
 * points at. Plain text is shown in a dialog, route, place and search codes act once the scanner
 * closes, and login codes open M91, covering success, reuse, an unknown code, a timeout and
 * signing in first.
 */
package com.belbetra.cm.ui.scan.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFButtonWidget;

import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.h.R;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** QR scanning (M9) from a gallery picture, and scan login (M91). The camera stand-in gives no frames. */
@RunWith(RobolectricTestRunner.class)
public class CldModeM9Test {
    /**
     * Runs before each test and sets the ringer to silent through the system audio service.
     */
    @Before
    public void silentPhone() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    /** From M (更多) opens 扫一扫, picks a picture of a QR code holding text, returns the scanner. */
    private static Activity scan(String text) throws Exception {
        // The 300 by 300 matrix matches the image size, so each bit becomes one pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set bits are drawn black (0) and clear bits white (0xffffff), giving dark on
                // light.
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            }
        }
        // A temporary file gives the picture a file URI to return as the picked image.
        File png = File.createTempFile("qrcode", ".png");
        ImageIO.write(img, "png", png);
        // btnFlicking inside the ListMore list starts the scanner activity, which launchStarted
        // then brings up.
        clickIn("ListMore", "btnFlicking");
        Activity scanner = launchStarted();
        tap(scanner.findViewById(R.id.scan_choose_image));
        // Answers the picker that the scanner started for a result with RESULT_OK and the PNG's
        // URI, as a gallery would.
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Six rounds of a 100 ms sleep and a harness idle give the decoding and its result time to
        // finish before the scanner is returned.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(100);
            idle(500);
        }
        return scanner;
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dlg_content)).getText().toString();
    }

    @Test
    public void aQrPictureIsDecodedAndItsTextShown() throws Exception {
        openHome();
        click("btnMore");
        scan("Gate 3 opens at 6:00");
        assertEquals("Gate 3 opens at 6:00", dialogText());
    }

    /** Signed in at Harbour, 我的 → 扫一扫 reads the code and the scanner closes. */
    private static void scanSignedIn(String code) throws Exception {
        openHome();
        signed();
        located(22.5300, 114.0570);
        click("btnMore");
        // Closing the scanner lets its result act on the program beneath it.
        close(scan(code));
    }

    @Test
    public void aRouteCodeWithoutAStartNameIsPlanned() throws Exception {
        scanSignedIn("http://www.kldlk.com/?f=d&saddr=6dwpajxw8&daddr=6dxqkw1hn&type=kcode&n=Harbour&p=&c=1&hl=zh-cn");
        // The plan completes after the scanner closes, hence the wait for A2.
        waitFor(() -> "A2".equals(modeName()));
        assertTrue(shown(), shown().contains("[Harbour]"));
    }

    @Test
    public void aPlaceCodeShowsThePlaceOnTheMap() throws Exception {
        scanSignedIn("http://www.kldlk.com/?f=k&k=6dxqkw1hn&z=&n=Harbour+Logistics+Park");
        assertEquals("A", modeName());
        String shown = shownWith("附近]");
        // The name comes from the code's n, with each + read as a space.
        assertTrue(shown, shown.contains("[Harbour Logistics Park ][1.5公里  在Harbour Logistics Park附近]"));
    }

    @Test
    public void aSearchCodeFoundWhileTheScannerIsUpStaysShownOnceItCloses() throws Exception {
        openHome();
        signed();
        located(22.5300, 114.0570);
        click("btnMore");
        Activity scanner = scan("http://www.kldlk.com/?f=s&n=Nanshan+Cold+Store&z=440300");
        // The search result B4 is reached while the scanner is still open, and closing the scanner
        // must leave B4 current.
        waitFor(() -> "B4".equals(modeName()));
        close(scanner);
        assertEquals("B4", modeName());
        assertTrue(shown(), shown().contains("[Nanshan Cold Store]"));
    }

    /** What the web login's page at the online stand-in answers (a browser's request). */
    private static String web(String path) throws Exception {
        // The page is requested over plain HTTP at the server address the online environment
        // holds.
        java.net.URL url = new java.net.URL("http://" + CldOlsEnv.getInstance().getSvrAddress() + path);
        java.io.InputStream in = url.openStream();
        String text = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return text;
    }

    @Test
    public void theWebLoginsCodeSignsItsSessionInOnce() throws Exception {
        openHome();
        signIn("13912340073");
        // The page's body is the login code itself and is scanned unchanged.
        String code = web("/qrlogin");
        close(scan(code));
        assertEquals("M91", modeName());
        click("btnConfirm");
        assertEquals("扫码登录成功", ShadowToast.getTextOfLatestToast());
        // The session path repeats what follows p= in the code: for a code ending in p=abc it is
        // /qrlogin?p=abc.
        String session = "/qrlogin?p=" + code.substring(code.indexOf("p=") + 2);
        // After the confirm, that page answers the signed-in account's kuid.
        assertEquals(String.valueOf(CldKAccountAPI.getInstance().getKuid()), web(session));
        // the same code again: used, M91 offers to scan a new one
        assertEquals("M", modeName());
        close(scan(code));
        click("btnConfirm");
        // The used code turns the confirm button into 重新扫描 and shows lblFailure.
        assertEquals("重新扫描", ((HFButtonWidget) widget("btnConfirm")).getText().toString());
        assertEquals(View.VISIBLE, widget("lblFailure").getObject().getVisibility());
    }

    @Test
    public void aScanLoginCodeIsConfirmedOnM91AndRefusedAsInvalid() throws Exception {
        openHome();
        signIn("13912340071");
        // a code the web login never issued
        close(scan("cldqr://login?p=8d1f6a"));
        assertEquals("M91", modeName());
        click("btnConfirm");
        assertEquals("二维码无效，请刷新网页后重新扫描", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSignedOutUserSignsInFirstAndACodeWithoutIdTimesOut() throws Exception {
        openHome();
        // Signing out only when signed in makes the test start signed out, whatever state was left
        // before.
        if (CldKAccountUtil.getInstance().isLogined()) {
            CldKAccountUtil.getInstance().loginOut();
        }
        click("btnMore");
        Activity scanner = scan("cldqr://login");
        assertEquals("请先登录您的账号，再扫码登录", dialogText());
        // btn_sure accepts the sign-in prompt; once the scanner closes, the login screen L2 is
        // current.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
        close(scanner);
        assertEquals("L2", modeName());
        signInByCode("13912340072");
        assertEquals("M91", modeName());
        click("btnConfirm");
        // Idling 15000 outlasts the confirm's wait, so the code with no p part ends in the timeout
        // toast.
        idle(15000);
        assertEquals("登录超时，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingInForAScanLoginClosesTheLoginAndTheConfirmReturnsWhereTheScanStarted() throws Exception {
        // With L2 up for a web login code, signing in by code goes straight on to M91.
        scanLoginSignedOut();
        signInByCode("13912340074");
        assertEquals("M91", modeName());
        click("btnConfirm");
        assertEquals("扫码登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("M", modeName());
    }

    @Test
    public void leavingTheLoginOfAScanLoginGoesBackWhereTheScanStarted() throws Exception {
        scanLoginSignedOut();
        // Leaving L2 goes back to M, where the scan began.
        click("btnLeft");
        assertEquals("M", modeName());
    }

    /** Signed out, 我的 → 扫描闪传 → a web login code → 登录: the login screen L2 is up. */
    private void scanLoginSignedOut() throws Exception {
        openHome();
        if (CldKAccountUtil.getInstance().isLogined()) {
            CldKAccountUtil.getInstance().loginOut();
        }
        click("btnMore");
        Activity scanner = scan(web("/qrlogin"));
        confirm(); // 登录
        close(scanner);
        assertEquals("L2", modeName());
    }
}
