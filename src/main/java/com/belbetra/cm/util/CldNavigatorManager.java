package com.belbetra.cm.util;

import com.belbetra.setting.CldSetting;

/**
 * The map view used while navigating: 0 north-up 2D, 1 heading-up 2D, 2 3D. Kept in the settings.
 */
public class CldNavigatorManager {
    private static final String KEY_ANGLE_VIEW = "navigator_angle_view";
    private static final int DEFAULT_ANGLE_VIEW = 2;

    public static int getNavigatorAngleView() {
        return CldSetting.getInt(KEY_ANGLE_VIEW, DEFAULT_ANGLE_VIEW);
    }

    public static void setNavigatorAngleView(int angleView) {
        CldSetting.put(KEY_ANGLE_VIEW, angleView);
    }

    public static void resetNavigatorAngleView() {
        setNavigatorAngleView(DEFAULT_ANGLE_VIEW);
    }
}
