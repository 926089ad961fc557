/*
 * Outcome of avoiding roads; -1 covers no route, no roads or a cancelled replan.
 */
package com.belbetra.nv.route.listener;

public interface IAvoidRoadListner {
    void onAvoidSucess();

    void onAvoidFail(int errCode);
}
