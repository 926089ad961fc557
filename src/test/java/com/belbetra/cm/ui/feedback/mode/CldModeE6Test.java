/*
 * Checks the station error reports of a bus stop reached from a line search: a wrong place in E61,
 * a wrong name, and another problem in E44. openStationErrors opens all results and the stop, then
 * finds the view showing "2.坝河(公交站)" in the window and climbs to its poi_top_relay container to
 * tap it. It then leaves B1 and opens E6. Each test fills its form and reads the newest record,
 * whose name is the stop's own name.
 */
package com.belbetra.cm.ui.feedback.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.route.mode.RouteSteps;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeE6Test {

    /** Home, search 988路, all results, the stop 坝河 on the map, its card, 报错: the station error menu E6. */
    static void openStationErrors() throws Exception {
        NaviHarness.openHome();
        NaviHarness.signed();
        NaviHarness.search("988路");
        NaviHarness.click("btnList");
        RouteSteps.tapText("点击查看全部");
        RouteSteps.tapText("坝河(公交站)");
        // findViewsWithText searches the whole decor view. The first match is taken, which is the
        // text view inside the card, not the card itself.
        ArrayList<View> found = new ArrayList<View>();
        ((Activity) HFModesManager.getCurrentContext()).getWindow().getDecorView()
                .findViewsWithText(found, "2.坝河(公交站)", View.FIND_VIEWS_WITH_TEXT);
        View card = found.get(0);
        // The loop climbs the parents until it reaches the view whose id is poi_top_relay, the
        // card container that is then tapped.
        while (card.getId() != R.id.poi_top_relay) {
            card = (View) card.getParent();
        }
        NaviHarness.tap(card);
        NaviHarness.leave("B1");
        NaviHarness.click("btnAnError");
        assertEquals("E6", NaviHarness.modeName());
    }

    @Test
    public void wrongStationPlaceIsRecordedWithThePickedPointNameAndChosenLine() throws Exception {
        openStationErrors();
        NaviHarness.clickRow("lstErro", 1, -1);
        assertEquals("E61", NaviHarness.modeName());
        NaviHarness.clickRow("lstErro", 0, -1);
        assertEquals("B5", NaviHarness.modeName());
        NaviHarness.click("btnSetpoint");
        // After the point is set, the name field is cleared before the new place name is typed, so
        // the old text is not kept in front of it.
        EditText name = CldModeE91Test.edit("lstErro", "edtText");
        name.setText("");
        CldModeE91Test.type(name, "坝河站北口");
        NaviHarness.clickRow("lstErro", 4, -1); // collapsed, the row after 经过线路 is no line
        assertFalse(CldModeE91Test.enabled("btnSubmit"));
        // Tapping lblPass opens the list of lines through the stop, so the same row 4 now holds a
        // line, and choosing it enables submit.
        NaviHarness.tap(NaviHarness.inShownList("lstErro", "lblPass").getObject());
        NaviHarness.clickRow("lstErro", 4, -1);
        assertTrue(CldModeE91Test.enabled("btnSubmit"));
        // The chosen line's label is read back rather than written out, and buslinename must hold
        // just that one line.
        String line = NaviHarness.<HFLabelWidget>inShownList("lstErro", "lblChoose").getText().toString();
        NaviHarness.click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(24, p.type);
        // name keeps the stop's original name, while poiaddr takes the text typed over the field.
        assertEquals("坝河(公交站)", p.name);
        assertEquals("坝河站北口", p.poiaddr);
        assertEquals(Arrays.asList(line), p.buslinename);
    }

    @Test
    public void wrongStationNameIsRecordedAsOldAndNewName() throws Exception {
        openStationErrors();
        NaviHarness.clickRow("lstErro", 2, -1);
        // Row 2 is checked by its title label, not by a mode name.
        assertEquals("站点名称错误", NaviHarness.<HFLabelWidget>widget("lblTitle").getText());
        assertFalse(CldModeE91Test.enabled("btnSubmit"));
        CldModeE91Test.type(CldModeE91Test.edit("ListRoad", "edtText2"), "坝河北站");
        assertTrue(CldModeE91Test.enabled("btnSubmit"));
        NaviHarness.click("btnSubmit");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(25, p.type);
        // Old and new names are joined with "|", as in the road and place name reports.
        assertEquals("坝河(公交站)|坝河北站", p.name);
    }

    @Test
    public void otherStationProblemNeedsADescriptionAndIsRecorded() throws Exception {
        openStationErrors();
        NaviHarness.clickRow("lstErro", 4, -1);
        // Row 4 opens CldModeE44, whose form submits through btnRefer rather than btnSubmit.
        assertTrue(NaviHarness.mode() instanceof CldModeE44);
        assertFalse(CldModeE91Test.enabled("btnRefer"));
        CldModeE91Test.type(CldModeE91Test.edit("ListQuestion", "edtEditor_ML"), "站牌被拆除");
        assertTrue(CldModeE91Test.enabled("btnRefer"));
        NaviHarness.click("btnRefer");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(27, p.type);
        assertEquals("坝河(公交站)", p.name);
        assertEquals("站牌被拆除", p.description);
    }
}
