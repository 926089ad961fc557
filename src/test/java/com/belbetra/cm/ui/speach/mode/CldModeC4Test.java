/*
 * Feeds recognition results to the speech recognizer used in tests and checks the voice flows. C4
 * from home searches what was said, and so does C41 from the nearby search. Empty results, and no
 * speech at all, prompt the user to speak again. With the network off, 语音 stays on home with a
 * toast. listening() sets up a signed-in, located, online home screen and presses the given
 * button.
 */
package com.belbetra.cm.ui.speach.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Voice commands (C4 from home, C41 in the nearby search) through the speech stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CldModeC4Test {
    /** What the speech service returns for words said, one slot per word. */
    static String said(String... words) {
        // Builds the service's result JSON, one ws slot per word. said("加油", "站") gives
        // {"sn":1,"ls":true,"ws":[{"cw":[{"w":"加油"}]},{"cw":[{"w":"站"}]}]}, and said() gives an
        // empty ws list.
        StringBuilder ws = new StringBuilder();
        for (String w : words) {
            ws.append(ws.length() == 0 ? "" : ",").append("{\"cw\":[{\"w\":\"").append(w).append("\"}]}");
        }
        return "{\"sn\":1,\"ls\":true,\"ws\":[" + ws + "]}";
    }

    private static void listening(String button) throws Exception {
        openHome();
        signed();
        located(22.5300, 114.0570);
        network(true, false);
        click(button);
        idle(500);
    }

    @Test
    public void spokenPlaceIsSearchedFromHome() throws Exception {
        listening("btnVoice");
        assertEquals("C4", modeName());
        assertTrue(shown(), shown().contains("[请说话]"));
        // The two slots together form the keyword 加油站; the search then passes S1 and ends on
        // result list B1.
        SpeechRecognizer.getRecognizer().feed(said("加油", "站"));
        leave("C4");
        leave("S1");
        assertEquals("B1", modeName());
        assertTrue(shown(), shown().contains("[1.福田加油站][详情][785米   福田区深南大道3001号]"));
    }

    @Test
    public void unclearOrNoSpeechIsAskedAgainAndOfflineNothingListens() throws Exception {
        listening("btnVoice");
        // An empty ws list is unclear speech, answered by the 没听清 prompt.
        SpeechRecognizer.getRecognizer().feed(said());
        idle();
        assertTrue(shown(), shown().contains("[没听清，请再说一遍][请在安静的环境下靠近话筒说话]"));
        click("btnSpeak");
        idle(500);
        assertTrue(shown(), shown().contains("[请说话"));
        // Pressing the mic again while listening ends it with no words, shown as 您好像没有说话; five
        // seconds later the idle prompt returns.
        click("btnSpeak");
        assertTrue(shown(), shown().contains("[您好像没有说话][点击话筒说话]"));
        idle(5000);
        assertTrue(shown(), shown().contains("[点击话筒，说出您要去的地方]"));
        click("btnRight");
        // Offline, 语音 leaves the app on home mode A with the network toast.
        network(false, false);
        click("btnVoice");
        assertEquals("A", modeName());
        assertEquals("网络不给力，请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spokenPlaceIsSearchedNearbyFromTheVoiceDialog() throws Exception {
        listening("btnNear");
        click("btnSearch");
        click("btnVoice");
        assertEquals("C41", modeName());
        idle(500);
        SpeechRecognizer.getRecognizer().feed(said("加油站"));
        leave("C41");
        leave("S1");
        assertEquals("B1", modeName()); // no range sent: Guangzhou's station comes second
        assertTrue(shown(), shown().contains("[1.Lianhua Filling Station][详情][2.6公里   Hongli Road15]"));
    }
}
