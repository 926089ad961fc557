/*
 * Covers the message screens after sign-in. A fleet's waybill message opens detail mode Y30 with
 * its sender and text. An invite link handed to the map on resume opens Y30 and joins the fleet.
 * label() reads a label in the current mode. titles() joins the title of each row in lstMyNews in
 * brackets, so one assertion checks both content and order.
 */
package com.belbetra.hy.ui.more.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.navi.mode.CldModeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CldModeY30Test {
    /**
     * The cast needs name to be a label widget in the current mode.
     */
    private static String label(String name) {
        return ((HFLabelWidget) widget(name)).getText().toString();
    }

    /** The titles of the message rows 消息 lists, each in brackets. */
    private static String titles() {
        inList("lstMyNews", "lblTitleNews");
        ViewGroup list = (ViewGroup) widget("lstMyNews").getObject();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows that are not HFLayerWidget, or that lack lblTitleNews, add nothing; a list with
            // no such rows gives an empty string.
            HFLabelWidget t = list.getChildAt(i) instanceof HFLayerWidget
                    ? (HFLabelWidget) ((HFLayerWidget) list.getChildAt(i)).findWidgetByName("lblTitleNews") : null;
            if (t != null) {
                sb.append('[').append(t.getText()).append(']');
            }
        }
        return sb.toString();
    }

    @Test
    public void anEnterpriseWaybillMessageOpensItsDetail() throws Exception {
        openHome();
        signIn("13800000001");
        settle();
        click("btnRight");
        // The first row of 消息 is the fleet's waybill message.
        clickRow("lstMyNews", 0, -1);
        assertEquals("Y30", modeName());
        assertEquals("运货单消息", label("lblTitle"));
        assertEquals("Harbour Freight", label("lblContent2"));
        assertEquals("收到运货单T-2001(共2个送货点),在地图主页或者  ”更多-货车服务“ 中点击”运货单“ 入口，查看运货单详情。",
                label("lblContent1"));
        // 企业消息 lists the fleet's messages (the account's plain ones are not its), each once
        click("btnLeft");
        // A single bracketed title means exactly one row with a title: the fleet's waybill
        // message.
        assertEquals("[运货单消息：Harbour Freight]", titles());
    }

    @Test
    public void anEnterpriseLinkJoinsTheFleetOnTheFirstTap() throws Exception {
        CldModeMap map = openHome();
        signIn("13800000001");
        settle();
        // a fleet's invite link with its code (vc), handed to the map as it resumes
        CldNaviCtx.setAppIntentData("navione://?f=je&pn=13800000001&vc=PC7788&en=Pearl&gn=Cold&");
        // Pause and then resume are called through reflection on Activity, so the map handles the
        // intent data as it would on a return to the app; this performResume takes a boolean and a
        // reason string.
        ReflectionHelpers.callInstanceMethod(Activity.class, map, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, map, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "link"));
        // Half a second of idle time lets the resume handling open Y30 before the mode is checked.
        idle(500);
        assertEquals("Y30", modeName());
        click("btnCollection");
        settle();
        // One tap on the join button and a settle are enough for its label to read 已加入.
        assertEquals("已加入", label("lblCollection1"));
    }
}
