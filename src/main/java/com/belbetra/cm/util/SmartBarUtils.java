package com.belbetra.cm.util;

import android.os.Build;
import android.view.View;

/**
 * Hides the smart bar (the bottom system bar of devices that report one through
 * Build.hasSmartBar) behind the app's screens.
 */
public class SmartBarUtils {

    public static void hide(View decorView) {
        if (hasSmartBar()) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private static boolean hasSmartBar() {
        try {
            return (Boolean) Build.class.getMethod("hasSmartBar").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }
}
