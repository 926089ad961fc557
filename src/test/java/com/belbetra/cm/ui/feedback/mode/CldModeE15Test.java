/*
 * Checks the speed-camera error path of the end-of-navigation feedback. A route is planned, the
 * guidance road list is saved, and the feedback opener is called directly with that list's name,
 * beans and ids. The test then goes through E2, E15 and E42, and checks that the record carries
 * the id of the road row that was chosen.
 */
package com.belbetra.cm.ui.feedback.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.route.CldRouteTest;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeE15Test {

    @Test
    public void speedCameraErrorIsRecordedForTheChosenRoads() throws Exception {
        NaviHarness.openHome();
        // plan must return 0 for the route between the two positions, or there are no roads to
        // report on.
        assertEquals(0, CldRouteTest.plan(CldRouteTest.pos("东坝", 116.49, 39.97), CldRouteTest.pos("南苑", 116.29, 39.85)));
        // what the guidance observer keeps when a navigation starts, then the 不满意 of its end
        // screen R12 (navigation area, no layout yet)
        CldUiGuideUtil.saveRDBeanList();
        CldFeedbackUtils.createFeedback_CarNaviOver(CldUiGuideUtil.getRDBeanName(), CldUiGuideUtil.getRDBeanList(),
                CldUiGuideUtil.getRDBeanIds());
        // idle lets the mode opened by createFeedback_CarNaviOver come up before its name is read.
        NaviHarness.idle();
        assertEquals("E2", NaviHarness.modeName());
        NaviHarness.clickRow("lstErro", 2, -1);
        assertEquals("电子眼错误", NaviHarness.<HFLabelWidget>widget("lblTitle").getText());
        NaviHarness.clickRow("ListError", 0, -1);
        assertEquals("E15", NaviHarness.modeName());
        // Row 1 of lstErro is the second road. The last assertion ties it to index 1 of
        // getRDBeanIds().
        NaviHarness.clickRow("lstErro", 1, -1);
        NaviHarness.click("btnConfirm");
        assertEquals("E42", NaviHarness.modeName());
        // Once a road is confirmed, refer is enabled without any typed text.
        assertTrue(CldModeE91Test.enabled("btnRefer"));
        assertEquals("已选择有错误的路段", NaviHarness.<HFLabelWidget>inShownList("ListError", "lblChoose").getText());
        NaviHarness.click("btnRefer");
        CldKFeedBackAPI.CldFeedBackParam p = CldModeE91Test.lastRecord();
        assertEquals(41, p.type);
        assertEquals("导航路径中电子眼提醒存在错误", p.description);
        assertEquals(CldUiGuideUtil.getRDBeanIds().get(1), p.roadid);
    }
}
