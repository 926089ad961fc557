/*
 * Robolectric test that screen-off and screen-on broadcasts switch voice playback according to the
 * voice-tip setting. Each broadcast goes through screen, which sends it to the application and
 * then idles the harness, so the receiver has run before the check.
 */
package com.belbetra.cm.broadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belbetra.cm.util.more.VoiceTipPreUtil;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.setting.CldNvSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenChangeReceiverTest {

    @Test
    public void screenOffMutesUnlessVoiceTipsAreOnAndScreenOnRestores() throws Exception {
        NaviHarness.openHome();
        VoiceTipPreUtil.setVoiceTip(false);
        // With voice tips off, turning the screen off mutes the voice, and turning it on restores
        // it.
        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(CldNvSetting.isPlayVoice());
        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(CldNvSetting.isPlayVoice());
        VoiceTipPreUtil.setVoiceTip(true);
        // With voice tips on, screen-off leaves voice playback on.
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(CldNvSetting.isPlayVoice());
    }

    private static void screen(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        NaviHarness.idle();
    }
}
