// Stand-in for the map engine's emulator: drives along the selected route, feeding the locator.
package hmi.packages;

import java.util.Timer;
import java.util.TimerTask;

public class HPEmuAPI {

    /** b14Interval: milliseconds between emulated positions. */
    public static class HPEmuUserSettings {
        public int b14Interval = 1000;
    }

    private final HPSysEnv mSysEnv;
    private final HPEmuUserSettings mSettings = new HPEmuUserSettings();
    private HPRoutePlanAPI.Route mRoute;
    private double mDistance;
    private Timer mTimer;

    public HPEmuAPI(HPSysEnv sysEnv) {
        mSysEnv = sysEnv;
    }

    public synchronized int getUserSettings(HPEmuUserSettings out) {
        out.b14Interval = mSettings.b14Interval;
        return 0;
    }

    public synchronized int setUserSettings(HPEmuUserSettings settings) {
        mSettings.b14Interval = Math.max(10, settings.b14Interval);
        return 0;
    }

    /** Starts at the beginning of the selected route and steps every interval; -1 without a route. */
    public int start() {
        HPRoutePlanAPI.Route route = mSysEnv.getRoutePlanAPI().getSelectedRoute();
        if (route == null) {
            return -1;
        }
        synchronized (this) {
            stop();
            mRoute = route;
            mDistance = 0;
            mTimer = new Timer("HPEmuAPI", true);
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    step();
                }
            }, mSettings.b14Interval, mSettings.b14Interval);
        }
        feed(route, 0);
        return 0;
    }

    public synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /** Moves one interval further; 1 once the destination is reached (the emulator stops), -1 idle. */
    public int step() {
        HPRoutePlanAPI.Route route;
        double distance;
        synchronized (this) {
            if (mRoute == null) {
                return -1;
            }
            route = mRoute;
            mDistance = Math.min(route.cum[route.cum.length - 1], mDistance + route.speed * mSettings.b14Interval / 1000.0);
            distance = mDistance;
        }
        feed(route, distance);
        if (distance >= route.cum[route.cum.length - 1]) {
            synchronized (this) {
                stop();
                mRoute = null;
            }
            return 1;
        }
        return 0;
    }

    private void feed(HPRoutePlanAPI.Route route, double distance) {
        int e = 0;
        while (e + 2 < route.shape.length && route.cum[e + 1] < distance) {
            e++;
        }
        double len = route.cum[e + 1] - route.cum[e];
        HPDefine.HPWPoint a = route.shape[e], b = route.shape[e + 1];
        HPDefine.HPWPoint pos = HPRoutePlanAPI.lerp(a, b, len > 0 ? (distance - route.cum[e]) / len : 1);
        mSysEnv.getLocAPI().setPosition(pos, (int) Math.round(mSysEnv.getMathAPI().getBearing(a, b)));
    }
}
