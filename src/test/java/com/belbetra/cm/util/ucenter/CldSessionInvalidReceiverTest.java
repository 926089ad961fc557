/*
 * Sends the session-invalid broadcast (errCode 501) for a signed-in user and checks that only the
 * current session's string signs out. A different session string leaves the user signed in. The
 * matching one signs out with a forced-offline toast and removes the kuid push topic subscribed at
 * sign-in.
 */
package com.belbetra.cm.util.ucenter;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belbetra.ols.module.account.CldKAccountAPI;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldSessionInvalidReceiverTest {
    private static void sessionInvalid(String session) {
        // An explicit intent to the receiver; idle() then runs its work before anything is
        // checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(),
                CldSessionInvalidReceiver.class).putExtra("errCode", 501).putExtra("session", session));
        idle();
    }

    /** The push topics of signed-in users (kuid=...) the device is subscribed to. */
    private static List<String> userTopics() {
        List<String> topics = new ArrayList<String>();
        for (String t : MiPushClient.getAllTopic(RuntimeEnvironment.getApplication())) {
            if (t.contains("kuid=")) {
                // Keeps the topic from "kuid=" onward, dropping any prefix, so it compares with
                // "kuid=" plus the id.
                topics.add(t.substring(t.indexOf("kuid=")));
            }
        }
        return topics;
    }

    @Test
    public void theCurrentSessionsEndSignsOutAndAnOlderOneIsIgnored() throws Exception {
        openHome();
        signIn("13912340010");
        assertEquals(Arrays.asList("kuid=" + CldKAccountAPI.getInstance().getKuid()), userTopics());
        String session = CldKAccountAPI.getInstance().getSession();
        // Prefixing "0" gives a string that differs from the current session.
        sessionInvalid("0" + session);
        assertTrue(CldKAccountUtil.getInstance().isLogined());
        sessionInvalid(session);
        assertEquals("您的帐号已在其它终端上登录，您被迫下线。继续操作请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(CldKAccountUtil.getInstance().isLogined());
        // Signing out unsubscribes, so no kuid topic remains.
        assertEquals(0, userTopics().size());
    }
}
