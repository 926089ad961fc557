/*
 * Tests driver certification from the user centre. Licence photos are picked into the two slots of
 * Y11 through a picker dialog and a preview activity, submitted to Y14, and read back as a state
 * label on L1. pickPhoto plays the whole chain and writes a real image into the media store, so
 * the preview gets a path to a file. The second test instead gives a content address that no
 * provider serves. The last test reads the certified page Y13 for one account, then signs another
 * in with a password under project type 1 and opens the refused page Y12; a finally block sets
 * type 2 back.
 */
package com.belbetra.cm.ui.ucenter.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Driver certification: licence photos picked and previewed (Y11, PreviewPhoto), submitted (Y14), shown when certified (Y13). */
@RunWith(RobolectricTestRunner.class)
public class CldModeY11Test {
    /** Picks a gallery photo for a slot as the user does: 从本地相册读取, the picture, 确定. */
    private static void pickPhoto(String slot, int n) throws Exception {
        // Opening the slot shows a dialog of sources, where item 1 is the gallery choice; idle
        // lets the preview activity start.
        click(slot);
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        items.performItemClick(items.getChildAt(1), 1, 1);
        idle();
        // The pick starts the preview activity, which in turn asks the gallery for a picture; that
        // result is played back by hand below.
        Activity preview = launchStarted();
        android.content.ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues v = new android.content.ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "licence" + n + ".png");
        // Inserting a row makes the media provider report a file path under DATA, and the picture
        // is then written to that path so it can be read back.
        Uri photo = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        android.database.Cursor c = media.query(photo, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        c.moveToFirst();
        File file = new File(c.getString(0));
        c.close();
        // Creates the folders of that path, in case they do not exist yet, before writing.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        // A 64 by 48 bitmap saved as PNG gives a decodable image; PNG is lossless, so the quality
        // of 100 has no effect.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Answers the gallery request the preview started with RESULT_OK and the photo's address,
        // as the gallery would.
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(photo));
        // Confirming the preview hands the photo back to Y11, and closing the preview returns to
        // that mode.
        tap(preview.findViewById(R.id.album_photo_confirm));
        close(preview);
    }

    @Test
    public void bothLicencePhotosAreSubmittedForReview() throws Exception {
        openHome();
        signIn("13912340051");
        clickIn("ListMore", "btnLogin");
        assertEquals("去认证", ((HFLabelWidget) inList("ListPersonal", "lblStaruser2")).getText().toString());
        clickRow("ListPersonal", 6, -1);
        assertEquals("Y11", modeName());
        pickPhoto("btnPicture1", 1);
        // A slot's delete button shows once the slot holds a photo.
        assertEquals(View.VISIBLE, widget("btnDelete1").getObject().getVisibility());
        click("btnSubmit");
        // Submitting with only slot 1 filled is refused with a toast asking for the vehicle
        // licence photo.
        assertEquals("请添加行驶证照片", ShadowToast.getTextOfLatestToast());
        pickPhoto("btnPicture2", 2);
        click("btnSubmit");
        // settle lets the submission finish before Y14 is checked.
        settle();
        assertEquals("Y14", modeName());
        assertEquals("提交成功，系统审核中", ((HFLabelWidget) widget("lblSubmittedsuccessfully")).getText().toString());
        click("btnSubmit");
        assertEquals("L1", modeName());
        assertEquals("审核中", ((HFLabelWidget) inList("ListPersonal", "lblStaruser2")).getText().toString());
    }

    /** A picked address that gives no file path (no provider answers it) leaves the slot empty. */
    @Test
    public void aPickedPictureWithoutAFilePathLeavesTheSlotEmpty() throws Exception {
        openHome();
        signIn("13912340057");
        clickIn("ListMore", "btnLogin");
        clickRow("ListPersonal", 6, -1);
        click("btnPicture1");
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        items.performItemClick(items.getChildAt(1), 1, 1);
        idle();
        Activity preview = launchStarted();
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker.example/image/7")));
        tap(preview.findViewById(R.id.album_photo_confirm));
        close(preview);
        assertEquals("Y11", modeName());
        // INVISIBLE here, against VISIBLE after a good pick, shows that the slot stayed empty.
        assertEquals(View.INVISIBLE, widget("btnDelete1").getObject().getVisibility());
    }

    private static String state() {
        return ((HFLabelWidget) inList("ListPersonal", "lblStaruser2")).getText().toString();
    }

    @Test
    public void certifiedAndRefusedDriversOpenTheirStatePages() throws Exception {
        openHome();
        signIn("13800000002");
        clickIn("ListMore", "btnLogin");
        assertEquals("已认证", state());
        clickRow("ListPersonal", 6, -1);
        assertEquals("Y13", modeName());
        // shown lists the visible texts in order; the ID and plate numbers come masked with
        // asterisks, as the page displays them.
        assertEquals("[返回][李建国][4****************4][粤B****5][重型厢式货车][重新认证]", shown());
        click("btnLeft");
        CldKAccountUtil.getInstance().loginOut();
        click("btnLeft");
        // Type 1 shows the account tab needed for the driver03 password login. The finally block
        // restores type 2 even if an assert fails.
        CldNvBaseEnv.setProjectType(1);
        try {
            clickIn("ListMore", "btnLogin");
            click("btnAccount");
            type("edtImport", "driver03");
            type("edtPassword", "route789");
            click("btnLogin1");
            clickIn("ListMore", "btnLogin");
            // Type 2 is restored before the state is read, so the user centre is checked in the
            // same project type as the rest of the test.
            CldNvBaseEnv.setProjectType(2);
            assertEquals("认证失败", state());
            clickRow("ListPersonal", 6, -1);
            assertEquals("Y12", modeName());
            // On Y12, btnSubmit leads back to Y11 to certify again.
            click("btnSubmit");
            assertEquals("Y11", modeName());
        } finally {
            CldNvBaseEnv.setProjectType(2);
        }
    }
}
