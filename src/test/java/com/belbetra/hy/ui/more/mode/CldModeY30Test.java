package com.belbetra.hy.ui.more.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;

import cnv.hf.widgets.HFLabelWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldModeY30Test {
    private static String label(String name) {
        return ((HFLabelWidget) widget(name)).getText().toString();
    }

    @Test
    public void anEnterpriseWaybillMessageOpensItsDetail() throws Exception {
        openHome();
        signIn("13800000001");
        settle();
        click("btnRight");
        clickRow("lstMyNews", 1, -1);
        assertEquals("Y30", modeName());
        assertEquals("运货单消息", label("lblTitle"));
        assertEquals("Harbour Freight", label("lblContent2"));
        assertEquals("收到运货单T-2001(共2个送货点),在地图主页或者  ”更多-货车服务“ 中点击”运货单“ 入口，查看运货单详情。",
                label("lblContent1"));
    }
}
