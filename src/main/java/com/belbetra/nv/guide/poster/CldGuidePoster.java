/*
 * Singleton that sends each navigation event to every registered observer, with one method per
 * event, calling observers in registration order. CldGuide and CldGuider call these methods as
 * guidance proceeds. There is no removal method, so a registered observer stays for the life of
 * the singleton.
 */
package com.belbetra.nv.guide.poster;

import android.os.Bundle;

import com.belbetra.nv.guide.CldHudInfo;

import hmi.packages.HPGuidanceAPI;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把导航事件分发给所有登记的观察者
 */
public class CldGuidePoster {
    private static CldGuidePoster mInstance;
    /**
     * Copy-on-write, so a post can iterate while another thread registers an observer; an observer
     * added during a post misses that post.
     */
    private final CopyOnWriteArrayList<ICldGuideObserver> mObservers =
            new CopyOnWriteArrayList<ICldGuideObserver>();

    public static synchronized CldGuidePoster getInstance() {
        if (mInstance == null) {
            mInstance = new CldGuidePoster();
        }
        return mInstance;
    }

    public void registerGuideObserver(ICldGuideObserver observer) {
        // Null and duplicate observers are ignored, so each observer receives an event once.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void postStart() {
        for (ICldGuideObserver o : mObservers) {
            o.onStart();
        }
    }

    public void postGuideUpdate(HPGuidanceAPI.HPGDInfo info) {
        // One HUD wrapper is shared by all observers for this update, and each observer gets the
        // guide update and then the HUD update before the next observer is called.
        CldHudInfo hud = new CldHudInfo(info);
        for (ICldGuideObserver o : mObservers) {
            o.onGuideUpdate(info);
            o.onHudUpdate(hud);
        }
    }

    public void postArriveDestNear() {
        for (ICldGuideObserver o : mObservers) {
            o.onArriveDestNear();
        }
    }

    /**
     * Takes Object; CldGuider passes the HPGDInfo from the arrival update.
     */
    public void postArriveDest(Object info) {
        for (ICldGuideObserver o : mObservers) {
            o.onArriveDest(info);
        }
    }

    /**
     * CldGuider passes whatever CldRoute.getPass returns for the pass point just reached.
     */
    public void postArrivePass(Object pass) {
        for (ICldGuideObserver o : mObservers) {
            o.onArrivePass(pass);
        }
    }

    public void postYaWingPlanStart() {
        for (ICldGuideObserver o : mObservers) {
            o.onYaWingPlanStart();
        }
    }

    public void postYaWingPlanSuccess(Bundle b) {
        for (ICldGuideObserver o : mObservers) {
            o.onYaWingPlanSuccess(b);
        }
    }

    public void postYaWingPlanFail(int errCode) {
        for (ICldGuideObserver o : mObservers) {
            o.onYaWingPlanFail(errCode);
        }
    }

    public void postOverSpeed(int speed) {
        for (ICldGuideObserver o : mObservers) {
            o.onOverSpeed(speed);
        }
    }

    public void postCityChange(String startCity, String nowCity) {
        for (ICldGuideObserver o : mObservers) {
            o.onCityChange(startCity, nowCity);
        }
    }

    public void postRouteTmcReNew() {
        for (ICldGuideObserver o : mObservers) {
            o.onRouteTmcReNew();
        }
    }

    public void postCancle() {
        for (ICldGuideObserver o : mObservers) {
            o.onCancle();
        }
    }

    public void postInterrupt() {
        for (ICldGuideObserver o : mObservers) {
            o.onInterrupt();
        }
    }
}
