/*
 * Two display choices for road names in the 3D view.
 */
package com.belbetra.nv.map.assist;

/** 3D视角下道路名的显示方式 */
public enum CldMap3DRoadDispalyType {
    NORMAL, UPRIGHT
}
