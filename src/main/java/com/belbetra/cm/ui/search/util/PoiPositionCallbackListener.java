/*
 * Forwards a position lookup result to CldPoiSearchUtil.getDetail together with the stored POI id,
 * name and callback, after switching to the UI thread of the current mode's activity. The current
 * mode is cast to BaseHFModeFragment, so it must be one. When its activity is null, for example
 * when the fragment is not attached, the result is dropped and getDetail is never called.
 */
package com.belbetra.cm.ui.search.util;

import android.app.Activity;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.mapapi.search.poi.CldPositonInfos;

class PoiPositionCallbackListener implements CldPositonInfos.PisitionListener {
    private final int poiId;
    private final String poiName;
    private final CldPoiSearchUtil.PoiCallBackListener listener;

    PoiPositionCallbackListener(int id, String name, CldPoiSearchUtil.PoiCallBackListener callBackListener) {
        poiId = id;
        poiName = name;
        listener = callBackListener;
    }

    @Override
    public void onPisitionCallBack(final CldPositonInfos.PositionInfor mPositionInfor, final boolean isSuccessGet) {
        HFModeWidget mMode = HFModesManager.getCurrentMode();
        // The mode is read when the result arrives, not when this listener was built, so the
        // result goes to whichever mode is current then.
        Activity mActivity = ((BaseHFModeFragment)mMode).getActivity();
        if (null != mActivity){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CldPoiSearchUtil.getDetail(isSuccessGet, mPositionInfor, poiId, poiName, listener);
                }
            });
        }
    }
}
