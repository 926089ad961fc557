package com.belbetra.cm.ui.startup.util;

import android.app.Activity;
import android.content.Context;

import cnv.hf.widgets.HFMapActivity;
import cnv.hf.widgets.HFModesManager;

/**
 * Start-up helpers.
 */
public class CldStartUpUtil {

    /**
     * Ends the app: finishes the calling activity and the map activity, then ends the process.
     */
    public static void exitApp(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        HFMapActivity map = HFModesManager.getMapMode();
        if (map != null) {
            map.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
