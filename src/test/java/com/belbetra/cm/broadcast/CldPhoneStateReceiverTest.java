/*
 * Robolectric tests that call states switch the navigation voice, and that the manifest routes
 * system broadcasts to the app's receivers. The first test drives the shadow TelephonyManager
 * through ringing and then idle. It reads CldPhoneStateReceiver's static phoneState and
 * CldNvSetting.isPlayVoice after each step. The second asks the package manager which receivers in
 * this package match each intent.
 */
package com.belbetra.cm.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.setting.CldNvSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CldPhoneStateReceiverTest {

    @Test
    public void callsMuteTheVoiceUntilThePhoneIsIdleAgain() throws Exception {
        NaviHarness.openHome();
        // the device's telephony, of this process (an earlier test's process had its own)
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        // No idle step comes between the state change and these checks: the receiver's record and
        // the muted voice must already be in place.
        assertEquals(TelephonyManager.CALL_STATE_RINGING, CldPhoneStateReceiver.phoneState);
        assertFalse(CldNvSetting.isPlayVoice());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Going back to idle turns voice playback on again.
        assertTrue(CldNvSetting.isPlayVoice());
    }

    @Test
    public void systemBroadcastsReachTheDeclaredReceivers() {
        assertTrue(hasReceiver(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED), CldPhoneStateReceiver.class));
        assertTrue(hasReceiver(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), CldPhoneStateReceiver.class));
        assertTrue(hasReceiver(new Intent("android.net.conn.CONNECTIVITY_CHANGE"), CldNetChangeReceiver.class));
        assertTrue(hasReceiver(new Intent("com.belbetra.cm.wifiap"), CldWifiApOpReceiver.class));
    }

    private static boolean hasReceiver(Intent intent, Class<?> receiver) {
        // setPackage limits the query to this app. A receiver counts only when its class name
        // matches exactly.
        return !RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(intent.setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0)
                .stream().filter(r -> r.activityInfo.name.equals(receiver.getName())).findAny().isEmpty();
    }
}
