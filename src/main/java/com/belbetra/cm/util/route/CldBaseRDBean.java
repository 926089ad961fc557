/*
 * Plain holder for one road-list row, with no logic. Each field stays null or 0 until its setter
 * is called, and each getter returns the value last set. Two fields are reached through accessors
 * whose names differ from the field names.
 */
package com.belbetra.cm.util.route;

import hmi.packages.HPGuidanceAPI.HPGDRDInfo;

/**
 * One row of a route's road list: the engine's item, its icon, road name, turn text and
 * distance; the first row also names the start.
 */
public class CldBaseRDBean {
    /**
     * Read and written through getIconType and setIconType; protected, so subclasses can also use
     * it directly.
     */
    protected int icon;
    /**
     * Read and written through getItemContent and setItemContent.
     */
    protected String roadName;
    /**
     * The engine record the row was built from; CldWalkRDBean sets it in its constructor.
     */
    private HPGDRDInfo hpRDinfo;
    private String startedInfo;
    private String turnContent;
    private String distance;

    public HPGDRDInfo getHpRDinfo() {
        return hpRDinfo;
    }

    public void setHpRDinfo(HPGDRDInfo hpRDinfo) {
        this.hpRDinfo = hpRDinfo;
    }

    public int getIconType() {
        return icon;
    }

    public void setIconType(int iconType) {
        icon = iconType;
    }

    public String getItemContent() {
        return roadName;
    }

    public void setItemContent(String itemContent) {
        roadName = itemContent;
    }

    public String getStartedInfo() {
        return startedInfo;
    }

    public void setStartedInfo(String startedInfo) {
        this.startedInfo = startedInfo;
    }

    public String getTurnContent() {
        return turnContent;
    }

    public void setTurnContent(String turnContent) {
        this.turnContent = turnContent;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
