package com.belbetra.cm.broadcast;

import android.content.Intent;

import com.belbetra.cm.util.favorites.CldFavoritesUtilTest;
import com.belbetra.hy.frame.NaviHarness;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.wifiap.WifiApOp;

import hmi.packages.HPDefine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A hotlink request with a navigation device connected to the phone's hotspot. The connection
 * stays for the life of the process, so this runs in a JVM of its own (CldWifiApOpReceiverTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CldWifiApOpRun {

    @Test
    public void hotlinkRequest() throws Exception {
        NaviHarness.openHome();
        // two favourites saved as the map and search cards save them: the newer is sent
        CldFavoritesUtilTest.save("东门仓库", 419364918);
        CldFavoritesUtilTest.save("深圳北站", 419370000);
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = 419370000L;
        point.y = 143908009L;
        WifiApOp.connect();
        Socket device = new Socket("127.0.0.1", 9516);
        for (int i = 0; i < 50 && !WifiApOp.isConnected(); i++) {
            Thread.sleep(20);
        }

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.belbetra.cm.wifiap"));
        NaviHarness.idle();

        NaviHarness.say("device got " + new BufferedReader(
                new InputStreamReader(device.getInputStream(), "UTF-8")).readLine());
        NaviHarness.say("kcode " + CldNvBaseEnv.getHpSysEnv().getCommonAPI().worldToKCode(point));
        // home shown again with the device connected: the first connection ever seen shows its guide
        NaviHarness.openHome();
        NaviHarness.say("mode " + NaviHarness.modeName());
        System.exit(0);
    }
}
