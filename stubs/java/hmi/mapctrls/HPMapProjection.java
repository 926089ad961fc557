// Stand-in for the map engine's projection: world points to window pixels of the map view.
package hmi.mapctrls;

import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

public class HPMapProjection {
    private final HPSysEnv mSysEnv;

    public HPMapProjection(HPSysEnv sysEnv) {
        mSysEnv = sysEnv;
    }

    public int worldToWinByVsn(int hVSN, HPDefine.HPWPoint world, HPDefine.HPPoint win) {
        return mSysEnv.getMapView().worldToScreen(world, win);
    }
}
