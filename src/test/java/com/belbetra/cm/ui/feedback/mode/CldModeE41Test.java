/*
 * Checks the three place error reports reached from a searched place's card: a wrong name in E41,
 * a moved place in E42 and a closed place in E43. openPlaceErrors goes from home through the
 * search results S1, taps the top card, waits out B4 and opens the error menu E4 from P1. await
 * polls the mode name so that online answers can land before the next step. Each test fills its
 * form, checks when refer becomes enabled and reads the newest record. Two of the tests also count
 * the records before and after.
 */
package com.belbetra.cm.ui.feedback.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeE41Test {

    /** Home (by the place, in Beijing), search a place, its card, 报错: the place error menu E4. */
    static void openPlaceErrors(String place) throws Exception {
        NaviHarness.searchHome(39.9350, 116.4510);
        NaviHarness.click("edtSearch");
        NaviHarness.type("edtSearch", place);
        NaviHarness.click("btnSearch");
        // The results come from an online answer, so the test waits for S1 to be left before it
        // looks up the card view in the activity.
        await("S1");
        Activity map = (Activity) HFModesManager.getCurrentContext();
        NaviHarness.tap(map.findViewById(R.id.poi_top_relay));
        await("B4");
        assertEquals("P1", NaviHarness.modeName());
        NaviHarness.click("btnAnError");
        assertEquals("E4", NaviHarness.modeName());
    }

    /** Waits while the online answer that leaves the mode is on its way. */
    static void await(String leaving) throws Exception {
        for (int i = 0; i < 30 && leaving.equals(NaviHarness.modeName()); i++) {
            Thread.sleep(100);
            NaviHarness.idle(200);
        }
    }

    @Test
    public void wrongNameOfASearchedPlaceIsRecordedWithTheNewNameAndContact() throws Exception {
        openPlaceErrors("北城医院");
        NaviHarness.clickRow("ListError", 0, -1);
        assertEquals("E41", NaviHarness.modeName());
        EditText name = CldModeE91Test.edit("ListInformation", "edtText");
        String shownName = name.getText().toString();
        // Clearing the shown name and idling shows that an empty name keeps refer disabled.
        name.setText("");
        NaviHarness.idle();
        assertFalse(CldModeE91Test.enabled("btnRefer"));
        CldModeE91Test.type(name, "北城人民医院");
        CldModeE91Test.type(CldModeE91Test.edit("ListInformation", "edtNumber"), "13900001111");
        // A name and a contact are still not enough, because refer waits for a point to be set on
        // B5.
        assertFalse(CldModeE91Test.enabled("btnRefer"));
        NaviHarness.tap(NaviHarness.inShownList("ListInformation", "btnMap").getObject());
        assertEquals("B5", NaviHarness.modeName());
        NaviHarness.click("btnSetpoint");
        assertEquals("E41", NaviHarness.modeName());
        assertTrue(CldModeE91Test.enabled("btnRefer"));
        // Counting records before and after proves that refer adds exactly one record, so
        // lastRecord returns this report.
        int before = CldKFeedBackAPI.getInstance().getRecords().size();
        NaviHarness.click("btnRefer");
        assertEquals(before + 1, CldKFeedBackAPI.getInstance().getRecords().size());
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(19, p.type);
        // The name field joins the first shown name and the new name with "|", as the road name
        // report does.
        assertEquals(shownName + "|北城人民医院", p.name);
        assertEquals("13900001111", p.linkinfo);
        // confirmed without a drag: the place B5 showed, its district and name
        assertEquals("北京市朝阳区北城医院", p.poiaddr);
        assertEquals("P1", NaviHarness.modeName());
    }

    @Test
    public void closedPlaceIsRecordedWithTheChosenState() throws Exception {
        openPlaceErrors("北城医院");
        NaviHarness.clickRow("ListError", 2, -1);
        assertEquals("E43", NaviHarness.modeName());
        assertFalse(CldModeE91Test.enabled("btnRefer"));
        NaviHarness.tap(NaviHarness.inShownList("ListInexistence", "btnClose2").getObject());
        // Both close buttons are tapped, btnClose2 first, and the record still holds a single
        // selected item, so the two taps do not add up to two.
        NaviHarness.tap(NaviHarness.inShownList("ListInexistence", "btnClose1").getObject());
        assertTrue(CldModeE91Test.enabled("btnRefer"));
        int before = CldKFeedBackAPI.getInstance().getRecords().size();
        NaviHarness.click("btnRefer");
        assertEquals(before + 1, CldKFeedBackAPI.getInstance().getRecords().size());
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(21, p.type);
        assertEquals(Arrays.asList("关闭了"), p.userSelectItem);
        // With no description typed, the record carries an empty string rather than null.
        assertEquals("", p.description);
    }

    @Test
    public void movedPlaceIsRecordedWithThePickedPosition() throws Exception {
        openPlaceErrors("北城医院");
        NaviHarness.clickRow("ListError", 1, -1);
        assertEquals("E42", NaviHarness.modeName());
        NaviHarness.clickRow("ListError", 0, -1);
        assertEquals("B5", NaviHarness.modeName());
        NaviHarness.click("btnSetpoint");
        // A picked point alone leaves refer disabled. Clearing the address and typing a new one is
        // what enables it.
        assertFalse(CldModeE91Test.enabled("btnRefer"));
        EditText addr = CldModeE91Test.edit("ListError", "edtText");
        addr.setText("");
        CldModeE91Test.type(addr, "搬到建设路东口");
        assertTrue(CldModeE91Test.enabled("btnRefer"));
        assertEquals("已选择新的位置", NaviHarness.<cnv.hf.widgets.HFLabelWidget>inShownList("ListError", "lblChoose").getText());
        NaviHarness.click("btnRefer");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(20, p.type);
        assertEquals("搬到建设路东口", p.poiaddr);
        // confirmed without moving the map: the picked position is the map's centre, the place itself
        assertEquals(p.initialpoint.getX(), p.errorpoint.getX());
        assertEquals(p.initialpoint.getY(), p.errorpoint.getY());
    }
}
