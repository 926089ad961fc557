/*
 * Exercises the feedback helpers under Robolectric. It covers report types mapped to parent
 * groups, telephone and form-field checks with the toast each refusal shows, emoji detection and
 * removal, the offline guard on opening app feedback, and the manager's road selection next to
 * reading photos into byte arrays. Where a toast is checked, the home screen is opened through
 * NaviHarness first, and idle() runs before the latest toast is read.
 */
package com.belbetra.cm.util.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belbetra.hy.frame.NaviHarness;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldFeedbackUtilsTest {

    /**
     * Builds a real EditText on the Robolectric application context, so the validators read the
     * text from a form field.
     */
    private static EditText edit(String text) {
        EditText e = new EditText(RuntimeEnvironment.getApplication());
        e.setText(text);
        return e;
    }

    /**
     * Returns n copies of c, used to land exactly on a length limit; repeat('名', 256) is 256
     * characters.
     */
    private static String repeat(char c, int n) {
        char[] a = new char[n];
        Arrays.fill(a, c);
        return new String(a);
    }

    @Test
    public void eachReportTypeGoesToItsGroup() {
        // Pairs of {report type, expected parent group}; -1 marks a type in no group, here 6 and
        // 53. The table also probes both ends of shared ranges, such as 45 and 52 both giving 11.
        int[][] typeToParent = { { 1, 1 }, { 5, 1 }, { 6, -1 }, { 10, 2 }, { 14, 3 }, { 18, 10 }, { 22, 4 },
                { 27, 5 }, { 31, 6 }, { 34, 7 }, { 38, 8 }, { 44, 9 }, { 45, 11 }, { 52, 11 }, { 53, -1 } };
        for (int[] t : typeToParent) {
            assertEquals("type " + t[0], t[1], CldFeedbackUtils.checkParentType_FeedBack(t[0]));
        }
    }

    @Test
    public void telephoneNumbersFollowTheMobileLandlineAndDigitRules() {
        assertTrue(CldFeedbackUtils.checkIsTelNum("13800138000"));
        assertTrue(CldFeedbackUtils.checkIsTelNum("010-62345678"));
        // Fifteen plain digits is the longest string accepted; sixteen, on the next line, is
        // refused.
        assertTrue(CldFeedbackUtils.checkIsTelNum("123456789012345"));
        assertFalse(CldFeedbackUtils.checkIsTelNum("1234567890123456"));
        // A two-digit area code before the dash is refused, while the three-digit 010- form above
        // passes.
        assertFalse(CldFeedbackUtils.checkIsTelNum("12-345678"));
        assertFalse(CldFeedbackUtils.checkIsTelNum("12345"));
        // Empty input is refused here, unlike the Tel field check below, which accepts an empty
        // field.
        assertFalse(CldFeedbackUtils.checkIsTelNum(""));
    }

    @Test
    public void formChecksRefuseEmptyAndTooLongFieldsWithTheirMessages() throws Exception {
        NaviHarness.openHome();
        assertFalse(CldFeedbackUtils.checkValid_Feedback_Name(edit(""), true));
        NaviHarness.idle();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        // Limits are inclusive: 256 CJK characters pass and 257 fail. The limit is therefore not a
        // UTF-8 byte count, which for 256 such characters would be 768.
        assertTrue(CldFeedbackUtils.checkValid_Feedback_Name(edit(repeat('名', 256)), true));
        assertFalse(CldFeedbackUtils.checkValid_Feedback_Name(edit(repeat('名', 257)), true));
        NaviHarness.idle();
        assertEquals("名称过长", ShadowToast.getTextOfLatestToast());
        // The address limit sits higher than the name's; 513 characters fail.
        assertFalse(CldFeedbackUtils.checkValid_Feedback_Addr(edit(repeat('址', 513)), true));
        assertTrue(CldFeedbackUtils.checkValid_Feedback_LinkInfo(edit(repeat('1', 64)), true));
        assertFalse(CldFeedbackUtils.checkValid_Feedback_LinkInfo(edit(repeat('1', 65)), true));
        assertTrue(CldFeedbackUtils.checkValid_Feedback_Tel(edit(""), true));
        // A four-digit number fails the format check and shows the format message.
        assertFalse(CldFeedbackUtils.checkValid_Feedback_Tel(edit("5678"), true));
        NaviHarness.idle();
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
        // The emoji is written as a UTF-16 surrogate pair; removeEmoji drops both halves, leaving
        // "ab".
        assertTrue(CldFeedbackUtils.hasEmojiCharacter("a\uD83D\uDE00b"));
        // CJK text and a plain space do not count as emoji.
        assertFalse(CldFeedbackUtils.hasEmojiCharacter("东坝 路"));
        assertEquals("ab", CldFeedbackUtils.removeEmoji("a\uD83D\uDE00b"));
    }

    @Test
    public void offlineReportOpensNothing() throws Exception {
        NaviHarness.openHome();
        // With both network flags false, opening app feedback must leave the mode at "A" and show
        // the no-network toast.
        NaviHarness.network(false, false);
        CldFeedbackUtils.createFeedback_AppFeedback();
        NaviHarness.idle();
        assertEquals("A", NaviHarness.modeName());
        assertEquals("网络不给力，请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenRoadsGiveTheirIdsAndPhotosTheirBytes() throws Exception {
        CldFeedbackMgr mgr = CldFeedbackMgr.getInstance();
        List<List<String>> ids = Arrays.asList(Arrays.asList("11", "12"), Arrays.asList("21"), Arrays.asList("31"));
        mgr.setFeedBack_RoadIds(ids);
        // Selections are indexes into the id lists, taken in the order given, and index 7 has no
        // list. So [2, 7, 0] flattens list 2 then list 0 into 31, 11, 12.
        mgr.setFeedBack_SelectRoad(Arrays.asList(2, 7, 0), CldFeedbackMgr.FeedBack_SelectRoadType_EYE);
        assertEquals(Arrays.asList("31", "11", "12"), mgr.getFeedBack_SelectRoadid(CldFeedbackMgr.FeedBack_SelectRoadType_EYE));
        // Selections are kept per type, so VOICE, never set, gives an empty list rather than null.
        assertEquals(Collections.emptyList(), mgr.getFeedBack_SelectRoadid(CldFeedbackMgr.FeedBack_SelectRoadType_VOICE));
        File pic = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(pic);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        // Each path is read to bytes in order; a missing file leaves a null slot instead of
        // failing the array. An empty path list gives null for the whole result.
        byte[][] data = CldFeedbackImageUtils.image2ByteArrays(Arrays.asList(pic.getPath(), pic.getPath() + ".gone"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, data[0]);
        assertNull(data[1]);
        assertNull(CldFeedbackImageUtils.image2ByteArrays(Collections.<String>emptyList()));
    }
}
