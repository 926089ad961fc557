// Stand-in for the map engine's window manager: the device's default display.
package hmi.packages;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class HPWindowManager {
    private final Context mContext;

    public HPWindowManager(Context context) {
        mContext = context;
    }

    public Display getDefaultDisplay() {
        return ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
