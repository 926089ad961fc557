/*
 * Snapshot of the map state: each new instance reads centre, zoom, cursor mode and view angle from
 * CldMapApi at construction, and isHaveRoute starts false.
 */
package com.belbetra.nv.map;

import hmi.packages.HPDefine;

/**
 * 地图状态：中心、比例尺、光标模式、视角；默认取地图当前状态
 */
public class CldMapOptions {
    public HPDefine.HPWPoint mapCenter = CldMapApi.getMapCenter();
    public int zoomLevel = CldMapApi.getZoomLevel();
    public int mapCursorMode = CldMapApi.getMapCursorMode();
    public int mapViewMode = CldMapApi.getMapAngleView();
    public boolean isHaveRoute;
}
