// Stand-in for the map engine's OS layer: data packs and the map's screen size (720x1280 at first).
package hmi.packages;

import java.io.File;

public class HPOSEXAPI {
    private int mWidth = 720;
    private int mHeight = 1280;

    /** Adds a data pack: 0 when the file exists, -1 otherwise. */
    public int addPack(String path) {
        return path != null && new File(path).isFile() ? 0 : -1;
    }

    public synchronized int resetScreenSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        return 0;
    }

    /** The plain map is laid out the same in either orientation; its size comes from resetScreenSize. */
    public int setScreenLayout(boolean landscape) {
        return 0;
    }

    public synchronized int getScreenWidth() {
        return mWidth;
    }

    public synchronized int getScreenHeight() {
        return mHeight;
    }
}
