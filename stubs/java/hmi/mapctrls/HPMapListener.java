// Stand-in for the map engine's map drawing callbacks (the stand-in's routes have no restrictions to draw).
package hmi.mapctrls;

public class HPMapListener {

    public interface HPOnDrawAlongRouteRestrictInterface {
        boolean OnDrawAlongRouteRestrict(Object restrictInfo, Object loc, short hVSN);
    }

    HPOnDrawAlongRouteRestrictInterface mAlongRouteRestrict;

    public void setAlongRouteRestrict(HPOnDrawAlongRouteRestrictInterface listener) {
        mAlongRouteRestrict = listener;
    }
}
