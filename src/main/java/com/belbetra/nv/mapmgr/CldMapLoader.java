/*
 * Map data information: reads the version fields from mapver.ini in the app path on every call,
 * and checks whether a district's offline map is fully installed. The check walks up through
 * parent districts until one is found with completed status. getAutoMapver picks the online or
 * offline version by network state.
 */
package com.belbetra.nv.mapmgr;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPPOISearchAPI;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 地图数据：版本信息（随数据放在应用路径下的 mapver.ini）和离线地图的安装状态
 */
public class CldMapLoader {
    /**
     * Status value meaning the offline map download has completed.
     */
    private static final int STATUS_COMPLETED = 32;

    public static class MapVerInfo {
        public String version = "";
        public String check = "";
        public String isbn = "";
        public String product = "";
        public String publish = "";
        /**
         * Package-private; readable only through getOnlineMapver.
         */
        String onlineVersion = "";
    }

    public static MapVerInfo getMapVerInfo() {
        MapVerInfo info = new MapVerInfo();
        Properties p = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(CldNvBaseEnv.getAppPath() + "/mapver.ini");
            p.load(in);
        } catch (Exception e) {
            return info;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        info.version = p.getProperty("version", "");
        info.check = p.getProperty("check", "");
        info.isbn = p.getProperty("isbn", "");
        info.product = p.getProperty("product", "");
        info.publish = p.getProperty("publish", "");
        // Without an online_version key, the online version equals the offline version.
        info.onlineVersion = p.getProperty("online_version", info.version);
        return info;
    }

    public static String getOfflineMapver() {
        return getMapVerInfo().version;
    }

    public static String getOnlineMapver() {
        return getMapVerInfo().onlineVersion;
    }

    /** 联网时用在线数据的版本 */
    public static String getAutoMapver() {
        // Reads mapver.ini once, either way.
        return CldPhoneNet.isNetConnected() ? getOnlineMapver() : getOfflineMapver();
    }

    /** 该行政区（区县时看其所在城市、省）的离线地图已下载完成 */
    public static boolean isInstalled(int districtId) {
        CnvMapInfo info = new CnvMapInfo();
        HPPOISearchAPI.HPPSDistrictInfo d = new HPPOISearchAPI.HPPSDistrictInfo();
        // Loops while the current district is not completed and its district info gives a parent
        // id above 0, then moves to the parent. For example, with district 3 not installed and its
        // parent 2 completed, the loop moves to 2 and stops there.
        while (!(CnvMapMgr.getInstance().getMapInfo(String.valueOf(districtId), info) == 0
                && info.Status == STATUS_COMPLETED)
                && CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().getDistrictInfo(districtId, d, null) == 0
                && d.ParentID > 0) {
            districtId = (int) d.ParentID;
        }
        // The result comes from the status left by the last getMapInfo call in the loop.
        return info.Status == STATUS_COMPLETED;
    }
}
