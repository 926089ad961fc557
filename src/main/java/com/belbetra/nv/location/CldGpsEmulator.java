/*
 * Replays a recorded location log on a background thread, feeding each parsed record into
 * CldLocator.onFix as if it came from the device, one record per interval. Playback runs only
 * while the static mGpsEmu flag is true, so setGpsEmu(true) must come before start. Times in the
 * log are ignored, and each fix is stamped with the current clock.
 */
package com.belbetra.nv.location;

import com.belbetra.nv.env.CldNvBaseEnv;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * GPS 模拟器：回放应用路径下 GPS_EMU.LOG 中的 NMEA（$GPRMC）语句，按原速度的 speed% 每秒送一个定位
 */
public class CldGpsEmulator {
    private static boolean mGpsEmu = false;
    private int mSpeedPercent = 100;

    public static void setLocatorListener(ILocatorListener listener) {
        CldLocator.setLocatorListener(listener);
    }

    public static void setGpsEmu(boolean emu) {
        mGpsEmu = emu;
    }

    public void setGpsEmuSpeed(int speedPercent) {
        // Clamped to at least 1 so the interval division in start never divides by zero.
        mSpeedPercent = Math.max(1, speedPercent);
    }

    public void start() {
        // The interval is 100000 / percent ms: 100 gives 1000 ms, 200 gives 500 ms and 1 gives 100
        // s.
        replay(CldNvBaseEnv.getAppPath() + "/GPS_EMU.LOG", 100000 / mSpeedPercent, false);
    }

    /** 在后台线程逐行回放；android 为 true 时按 AND_GPS_EMU.LOG 的格式解析 */
    static void replay(final String file, final long intervalMs, final boolean android) {
        new Thread("CldGpsEmulator") {
            @Override
            public void run() {
                BufferedReader r = null;
                try {
                    r = new BufferedReader(new FileReader(file));
                    String line;
                    // The flag is checked before each line, so clearing it stops playback after
                    // the current record's delay.
                    while (mGpsEmu && (line = r.readLine()) != null) {
                        try {
                            if (android ? feedAndroid(line) : feedRmc(line)) {
                                // Only lines that produced a fix cost a delay; all other lines are
                                // skipped at once.
                                Thread.sleep(intervalMs);
                            }
                        } catch (NumberFormatException e) {
                            // 跳过数值无法解析的记录，继续回放下一行
                        }
                    }
                } catch (Exception e) {
                    // Any other failure, such as a missing log file, ends this replay thread.
                    e.printStackTrace();
                } finally {
                    try {
                        if (r != null) {
                            r.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    /** $GPRMC,hhmmss,A,ddmm.mmmm,N,dddmm.mmmm,E,节,航向,... */
    private static boolean feedRmc(String line) {
        String[] f = line.trim().split(",");
        // Needs at least nine fields, a sentence type ending in RMC and status A; anything else
        // gives no fix.
        if (f.length < 9 || !f[0].endsWith("RMC") || !"A".equals(f[2])) {
            return false;
        }
        double lat = dm(f[3]) * ("S".equals(f[4]) ? -1 : 1);
        double lon = dm(f[5]) * ("W".equals(f[6]) ? -1 : 1);
        // Knots are converted to m/s, so 10 kn gives 5.14444 m/s. An empty speed or course field
        // counts as 0.
        float speed = f[7].isEmpty() ? 0 : Float.parseFloat(f[7]) * 0.514444f;
        float course = f[8].isEmpty() ? 0 : Float.parseFloat(f[8]);
        // RMC carries no accuracy or altitude, so a fixed 10 and 0 are sent, with fix type 1 for
        // GPS.
        CldLocator.onFix(1, lat, lon, 10, 0, course, System.currentTimeMillis(), speed);
        return true;
    }

    private static double dm(String v) {
        double d = Double.parseDouble(v);
        // Converts ddmm.mmmm to degrees: 3958.1234 gives 39 + 58.1234/60 = 39.968723.
        int deg = (int) (d / 100);
        return deg + (d - deg * 100) / 60.0;
    }

    /** [onLocationChanged] Lat:..,Lon:..,hasA:..,Alt:..,hasB:..,Bea:..,hasS:..,Speed:..,Acc:..,Time:.. */
    private static boolean feedAndroid(String line) {
        int at = line.indexOf("Lat:");
        if (!line.startsWith("[onLocationChanged]") || at < 0) {
            return false;
        }
        Map<String, String> v = new HashMap<String, String>();
        // Splits from "Lat:" on commas, then splits each item at its first colon, so "Lat:39.9"
        // maps Lat to 39.9. Items without a key are skipped.
        for (String kv : line.substring(at).trim().split(",")) {
            int c = kv.indexOf(':');
            if (c > 0) {
                v.put(kv.substring(0, c), kv.substring(c + 1).trim());
            }
        }
        // Time and the has flags are parsed but not used. If any of the six used keys is missing,
        // parsing throws a NullPointerException, which the per-line catch does not cover, and the
        // replay ends.
        CldLocator.onFix(1, Double.parseDouble(v.get("Lat")), Double.parseDouble(v.get("Lon")),
                (int) Float.parseFloat(v.get("Acc")), Double.parseDouble(v.get("Alt")),
                Float.parseFloat(v.get("Bea")), System.currentTimeMillis(),
                Float.parseFloat(v.get("Speed")));
        return true;
    }
}
