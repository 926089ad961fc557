// Stand-in for the map engine's online layer: the stand-in goes online for nothing; it keeps whether
// the network may be used, which the route planner reads (offline it plans on downloaded maps only).
package hmi.packages;

public class HPKintrAPI {

    public interface HPKintrStatistListener {
        void onStatistRecall(int eType, int ulDownloadSize, int ulElapsedTime);
    }

    public static int init(long kuid, long duid) {
        return 0;
    }

    private static volatile int sInvalidNetWork;

    public static void setInvalidNetWork(int invalid) {
        sInvalidNetWork = invalid;
    }

    /** The network set unusable (setInvalidNetWork(1)): the engine works on its offline data. */
    static boolean isOffline() {
        return sInvalidNetWork != 0;
    }

    public static void setStatistListener(HPKintrStatistListener listener) {
    }
}
