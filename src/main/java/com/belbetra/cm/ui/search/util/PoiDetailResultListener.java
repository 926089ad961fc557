/*
 * Handles a POI detail search result by logging the error code, closing the progress indicator and
 * opening the CldModeB4 mode with isDetail set to true on the UI thread. The error code and result
 * object do not change this path, so the mode opens for any errCode. The context is cast to
 * Activity for runOnUiThread, so a non-null context must be one; a null context skips opening the
 * mode.
 */
package com.belbetra.cm.ui.search.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.mode.CldModeB4;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;

class PoiDetailResultListener implements CldOnPoiDetailSearchResultListener {
    private final Context context;

    PoiDetailResultListener(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void onGetPoiDetailResult(int errCode, CldPoiDetailResult result) {
        CldLog.p("errCode " + errCode);
        // The progress indicator is closed before the null check, so it closes even when no mode
        // is opened.
        CldProgress.cancelProgress();
        if (null != context){
            ((Activity)context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(context, CldModeB4.class);
                    intent.putExtra("isDetail", true);
                    HFModesManager.createMode(intent, 0, "B1");
                }
            });
        }
    }
}
