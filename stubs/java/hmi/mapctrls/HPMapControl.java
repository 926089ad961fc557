// Stand-in for the map engine's map control: projects world polylines for a draw callback.
package hmi.mapctrls;

import hmi.packages.HPDefine;

public class HPMapControl {

    public interface HPDrawWorldPolylineInterface {
        int OnDrawWorldPolyline(Object pParams, Object ptsPoints, int hVSN);
    }

    private final HPMapProjection mProjection;

    public HPMapControl(HPMapProjection projection) {
        mProjection = projection;
    }

    /** Projects the first num world points to screen points and hands them to the callback. */
    public int drawWorldPolyline(HPDefine.HPWPoint[] points, int num, HPDrawWorldPolylineInterface callback,
            Object params, int hVSN) {
        HPDefine.HPLPoint[] screen = new HPDefine.HPLPoint[num];
        HPDefine.HPPoint p = new HPDefine.HPPoint();
        for (int i = 0; i < num; i++) {
            mProjection.worldToWinByVsn(hVSN, points[i], p);
            screen[i] = new HPDefine.HPLPoint();
            screen[i].x = p.x;
            screen[i].y = p.y;
        }
        return callback.OnDrawWorldPolyline(params, screen, hVSN);
    }
}
