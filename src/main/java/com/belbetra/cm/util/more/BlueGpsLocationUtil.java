/*
 * Switches position fixes between the built-in location manager and an external Bluetooth GPS
 * device, based on that device's link status. Enabling the Bluetooth source starts a timer that
 * polls the device every two seconds. When the polled status disagrees with the current source,
 * the timer thread posts a message to a handler. The handler then stops or restarts the built-in
 * manager, which records the new source in locationway. All state is static and shared by every
 * caller.
 */
package com.belbetra.cm.util.more;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙GPS连通状态检测
 * 
 */
public class BlueGpsLocationUtil {
    static GpsListener gpsListener = new GpsListener();
    static Context ctx = CldNaviCtx.getAppContext();
    static CldPioneerBlueGPS cldBlueGps = CldPioneerBlueGPS.getInstance();
    static Timer GetBlueGpsLinkTimer = null;
    static CldLocationManager locMgr = CldLocationManager.getInstance();
    static long beginCheckTime = 0;
    final static int USE_CLD_LOCATION = 1;
    final static int USE_BLUE_GPS_LOCATION = 2;
    /**
     * Changed only by the two enable and disable methods for the built-in manager; the timer task
     * reads it on the timer thread to decide whether a switch is due.
     */
    static int locationway = USE_CLD_LOCATION;// 定位方式
    final static int MSG_CLD_BLUE_GPS_LINKCHANGE = 3;

    static {
        // Runs when the class is first used, so the device helper has a context before any start
        // call reaches it.
        cldBlueGps.setmContext(ctx);
    }

    static public void EnableLocationBycld() {
        locMgr.startLocation();
        locationway = USE_CLD_LOCATION;
    }

    static public void DisableLocationBycld() {
        locMgr.stopLocation();
        locationway = USE_BLUE_GPS_LOCATION;
    }

    /**
     * 获取当前定位方式
     */
    static public int GetLocationWay() {
        return locationway;
    }

    static public void EnableLocationByBlueGPS() {
        // The timer starts before listening begins; a second call replaces the running timer
        // rather than adding another, because StartCheckLinkTimer cancels the old one first.
        StartCheckLinkTimer();
        cldBlueGps.startLocation();
        cldBlueGps.registerLocationListener(gpsListener);

    }

    static public void DisableLocationByBlueGPS() {
        CanleTask();
        cldBlueGps.stopLocation();
        cldBlueGps.unregisterLocationListener(gpsListener);
    }

    static public void CanleTask() {
        if (GetBlueGpsLinkTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is nulled to force a fresh
            // Timer on the next start.
            GetBlueGpsLinkTimer.cancel();
            GetBlueGpsLinkTimer = null;
        }
    }

    static public void StartCheckLinkTimer() {
        CanleTask();
        beginCheckTime = System.currentTimeMillis();
        if (GetBlueGpsLinkTimer == null) {
            GetBlueGpsLinkTimer = new Timer();
        }
        // The first check runs 2000 ms after the start and then every 2000 ms, on the timer's own
        // background thread.
        GetBlueGpsLinkTimer.schedule(new GetBlueGpsLinkTask(), 2000, 2000);
    }

    static public class GetBlueGpsLinkTask extends TimerTask {
        public void run() {
            // Polls only while a device is connected and its status call returns 1; otherwise the
            // tick does nothing.
            if (cldBlueGps.getConnectedDevice() != null
                    && cldBlueGps.GetioneerBlueGPSStauts() == 1) {
                int LinkStatusnow = cldBlueGps.getExtDeviceConnectionStatus();
                // Example: with the built-in source active, status 3 posts a switch; with the
                // Bluetooth source active, any other status, say 2, posts a switch back. Matching
                // states post nothing, so a steady link sends no messages.
                if (locationway == USE_CLD_LOCATION
                        && LinkStatusnow == 3
                        && mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_CLD_BLUE_GPS_LINKCHANGE;
                    msg.obj = LinkStatusnow;
                    mHandler.sendMessage(msg);
                }
                if (locationway == USE_BLUE_GPS_LOCATION
                        && LinkStatusnow != 3
                        && mHandler != null) {

                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_CLD_BLUE_GPS_LINKCHANGE;
                    msg.obj = LinkStatusnow;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Created with no looper argument, so it runs on the looper of the thread that first loads
     * this class, and source switching happens there rather than on the timer thread.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLD_BLUE_GPS_LINKCHANGE:
                    int blueGpsLinkStatus = (Integer) msg.obj;
                    CldLog.p("blueGpsLinkStatus---" + blueGpsLinkStatus);
                    // Status 3 only stops the built-in manager, which marks the Bluetooth source
                    // as active. Any other status stops and then restarts it, which leaves the
                    // built-in source marked active again.
                    if (3 == blueGpsLinkStatus) {
                        DisableLocationBycld();
                    } else {
                        DisableLocationBycld();
                        EnableLocationBycld();
                    }
                    break;
            }
        }
    };
}
