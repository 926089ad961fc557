/*
 * Holds one line that passes a stop, with its distance, stop count and service times.
 */
package com.belbetra.mapapi.search.busline;

import java.util.Date;

/**
 * 经过站点的线路
 */
public class PassStationLine {
	public String name = "";
	public int distance;
	public int stationCount;
	public Date startTime;
	public Date endTime;
}
