/*
 * Navigation event callbacks called by CldGuidePoster. The poster has a post method for every
 * callback except onGuideVoicePlay, and each guide update calls onGuideUpdate together with
 * onHudUpdate.
 */
package com.belbetra.nv.guide.poster;

import android.os.Bundle;

import com.belbetra.nv.guide.CldHudInfo;

import hmi.packages.HPGuidanceAPI;

/** 导航过程中的事件 */
public interface ICldGuideObserver {
    void onStart();

    void onGuideUpdate(HPGuidanceAPI.HPGDInfo guideInfo);

    void onHudUpdate(CldHudInfo hudInfo);

    void onArriveDestNear();

    void onArriveDest(Object guideInfo);

    void onArrivePass(Object pass);

    void onYaWingPlanStart();

    void onYaWingPlanSuccess(Bundle bundle);

    void onYaWingPlanFail(int errCode);

    void onOverSpeed(int speed);

    void onCityChange(String startCity, String nowCity);

    void onRouteTmcReNew();

    void onGuideVoicePlay(String playVoice, int priority);

    void onCancle();

    void onInterrupt();
}
