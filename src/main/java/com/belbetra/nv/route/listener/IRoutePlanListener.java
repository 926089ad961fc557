/*
 * Planning callbacks: start, then success, failure or cancellation of that run.
 */
package com.belbetra.nv.route.listener;

public interface IRoutePlanListener {
    void onRoutePlanStart();

    void onRoutePlanSucess();

    void onRoutePlanFail(int errCode);

    void onRoutePlanCancle();
}
