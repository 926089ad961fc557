// Stand-in for the map engine's locator: the last position set is the location.
package hmi.packages;

public class HPLocAPI {

    public static class HPLocCurrentPosition {
        private final HPDefine.HPWPoint mPosition = new HPDefine.HPWPoint();
        public short b9Direction;
        public int lCellID;
        public int lLinkID;
        public int lUID;

        public HPDefine.HPWPoint getPosition() {
            return mPosition;
        }
    }

    /** GPS coordinates in 1/3600000 degree: Origin* as received, X/Y/Z converted. */
    public static class HPLocGpsData {
        public int X;
        public int Y;
        public int Z;
        public int OriginX;
        public int OriginY;
        public int OriginZ;
    }

    public static class HPLocRefreshResult {
    }

    private final HPSysEnv mSysEnv;
    private HPDefine.HPWPoint mPosition;
    private int mDirection;

    public HPLocAPI(HPSysEnv sysEnv) {
        mSysEnv = sysEnv;
    }

    /** Sets the location (world point) and heading in degrees clockwise from north. */
    public void setPosition(HPDefine.HPWPoint pos, int direction) {
        synchronized (this) {
            mPosition = HPRoutePlanAPI.copy(pos);
            mDirection = ((direction % 360) + 360) % 360;
        }
        refreshNavigation(null);
    }

    /** The last position set, or null before any. */
    public synchronized HPDefine.HPWPoint getPosition() {
        return mPosition == null ? null : HPRoutePlanAPI.copy(mPosition);
    }

    public synchronized int getDirection() {
        return mDirection;
    }

    /** Applies the last position to the map view and to guidance. */
    public int refreshNavigation(HPLocRefreshResult result) {
        HPDefine.HPWPoint pos = getPosition();
        if (pos == null) {
            return -1;
        }
        mSysEnv.getMapView().onCarMoved(pos, getDirection());
        mSysEnv.getGuidanceAPI().onPosition(pos);
        return 0;
    }

    /** The location with the road it was matched to while guiding (ids 0 otherwise). */
    public int getCurrentPosition(HPLocCurrentPosition out) {
        HPDefine.HPWPoint pos = getPosition();
        if (pos == null) {
            return -1;
        }
        out.getPosition().x = pos.x;
        out.getPosition().y = pos.y;
        out.b9Direction = (short) getDirection();
        HPRoutePlanAPI.HPRoadUID road = mSysEnv.getGuidanceAPI().getCurrentRoad();
        out.lCellID = road == null ? 0 : road.CellID;
        out.lLinkID = road == null ? 0 : road.UID;
        out.lUID = out.lLinkID;
        return 0;
    }

    /** True while guiding along a route planned with highways first. */
    public boolean isHighWay() {
        return mSysEnv.getGuidanceAPI().isOnHighway();
    }
}
