/*
 * Opens the share sheet F2 for the first search result and checks what it hands out. On screen are
 * the K code and a short link, and the QR image decodes back to that link. The short link expands
 * to a long link carrying the K code and name. The test also checks the texts given to SMS, WeChat
 * and Weibo. shareFirstResult and nextStarted are also called by the other share tests.
 */
package com.belbetra.cm.ui.share.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.urltranser.CldKUrlTransAPI;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The share sheet (F2) of a searched place: K code, short link and QR code, SMS, WeChat and Weibo. */
@RunWith(RobolectricTestRunner.class)
public class CldModeF2Test {
    /** From the home screen already open: searches keyword near lat, lon and taps 分享 on the first result card. */
    static void shareFirstResult(String keyword, double lat, double lon) throws Exception {
        signed();
        located(lat, lon);
        search(keyword);
        // findViewsWithText finds every 分享 in the pager, the wrap-around copies included; only the
        // button whose parent is tagged "0;-1" is tapped, as the first card's.
        ArrayList<View> shares = new ArrayList<View>();
        ((ViewPager) mode().findLayerByName("layResults").findViewById(R.id.viewPager))
                .findViewsWithText(shares, "分享", View.FIND_VIEWS_WITH_TEXT);
        for (View v : shares) {
            if ("0;-1".equals(((View) v.getParent()).getTag())) {
                tap((View) v.getParent());
            }
        }
        settle();
        assertEquals("F2", modeName());
    }

    /**
     * Robolectric removes the intent it returns, so each call yields the next unread started
     * intent, or null if none is left.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void placeIsSharedWithItsKCodeAndAShortLinkAlsoInItsQrCode() throws Exception {
        openHome();
        shareFirstResult("Harbour", 22.5431, 114.0579);
        assertTrue(shown(), shown().startsWith("[Harbour Logistics Park][Binhe Road88][K码][6dx qkw 1hn]"));
        String shortUrl = CldShareUtil.shareShortUrl;
        // The short link points at a local address, the service these tests run against.
        assertTrue(shortUrl, shortUrl.startsWith("http://127.0.0.1:"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) widget("imgCode").getObject()).getDrawable()).getBitmap();
        // RGBLuminanceSource takes packed ARGB ints, so the bitmap's pixels are copied out row by
        // row.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // read as the plain code it is (the reader's search for a code in a photo misreads a few
        // in a thousand of these links)
        assertEquals(shortUrl, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
        // A lambda may capture only effectively final locals, so a one-element array receives the
        // URL; idle() runs the callback before it is read.
        final String[] longUrl = new String[1];
        CldKUrlTransAPI.getInstance().short2longUrl(shortUrl, (err, url) -> longUrl[0] = url);
        idle();
        // The long link holds the K code without spaces, an empty z and the name with spaces
        // encoded as +.
        assertTrue(longUrl[0], longUrl[0].endsWith("?f=k&k=6dxqkw1hn&z=&n=Harbour+Logistics+Park"));

        click("btnMobile");
        // The SMS starts only after a one-second wait, so idle(1000) must come before
        // nextStarted().
        idle(1000);
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS text separates fields with tabs and writes the K code without spaces.
        assertEquals("Hi，我在：Harbour Logistics Park\tBinhe Road88,\t 云途K码:6dxqkw1hn\t " + shortUrl + "\t [马蹄圈]",
                sms.getStringExtra("sms_body"));
    }

    /** 短信 tapped, then 取消 within the second it waits: nothing is sent. */
    @Test
    public void aShareCancelledWhileItWaitsIsNotSent() throws Exception {
        openHome();
        shareFirstResult("Harbour", 22.5431, 114.0579);
        click("btnMobile");
        // Cancelling within that second leaves no started intent.
        click("btnCancel");
        idle(1000);
        assertNull(nextStarted());
    }

    @Test
    public void weChatAndWeiboSendNothingWithoutTheirAppsAndNeedTheNetwork() throws Exception {
        openHome();
        shareFirstResult("Harbour", 22.5431, 114.0579);
        // With the network off, WeChat only toasts and starts nothing.
        network(false, false);
        click("btnWeChat");
        assertEquals("网络不给力，请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        network(true, false);
        click("btnWeChat");
        idle(1000);
        // With the network on but WeChat missing, CldShareActivity starts, finishes itself and
        // toasts that WeChat isn't installed.
        Activity sender = launchStarted();
        assertTrue(sender instanceof CldShareActivity && sender.isFinishing());
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts lets the count below cover only the Weibo tap.
        ShadowToast.reset();
        click("btnSina");
        idle(1000);
        assertTrue(launchStarted().isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
        // Weibo's text keeps the spaces in the K code and ends with a #马蹄圈# tag instead of [马蹄圈].
        assertEquals("Hi，我在：Harbour Logistics Park\tBinhe Road88,\t 云途K码:6dx qkw 1hn\t " + CldShareUtil.shareShortUrl
                + "\t #马蹄圈#", CldShareUtil.cldShareBean.getText());
    }
}
