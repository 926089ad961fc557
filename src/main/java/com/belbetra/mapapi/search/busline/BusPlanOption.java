/*
 * Holds the start, destination, start time and plan mode for transit planning; both endpoints
 * start null.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.model.CoordinatePoint;

/**
 * 公交换乘规划参数；startTime为当天分钟数，-1表示不限
 */
public class BusPlanOption {
	public CoordinatePoint start;
	public CoordinatePoint destination;
	public int startTime = -1;
	public int planMode;
}
