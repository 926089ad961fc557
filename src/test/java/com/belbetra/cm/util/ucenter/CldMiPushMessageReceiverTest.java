/*
 * Feeds push messages to CldMiPushMessageReceiver and checks the result on screen. A broadcast
 * message raises the unread label and appears in the news list. A tapped notification opens its
 * detail in M84, whether the app is in front or behind another task. push builds the JSON body the
 * receiver reads, and followAct with followActVal choose what a tap does; 2 with "msgdetail" opens
 * the detail here.
 */
package com.belbetra.cm.util.ucenter;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages as the Xiaomi push SDK hands them to the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class CldMiPushMessageReceiverTest {
    private static MiPushMessage push(String id, String title, int followAct, String value) {
        // The description is the title plus " today."; title and value are pasted in unescaped, so
        // they must not contain quotes.
        String json = "{\"messageId\":\"" + id + "\",\"title\":\"" + title + "\",\"description\":\"" + title
                + " today.\",\"followAct\":" + followAct + ",\"followActVal\":\"" + value + "\",\"downloadtime\":1735700000}";
        return new MiPushMessage(id, json, 7);
    }

    private static int unread() {
        // Parses the home label's text as a number; this throws if the label is empty or not
        // numeric.
        return Integer.parseInt(((HFLabelWidget) widget("lblUpdate")).getText().toString());
    }

    @Test
    public void aPushedMessageRaisesTheUnreadCountAndIsListed() throws Exception {
        openHome();
        signIn("13912340061");
        settle();
        // Read first because the account may already have unread messages; only the rise by one is
        // checked.
        int before = unread();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(),
                CldMiPushMessageReceiver.class).putExtra("mipush_message", push("m-901", "Bridge closed", 0, "")));
        idle();
        assertEquals(before + 1, unread());
        // Goes through the account screens to the news list, whose first row's title is checked.
        click("btnRight");
        click("btnAccount");
        assertEquals("Bridge closed", ((HFLabelWidget) inList("lstMyNews", "lblTitleNews")).getText().toString());
    }

    @Test
    public void aNotificationTappedWhileTheAppIsShownOpensItsMessage() throws Exception {
        openHome();
        new CldMiPushMessageReceiver().onNotificationMessageClicked(RuntimeEnvironment.getApplication(),
                push("m-903", "Weigh station open", 2, "msgdetail"));
        idle();
        assertEquals("M84", modeName());
        assertEquals("Weigh station open", ((HFLabelWidget) widget("lblTitle")).getText().toString());
    }

    @Test
    public void aNotificationTappedInTheBackgroundOpensItsMessage() throws Exception {
        openHome();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.launcher", "Home");
        // A launcher task on top makes the app look backgrounded, so the tap starts
        // NaviOneActivity instead of opening the detail.
        shadowOf(am).setTasks(Collections.singletonList(other));
        new CldMiPushMessageReceiver().onNotificationMessageClicked(RuntimeEnvironment.getApplication(),
                push("m-902", "Toll change", 2, "msgdetail"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NaviOneActivity.class.getName(), started.getComponent().getClassName());
        // Tasks are cleared again so the app counts as in front from here on.
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        // NaviOneActivity hands the message on and the map, resumed, opens it (the start itself runs elsewhere).
        CldKMessageUtil.getInstance().setNotifiClickMessage((CldKMessageEnity) started.getParcelableExtra("PushMsgEnity"));
        openHome();
        idle(2000);
        assertEquals("M84", modeName());
        assertEquals("Toll change", ((HFLabelWidget) widget("lblTitle")).getText().toString());
        // Back from the detail goes to the message list M8, which shows the message.
        click("btnLeft");
        settle();
        assertEquals("M8", modeName());
        assertTrue(shown(), shown().contains("[Toll change]"));
    }
}
