// Stand-in for the map engine's map view factory: a new plain map View on the engine's map view.
package hmi.packages;

import android.content.Context;

public class HPMapWarperFactory {

    public static HPMapWarperGL getInstance(Context context) {
        HPSysEnv sysEnv = HPAppEnv.getSysEnv();
        HPMapWarperGL warper = new HPMapWarperGL(context, sysEnv);
        sysEnv.getMapView().setMapWarper(warper);
        return warper;
    }
}
