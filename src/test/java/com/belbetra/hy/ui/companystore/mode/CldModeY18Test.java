/*
 * Drives the store receipt screen under Robolectric. receipt() reaches it from the home screen: it
 * marks task T-2003 and its store ST2 with status 1 through the delivery API, then clicks waybill
 * and freight, and returns the activity that was started. Each test then works on that activity.
 * One test checks that the collected amount sets the refund, the return reason and the reason row,
 * and that an amount above the receivable is refused. The other follows the first photo button
 * through mode F81 and the camera request, then back to the preview.
 */
package com.belbetra.hy.ui.companystore.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.hy.ui.waybill.mode.CldModeY24Test;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeY18Test {
    /** The receipt of T-2003's store (80 yuan to collect), opened as the user marks it delivered. */
    static Activity receipt() throws Exception {
        CldModeY24Test.home();
        // Both status updates pass empty callbacks, so their effect shows only in the screens and
        // the service data read afterwards.
        CldKDeliveryAPI.getInstance().updateDeliTaskStatus("C100", "T-2003", 1, "", "", 0, 0, 0, 0, (e, m, c, s) -> { });
        CldKDeliveryAPI.getInstance().updateDeliTaskStoreStatus("C100", "T-2003", "ST2", 1, 0, 0, 0, 0, "W-4", "",
                (e, c, t, w, s) -> { });
        NaviHarness.idle();
        NaviHarness.click("btnWaybill");
        NaviHarness.click("btnFreight");
        // The activity the freight click started is the receipt that every test inspects.
        return NaviHarness.launchStarted();
    }

    /**
     * Casts to TextView, so the id must name a TextView or a subclass such as EditText.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void collectedAmountSetsTheRefundAndTooMuchIsRefused() throws Exception {
        Activity receipt = receipt();
        // Before any amount is typed, the receivable is 80.00, the reason reads 无 and the reason
        // row is disabled.
        assertEquals("80.00", text(receipt, R.id.receivable_money));
        assertEquals("无", text(receipt, R.id.return_reason));
        assertFalse(receipt.findViewById(R.id.retrun_layoput).isEnabled());
        ((TextView) receipt.findViewById(R.id.real_getmoney)).setText("50.5");
        assertEquals("29.50", text(receipt, R.id.retrunmoney_view));
        assertEquals("客户原因", text(receipt, R.id.return_reason));
        assertTrue(receipt.findViewById(R.id.retrun_layoput).isEnabled());
        ((TextView) receipt.findViewById(R.id.real_getmoney)).setText("100");
        NaviHarness.tap(receipt.findViewById(R.id.done_btn));
        assertEquals("实收金额大于应收金额，请核对", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", text(receipt, R.id.real_getmoney));
        assertEquals(1, CldModeY24Test.service("T-2003").store.get(0).storestatus);
    }

    @Test
    public void photoOfTheReceiptIsTakenAndPreviewed() throws Exception {
        Activity receipt = receipt();
        // The first photo button opens F81 before the camera, with lblStars not visible; btnTaking
        // there leads on to the camera request.
        NaviHarness.tap(receipt.findViewById(R.id.takepic1_btn));
        Activity source = NaviHarness.launchStarted();
        assertEquals("F81", NaviHarness.modeName());
        assertFalse(NaviHarness.widget("lblStars").getObject().getVisibility() == View.VISIBLE);
        NaviHarness.click("btnTaking");
        // Only after F81 is closed is the receipt's pending camera request read from its shadow.
        NaviHarness.close(source);
        ShadowActivity.IntentForResult camera = shadowOf(receipt).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40 by 30 JPEG is written to the path the intent gave as EXTRA_OUTPUT, so the result
        // handler finds a file there as it would after a real capture.
        FileOutputStream photo = new FileOutputStream(out.getPath());
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        photo.close();
        // The result carries no data intent, so the image reaches the receipt only through the
        // output file.
        shadowOf(receipt).receiveResult(camera.intent, Activity.RESULT_OK, null);
        NaviHarness.idle();
        // With one photo taken, its delete button and the second photo button are visible.
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.deletepic1_btn).getVisibility());
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.takepic2_btn).getVisibility());
        // With a photo present, the same button opens preview mode F15 instead of F81, and lblNum1
        // reads /1.
        NaviHarness.tap(receipt.findViewById(R.id.takepic1_btn));
        NaviHarness.launchStarted();
        assertEquals("F15", NaviHarness.modeName());
        assertEquals("/1", ((HFLabelWidget) NaviHarness.widget("lblNum1")).getText().toString());
    }
}
