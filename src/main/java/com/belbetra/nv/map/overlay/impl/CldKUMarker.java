/*
 * Marker carrying a speed, a level, an optional background image and an opaque data object. The
 * package-private fields are read by OverlayUtils.drawMarker.
 */
package com.belbetra.nv.map.overlay.impl;

import hmi.packages.HPDefine.HPWPoint;

/**
 * K友标注：带速度、等级和底图的图片标注
 */
public class CldKUMarker extends MapMarker {
    final int speed;
    final int level;
    /**
     * null means no background is drawn; otherwise it is drawn under the marker image at bgScale.
     */
    final Integer bgImage;
    final float bgScale;
    final int textColor;
    /**
     * Opaque payload for the caller, returned as is by getKuData.
     */
    private final Object kuData;

    public CldKUMarker(HPWPoint position, int speed, MarkImageDesc imageDesc, int level,
            Integer bgImage, float bgScale, Object kuData, int textColor) {
        setPosition(position);
        setImageDesc(imageDesc);
        this.speed = speed;
        this.level = level;
        this.bgImage = bgImage;
        this.bgScale = bgScale;
        this.kuData = kuData;
        this.textColor = textColor;
    }

    public Object getKuData() {
        return kuData;
    }
}
