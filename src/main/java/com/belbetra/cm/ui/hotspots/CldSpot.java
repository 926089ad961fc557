/*
 * Pairs a hot-spot kind with an untyped payload object. Readers must cast data according to type,
 * because nothing in this class links the two.
 */
package com.belbetra.cm.ui.hotspots;

/**
 * 热点基础信息
 */
public class CldSpot {
    private HotSpotType type;
    private Object      data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public HotSpotType getType() {
        return type;
    }

    public void setType(HotSpotType type) {
        this.type = type;
    }

    /**
     * These kinds are the values setType accepts, and DEFAULT is just one of them, not applied
     * automatically.
     */
    public enum HotSpotType {
        DEFAULT, KFELLOW, POINTRC, LINERC, REPORT, NJITS ,CORPWARNING
    }
}
