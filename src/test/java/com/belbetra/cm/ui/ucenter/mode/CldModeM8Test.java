package com.belbetra.cm.ui.ucenter.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;

import cnv.hf.widgets.HFLabelWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message centre (M8_S): a system message is read in M84 and the unread count falls. */
@RunWith(RobolectricTestRunner.class)
public class CldModeM8Test {
    private static int unread() {
        return Integer.parseInt(((HFLabelWidget) widget("lblUpdate")).getText().toString());
    }

    private static String row(String name) {
        return ((HFLabelWidget) inList("lstMyNews", name)).getText().toString();
    }

    @Test
    public void readingASystemMessageLowersTheUnreadCount() throws Exception {
        openHome();
        signIn("13800000001");
        settle();
        int before = unread();
        click("btnRight");
        assertEquals("M8", modeName());
        click("btnAccount");
        assertEquals("Your report", row("lblTitleNews"));
        clickRow("lstMyNews", 1, -1);
        assertEquals("M84", modeName());
        assertEquals("Map update", ((HFLabelWidget) widget("lblTitle")).getText().toString());
        click("btnLeft");
        click("btnLeft");
        assertEquals(before - 1, unread());
    }
}
