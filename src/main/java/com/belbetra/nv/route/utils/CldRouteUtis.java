/*
 * Decides whether a route can be planned offline. A point counts only when it has positive x and y
 * and the offline-map check for its location succeeds, and isCanOffLineCalc requires this of the
 * start, the destination and every via point.
 */
package com.belbetra.nv.route.utils;

import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.route.entity.RoutePlanParam;

import hmi.packages.HPRoutePlanAPI;

public class CldRouteUtis {

    /** 有坐标（均大于 0）的路线点 */
    public static boolean checkRPPoint(HPRoutePlanAPI.HPRPPosition p) {
        return p != null && p.getPoint() != null && p.getPoint().x > 0 && p.getPoint().y > 0;
    }

    /** 该点所在城市已有离线地图 */
    public static boolean isOffLineMapRPPoint(HPRoutePlanAPI.HPRPPosition p) {
        return checkRPPoint(p) && CldMapMgrUtil.isOfflineMapExist(p.getPoint(), null);
    }

    /** 起点、途经点和终点所在城市都有离线地图时可离线算路 */
    public static boolean isCanOffLineCalc(RoutePlanParam param) {
        // Start and destination are checked first. A null passLst means there are no via points,
        // and it does not block offline planning.
        if (!isOffLineMapRPPoint(param.start) || !isOffLineMapRPPoint(param.destination)) {
            return false;
        }
        if (param.passLst != null) {
            for (HPRoutePlanAPI.HPRPPosition p : param.passLst) {
                if (!isOffLineMapRPPoint(p)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isUseableRoadUid(HPRoutePlanAPI.HPRoadUID uid) {
        // Returns false for null, or when CellID and UID are both zero. One non-zero part is
        // enough.
        return uid != null && (uid.CellID != 0 || uid.UID != 0);
    }
}
