/*
 * Progress callbacks for engine loading; CldEngine.init calls onStart, then updateProgress once
 * per step, then onSuccess.
 */
package com.belbetra.nv.frame;

public interface ICldProgressListener {
    void onStart();

    void updateProgress(int currentStep, int totalStep);

    void onSuccess();

    void onFailure(int errCode, String errMsg);

    void onCancel();
}
