/*
 * Draws the kernel's walk route as a polyline hotspot group, using the shape of the kernel's
 * selected route; it must be rerun on scale changes because the width depends on zoom.
 */
package com.belbetra.nv.route;

import android.graphics.Color;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 步行路线在地图上的显示
 */
public class CldWalkRoute {
    private static final String WALK_ROUTE_TAG = "nv_walk_route";

    /** 按当前比例尺重画步行路线；没有步行路线时去掉 */
    public static void updateWalkViewAtScalChange() {
        HPRoutePlanAPI rp = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
        ArrayList<Overlay> lines = new ArrayList<Overlay>();
        // Any other state, car routes included, replaces the group with an empty list, removing an
        // earlier walk line.
        if (CldRoute.isPlannedRoute() && rp.getPlanMode() == HPRoutePlanAPI.MODE_WALK) {
            MapPolyLine line = new MapPolyLine();
            line.setCldWorldPoints(new ArrayList<HPDefine.HPWPoint>(
                    Arrays.asList(rp.getShapePoints(rp.getSelectedMulRoute()))));
            line.mFillColor = Color.rgb(120, 190, 90);
            // Zoom 8 gives 10 - 4 = 6; from zoom 16 up the width stays at 2.
            line.mLineWidth = Math.max(2, 10 - CldMapApi.getZoomLevel() / 2);
            lines.add(line);
        }
        CldHotSpotManager.getInstatnce().replaceHotSpotGroup(WALK_ROUTE_TAG, lines);
    }
}
