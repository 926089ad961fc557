/*
 * Line overlay through world points, drawn by OverlayUtils as an optional wider border stroke
 * under a fill stroke.
 */
package com.belbetra.nv.map.overlay.impl;

import com.belbetra.nv.map.overlay.Overlay;

import hmi.packages.HPDefine.HPWPoint;

import java.util.ArrayList;

/**
 * 地图上的折线（世界坐标），颜色为 Android 颜色
 */
public class MapPolyLine extends Overlay {
    public int mFillColor;
    public int mLineWidth;
    public int mborderColor;
    public int mborderWidth;
    private ArrayList<HPWPoint> mPoints = new ArrayList<HPWPoint>();

    public ArrayList<HPWPoint> getCldWorldPoints() {
        return mPoints;
    }

    public void setCldWorldPoints(ArrayList<HPWPoint> points) {
        // Keeps the caller's list itself, not a copy; null is turned into an empty list.
        mPoints = points == null ? new ArrayList<HPWPoint>() : points;
    }
}
