/*
 * Callback after an overlay is drawn on the surface given by hVSN, letting the listener draw on
 * top of it.
 */
package com.belbetra.nv.map.overlay.listener;

import com.belbetra.nv.map.overlay.Overlay;

/** 覆盖物绘制后回调，可在其上继续绘制 */
public interface IOverlayDrawListener {
    void onDrawEx(int hVSN, Overlay overlay);
}
