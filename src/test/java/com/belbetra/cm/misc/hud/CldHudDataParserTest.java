/*
 * Robolectric test of how CldHudDataParser handles head-up display frames. Frames are built from
 * HudProtocolData's protocol and packet heads plus a payload, then passed whole to handleHudData.
 * The test expects the connect answer alone to fire the JV status callback and to store the
 * device's type, JV version and name in CldSetting. A heartbeat, a settings answer, a JV upgrade
 * packet and a Wi-Fi packet must leave both untouched.
 */
package com.belbetra.cm.misc.hud;

import static org.junit.Assert.assertEquals;

import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldHudDataParserTest {

    /** A frame as the head-up display sends it: protocol head, packet head, payload. */
    private static byte[] frame(int type, byte[] payload) throws Exception {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        // Both heads are built from the payload length, so an empty heartbeat payload gives a
        // frame of the two heads alone.
        f.write(HudProtocolData.getProtocolHeadData(payload.length, 0));
        f.write(HudProtocolData.getDataPakHeadData(payload.length, (short) type));
        f.write(payload);
        return f.toByteArray();
    }

    private static byte[] deviceInfo(int hudType, String jv, String name) throws Exception {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        // hudType comes first, then the JV version and the name in UTF-8. Arrays.copyOf pads these
        // with zero bytes or cuts them to 8 and 32 bytes.
        p.write(CldSerializer.uintToBytes(hudType));
        p.write(Arrays.copyOf(jv.getBytes("UTF-8"), 8));
        p.write(Arrays.copyOf(name.getBytes("UTF-8"), 32));
        return p.toByteArray();
    }

    @Test
    public void theConnectAnswerKeepsTheDeviceAndOtherFramesLeaveIt() throws Exception {
        NaviHarness.init();
        // A one-element array lets the lambda count calls, because captured locals must be
        // effectively final.
        final int[] answers = { 0 };
        CldHudDataParser.getInstance().setJvStatusCB(() -> answers[0]++);
        byte[] connect = frame(HudProtocol.DataPakType.ERES_CONN, deviceInfo(3, "3828J0R", "C730"));
        CldHudDataParser.getInstance().handleHudData(connect, connect.length);
        assertEquals(1, answers[0]);
        for (byte[] other : new byte[][] { frame(HudProtocol.DataPakType.EHEART_BEAT, new byte[0]),
                frame(HudProtocol.DataPakType.ERES_SET, deviceInfo(9, "0000000", "X")),
                frame(HudProtocol.DataPakType.EREC_JVUP, new byte[8]),
                frame(HudProtocol.DataPakType.EREC_WIFI, new byte[64]) }) {
            CldHudDataParser.getInstance().handleHudData(other, other.length);
        }
        assertEquals(1, answers[0]);
        assertEquals("3828J0R", CldSetting.getString("hud_local_jv_version"));
        assertEquals("C730", CldSetting.getString("hud_dev_name"));
        assertEquals(3, CldSetting.getInt("hud_type", 0));
    }
}
