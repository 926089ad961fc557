/*
 * Picks the location text shown in a mode after a position lookup, trying sources in order: the
 * position's POI name, then the nearest name found around the stored point, then the district
 * name, and finally a failure string plus a toast. All text goes through
 * CldPoiSearchUtil.locatDisplay with the stored mode. The nearest lookup answers through a
 * callback and also returns a status code, so the district and failure fallbacks appear both
 * inside the callback and after the call.
 */
package com.belbetra.cm.ui.search.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.h.R;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;

class PoiNearbyLocationListener implements CldPositonInfos.PisitionListener {
    private final HFModeWidget mode;
    private final HPDefine.HPWPoint point;

    PoiNearbyLocationListener(HFModeWidget widget, HPDefine.HPWPoint hpwPoint) {
        this.mode = widget;
        this.point = hpwPoint;
    }

    @Override
    public void onPisitionCallBack(final CldPositonInfos.PositionInfor positionInfor, boolean isSuccessGet) {
        // An accepted POI name ends the chain here, shown with the "附近" suffix, and no nearest
        // lookup is made.
        if (CldPoiSearchUtil.poiIsLegel(positionInfor.poiName)) {
            CldPoiSearchUtil.locatDisplay("您在："  + positionInfor.poiName + "附近", mode);
        } else {
            // The point is searched with 200 as the distance argument; mResult is the call's own
            // status, checked below separately from the callback.
            int mResult = CldSearchUtils.getRoadByPoint(point, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface(){
                public void OnGetNearestInfo(int secerr, int poitype, String poiname, int pairpoiid) {
                    // Any non-empty nearest name is shown as is, without the "附近" suffix used for
                    // the POI name.
                    if (!TextUtils.isEmpty(poiname)) {
                        CldPoiSearchUtil.locatDisplay("您在："  + poiname, mode);
                    } else {
                        if (CldPoiSearchUtil.poiIsLegel(positionInfor.districtName)) {
                            CldPoiSearchUtil.locatDisplay("您在："  + positionInfor.districtName, mode);
                        } else {
                            // The failure path needs the app context; when it is null nothing at
                            // all is displayed.
                            Context context =  HFModesManager.getContext();
                            if (null != context) {
                                // The toast is posted only when the context is an Activity, but
                                // the failure text is still displayed for any non-null context.
                                if (context instanceof Activity) {
                                    Activity activity = (Activity) context;
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(HFModesManager.getContext(), HFModesManager.getContext().getResources()
                                                    .getString(R.string.getlocationfail), 2000).show();
                                        }
                                    });
                                }
                                String city = HFModesManager.getContext().getResources().getString(R.string.locationfail);
                                CldPoiSearchUtil.locatDisplay(city, mode);
                            }
                        }
                    }
                }
            });
            // A nonzero status takes the same district-then-failure fallback as an empty nearest
            // name in the callback.
            if (0 != mResult) {
                if (CldPoiSearchUtil.poiIsLegel(positionInfor.districtName)) {
                    CldPoiSearchUtil.locatDisplay("您在："  + positionInfor.districtName, mode);
                } else {
                    Context context =  HFModesManager.getContext();
                    if (null != context) {
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(HFModesManager.getContext(), HFModesManager.getContext().getResources()
                                            .getString(R.string.getlocationfail), 2000).show();
                                }
                            });
                        }
                        String city = HFModesManager.getContext().getResources().getString(R.string.locationfail);
                        CldPoiSearchUtil.locatDisplay(city, mode);
                    }
                }
            }
        }
    }
}
