/*
 * Callback for a set of overlays hit by one tap (topmost first in CldHotSpotManager) and for
 * dragging a single overlay.
 */
package com.belbetra.nv.map.overlay.listener;

import com.belbetra.nv.map.overlay.Overlay;

import java.util.ArrayList;

/** 点中一组覆盖物 */
public interface IOverlayListener {
    void onClick(ArrayList<Overlay> overlays);

    /** 拖动一个覆盖物 */
    void onDrag(Overlay overlay);
}
