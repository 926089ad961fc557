/*
 * Runs CldWifiApOpRun in a JVM of its own and checks its printed lines in order: the JSON line the
 * device received, the K-code worked out for the newer favourite's point, the mode shown on home,
 * and the exit status.
 */
package com.belbetra.cm.broadcast;

import static org.junit.Assert.assertEquals;

import com.belbetra.hy.frame.NaviHarness;

import org.json.JSONObject;
import org.junit.Test;

public class CldWifiApOpReceiverTest {

    @Test
    public void hotlinkRequestSendsTheNewestFavouriteToTheDeviceAndHomeThenShowsItsGuide() throws Exception {
        String[] out = NaviHarness.runAlone(CldWifiApOpRun.class).split("\n");
        JSONObject sent = new JSONObject(out[0].substring("device got ".length()));
        assertEquals("深圳北站", sent.getString("name"));
        // The sent kcode must equal the one computed in that run for the same point.
        assertEquals(out[1].substring("kcode ".length()), sent.getString("kcode"));
        assertEquals(1, sent.getInt("selType"));
        assertEquals("mode F93", out[2]);
        assertEquals("exit 0", out[3]);
    }
}
