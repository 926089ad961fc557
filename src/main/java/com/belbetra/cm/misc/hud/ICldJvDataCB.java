/*
 * A single callback with no arguments and no result, named onJvVerRes.
 */
package com.belbetra.cm.misc.hud;

public interface ICldJvDataCB {
    void onJvVerRes();
}
