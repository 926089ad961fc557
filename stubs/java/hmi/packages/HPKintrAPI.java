// Stand-in for the map engine's online layer: the stand-in goes online for nothing.
package hmi.packages;

public class HPKintrAPI {

    public interface HPKintrStatistListener {
        void onStatistRecall(int eType, int ulDownloadSize, int ulElapsedTime);
    }

    public static int init(long kuid, long duid) {
        return 0;
    }

    public static void setInvalidNetWork(int invalid) {
    }

    public static void setStatistListener(HPKintrStatistListener listener) {
    }
}
