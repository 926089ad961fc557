/*
 * Tests the truck parameter screen (Y1), reached either at first start through the tips with
 * is_set_param 1 or from the more page's btnWagonparameter. The three edit boxes are read from the
 * rows of ListDetails. The tests check how typed values are cut, when btnComplete is enabled, that
 * saved values come back from CldTruckLibUtil with two decimals, and that leaving with an empty
 * box stays on Y1 with a toast.
 */
package com.belbetra.hy.ui.truck.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFLayerWidget;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.truck.CldTruckLibUtil;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.hy.ui.waybill.mode.CldModeY24Test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeY1_STest {
    /** The edit box of row 0 (height), 1 (width) or 2 (weight). */
    public static EditText field(int row) {
        ExpandableListView lv = (ExpandableListView) NaviHarness.widget("ListDetails").getObject();
        // Rows are taken by child index, so the row must be among the list's laid-out children;
        // the box is then found by its widget name edtWrite.
        return (EditText) ((HFLayerWidget) lv.getChildAt(row)).findWidgetByName("edtWrite").getObject();
    }

    /** The tips screen as the start opens it when the user skips the tips. */
    static void startTips() throws Exception {
        NaviHarness.init();
        // The tips class is resolved through CldNaviCtx and started from the application context,
        // and Android requires FLAG_ACTIVITY_NEW_TASK for a start from a non-activity context.
        Intent tips = new Intent(RuntimeEnvironment.getApplication(), CldNaviCtx.getClass("Tips"));
        tips.putExtra("is_set_param", 1);
        RuntimeEnvironment.getApplication().startActivity(tips.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Two launches are needed before Y1 is current: the tips activity itself, then the screen
        // it opens.
        NaviHarness.launchStarted();
        NaviHarness.launchStarted();
    }

    @Test
    public void firstStartAsksTruckParametersTrimsAndSavesThem() throws Exception {
        startTips();
        assertEquals("Y1", NaviHarness.modeName());
        field(0).setText("4.25");
        field(1).setText("25");
        field(2).setText("123");
        // Width 25 keeps only 2 and weight 123 keeps only 12, while height 4.25 stays as typed;
        // saving then gives 4.25, 2.00 and 12.00.
        assertEquals("2", field(1).getText().toString());
        assertEquals("12", field(2).getText().toString());
        NaviHarness.click("btnComplete");
        NaviHarness.launchStarted();
        assertEquals("A", NaviHarness.modeName());
        assertEquals("4.25", CldTruckLibUtil.getTruckHeight());
        assertEquals("2.00", CldTruckLibUtil.getTruckWidth());
        assertEquals("12.00", CldTruckLibUtil.getTruckWeight());
    }

    @Test
    public void doubledPointIsDroppedNotTheHeight() throws Exception {
        startTips();
        // In 4..5 the second point is dropped, so the box holds 4.5 and the height saves as 4.50.
        field(0).setText("4..5");
        field(1).setText("2.5");
        field(2).setText("12");
        NaviHarness.click("btnComplete");
        NaviHarness.launchStarted();
        assertEquals("4.50", CldTruckLibUtil.getTruckHeight());
    }

    @Test
    public void zeroOrMissingParameterKeepsCompleteOff() throws Exception {
        startTips();
        field(0).setText("4");
        field(1).setText("2.5");
        // With weight still empty, and then with 0, the button stays disabled; a weight of 0.5 is
        // enough to enable it.
        assertFalse(NaviHarness.widget("btnComplete").getObject().isEnabled());
        field(2).setText("0");
        assertFalse(NaviHarness.widget("btnComplete").getObject().isEnabled());
        field(2).setText("0.5");
        assertTrue(NaviHarness.widget("btnComplete").getObject().isEnabled());
    }

    @Test
    public void morePageShowsStoredParametersAndBackSavesOrRefusesEmpty() throws Exception {
        NaviHarness.openHome();
        CldTruckLibUtil.saveTruckParam(3.5f, 2.2f, 8f);
        CldModeY24Test.more("btnWagonparameter");
        assertEquals("Y1", NaviHarness.modeName());
        assertEquals("3.50", field(0).getText().toString());
        // An empty width makes btnLeft stay on Y1 with the toast; once 2.4 is typed, back returns
        // to the more page M and width is saved as 2.40.
        field(1).setText("");
        NaviHarness.click("btnLeft");
        assertEquals("Y1", NaviHarness.modeName());
        assertEquals("请输入具体参数", ShadowToast.getTextOfLatestToast());
        field(1).setText("2.4");
        NaviHarness.click("btnLeft");
        assertEquals("M", NaviHarness.modeName());
        assertEquals("2.40", CldTruckLibUtil.getTruckWidth());
    }
}
