// Stand-in for the map engine's renderer switches (the plain map View redraws while updates are on).
package hmi.packages;

public class HPGLRenderer {
    /** Lock held while the map view's size, orientation or drawing state changes. */
    public static final Object SynMapViewUpdate = new Object();

    public interface HPOnGLCompletedInterface {
        void onGLChanged(int width, int height);

        void onGLCreated();

        void onGLDestroyed();
    }

    private static volatile boolean sMapGLRenderer;
    private static volatile boolean sMapUpdateEnable = true;
    private static volatile boolean sMapUISynchronized;

    public static void setMapGLRenderer(boolean enable) {
        sMapGLRenderer = enable;
    }

    public static boolean isMapGLRenderer() {
        return sMapGLRenderer;
    }

    public static void setMapUpdateEnable(boolean enable) {
        sMapUpdateEnable = enable;
    }

    public static boolean isMapUpdateEnable() {
        return sMapUpdateEnable;
    }

    public static void setMapUISynchronized(boolean sync) {
        sMapUISynchronized = sync;
    }

    /** Redraws the map once with the interface when that was asked for (setMapUISynchronized). */
    public static void doMapUISynchronized() {
        if (sMapUISynchronized) {
            sMapUISynchronized = false;
            HPAppEnv.getSysEnv().getGlobalVars().requestMapUpdate(true);
        }
    }
}
