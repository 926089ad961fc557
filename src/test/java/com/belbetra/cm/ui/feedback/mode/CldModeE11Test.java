/*
 * Tests the new-place feedback form E11, reached from the more list's feedback entry. A place
 * name, a point picked in B5, a category from F8, a phone number, a photo and a description are
 * entered, and the submitted record is read back from the feedback API. takePhoto plays the
 * camera's part: it taps the add button and reads the capture intent the current activity started
 * for a result. It then writes a JPEG to the output path that intent asks for, delivers RESULT_OK
 * and waits until the photo shows. The second test checks that B5 opens on the car's place and
 * that 定位 brings it back there after a drag.
 */
package com.belbetra.cm.ui.feedback.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.mode.CldModeS2Test;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeE11Test {

    /** The camera the photo button starts answers with a picture written where it was asked to. */
    static void takePhoto(String addButton, String list) throws Exception {
        NaviHarness.tap(NaviHarness.inShownList(list, addButton).getObject());
        Activity act = (Activity) HFModesManager.getCurrentContext();
        // The capture intent is the next activity the current context started for a result; its
        // EXTRA_OUTPUT is the file the form will read.
        Intent camera = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream f = new FileOutputStream(out.getPath());
        // An 800×600 bitmap compressed as JPEG at quality 90 gives a non-empty file, which the
        // submit later attaches.
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        f.close();
        // The result carries no data, since the picture is already in the requested file.
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
        // Polls at most 50 times, with 50 ms sleeps, about 2.5 s, until the first photo's delete
        // button is visible (0 is View.VISIBLE).
        for (int i = 0; i < 50 && NaviHarness.inShownList(list, "btnDelete1").getObject().getVisibility() != 0; i++) {
            Thread.sleep(50);
            NaviHarness.idle();
        }
    }

    @Test
    public void newPlaceWithCategoryPhotoAndPickedPointIsRecorded() throws Exception {
        NaviHarness.openHome();
        NaviHarness.click("btnMore");
        NaviHarness.clickIn("ListMore", "btnFeedback");
        NaviHarness.clickRow("ListAdvice", 0, -1);
        assertEquals("E11", NaviHarness.modeName());
        CldModeE91Test.type(CldModeE91Test.edit("ListLocation", "edtText"), "东坝物流园");
        long t = SystemClock.uptimeMillis();
        // A touch-down on the point field, not a click, opens B5.
        CldModeE91Test.edit("ListLocation", "edtText2").dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        NaviHarness.idle();
        assertEquals("B5", NaviHarness.modeName());
        NaviHarness.click("btnSetpoint");
        // Row 4 opens the category list F8, and its row 9 fills in 汽车服务.
        NaviHarness.clickRow("ListLocation", 4, -1);
        assertEquals("F8", NaviHarness.modeName());
        NaviHarness.clickRow("ListBox", 9, -1);
        assertEquals("E11", NaviHarness.modeName());
        assertEquals("汽车服务", NaviHarness.<HFLabelWidget>inShownList("ListLocation", "lblType1").getText());
        EditText phone = CldModeE91Test.edit("ListLocation", "edtText3");
        CldModeE91Test.type(phone, "12345");
        takePhoto("btnAdd1", "ListLocation");
        // Tapping the photo opens the viewer F15, whose count shows /1 for one photo; tapping the
        // image layer returns to E11.
        NaviHarness.tap(NaviHarness.inShownList("ListLocation", "btnAdd1").getObject());
        assertEquals("F15", NaviHarness.modeName());
        assertEquals("/1", NaviHarness.<HFLabelWidget>widget("lblNum1").getText());
        NaviHarness.tap(NaviHarness.mode().findLayerByName("layImg"));
        assertEquals("E11", NaviHarness.modeName());

        CldModeE91Test.type(CldModeE91Test.edit("ListLocation", "edtEditor_ML"), "新开的物流园");
        assertTrue(CldModeE91Test.enabled("btnSubmit"));
        int before = CldKFeedBackAPI.getInstance().getRecords().size();
        NaviHarness.click("btnSubmit");
        // Five digits fail the phone check: the toast appears and no record is added.
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(before, CldKFeedBackAPI.getInstance().getRecords().size());
        // Appending 6 makes 123456, which passes the check and is stored as the place's phone.
        CldModeE91Test.type(phone, "6");
        NaviHarness.click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(2, p.type);
        assertEquals("东坝物流园", p.name);
        assertEquals("123456", p.poitel);
        assertEquals("汽车服务", p.category);
        assertEquals("新开的物流园", p.description);
        // Exactly one photo is attached, and it has bytes.
        assertEquals(1, p.upLoadImgData.length);
        assertTrue(p.upLoadImgData[0].length > 0);
    }

    /**
     * B5 opens where the map that follows the car shows it (the car's place); after a drag, its 定位
     * brings it back to the car and 确定 hands the place there on.
     */
    @Test
    public void pointPickedWhereTheMapFollowsTheCarIsTheCarsPlace() throws Exception {
        // searchHome sets the car's place that the map follows, so B5 opens on 南山港码头.
        NaviHarness.searchHome(22.4800, 113.8900);
        NaviHarness.click("btnMore");
        NaviHarness.clickIn("ListMore", "btnFeedback");
        NaviHarness.clickRow("ListAdvice", 0, -1);
        long t = SystemClock.uptimeMillis();
        CldModeE91Test.edit("ListLocation", "edtText2").dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        NaviHarness.idle();
        assertEquals("B5", NaviHarness.modeName());
        assertTrue(NaviHarness.shownWith("[南山港码头]"), NaviHarness.shown().endsWith("[南山港码头][深圳市南山区][确定]"));
        CldMapApi.setZoomLevel(9); // a district scale, as the zoom buttons set it
        // Dragging puts another spot in the centre, and its lookup shows 南山加油站.
        CldModeS2Test.dragToCentre(113.9330, 22.5340);
        assertTrue(NaviHarness.shownWith("[南山加油站]"), NaviHarness.shown().endsWith("[南山加油站][深圳市南山区][确定]"));
        NaviHarness.click("btnPostion");
        NaviHarness.idle(500); // B5 looks the new centre up half a second after 定位
        assertTrue(NaviHarness.shownWith("[南山港码头]"), NaviHarness.shown().endsWith("[南山港码头][深圳市南山区][确定]"));
        NaviHarness.click("btnSetpoint");
        assertEquals("E11", NaviHarness.modeName());
        // E11 receives the place B5 showed at 确定, as its area and name joined: 深圳市南山区南山港码头.
        assertTrue(NaviHarness.shownWith("[深圳市南山区南山港码头]"), NaviHarness.shown().contains("[地址][深圳市南山区南山港码头]"));
    }
}
