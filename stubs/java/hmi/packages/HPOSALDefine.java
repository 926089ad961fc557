// Stand-in for the map engine's OS-layer data holders (road info, truck settings, traffic items).
package hmi.packages;

public class HPOSALDefine {

    public static class HPRoadInfo {
        public String Name;
    }

    /** Truck parameters passed with a route plan; the plan keeps them as given. */
    public static class HPTruckSetting {
        public short iAxleLoad;
        public short iWeight;
        public short iWidth;
        public short iHeight;
        public int ulVehicleType;
        public int uiLicenseNumberType;
    }

    /** Traffic state of one stretch of the route: length in metres, status 0 = no information. */
    public static class NaviMdRPRoadTmcStateItem {
        public int len;
        public int status;
        public int connectedNext;
    }
}
