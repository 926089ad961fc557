package com.belbetra.cm.ui.ucenter.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFLabelWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message centre (M8_S): a system message is read in M84 and the unread count falls; one deleted stays deleted; another account's are not listed. */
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

    /** A system message deleted with a long press (确定删除此条消息?) is not listed again when 消息 reopens. */
    @Test
    public void aDeletedSystemMessageStaysDeleted() throws Exception {
        openHome();
        signIn("13800000001");
        click("btnRight");
        click("btnAccount");
        View row = (View) inRow("lstMyNews", 1, -1, "lblTitleNews").getObject().getParent();
        ExpandableListView list = (ExpandableListView) row.getParent();
        int at = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, at, list.getItemIdAtPosition(at));
        confirm();
        settle();
        click("btnLeft");
        click("btnRight");
        click("btnAccount");
        assertEquals(1, list().getExpandableListAdapter().getGroupCount());
        assertEquals("Your report", row("lblTitleNews"));
    }

    /** After driver01 (Your report is driver01's), driver02 signed in on the same device lists only the device's message. */
    @Test
    public void anotherAccountSeesNotTheFirstOnesMessages() throws Exception {
        openHome();
        signIn("13800000001");
        click("btnLeft");
        signIn("13800000002");
        click("btnRight");
        click("btnAccount");
        assertEquals(1, list().getExpandableListAdapter().getGroupCount());
        assertEquals("Map update", row("lblTitleNews"));
    }

    private static ExpandableListView list() {
        return (ExpandableListView) widget("lstMyNews").getObject();
    }
}
