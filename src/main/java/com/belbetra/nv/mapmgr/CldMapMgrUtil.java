/*
 * Tells whether offline map data is installed for a district, found from a coordinate through the
 * POI search district lookup or taken directly from a given id.
 */
package com.belbetra.nv.mapmgr;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;

public class CldMapMgrUtil {

    /** 给定点所在（point 为空时取 districtId）行政区的离线地图是否已安装 */
    public static boolean isOfflineMapExist(HPDefine.HPWPoint point, HPDefine.HPLongResult districtId) {
        int id;
        // A given point takes precedence; districtId is read only when point is null.
        if (point != null) {
            HPDefine.HPLongResult r = new HPDefine.HPLongResult();
            // A non-zero result means the lookup failed, which is reported as not installed.
            if (CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().getDistrictIDByCoord(point, 20, r) != 0) {
                return false;
            }
            id = r.getData();
        } else if (districtId != null) {
            id = districtId.getData();
        } else {
            return false;
        }
        return CldMapLoader.isInstalled(id);
    }
}
