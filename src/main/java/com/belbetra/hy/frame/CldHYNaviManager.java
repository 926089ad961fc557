/*
 * Sets up truck navigation support at startup. init() sets the engine's init type, runs a base
 * loader, and registers a library-init listener. That listener's UI-phase callback wires up the
 * route utility, the map-update extension listener, the guide observer and a limit listener. The
 * limit listener turns each restriction callback into a UI message broadcast through
 * HFModesManager. openDrawRouteLimit attaches a map callback that passes along-route restriction
 * info to CldHyMapSurround for drawing.
 */
package com.belbetra.hy.frame;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviManager;
import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.hy.listener.CldHyGuideObserver;
import com.belbetra.hy.listener.CldHyMapUpdateExListener;
import com.belbetra.hy.util.CldHyMapSurround;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.guide.poster.CldGuidePoster;
import com.belbetra.nv.hy.limit.CldLimitInfoBean;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.hy.limit.ICldLimitListener;
import com.belbetra.nv.hy.loader.CldHyBaseLoader;

import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapListener;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.List;

/**
 * 海葵导航
 */
public class CldHYNaviManager {
    
    public static void init() {
        // Set before the loader runs and before any listener is registered.
        CldEngine.getInstance().enginInitType = 2;
        CldHyBaseLoader hyLoader = new CldHyBaseLoader();
        hyLoader.init();

        // The work-thread hook is left empty, so all of the wiring below happens only when
        // CldNaviManager invokes onUiInitEx.
        CldNaviManager.getInstance().setIbInitListener(new CldNaviManager.ILibInitListener() {
            @Override
            public void onWorkThreadInitEx() {
                
            }
            
            @Override
            public void onUiInitEx() {
                CldHyRouteUtil.init();
                CldMapUpdateListener
                        .setCldPluginMapUpdateExListener(new CldHyMapUpdateExListener());
                CldGuidePoster.getInstance().registerGuideObserver(
                        new CldHyGuideObserver());
                CldLimitManager.getInstance().setLimitListener(new ICldLimitListener() {
                    @Override
                    public void onLimitChange(List<CldLimitInfoBean> cldLimitInfo) {
                        // The changed limit list is not passed on; only message id 2252 is sent,
                        // so any receiver has to fetch the limit data itself.
                        HFModesManager.sendMessage(null, 2252, null, null);
                        
                    }
                    
                    @Override
                    public void onAddCustomRestrict(int state) {
                        // The state argument is dropped as well; every call sends message id 2253
                        // whatever the state is.
                        HFModesManager.sendMessage(null, 2253, null, null);
                    }
                });
            }
        });
    }
    
    private static void openDrawRouteLimit(){
        HPGlobalVars hp_gvp = CldNvBaseEnv.getHpSysEnv().getGlobalVars();
        HPMapListener mapListener = hp_gvp.getMapListener();
        // Without an existing map listener nothing is installed, and restriction drawing stays
        // unhooked.
        if (mapListener != null) {
            // 设置绘制路线限行信息
            mapListener
                    .setAlongRouteRestrict(new HPMapListener.HPOnDrawAlongRouteRestrictInterface() {
                        @Override
                        public boolean OnDrawAlongRouteRestrict(Object restrictInfo,
                                Object loc, short hVSN) {
                            // The casts assume the engine passes an HPRPSuggestRestrictInfo and an
                            // HPPoint; any other type throws ClassCastException.
                            HPRoutePlanAPI.HPRPSuggestRestrictInfo limit = (HPRoutePlanAPI.HPRPSuggestRestrictInfo) restrictInfo;
                            CldHyMapSurround.drawRouteLimit(limit,
                                    (HPDefine.HPPoint) loc, hVSN);
                            // Returns false after drawing, in every case.
                            return false;
                        }
                    });
            // Writes the listener back into the global vars after the callback has been attached
            // to it.
            hp_gvp.setMapListener(mapListener);
        }
    }
}
