/*
 * A Cell subclass with sid, nid, bid and integer lat and lon. Log.setCdma writes mcc, sid, nid,
 * bid and sig, and leaves out mnc, lat and lon.
 */
package com.belbetra.locationex.cell;

/**
 * CDMA基站
 */
public class Cdma extends Cell {
	private int sid;
	private int nid;
	private int bid;
	private int lat;
	private int lon;

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}


	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public int getLon() {
		return lon;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}
}
