/*
 * Describes one bus line with text fields, start and end times as dates, and private lists of
 * stations and way points.
 */
package com.belbetra.mapapi.search.busline;

import com.belbetra.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 公交线路
 */
public class Busline {
	public String id = "";
	public String name = "";
	public String type = "";
	public String city = "";
	public String length = "";
	public Date startTime;
	public Date endTime;
	private List<BusStation> busStations = new ArrayList<BusStation>();
	private List<LatLng> wayPoints = new ArrayList<LatLng>();

	/**
	 * Appends in call order without checking for duplicates.
	 */
	public void addBusStation(BusStation station) {
		busStations.add(station);
	}

	/**
	 * Stores the given list as is, so a null argument replaces the empty default.
	 */
	public void setWayPoints(List<LatLng> wayPoints) {
		this.wayPoints = wayPoints;
	}
}
