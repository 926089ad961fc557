/*
 * Checks parsing of '#'-separated TMS messages. The leading code picks the command type (1001 new
 * task, 1002 fence update, 1010 kick-out), and the later fields fill its members. A message that
 * is too short, has an unknown code or has no '#' yields null.
 */
package com.belbetra.cm.util.hy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belbetra.cm.util.hy.util.CldDeliTmsMessageUtil.CldTmsElectFenceUpdateComd;
import com.belbetra.cm.util.hy.util.CldDeliTmsMessageUtil.CldTmsKickOutComd;
import com.belbetra.cm.util.hy.util.CldDeliTmsMessageUtil.CldTmsNewTaskComd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldDeliTmsMessageUtilTest {
    @Test
    public void newTaskFenceAndKickOutMessagesAreRead() {
        CldTmsNewTaskComd task = (CldTmsNewTaskComd) CldDeliTmsMessageUtil
                .parseTmsMessage("1001#T-2001#2#Harbour Freight#New task#B-12345#C100").data;
        assertEquals("T-2001", task.taskId);
        assertEquals(2, task.storeCount);
        assertEquals("C100", task.corpId);
        // Six fields are enough for a new task; the missing seventh leaves corpId as an empty
        // string. A non-numeric store count "x" becomes -1 rather than an error.
        assertEquals("", ((CldTmsNewTaskComd) CldDeliTmsMessageUtil.parseTmsMessage("1001#T-1#x#c#t#v").data).corpId);
        assertEquals(-1, ((CldTmsNewTaskComd) CldDeliTmsMessageUtil.parseTmsMessage("1001#T-1#x#c#t#v").data).storeCount);
        CldTmsElectFenceUpdateComd fence = (CldTmsElectFenceUpdateComd) CldDeliTmsMessageUtil
                .parseTmsMessage("1002#Harbour Freight#Fence F1#C100").data;
        assertEquals("C100", fence.corpId);
        CldTmsKickOutComd out = (CldTmsKickOutComd) CldDeliTmsMessageUtil
                .parseTmsMessage("1010#1735689600#C100#G1#Harbour Freight#Team A").data;
        // The second field is read as a long UTC value.
        assertEquals(1735689600L, out.kickOutUtc);
        assertEquals("Team A", out.groupName);
    }

    @Test
    public void shortOrUnknownMessagesAreDropped() {
        // Three fields are too few for a new task, so the whole result is null, not a partly
        // filled command.
        assertNull(CldDeliTmsMessageUtil.parseTmsMessage("1001#T-2001#2"));
        assertNull(CldDeliTmsMessageUtil.parseTmsMessage("9999#a#b#c"));
        assertNull(CldDeliTmsMessageUtil.parseTmsMessage("no separator"));
    }
}
