// Stand-in for the map engine's map-control settings and flags (hmi.mapctrls).
package hmi.mapctrls;

import hmi.packages.HPDefine;

public class HPMapAPI {
    /** Whether a map mode exists; the stand-in draws nothing, so it keeps no such state. */
    public static void setMapExist(boolean exist) {
    }

    public static void setContainMapView(boolean contain) {
    }

    /** Car icon on screen: screen point and heading relative to the screen (degrees). */
    public static class HPMapCarIconInfo {
        private final HPDefine.HPPoint mCarPoint = new HPDefine.HPPoint();
        public int iCarDir;

        public HPDefine.HPPoint getCarPoint() {
            return mCarPoint;
        }
    }

    /** Map settings handed to the update listener before drawing. */
    public static class HPMapCurrentSettings {
        public boolean blDisplayJV;
        public int eGDJVType;
    }

    public static class HPMapDisCtrl {
    }

    public static class HPMapSlaveSettings {
    }

    /** Screen layout of the map: master and slave view ports, their centres, sky height. */
    public static class HPMapScreenSettings {
        private final HPDefine.HPLRect mMaster = new HPDefine.HPLRect();
        private final HPDefine.HPLRect mSlave = new HPDefine.HPLRect();
        private final HPDefine.HPPoint mMsCenter = new HPDefine.HPPoint();
        private final HPDefine.HPPoint mSeCenter = new HPDefine.HPPoint();
        public int lSkyHeight;

        public HPDefine.HPLRect getMaster() {
            return mMaster;
        }

        public HPDefine.HPLRect getSlave() {
            return mSlave;
        }

        public HPDefine.HPPoint getMsCenter() {
            return mMsCenter;
        }

        public HPDefine.HPPoint getSeCenter() {
            return mSeCenter;
        }
    }

    public static class HPMapTips {
        public String uiRoad;
    }

    /**
     * User settings of the map view: b9Direction the map's rotation in degrees (clockwise from
     * north), eRenderMode 1 day / 2 night, eViewMode 0 north-up, 1 heading-up, 2 heading-up 3D,
     * 3 north-up 3D.
     */
    public static class HPMapUserSettings {
        public short b9Direction;
        public int eRenderMode = 1;
        public int eViewMode;

        void copyTo(HPMapUserSettings o) {
            o.b9Direction = b9Direction;
            o.eRenderMode = eRenderMode;
            o.eViewMode = eViewMode;
        }
    }

    /** A place label on the map. */
    public static class HPMdPoiLabel {
        private HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
        public int lPoiID;
        public long ulTypeCode;
        public String wstrName;

        public HPDefine.HPWPoint getPoint() {
            return mPoint;
        }

        public void setPoint(HPDefine.HPWPoint point) {
            mPoint = point;
        }
    }
}
