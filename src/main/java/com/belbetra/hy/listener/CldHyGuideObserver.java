/*
 * Extends the base guide observer with truck-specific reactions to navigation events. It refreshes
 * district restriction data on a city change and after a replan. It clears the limit-drive flag on
 * arrival or interruption. While an enterprise route is active, it reports waybill guidance status
 * codes through EnterPriseGuideUploader. Every override calls the superclass method last.
 */
package com.belbetra.hy.listener;

import android.os.Bundle;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.listener.CldGuideObserver;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.hy.util.guide.EnterPriseGuideUploader;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.CldHudInfo;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.location.CldLocator;

/**
 * 
 * H车导航观察者
 * 
 */
public class CldHyGuideObserver extends CldGuideObserver {
    
    @Override
    public void onCityChange(String oldCity, String newCity) {
        // Downloads only while navigation is running. The city id comes from the located district
        // id, and the cast to int truncates the long.
        if (CldGuide.isInNaviStatus()) {
            long cityId = CldSearchUtils.getCityId(CldNvBaseEnv.getHpSysEnv(),
                    CldLocator.getLocationDistrictID());
            CldLimitManager.getInstance().downLoadDistrictLimit((int)cityId);
        }
        super.onCityChange(oldCity, newCity);
    }
    
    @Override
    public void onYaWingPlanSuccess(Bundle bundle) {
        // The finally block makes sure the superclass still runs if the lookup or the download
        // throws; the exception is printed and swallowed.
        try {
            long cityId = CldSearchUtils.getCityId(CldNvBaseEnv.getHpSysEnv(),
                    CldLocator.getLocationDistrictID());
            CldLimitManager.getInstance().downLoadDistrictLimit((int)cityId);
            if (bundle != null) {
                // The constant sits on the left, so a missing key (null) simply fails to match
                // instead of throwing.
                if ("USEENTERPRISEROUTEFAIL"
                        .equals(bundle.getString("YAWINGSUCCESSKEY"))) {
                    HFModesManager.sendMessage(null, 2254, null, null);
                    // Reports status 0 right after message id 2254 has been broadcast.
                    EnterPriseGuideUploader.uploadGuideStaus(0);
                    
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onYaWingPlanSuccess(bundle);
        }
    }
    
    @Override
    public void onCancle() {
        if (CldWayBillRoute.isEnterpriseRouteActive) {
            // Status 7 is reported only while an enterprise route is active.
            EnterPriseGuideUploader.uploadGuideStaus(7);
        }
        super.onCancle();
    }
    
    @Override
    public void onArriveDest(Object nearestPt) {
        // Clears the limit-drive flag that OnLimitListener sets to true before it replans without
        // restrictions.
        CldRoutePreUtil.isLimitDrive(false);
        if (CldWayBillRoute.isEnterpriseRouteActive) {
            EnterPriseGuideUploader.uploadGuideStaus(6);
        }
        super.onArriveDest(nearestPt);
    }

    @Override
    public void onInterrupt() {
        // Interruption clears the flag too, so a later plan does not keep ignoring restrictions.
        CldRoutePreUtil.isLimitDrive(false);
        super.onInterrupt();
    }
    
    @Override
    public void onStart() {
        if (CldWayBillRoute.isEnterpriseRouteActive) {
            EnterPriseGuideUploader.uploadGuideStaus(1);
        }
        super.onStart();
    }
    
    @Override
    public void onHudUpdate(CldHudInfo hudInfo) {
        // There is no truck-specific handling here; the call only delegates.
        super.onHudUpdate(hudInfo);
    }
    
}
