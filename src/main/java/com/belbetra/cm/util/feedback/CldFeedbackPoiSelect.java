/*
 * Base listener for picking a point on the feedback screens. When the picker reports a POI, it
 * leaves the picker mode and passes a CldPoiInfo built from that POI to the subclass through
 * onPoiselectedResult. A flag given at construction, false by default, is available to subclasses
 * through isFirstSelect.
 */
package com.belbetra.cm.util.feedback;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;

public abstract class CldFeedbackPoiSelect implements com.belbetra.cm.ui.search.util.CldPoiSearchUtil.PoiSelectedListner{
    
    private boolean mFirstSelect = false;
    private final String HPRPPosition_TAG = "+";
    
    public CldFeedbackPoiSelect(boolean isFirstMap){
        mFirstSelect  = isFirstMap;
    }
    
    public CldFeedbackPoiSelect(){
        this(false);
    }
    
    protected boolean isFirstSelect(){
        return mFirstSelect;
    }
    
    public abstract void onPoiselectedResult(CldSearchSpec.CldPoiInfo mPoiSpec);
    
    @Override
    public void onPoiselected(PoiSelectedBean poiInfo) {
        // The mode is returned even when poiInfo is null; in that case the subclass is not called.
        HFModesManager.returnMode();
        if (poiInfo != null) {
            final CldSearchSpec.CldPoiInfo builder = new CldSearchSpec.CldPoiInfo();
            builder.location.longitude = poiInfo.getPoiX();
            builder.location.latitude = poiInfo.getPoiY();
            final String name = poiInfo.getPoiName();
            final String addr = poiInfo.getDistrictName();
            CldLog.p("FeedBackPoiSpec---name--" + name + "--addr:" + addr);
            // The POI name goes into address and the district name into name, which falls back to
            // the map point label when empty.
            builder.address = TextUtils.isEmpty(name) ? "" : name;
            builder.name = TextUtils.isEmpty(addr) ? "地图上的点" : addr;
            builder.debugInfo = addr + name;
            onPoiselectedResult(builder);
        }
    }
}
