/*
 * Outcome of removing avoided roads; -1 covers no route, null uids or a cancelled replan.
 */
package com.belbetra.nv.route.listener;

public interface ICancleAvoidRoadListner {
    void onCancleAvoidSucess();

    void onCancleAvoidFail(int errCode);
}
