/*
 * Handles taps on map hot-spot overlays by offering the tapped list to each handler in a fixed
 * order. The first handler that returns true claims the tap and ends the chain, so this order
 * decides priority when overlays overlap. Only a K-clan event tap does extra work here: it
 * notifies the event, refreshes hot spots, sets the click flag and logs per-mode statistics.
 */
package com.belbetra.cm.listener;

import android.text.TextUtils;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.hotspots.CldSpotManager;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.wayBill.CldWayBillDetailUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.listener.IOverlayListener;

import java.util.ArrayList;

/**
 * Description: 热点监听处理
 */
public class CldHotSpotListener implements IOverlayListener {

    @Override
    public void onClick(ArrayList<Overlay> hotList) {
        CldLog.d("hotSpot", "选中热区");
        // Each check does its own handling and returns true when it took the tap, so the empty
        // branches are intended.
        if (CldSearchBusLineUtil.getInstance().onClickBusStationHot(hotList)) { // 途经站点/查询公交结果站点
            
        } else if (CldNRPoiSearchUtil.isClickNearRouteHot(hotList)) { // 沿路搜索结果点
        
        } else if (CldSearchResultUtil.onClickSearchResultHot(hotList)) { // 地址搜索结果
        
        } else if (CldWayBillDetailUtil.onClickStoreSpot(hotList)) { // 网点图标
            
        } else if (CldDNPoiSearchUtil.onClickDNHot(hotList)) { // 网点搜索

        } else if (CldKclanUtil.isClickKClanEvent(hotList)) { // 事件图标
            CldKclanUtil.notifyClickKClanEvent(hotList);
            
         // 更新热区
            CldSpotManager.sendUpdateMsg();
            
            // The flag is set before the mode check, so it is set even when there is no current
            // mode.
            CldKclanUtil.isClickNvHotSpot = true;
            HFModeWidget mode = HFModesManager.getCurrentMode();
            if(mode != null){
                String modeName = mode.getName();
                // A mode with an empty name returns before any statistics are logged.
                if(TextUtils.isEmpty(modeName))
                    return;
                CldNvStatistics.onEvent("eKFriend_Event", "eKFriend_"
                        + modeName+ "Value");
                // Mode A1 logs an extra navigation event besides the per-mode one.
                if(modeName.equals("A1")){
                     CldNvStatistics.onEvent("eNavi_Event", "eNavi_KfreindIconValue");
                }
            }
        }
    }

    /**
     * Dragging an overlay is ignored.
     */
    @Override
    public void onDrag(Overlay overlayItem) {
        
    }
    
}
