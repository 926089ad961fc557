/*
 * Callback for a POI detail search. It cancels the progress indicator, logs the error code, then
 * on the UI thread opens the CldModeP1 mode with the POI type, the from-map flag and an optional
 * favourite. The error code and result do not change this flow. context must be a
 * FragmentActivity, or the cast before runOnUiThread throws ClassCastException.
 */
package com.belbetra.cm.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.search.app.api.CldOnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;

class PoiDetailResultListener implements CldOnPoiDetailSearchResultListener {
    
    private final int poiType;
    private final boolean isFromMap;
    private final Context context;
    private final FavoritePoiInfo favoritePoiInfo;
    
    PoiDetailResultListener(Context context, int poiType, boolean isFromMap, FavoritePoiInfo favoritePoiInfo) {
        this.context = context;
        this.poiType = poiType;
        this.isFromMap = isFromMap;
        this.favoritePoiInfo = favoritePoiInfo;
    }

    @Override
    public void onGetPoiDetailResult(int errCode, CldPoiDetailResult result) {
        CldProgress.cancelProgress();
        CldLog.p("errCode " + errCode);
        ((FragmentActivity)context).runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                Intent intent = new Intent(context, CldModeP1.class);
                // These extra keys must match the names CldModeP1 reads.
                intent.putExtra("PoiType", poiType);
                intent.putExtra("isFrom", isFromMap);
                // The "info" extra is added only for a non-null favourite, so the receiver must
                // cope with it being absent.
                if(favoritePoiInfo != null){
                    intent.putExtra("info", favoritePoiInfo);
                }
                HFModesManager.createMode(intent);
            }
        });
    }

}
