/*
 * Merges redraw requests for one registered map view: updateMap posts a single redraw and ignores
 * further calls until that redraw runs. mMapView and mPending are shared under the class lock,
 * which the posted task also takes.
 */
package com.belbetra.nv.map;

import com.belbetra.nv.datastruct.CldBaseGlobalvas;

/**
 * 内核请求刷新时重绘当前的地图视图；连续请求合并为一次
 */
class CldMapUpdater {
    private static CldMapView mMapView;
    private static boolean mPending = false;

    static synchronized void setMapView(CldMapView mapView) {
        mMapView = mapView;
    }

    static synchronized void updateMap() {
        // The view is captured under the lock, so the task redraws this view even if setMapView
        // swaps it first.
        final CldMapView view = mMapView;
        if (view == null || mPending) {
            return;
        }
        mPending = true;
        view.post(new Runnable() {
            @Override
            public void run() {
                synchronized (CldMapUpdater.class) {
                    // Cleared before the redraw so that a request arriving during it posts a new
                    // one instead of being lost.
                    mPending = false;
                }
                CldBaseGlobalvas g = CldBaseGlobalvas.getInstance();
                g.screenRect.right = g.glScreenWidth;
                g.screenRect.bottom = g.glScreenHeight;
                view.update(true);
            }
        });
    }
}
