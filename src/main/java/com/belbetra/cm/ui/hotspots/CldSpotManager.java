/*
 * Keeps one static list of hot spots that callers add to, replace or clear. sendUpdateMsg then
 * pushes that list to the current mode, in portrait only. A non-empty list is sent to the current
 * mode as a hot-spot click message with the list as payload. An empty list instead triggers an
 * unfocus message through the static sendMessage. HotSpotPriority groups integer priority
 * constants for the different spot kinds.
 */
package com.belbetra.cm.ui.hotspots;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点管理类，负责接收和服务热点的业务实现
 */
public class CldSpotManager {
    // 所有热点信息
    private static List<CldSpot> listHotSpots = new ArrayList<CldSpot>();

    /**
     * 添加将要显示的热点数据
     * 
     * @param cldHotSpot
     */
    public static void addToHotSpots(CldSpot cldHotSpot) {
        if (listHotSpots != null) {
            // Null entries and duplicates are not filtered, and each call appends the element as
            // given.
            listHotSpots.add(cldHotSpot);
        }
    }
    
    /**
     * 添加将要显示的热点数据
     * 
     * @param list
     */
    public static void addListToHotSpots(List<CldSpot> list) {
        if (listHotSpots != null) {
            // A null list argument makes ArrayList.addAll throw a NullPointerException.
            listHotSpots.addAll(list);
        }
    }

    /**
     * 替换将要显示的热点数据
     * 
     * @param list
     */
    public static void replaceHotSpots(List<CldSpot> list) {
        if (listHotSpots != null) {
            // The list is cleared before copying, so passing the shared list itself leaves it
            // empty, because addAll then adds nothing.
            listHotSpots.clear();
            listHotSpots.addAll(list);
        }
    }

    /**
     *清除数据
     */
    public static void clear() {
        if (listHotSpots != null) {
            listHotSpots.clear();
        }
    }

    /**
     * 通知当前界面刷新热点数据（仅竖屏）
     */
    public static void sendUpdateMsg() {
        // In landscape the method returns before either message is sent, so neither the click nor
        // the unfocus message goes out.
        if(!CldModeUtils.isPortraitScreen()){
            CldLog.d("kclan", "horiztal not click kclan");
            return;
        }
        HFModeWidget mode = HFModesManager.getCurrentMode();
        // The shared list reference itself is handed over as the message payload.
        if (listHotSpots.size() > 0) {
            if (mode != null)
                HFModesManager.getCurrentMode().sendMessage(CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK, listHotSpots);
        } else {
            // The unfocus message goes out through the static sendMessage with null target and
            // arguments, and only when a current mode exists.
            if (mode != null)
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_UNFOCUS, null, null);
        }

    }

    /**
     * Several kinds share a value, for example NR_GAS and NR_PARK are both 11 and many are 10.
     * CAL_POINT is the highest at 14 and OLD_DES the lowest at 9.
     */
    public static class HotSpotPriority {
        public static final int KU             = 10;
        // 测速点
        public static final int CAL_POINT      = 14;
        public static final int DN_PARK        = 12;
        public static final int NR_GAS         = 11;
        // 搜索结果
        public static final int SEARCH_RESULT  = 13;
        // 停车场
        public static final int NR_PARK        = 11;
        // 酒店
        public static final int NR_HOTEL       = 10;
        // 美食
        public static final int NR_FOOD        = 10;
        // ATM
        public static final int NR_ATM         = 10;
        // 公厕
        public static final int NR_TOILET      = 10;
        // 加气站
        public static final int NR_AIR_GAS     = 10;
        // 充电站
        public static final int NR_CHARGE      = 10;
        // 汽车维修
        public static final int NR_CAR_REPAIR  = 10;
        // 名胜古迹
        public static final int NR_SCENIC      = 10;
        // 物流站点
        public static final int NR_LOAD_ST     = 10;
        // 旧目的地
        public static final int OLD_DES        = 9;
        // 南京路况速报
        public static final int NJ_ITS         = 10;
        // 车身限制
        public static final int NR_LIMIT_CHECK = 10;
        // 维修点
        public static final int NR_REPAIR      = 10;
        // 轮胎维修
        public static final int NR_TIRE_REPAIR = 10;
        public static final int CORP_WARNING = 10;
    }
}
