/*
 * Holds the one planned enterprise route in static state. onPlanned builds the route and marks it
 * active, and clear drops it. getPlannedEnterpriseRoute hands the route out only while the active
 * flag is set.
 */
package com.belbetra.nv.hy.company;

import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

/**
 * 当前规划的企业（运单）路线
 */
public class CldWayBillRoute {
    public static boolean isEnterpriseRouteActive = false;
    public static String enterpriseId;
    private static CldSapKDeliveryParam.CldCorpRouteInfo mRoute;

    /** 融合算路成功：记下企业、任务和路线号 */
    public static synchronized void onPlanned(String corpid, String taskid, int routeUid) {
        CldSapKDeliveryParam.CldCorpRouteInfo r = new CldSapKDeliveryParam.CldCorpRouteInfo();
        r.corpid = corpid;
        r.routeid = taskid;
        // The numeric route id is kept as text, so 1024 becomes "1024".
        r.naviid = String.valueOf(routeUid);
        mRoute = r;
        enterpriseId = corpid;
        isEnterpriseRouteActive = true;
    }

    public static synchronized void clear() {
        mRoute = null;
        isEnterpriseRouteActive = false;
    }

    /** 企业路线仍有效时返回它 */
    public static synchronized CldSapKDeliveryParam.CldCorpRouteInfo getPlannedEnterpriseRoute() {
        // Returns null before any onPlanned, after clear, or whenever the public flag has been set
        // false directly.
        return isEnterpriseRouteActive ? mRoute : null;
    }
}
