package com.belbetra.nv.location;

import com.belbetra.nv.env.CldNvBaseEnv;

/**
 * GPS 模拟器：回放应用路径下 AND_GPS_EMU.LOG 中记录的 Android 定位，每秒一个
 */
public class CldAndGpsEmulator {

    public static void start() {
        CldGpsEmulator.replay(CldNvBaseEnv.getAppPath() + "/AND_GPS_EMU.LOG", 1000, true);
    }
}
